/*
 * Drives the game from its song list through the Phone test helper to check what each song costs
 * in energy. A locked song costs its price and then unlocks, so its kind goes from 0 to 1. An
 * unlocked song costs 30% of that price. Too little energy opens the charge screen instead of the
 * song, and the first entry opens the tutorial at no cost. The two helpers take the game back to
 * state 4 after each step, so the next step always starts from the list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SongListTest
{
    /**
     * Moves the cursor one up or down press at a time, as a player would. It then starts the song
     * and checks that tableOffset equals the duration in milliseconds (39 s gives 39000). It quits
     * with the right soft key and fire, waiting for state 5 and then 4.
     */
    private static void chooseAndQuit(int item)
    {
        while (Phone.menu().cursor < item)
            Phone.down();
        while (Phone.menu().cursor > item)
            Phone.up();
        Phone.fire();
        Phone.waitFor("the song", () -> Phone.canvas.screenMode == GameCanvas.SCREEN_GAME);
        assertEquals(Phone.track(item).duration * 1000, Phone.canvas.currentSong.tableOffset);
        Phone.rightSoftKey();
        Phone.waitForState(5);
        Phone.fire();
        Phone.waitForState(4);
    }

    /**
     * Leaves the charge screen by its own back command, then waits until the game canvas is
     * current again and in state 4.
     */
    private static void chargeScreenAndBack(boolean hint)
    {
        ChargeCanvas charge = Phone.midlet.chargeScreen;
        Phone.waitForCurrent(charge);
        assertTrue(ChargeCanvas.needCharge);
        assertEquals(hint, ChargeCanvas.showHint);
        charge.commandAction(charge.backCommand, charge);
        Phone.waitForCurrent(Phone.canvas);
        Phone.waitForState(4);
    }

    @Test
    public void lockedSongsUnlockForTheirPriceAndTooLittleEnergyOpensCharge()
    {
        Phone.toSongList();
        assertEquals(300, GameCanvas.ENERGY);

        chooseAndQuit(1); // 欢乐颂, 39 s: unlocks for 200
        assertEquals(100, GameCanvas.ENERGY);
        assertEquals(1, Phone.track(1).kind);
        chooseAndQuit(1); // unlocked: 30% of 200
        // 100 minus 60 (30% of 200) leaves 40.
        assertEquals(40, GameCanvas.ENERGY);

        Phone.down();
        Phone.fire(); // 大长今 is locked at 200
        chargeScreenAndBack(false);
        // Energy and kind are unchanged, because the charge screen opened instead of the song.
        assertEquals(40, GameCanvas.ENERGY);
        assertEquals(0, Phone.track(2).kind);
        Phone.touch(120, 272); // the strip above the bottom bar
        chargeScreenAndBack(true);

        // Energy is set directly so the dearer songs can be afforded: 68 s costs 300 (1000 to
        // 700), and 91 s costs 400 (700 to 300).
        GameCanvas.ENERGY = 1000;
        chooseAndQuit(4); // 天空之城, 68 s
        assertEquals(700, GameCanvas.ENERGY);
        chooseAndQuit(5); // 高达, 91 s
        assertEquals(300, GameCanvas.ENERGY);

        while (Phone.menu().cursor > 0)
            Phone.up();
        Phone.fire();
        Phone.waitFor("the tutorial", () -> Phone.canvas.screenMode == GameCanvas.SCREEN_TUTORIAL);
        // The tutorial at cursor 0 leaves energy at 300.
        assertEquals(300, GameCanvas.ENERGY);
        Phone.leftSoftKey();
        Phone.waitForState(4);

        // The right soft key on the list goes back to state 3 with input mode off.
        Phone.rightSoftKey();
        Phone.waitForState(3);
        assertFalse(Phone.menu().inputMode);
    }
}
