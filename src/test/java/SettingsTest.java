/*
 * Works the settings screen of the running MIDlet. Saving while a lane key is used twice shows the
 * key error screen, whether the save row is chosen with the cursor or touched. The reset, hint and
 * music rows each act once on FIRE. The hint flag is then compared against a fresh read of the
 * save.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SettingsTest
{
    /**
     * Moves down only, so row must not be above the cursor.
     */
    private static void choose(int row)
    {
        while (Phone.menu().cursor < row)
            Phone.down();
        Phone.fire();
    }

    @Test
    public void laneKeysResetHintsAndMusicToggleAndSaveOnlyWithoutDuplicates()
    {
        Phone.toMenu();
        Phone.down();
        Phone.fire();
        Phone.waitForState(6);
        SaveStore.laneKeys[0] = GameCanvas.KEY_RIGHT; // the same key as lane 4

        choose(4);
        Phone.waitForState(21);
        assertEquals(ScoreScreen.SCREEN_KEY_ERROR, Phone.menu().screen);
        Phone.leftSoftKey();
        Phone.waitForState(6);
        // The touch point is the fourth row, since rows start at 210 and are a font height plus 2
        // apart; the extra 2 lands inside that row.
        Phone.touch(100, 210 + 3 * (Layout.defaultFont.getHeight() + 2) + 2); // the save row
        Phone.waitForState(21);
        Phone.leftSoftKey();
        Phone.waitForState(6);

        choose(1);
        // Reset restores the default key codes, which removes the duplicate.
        assertArrayEquals(new char[] {8, 2, 16, 128, 32}, SaveStore.laneKeys);
        choose(2);
        assertFalse(SaveStore.showKeyHints);
        choose(3);
        assertFalse(ScoreScreen.musicOn);
        Phone.rightSoftKey();
        Phone.waitForState(2);

        SaveStore.showKeyHints = true;
        // Reading the record restores the saved false, which shows that leaving settings with the
        // right soft key saved the hint flag.
        Phone.saved();
        assertFalse(SaveStore.showKeyHints);
    }
}
