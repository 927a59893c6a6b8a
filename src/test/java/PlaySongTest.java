/*
 * Plays a whole song on the running MIDlet. The second song in the list is started, the first
 * eight notes are hit on time, and the rest are left to pass. A host pause and resume are checked
 * to leave the game paused until the left soft key is pressed. The final counts must show eight
 * hits, and one miss for each later note that does not share its time with the note before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaySongTest
{
    /**
     * Maps a note's lane, 0 to 4, to the game action pressed for it, from left to right.
     */
    static final int[] LANE_ACTIONS = {GameCanvas.LEFT, GameCanvas.UP, GameCanvas.FIRE, GameCanvas.DOWN,
            GameCanvas.RIGHT};

    /** Presses each of the first notes' lane keys as the note reaches the hit bar. */
    static void hitNotes(int count)
    {
        GameScreen game = Phone.canvas.gameScreen;
        for (int i = 0; i < count; i++)
        {
            Note note = (Note) Phone.canvas.currentSong.entries.elementAt(i);
            // Presses once the song has started and the note is within 40 of the scroll offset.
            // The key stays down until the note is judged, and the judgement must then be 1 or 3.
            Phone.waitFor("note " + i, () -> game.startTime != 0 && note.time - game.scrollOffset <= 40);
            int key = Phone.canvas.getKeyCode(LANE_ACTIONS[note.lane]);
            Phone.canvas.keyPressed(key);
            Phone.waitFor("note " + i + " judged", () -> note.hitState != 0);
            Phone.canvas.keyReleased(key);
            assertTrue("note " + i + " hit", note.hitState == 1 || note.hitState == 3);
        }
    }

    @Test
    public void aSongFallsInItsLanesIsJudgedAndEndsInTheResultScreen()
    {
        Phone.toSongList();
        Phone.down();
        Phone.fire();
        Phone.waitFor("the song", () -> Phone.canvas.screenMode == GameCanvas.SCREEN_GAME);
        MidiResource song = Phone.canvas.currentSong;
        assertEquals(song.entryCount, song.entries.size());
        SaveStore counts = Phone.canvas.settings;

        hitNotes(8);
        assertEquals(8, counts.perfectCount + counts.goodCount);
        assertEquals(0, counts.missCount);
        assertEquals(8, Phone.canvas.gameScreen.streak);

        Phone.hostPause();
        assertTrue(Phone.canvas.gameScreen.paused);
        Phone.hostResume();
        Phone.frames(3);
        // Resuming from the host does not lift the game's own pause, which still holds three
        // frames later.
        assertTrue(Phone.canvas.gameScreen.paused);
        Phone.leftSoftKey(); // 继续
        assertFalse(Phone.canvas.gameScreen.paused);

        Phone.waitFor("the song's end", 60000, () -> ScoreScreen.state == 5);
        int chordNotes = 0; // after a chord's first: a chord that passes unhit is one miss
        // Worked example: if the notes after the eighth have times 9000, 9000 and 9500, one is a
        // chord note, so the three unhit notes count as two misses.
        for (int i = 8; i < song.entries.size(); i++)
            if (((Note) song.entries.elementAt(i)).time == ((Note) song.entries.elementAt(i - 1)).time)
                chordNotes++;
        assertEquals(song.entries.size() - 8 - chordNotes, counts.missCount);
        assertEquals(8, counts.perfectCount + counts.goodCount);
    }
}
