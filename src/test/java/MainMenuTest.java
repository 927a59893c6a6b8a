/*
 * Walks the main menu of the running MIDlet. The cursor wraps from 0 up to 5 and back down to 0.
 * Each of items 0 to 4 opens its own state and screen, and each returns to state 2 by a different
 * input: a soft key, fire or a touch. Item 5 ends the MIDlet, which is detected by the frame loop
 * thread stopping.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest
{
    /**
     * Moves the cursor down until it rests on item, then fires. The loop has no bound, so item
     * must be a cursor value that DOWN can reach.
     */
    private static void open(int item, int state, byte screen)
    {
        while (Phone.menu().cursor != item)
            Phone.down();
        Phone.fire();
        Phone.waitForState(state);
        assertEquals(screen, Phone.menu().screen);
    }

    @Test
    public void eachItemOpensItsScreenAndExitEndsTheMidlet() throws Exception
    {
        Phone.toMenu();
        Phone.up();
        assertEquals(5, Phone.menu().cursor);
        Phone.down();
        assertEquals(0, Phone.menu().cursor);

        open(0, 3, ScoreScreen.SCREEN_KEYBOARD_INPUT);
        Phone.leftSoftKey();
        Phone.waitForState(2);
        open(1, 6, ScoreScreen.SCREEN_SETTINGS);
        Phone.rightSoftKey();
        Phone.waitForState(2);
        open(2, 8, ScoreScreen.SCREEN_ABOUT);
        Phone.fire();
        Phone.waitForState(2);
        open(3, 7, ScoreScreen.SCREEN_INSTRUCTIONS);
        Phone.touch(120, 200);
        Phone.waitForState(2);
        open(4, 15, ScoreScreen.SCREEN_UNAVAILABLE);
        Phone.leftSoftKey();
        Phone.waitForState(2);
        assertEquals(4, Phone.menu().cursor);

        Phone.down();
        // Captured before the exit so the wait watches this thread, not whatever the field holds
        // afterwards.
        Thread loop = Phone.canvas.loopThread;
        Phone.fire();
        Phone.waitFor("the MIDlet to end", () -> !loop.isAlive());
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
