/*
 * Tests single game rules on fresh GameCanvas instances built next to the running MIDlet, calling
 * tick or update directly instead of going through the frame loop. It covers loading song files
 * and their failure cases, soft key touch boxes, note judging and scoring, the pause menu, and the
 * tutorial's timing window. It also covers rebuilding the store after a record fails to parse,
 * downloading a list and a song from a local HTTP server, an empty download list, and text
 * wrapping. Every canvas is given Phone.midlet, so the shared MIDlet is started once before any
 * test runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, each on a canvas of its own beside the running MIDlet, driven
 * frame by frame from the test.
 */
public class RulesTest
{
    @BeforeClass
    public static void startTheHost()
    {
        Phone.start();
    }

    /**
     * Clears all held input first, so that exactly one game action is down for the next tick.
     */
    private static void only(GameCanvas canvas, int gameAction)
    {
        canvas.clearInput();
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /**
     * Reads a classpath resource one byte at a time until read returns -1.
     */
    private static byte[] resource(String name) throws Exception
    {
        InputStream in = RulesTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read())
            out.write(b);
        return out.toByteArray();
    }

    @Test
    public void songFilesLoadWithTheirChartAndBadOnesGiveNull() throws Exception
    {
        GameCanvas canvas = Phone.canvas;
        Vector tracks = canvas.settings.items;
        // From index 1 on, each listed song must have matching note and data counts, a last note
        // before the table offset in lanes 0 to 4, and one chart note per MIDI note-on in the
        // first track.
        for (int i = 1; i < tracks.size(); i++)
        {
            MidiResource song = canvas.loadFromResource(((Track) tracks.elementAt(i)).path);
            assertEquals(song.entryCount, song.entries.size());
            assertEquals(song.dataSize, song.midiData.length);
            Note last = (Note) song.entries.lastElement();
            assertTrue(last.time < song.tableOffset);
            assertTrue(last.lane <= 4);
            int noteOns = 0;
            // The embedded MIDI bytes are parsed with javax.sound.midi, separately from the game's
            // own reader.
            javax.sound.midi.Track midi = MidiSystem.getSequence(new ByteArrayInputStream(song.midiData)).getTracks()[0];
            for (int e = 0; e < midi.size(); e++)
            {
                MidiMessage message = midi.get(e).getMessage();
                if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON)
                    noteOns++;
            }
            assertEquals(song.entries.size(), noteOns);
        }
        MidiResource song = canvas.loadFromResource("/mid/hls.pvf");
        assertEquals(39000, song.tableOffset);
        Note first = (Note) song.entries.elementAt(0);
        assertEquals(2, first.lane);
        assertEquals(2000, first.time);
        assertEquals(64, first.noteCode);

        // A file that is not a song and a missing file both give null instead of throwing.
        assertNull(canvas.loadFromResource("/bg.png"));
        assertNull(canvas.loadFromResource("/mid/none.pvf"));
        byte[] data = resource("/mid/hls.pvf");
        // Cutting 7 bytes off the end yields one note fewer, while cutting only 4 yields null.
        assertEquals(song.entryCount - 1, canvas.loadFromBytes(Arrays.copyOf(data, data.length - 7)).entries.size());
        assertNull(canvas.loadFromBytes(Arrays.copyOf(data, data.length - 4)));
    }

    @Test
    public void softKeysAnswerTouchesInTheirBoxesOnlyWhileLabelled()
    {
        // A release is set directly at (10,10). With labels set, that point is inside the left box
        // and not the right one; (230,10) is in the right box, and y 40 or x 50 fall outside both.
        GameCanvas canvas = new GameCanvas(Phone.midlet);
        canvas.setSoftKeyLabels("暂停", "退出");
        canvas.released = true;
        canvas.releaseX = 10;
        canvas.releaseY = 10;
        assertTrue(canvas.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true));
        assertFalse(canvas.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true));
        canvas.releaseX = 230;
        assertTrue(canvas.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true));
        canvas.releaseY = 40;
        assertFalse(canvas.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true));
        canvas.releaseX = 50;
        canvas.releaseY = 10;
        assertFalse(canvas.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true));
        canvas.releaseX = 10;
        // Empty labels turn the touch boxes off. The key code still triggers the left action, but
        // only once, because the second query with true returns false.
        canvas.setSoftKeyLabels("", "");
        assertFalse(canvas.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true));
        canvas.keyPressed(GameCanvas.SOFTKEY_LEFT_CODE);
        assertTrue(canvas.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true));
        assertFalse(canvas.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true));
    }

    /** A canvas playing a chart of its own, its clock set so that the song stands at a time. */
    private static GameScreen playing(GameCanvas canvas, int[] lanesAndTimes)
    {
        // Loads a real song and replaces its chart and table offset, so only the given notes
        // exist. lanesAndTimes holds lane and time pairs.
        MidiResource song = canvas.loadFromResource("/mid/hls.pvf");
        song.tableOffset = 10000;
        song.entries = new Vector();
        for (int i = 0; i < lanesAndTimes.length; i += 2)
        {
            Note note = new Note();
            note.lane = (char) lanesAndTimes[i];
            note.time = lanesAndTimes[i + 1];
            song.entries.addElement(note);
        }
        canvas.currentSong = song;
        GameScreen game = canvas.gameScreen;
        game.loadImages();
        game.startGame();
        // With countdown at 1, the next tick ends it, so the game is already running when
        // returned.
        game.countdown = 1;
        game.tick(); // the countdown ends
        return game;
    }

    private static byte at(GameScreen game, int songTime)
    {
        // Backdates startTime by songTime plus 90 so that tick sees the song standing at songTime,
        // and returns what tick returns.
        game.startTime = System.currentTimeMillis() - songTime - 90;
        return game.tick();
    }

    private static byte hitState(GameCanvas canvas, int index)
    {
        return ((Note) canvas.currentSong.entries.elementAt(index)).hitState;
    }

    @Test
    public void notesAreJudgedPerfectGoodOrMissInTheirOwnLane()
    {
        GameCanvas canvas = new GameCanvas(Phone.midlet);
        GameScreen game = playing(canvas, new int[] {1, 1000, 3, 2000, 0, 3000, 1, 4000, 3, 4000, 2, 5000});
        SaveStore counts = canvas.settings;

        // Holding lane 3 while lane 1's note is due judges nothing.
        only(canvas, Canvas.DOWN); // lane 3
        at(game, 985);
        assertEquals(0, hitState(canvas, 0));
        only(canvas, Canvas.UP); // lane 1
        // Fifteen before the note's time is a perfect: tick returns 1 and the score becomes 40.
        assertEquals(1, at(game, 985));
        assertEquals(1, hitState(canvas, 0));
        assertEquals(1, counts.perfectCount);
        assertEquals(40, counts.score);

        only(canvas, Canvas.DOWN);
        at(game, 2060); // 60 ms late
        assertEquals(3, hitState(canvas, 1));
        assertEquals(1, counts.goodCount);
        assertEquals(2, game.streak);
        // A good adds 30, so 40 plus 30 makes 70, and the streak reaches 2.
        assertEquals(70, counts.score);

        canvas.clearInput();
        // With nothing held, a note 150 past its time is judged a miss (4) and the streak resets
        // to 0.
        at(game, 3150);
        assertEquals(4, hitState(canvas, 2));
        assertEquals(1, counts.missCount);
        assertEquals(0, game.streak);

        only(canvas, Canvas.UP); // a chord: its first note's lane judges it whole
        at(game, 3985);
        assertEquals(1, hitState(canvas, 3));
        assertEquals(1, hitState(canvas, 4));
        canvas.clearInput();
        at(game, 4150);
        // The second chord note stays perfect and is not missed later.
        assertEquals(1, hitState(canvas, 4));
        assertEquals(3, counts.perfectCount);
        assertEquals(2, game.streak);
        // Each chord note counts as one perfect worth 40, making three perfects in all.
        assertEquals(70 + 40 + 40, counts.score);

        only(canvas, Canvas.FIRE); // lane 2, 75 ms early
        at(game, 4925);
        // Seventy-five early is judged good (3).
        assertEquals(3, hitState(canvas, 5));
    }

    /** The left soft key pauses; the menu item is chosen with DOWN and FIRE. */
    private static byte pauseMenu(GameCanvas canvas, GameScreen game, int downs)
    {
        // Each step is one tick at song time 1500 with one key held, so each DOWN moves the menu
        // one row. The result of the FIRE tick is returned.
        canvas.clearInput();
        canvas.keyPressed(GameCanvas.SOFTKEY_LEFT_CODE);
        at(game, 1500);
        assertTrue(game.paused);
        assertEquals("继续", canvas.leftLabel);
        for (int i = 0; i < downs; i++)
        {
            only(canvas, Canvas.DOWN);
            at(game, 1500);
        }
        only(canvas, Canvas.FIRE);
        return at(game, 1500);
    }

    @Test
    public void thePauseMenuResumesRestartsTogglesHintsAndQuits()
    {
        GameCanvas canvas = new GameCanvas(Phone.midlet);
        GameScreen game = playing(canvas, new int[] {1, 1000});
        pauseMenu(canvas, game, 0); // 返回游戏
        assertFalse(game.paused);
        at(game, 1500);
        // Resuming keeps the song time, so at 1500 the note at 1000 is now a miss.
        assertEquals(4, hitState(canvas, 0));

        pauseMenu(canvas, game, 1); // 重新开始
        assertFalse(game.paused);
        // Restart sets the countdown to 81 and clears the miss count and the note's state.
        assertEquals(81, game.countdown);
        assertEquals(0, canvas.settings.missCount);
        assertEquals(0, hitState(canvas, 0));

        // Saved so the static hint flag can be put back for the other tests.
        boolean hints = SaveStore.showKeyHints;
        pauseMenu(canvas, game, 1); // 按键提示
        assertEquals(!hints, SaveStore.showKeyHints);
        // Toggling hints keeps the pause menu open, unlike the other items.
        assertTrue(game.paused);
        only(canvas, Canvas.DOWN);
        at(game, 1500);
        only(canvas, Canvas.FIRE); // 退出演奏
        // Quitting from the pause menu makes tick return 2, and the hint flag is then restored.
        assertEquals(2, at(game, 1500));
        SaveStore.showKeyHints = hints;
    }

    private static TutorialScreen exercise(GameCanvas canvas)
    {
        // Two FIRE presses, each followed by two updates, take the tutorial into STATE_PLAYING.
        TutorialScreen tutorial = new TutorialScreen(canvas);
        tutorial.loadImages();
        only(canvas, Canvas.FIRE);
        tutorial.update();
        tutorial.update();
        only(canvas, Canvas.FIRE);
        tutorial.update();
        tutorial.update();
        assertEquals(TutorialScreen.STATE_PLAYING, tutorial.state);
        return tutorial;
    }

    private static void runTo(TutorialScreen tutorial, int elapsed)
    {
        // Updates until elapsed reaches the target. The test below treats one update after 810 as
        // reaching 825.
        while (tutorial.elapsed < elapsed)
            tutorial.update();
    }

    @Test
    public void theTutorialNoteCountsInItsLaneFrom750To830Only()
    {
        GameCanvas canvas = new GameCanvas(Phone.midlet);
        TutorialScreen tutorial = exercise(canvas);
        only(canvas, Canvas.UP);
        // Holding UP does not count at 735, and the next update passes.
        runTo(tutorial, 735);
        assertEquals(TutorialScreen.STATE_RUNNING, tutorial.nextState);
        tutorial.update();
        assertEquals(TutorialScreen.STATE_PASSED, tutorial.nextState);

        tutorial = exercise(canvas);
        canvas.clearInput();
        // A first press at 825 still passes, inside the window that ends at 830.
        runTo(tutorial, 810);
        only(canvas, Canvas.UP);
        tutorial.update(); // 825
        assertEquals(TutorialScreen.STATE_PASSED, tutorial.nextState);

        tutorial = exercise(canvas);
        only(canvas, Canvas.DOWN); // the wrong lane
        runTo(tutorial, 825);
        assertEquals(TutorialScreen.STATE_RUNNING, tutorial.nextState);
        // Once the window closes with only the wrong lane held, the tutorial asks for a retry.
        tutorial.update();
        assertEquals(TutorialScreen.STATE_RETRY, tutorial.nextState);
    }

    @Test
    public void aRecordThatFailsToParseIsDeletedAndTheDefaultsRebuilt() throws Exception
    {
        // Replaces the store with a single three-byte record that cannot parse as a save.
        RecordStore.deleteRecordStore("MET_VOS_RMS");
        RecordStore store = RecordStore.openRecordStore("MET_VOS_RMS", true);
        store.addRecord(new byte[] {1, 2, 3}, 0, 3);
        store.closeRecordStore();
        // Constructing a SaveStore on that record must delete the whole store.
        new SaveStore();
        try
        {
            RecordStore.openRecordStore("MET_VOS_RMS", false);
            fail("the record that failed to parse was kept");
        }
        catch (RecordStoreNotFoundException expected)
        {
        }

        // A second construction rebuilds and saves the defaults: one name, six tracks, six
        // top-five slots and key code 8 for lane 0.
        SaveStore rebuilt = new SaveStore();
        assertEquals("[ACME-STUDIO]", rebuilt.names.toString());
        assertEquals(6, rebuilt.items.size());
        assertEquals(6, rebuilt.slots.size());
        assertEquals(8, SaveStore.laneKeys[0]);
        assertNotNull(RecordStore.openRecordStore("MET_VOS_RMS", false));
    }

    private static void serve(HttpServer server, String path, byte[] body)
    {
        // Answers every request under path with status 200 and the same body.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
    }

    private static void writeString(ByteArrayOutputStream out, String value) throws Exception
    {
        // Writes a string as a 4-byte little-endian length, of which only the low byte is filled,
        // followed by its UTF-8 bytes. The length must fit in that one byte.
        byte[] bytes = value.getBytes("UTF-8");
        out.write(new byte[] {(byte) bytes.length, 0, 0, 0});
        out.write(bytes);
    }

    @Test
    public void aDownloadedListAndSongKeepTheirBytes() throws Exception
    {
        byte[] song = resource("/mid/hls.pvf");
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        // A count of 1 in the same format, followed by the seven fields of one server entry.
        list.write(new byte[] {1, 0, 0, 0});
        for (String field : new String[] {"高达", "/song", "x", "10", "1:31", "2001", "t"})
            writeString(list, field);
        // Port 0 takes a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve(server, "/list", list.toByteArray());
        serve(server, "/song", song);
        server.start();
        String host = "http://localhost:" + server.getAddress().getPort();
        try
        {
            GameCanvas canvas = new GameCanvas(Phone.midlet);
            DownloadThread download = canvas.downloader;
            download.url = host + "/list";
            // run is called directly on the test thread, so each download has finished when it
            // returns.
            download.run();
            Settings entry = (Settings) canvas.settings.serverList.elementAt(0);
            assertEquals("高达", entry.songName);

            // The entry's file URL is the path served above, joined to the host.
            download.url = host + entry.fileUrl;
            download.taskType = DownloadThread.TYPE_FILE;
            download.run();
            assertEquals("下载成功，已保存，请点确定返回.", canvas.menuScreen.message);
            // The saved bytes equal the served ones, and the new track is appended to the track
            // list under the entry's name.
            assertArrayEquals(song, canvas.settings.readFile(1));
            assertEquals("高达", ((Track) canvas.settings.items.lastElement()).title);
        }
        finally
        {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void anEmptyDownloadListIsDrawnAndIgnoresFire() throws Exception
    {
        Phone.hostPause(); // the running MIDlet's menu shares the static state
        // Gives the paused MIDlet's frame loop time to stop before the static menu state is
        // changed.
        Thread.sleep(50);
        GameCanvas canvas = new GameCanvas(Phone.midlet);
        // Set directly so the next update opens the download list on this canvas's menu.
        ScoreScreen.nextState = ScoreScreen.RESULT_OPEN_DOWNLOAD_LIST;
        canvas.menuScreen.update();
        assertEquals(ScoreScreen.SCREEN_DOWNLOAD_LIST, canvas.menuScreen.screen);
        // FIRE on a list with no entries leaves nextState at RESULT_STAY.
        only(canvas, Canvas.FIRE);
        canvas.menuScreen.update();
        assertEquals(ScoreScreen.RESULT_STAY, ScoreScreen.nextState);
    }

    @Test
    public void textWrapsAfterAWrapCharacterOrMidWordAtTheWidth()
    {
        Font font = Layout.defaultFont;
        // Both wrapText versions get the same cases. A line breaks after a space or comma that
        // still fits, a word wider than the width is split at the width, and a newline always
        // breaks. For example, "hello world foo" at the width of "hello wor" gives "hello ",
        // "world " and "foo".
        for (int i = 0; i < 2; i++)
        {
            boolean sms = i == 1;
            assertEquals("[hello , world , foo]", wrap(sms, "hello world foo", font.stringWidth("hello wor")));
            assertEquals("[abcd, efgh, ij]", wrap(sms, "abcdefghij", font.stringWidth("abcd")));
            assertEquals("[aa,bb,, cc]", wrap(sms, "aa,bb,cc", font.stringWidth("aa,bb,c")));
            assertEquals("[ab, cd]", wrap(sms, "ab\ncd", 200));
        }
    }

    private static String wrap(boolean sms, String text, int width)
    {
        Font font = Layout.defaultFont;
        // The wrap characters are space, comma, question mark and exclamation mark, and the
        // resulting Vector is compared by its toString.
        return (sms ? SmsSendCanvas.wrapText(text, font, width, " ,?!")
                : TextRenderer.wrapText(text, font, width, " ,?!")).toString();
    }
}
