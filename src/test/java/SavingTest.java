/*
 * Checks that leaving through the exit item writes everything to the record store, and that a
 * restart in the same emulator reads it back. The test changes the names, a track's kind, a
 * top-five entry, energy, two lane keys and the hint flag, then exits. It then resets the statics
 * to a fresh process's values, so only the saved record can bring the changes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SavingTest
{
    @Test
    public void exitSavesAndTheNextStartReadsItBack()
    {
        Phone.toMenu();
        // Kept so resetLaneKeys can still be called after the exit. The live objects are changed
        // in place so that the exit saves them.
        SaveStore settings = Phone.canvas.settings;
        settings.names.addElement("Z1");
        Phone.track(3).kind = 1;
        Badge best = Phone.topFive(3)[0];
        best.label = "Z1";
        best.count = 500;
        best.percent = 90;
        GameCanvas.ENERGY = 456;
        SaveStore.laneKeys[0] = GameCanvas.KEY_RIGHT;
        SaveStore.laneKeys[4] = GameCanvas.KEY_LEFT;
        SaveStore.showKeyHints = false;
        Thread loop = Phone.canvas.loopThread;
        Phone.up(); // 5: exit
        Phone.fire();
        // The loop ends after notifyDestroyed, which would otherwise destroy the restarted MIDlet
        Phone.waitFor("the exit", () -> !loop.isAlive());

        // What a new process starts with
        GameCanvas.ENERGY = 300;
        // Together with the lines around it, this puts back what a new process would start with.
        SaveStore.showKeyHints = true;
        settings.resetLaneKeys();

        // Uses the same record store, so the values checked below can only come from the saved
        // record.
        Phone.restart();
        Phone.waitForState(17);
        settings = Phone.canvas.settings;
        assertEquals("[ACME-STUDIO, Z1]", settings.names.toString());
        assertEquals(1, Phone.track(3).kind);
        // Track 4 was not changed, so its kind of 0 shows that only track 3's change was stored.
        assertEquals(0, Phone.track(4).kind);
        best = Phone.topFive(3)[0];
        assertEquals("Z1", best.label);
        assertEquals(500, best.count);
        assertEquals(90, best.percent);
        assertEquals(456, GameCanvas.ENERGY);
        assertEquals(GameCanvas.KEY_RIGHT, SaveStore.laneKeys[0]);
        assertEquals(GameCanvas.KEY_LEFT, SaveStore.laneKeys[4]);
        assertFalse(SaveStore.showKeyHints);
    }
}
