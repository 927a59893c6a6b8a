/*
 * Checks what the result screen does. After three hits and quitting with the right soft key, the
 * song's first top-five entry holds the player's name, score and percent done, and energy becomes
 * 100 plus that share of 200. A replay costs 60. Its lower score goes second in the list and earns
 * no energy.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultScreenTest
{
    @Test
    public void resultUpdatesTheTopFiveAndEnergyAndReplaysForItsCost()
    {
        Phone.toSongList();
        Phone.down();
        Phone.fire(); // 欢乐颂 unlocks for 200 of 300
        Phone.waitFor("the song", () -> Phone.canvas.screenMode == GameCanvas.SCREEN_GAME);
        SaveStore counts = Phone.canvas.settings;
        PlaySongTest.hitNotes(3);
        int score = counts.score;
        // Percent done uses integer division; for example, 3 hits out of 60 notes gives 5.
        int done = (counts.perfectCount + counts.goodCount) * 100 / Phone.canvas.currentSong.entries.size();
        Phone.rightSoftKey();
        Phone.waitForState(5);

        Badge first = Phone.topFive(1)[0];
        assertEquals("ACME-STUDIO", first.label);
        assertEquals(score, first.count);
        assertEquals(done, first.percent);
        // Starting from 300, minus 200 to unlock, plus 200 times done over 100. With done at 5
        // that comes to 110.
        assertEquals(100 + 200 * done / 100, GameCanvas.ENERGY);
        assertEquals(score, ((Badge[]) Phone.saved().slots.elementAt(1))[0].count);

        int energy = GameCanvas.ENERGY;
        Phone.leftSoftKey(); // replay for 30% of the price
        Phone.waitFor("the replay", () -> Phone.canvas.screenMode == GameCanvas.SCREEN_GAME);
        // 60 is 30 percent of the 200 price.
        assertEquals(energy - 60, GameCanvas.ENERGY);
        PlaySongTest.hitNotes(1);
        int second = counts.score;
        Phone.rightSoftKey();
        Phone.waitForState(5);
        assertEquals(score, Phone.topFive(1)[0].count);
        assertEquals(second, Phone.topFive(1)[1].count);
        assertEquals(energy - 60, GameCanvas.ENERGY); // below the best score: nothing earned

        Phone.fire();
        Phone.waitForState(4);
    }
}
