/*
 * Keeps one emulator, plus the current vosMID and its GameCanvas, in static fields that every test
 * shares. start launches MicroEmulator headless once, restart relaunches on the same record store,
 * and attach waits for the new instance. The input helpers press and release keys or touches with
 * a few frames in between, and waitFor polls a condition every 2 ms up to a time limit while the
 * MIDlet's own thread moves on. The navigation helpers chain these steps from a fresh start to the
 * menu and the song list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real vosMID in MicroEmulator inside the test JVM and plays it as a player does:
 * key and touch events on its GameCanvas, then polling with a time limit while the frame loop
 * runs on its own thread.
 */
class Phone
{
    /**
     * Set by attach and null until the first start, which is how start knows it must launch the
     * emulator.
     */
    static vosMID midlet;
    static GameCanvas canvas;

    interface Condition
    {
        boolean holds();
    }

    /**
     * Only the first call launches the emulator, with an in-memory record store and a 240 by 320
     * resizable device, so every test class reuses one MIDlet.
     */
    static vosMID start()
    {
        if (midlet == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "vosMID"});
            attach();
        }
        return midlet;
    }

    /** Starts the MIDlet again in the same emulator, on the same record store. */
    static vosMID restart()
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach();
        return midlet;
    }

    private static void attach()
    {
        // Requires a vosMID other than the one already held, so that after restart it does not
        // pick up the instance being replaced.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof vosMID
                && MIDletBridge.getCurrentMIDlet() != midlet);
        midlet = (vosMID) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
    }

    static void waitFor(String what, Condition condition)
    {
        waitFor(what, 15000, condition);
    }

    /**
     * Polls every 2 ms. The deadline is tested only after a failed check, so a condition that
     * already holds returns at once even with millis 0. An interrupt becomes a test failure.
     */
    static void waitFor(String what, long millis, Condition condition)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try
            {
                Thread.sleep(2);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the frame counter has moved on by count. For example, from 100 with count 3 it
     * waits until the counter reads 103 or more.
     */
    static void frames(int count)
    {
        long target = canvas.frameCounter + count;
        // A screen that leaves the canvas (host pause, charge, exit) stops the frame loop.
        waitFor(count + " frames", () -> canvas.frameCounter >= target || midlet.paused
                || canvas.loopThread == null);
    }

    /**
     * Holds the key for 3 frames and waits 2 more after the release, so the frame loop sees the
     * press and the release in separate frames.
     */
    static void key(int keyCode)
    {
        canvas.keyPressed(keyCode);
        frames(3);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    static void action(int gameAction)
    {
        key(canvas.getKeyCode(gameAction));
    }

    static void fire()
    {
        action(Canvas.FIRE);
    }

    static void up()
    {
        action(Canvas.UP);
    }

    static void down()
    {
        action(Canvas.DOWN);
    }

    static void leftSoftKey()
    {
        key(GameCanvas.SOFTKEY_LEFT_CODE);
    }

    static void rightSoftKey()
    {
        key(GameCanvas.SOFTKEY_RIGHT_CODE);
    }

    /**
     * Same timing idea as key, with 2 frames held and 3 frames after the release.
     */
    static void touch(int x, int y)
    {
        canvas.pointerPressed(x, y);
        frames(2);
        canvas.pointerReleased(x, y);
        frames(3);
    }

    static void waitForState(int state)
    {
        // Matches only when the canvas is in menu mode, the menu's state equals state and
        // nextState is 1. The two extra frames let the new screen settle before the test acts on
        // it.
        waitFor("menu state " + state, () -> canvas.screenMode == GameCanvas.SCREEN_MENU
                && ScoreScreen.state == state && ScoreScreen.nextState == 1);
        frames(2);
    }

    /** What the host does when it pauses and resumes the MIDlet. */
    static void hostPause()
    {
        // Calls pauseApp directly through the emulator's access object, as the host would.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
    }

    static void hostResume()
    {
        try
        {
            MIDletBridge.getMIDletAccess(midlet).startApp();
        }
        catch (MIDletStateChangeException e)
        {
            throw new AssertionError(e);
        }
    }

    static Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void waitForCurrent(Displayable displayable)
    {
        // Compares by identity, so it needs the very Displayable instance that is expected.
        waitFor("display of " + displayable, () -> current() == displayable);
    }

    /** From a fresh start: logo, music notice, then the main menu. */
    static void toMenu()
    {
        start();
        waitForState(17);
        fire();
        waitForState(2);
    }

    /** Main menu item 0, then the first player name. */
    static void toSongList()
    {
        toMenu();
        fire();
        waitForState(3);
        fire();
        waitForState(4);
    }

    /** Reads the saved record as the next start would, keeping the running game's energy. */
    static SaveStore saved()
    {
        // Constructing a SaveStore reads the record and overwrites the static ENERGY. The value is
        // saved first and put back so the running game keeps its energy.
        int energy = GameCanvas.ENERGY;
        SaveStore store = new SaveStore();
        GameCanvas.ENERGY = energy;
        return store;
    }

    static ScoreScreen menu()
    {
        return canvas.menuScreen;
    }

    static Track track(int index)
    {
        // Reads the store's items vector by index; the cast expects a Track at that index.
        return (Track) canvas.settings.items.elementAt(index);
    }

    static Badge[] topFive(int index)
    {
        return (Badge[]) canvas.settings.slots.elementAt(index);
    }
}
