/*
 * Walks the tutorial through both of its exercises. A fire press moves it from the intro to each
 * hint and then to each playing state. The first note is hit with UP. The second is first let run
 * past, which gives STATE_RETRY, and the left soft key then returns to its hint; it is then hit
 * with DOWN. From STATE_CLOSING, the left soft key ends the tutorial.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TutorialTest
{
    private static TutorialScreen tutorial()
    {
        return Phone.canvas.tutorialScreen;
    }

    private static void waitForStep(int step)
    {
        // The null check is needed because the canvas may not have made the tutorial screen yet
        // when the wait starts.
        Phone.waitFor("tutorial step " + step, () -> tutorial() != null && tutorial().state == step);
    }

    /** Holds the lane key from just before the note's window until the exercise is passed. */
    private static void hitInTime(int gameAction)
    {
        // The press goes straight to the canvas with the key code that getKeyCode gives for the
        // game action. It is released only after STATE_PASSED is seen.
        Phone.waitFor("the note to come near", () -> tutorial().elapsed >= 690);
        int key = Phone.canvas.getKeyCode(gameAction);
        Phone.canvas.keyPressed(key);
        waitForStep(TutorialScreen.STATE_PASSED);
        Phone.canvas.keyReleased(key);
    }

    @Test
    public void bothExercisesPassOrRetryAndTheLeftSoftKeyEndsIt()
    {
        Phone.toSongList();
        Phone.fire();
        Phone.waitFor("the tutorial", () -> Phone.canvas.screenMode == GameCanvas.SCREEN_TUTORIAL);
        waitForStep(TutorialScreen.STATE_INTRO);
        Phone.fire();
        waitForStep(TutorialScreen.STATE_SHOW_HINT);
        Phone.fire();
        waitForStep(TutorialScreen.STATE_PLAYING);
        hitInTime(Canvas.UP); // lane 1

        Phone.fire();
        waitForStep(TutorialScreen.STATE_HINT_TWO);
        Phone.fire();
        waitForStep(TutorialScreen.STATE_PLAYING_ALT);
        waitForStep(TutorialScreen.STATE_RETRY); // no key: the note runs past
        Phone.leftSoftKey();
        waitForStep(TutorialScreen.STATE_HINT_TWO);
        Phone.fire();
        waitForStep(TutorialScreen.STATE_PLAYING_ALT);
        hitInTime(Canvas.DOWN); // lane 3

        Phone.fire();
        waitForStep(TutorialScreen.STATE_CLOSING);
        Phone.leftSoftKey();
        Phone.waitForState(4);
        // The canvas drops its tutorial screen once the game is back in state 4.
        assertEquals(null, Phone.canvas.tutorialScreen);
    }
}
