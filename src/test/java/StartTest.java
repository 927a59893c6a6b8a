/*
 * Starts the MIDlet and follows it from the logo (state 14) through the music notice (state 17),
 * which fire dismisses, to the start menu in state 2 with the cursor on the first item. The test
 * then checks that a host pause stops the frame loop and a resume restarts it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoThenMusicNoticeThenMenuAndTheHostPausesTheLoop() throws Exception
    {
        Phone.start();
        Phone.waitFor("the logo", () -> ScoreScreen.state == 14 && Phone.menu().screen == ScoreScreen.SCREEN_LOGO
                && Phone.menu().logoImage != null);
        Phone.waitForState(17);
        assertEquals(ScoreScreen.SCREEN_NOTICE, Phone.menu().screen);
        Phone.fire();
        Phone.waitForState(2);
        assertEquals(ScoreScreen.SCREEN_START_MENU, Phone.menu().screen);
        assertEquals(0, Phone.menu().cursor);

        // While paused, frameCounter must not move across 200 ms. After the resume, the first
        // sleep lets the loop restart before the counter is sampled, and the second sleep must see
        // it grow.
        Phone.hostPause();
        long frames = Phone.canvas.frameCounter;
        Thread.sleep(200);
        assertEquals(frames, Phone.canvas.frameCounter);
        Phone.hostResume();
        Thread.sleep(200);
        frames = Phone.canvas.frameCounter;
        Thread.sleep(200);
        assertTrue(Phone.canvas.frameCounter > frames);
        assertFalse(Phone.midlet.paused);
    }
}
