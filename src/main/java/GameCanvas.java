/*
 * Drives the whole game from one thread: run() advances a frame about every 14 ms, lets the active
 * screen (menu, game or tutorial) update, then repaints, and paint copies the off-screen image
 * that screens draw into through the shared graphics field. Screens never switch themselves. Each
 * update returns a screen code that run() stores in pendingMode, and switchScreen applies it at
 * the start of the next frame, tearing down the old screen before setting up the new one. Key
 * events fold into the keyMask bit set and pointer events into position fields and flags, which
 * screens poll through consumeKey and isActionTriggered. The two loaders parse one chart format,
 * from a resource or a byte array, into a MidiResource with a ready MIDI player and its note list.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends Canvas implements Runnable
{

    /**
     * Key bits kept in keyMask. Every constant here, the two soft-key masks included, is a
     * different single bit of the 16-bit char, so held keys combine by OR: LEFT with FIRE gives 8
     * | 16 = 24. keyCodeToMask only ever produces the five direction/fire bits and the two
     * soft-key bits.
     */
    public static final char KEY_FIRE = 16;

    public static final char KEY_UP = 2;
    MidiResource currentSong;
    public static final char KEY_RIGHT = 32;
    public static final char KEY_DOWN = 128;
    public static final char KEY_LEFT = 8;

    public static final char KEY_MASK_0001 = 1;

    public static final char KEY_MASK_0040 = 64;

    public static final char KEY_MASK_0200 = 512;

    public static final char KEY_MASK_0100 = 256;

    public static final char KEY_MASK_0800 = 2048;

    public static final char KEY_MASK_0004 = 4;

    public static final char KEY_MASK_0400 = 1024;


    public static final int KEY_CODE_UNUSED = -8;

    /**
     * Raw key codes that keyCodeToMask turns into SOFTKEY_LEFT_MASK and SOFTKEY_RIGHT_MASK before
     * any game-action lookup.
     */
    public static final int SOFTKEY_LEFT_CODE = -6;

    public static final int SOFTKEY_RIGHT_CODE = -7;

    public static final char KEY_MASK_4000 = 16384;

    public static final char KEY_MASK_8000 = 32768;

    /**
     * For these two masks, isActionTriggered also accepts a pointer release inside the matching
     * top-corner box.
     */
    public static final char SOFTKEY_LEFT_MASK = 4096;

    public static final char SOFTKEY_RIGHT_MASK = 8192;

    /**
     * Screen codes that screen updates return into pendingMode and switchScreen applies;
     * SCREEN_BLANK is also the zero value screenMode starts with.
     */
    public static final byte SCREEN_EXIT = 4;
    public static final byte SCREEN_GAME = 3;
    public static final byte SCREEN_BLANK = 0;
    public static final byte SCREEN_MENU = 2;
    public static final byte SCREEN_TUTORIAL = 5;

    /** Pending screen value meaning no screen change is requested */
    public static final byte SCREEN_NONE = 1;

    public boolean pending;
    /**
     * Off-screen image the screens draw into through graphics; paint only copies it to the
     * display.
     */
    Image backBuffer;

    /** Bit mask of the currently pressed keys */
    public char keyMask;
    Graphics graphics;
    /** Active screen */
    byte screenMode;
    /**
     * Set by switchScreen to the screen being left.
     */
    byte previousMode;

    ScoreScreen menuScreen;

    public static int ENERGY = 300;
    /**
     * Screen requested by the last update; SCREEN_NONE means none.
     */
    byte pendingMode;





    GameScreen gameScreen;

    // Touch/pointer input handling
    /** Last dragged pointer position */
    int pointerX, pointerY;
    /**
     * Position of the last press; the tutorial falls back to it when no drag is in progress.
     */
    int pointerDownX, pointerDownY;
    /**
     * pressed stays true from press to release, and dragging from the first drag event to release.
     * released is set on release and stays set until a screen clears it; the tutorial does so
     * after each frame.
     */
    boolean dragging, pressed, released;


    /**
     * Reads a chart resource in this order: an 8-byte tag; three 4-byte little-endian ints (MIDI
     * length, then two offsets stored as read); names of 20, 20 and 30 bytes; a big-endian short
     * entry count; the MIDI bytes; then 7-byte note records until the stream ends. Returns null on
     * an absent resource, a wrong tag or any read or player error, so callers must check for null.
     */
    public MidiResource loadFromResource(String filename)
    {
        DataInputStream stream;
        MidiResource resource = new MidiResource();
        InputStream temp;
        try
        {
            temp = getClass().getResourceAsStream(filename);
            stream = new DataInputStream(temp);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        try
        {

            //读取文件头
            resource.header = new byte[8];
            // readFully keeps reading until all 8 bytes arrive and throws EOFException on a
            // shorter stream, which the catch below turns into null.
            stream.readFully(resource.header);
            //校验文件标识
            String name = new String(resource.header);
            // Only a header whose bytes form exactly this tag is accepted; anything else returns
            // null before more is read.
            if(!name.equals("zyj_PVF_"))
            {
                System.out.println("The file's format is not correct!");
                return null;
            }

            //读取数据长度
            for(int i = 0; i < 4; ++i)
            {
                // Each byte is masked to 0..255 and shifted by 8*i, so the first byte is least
                // significant: bytes 0x10 0x27 0x00 0x00 give 0x2710 = 10000. The fields start at
                // 0 in a new MidiResource, which is why OR-ing builds the value.
                resource.dataSize |= (stream.readByte() & 0xff) << 8 * i;
            }
            //读取索引表偏移量
            for(int i = 0; i < 4; ++i)
            {
                resource.tableOffset |= (stream.readByte() & 0xff) << 8 * i;
            }
            //读取索引的偏移量
            for(int i = 0; i < 4; ++i)
            {
                resource.indexOffset |= (stream.readByte() & 0xff) << 8 * i;
            }
            //读取名称
            byte[] name3_ = new byte[20];
            // Fixed-width name fields, converted with the platform default encoding; any padding
            // bytes stay in the resulting strings.
            stream.readFully(name3_);
            resource.name3 = new String(name3_);
            byte[] name1_ = new byte[20];
            stream.readFully(name1_);
            resource.name1 = new String(name1_);
            byte[] name2_ = new byte[30];
            stream.readFully(name2_);
            resource.name2 = new String(name2_);



            // readShort is big-endian, unlike the hand-assembled little-endian ints above.
            resource.entryCount = stream.readShort();

            //读取midi内容
            resource.midiData = new byte[resource.dataSize];
            // The MIDI block length comes straight from the header. The player below reads from
            // this array, not from the file stream, which is left at the first note record.
            stream.readFully(resource.midiData, 0, resource.dataSize);
            resource.player =  Manager.createPlayer(new ByteArrayInputStream(resource.midiData),
                    "audio/midi");
            // A loop count of one plays the song in a single pass; prefetch acquires the player's
            // resources so a later start in play() can begin quickly.
            resource.player.setLoopCount(1);

            resource.player.prefetch();
            resource.player.realize();

            int counter = 0;



            resource.entries = new Vector();
            Note tmpEntry = null;

            // Each record is a lane byte, a 4-byte little-endian time, a noteCode byte and a shade
            // byte. counter counts the fields of the current record; the fourth field stores the
            // Note and resets counter. Example: bytes 02, E8 03 00 00, 05, 01 give lane 2, time
            // 1000, noteCode 5, shade 1.
            int ch = stream.read();
            // The loop stops when read() returns -1. At a record boundary that ends the list, and
            // after the time or noteCode field the incomplete Note is dropped. An end inside the
            // four time bytes makes readByte throw, and the whole load returns null.
            while(ch!=-1)
            {
                counter++;
                switch(counter)
                {
                    case 1:
                        tmpEntry = new Note();
                        tmpEntry.lane=(char) ch;
                        break;
                    case 2:
                        tmpEntry.time=ch;
                        break;
                    case 3:
                        tmpEntry.noteCode=(char) ch;
                        break;
                    case 4:
                        tmpEntry.shade=(char) ch;
                        resource.entries.addElement(tmpEntry);
                        counter = 0;
                        break;
                }
                // The time is read here, right after the lane, so case 2 receives the whole 4-byte
                // value in ch on the next pass.
                if(counter==1)
                {
                    // The time field is a 4-byte little-endian value
                    int id2 = 0;
                    for(int i = 0; i < 4; ++i)
                    {
                        id2 |= (stream.readByte() & 0xff) << 8 * i;
                    }
                    ch=id2;
                }
                else
                    ch=stream.read();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Closes the resource stream on every exit path, including the early null returns;
            // close errors are ignored.
            try
            {
                if(temp != null)
                    temp.close();
            }
            catch(Exception e)
            {
            }
        }

        return resource;
    }

    /**
     * Parses the same layout as loadFromResource from an in-memory array. It also applies the
     * saved default volume and returns null on a wrong tag or any failure.
     */
    public MidiResource loadFromBytes(byte[] data)
    {
        DataInputStream stream;
        MidiResource resource = new MidiResource();
        try
        {
            ByteArrayInputStream temp = new ByteArrayInputStream(data);
            stream = new DataInputStream(temp);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        try
        {

            //读取文件头
            resource.header = new byte[8];
            // read copies only what the array still holds. With fewer than 8 bytes left the tail
            // stays zero, and the tag comparison below rejects the data.
            stream.read(resource.header);
            //校验文件标识
            String name = new String(resource.header);
            if(!name.equals("zyj_PVF_"))
            {
                System.out.println("The file's format is not correct!");
                return null;
            }

            //读取数据长度
            for(int i = 0; i < 4; ++i)
            {
                resource.dataSize |= (stream.readByte() & 0xff) << 8 * i;
            }
            //读取索引表偏移量
            for(int i = 0; i < 4; ++i)
            {
                resource.tableOffset |= (stream.readByte() & 0xff) << 8 * i;
            }
            //读取索引的偏移量
            for(int i = 0; i < 4; ++i)
            {
                resource.indexOffset |= (stream.readByte() & 0xff) << 8 * i;
            }
            //读取名称
            byte[] name3_ = new byte[20];
            stream.read(name3_);
            resource.name3 = new String(name3_);
            byte[] name1_ = new byte[20];
            stream.read(name1_);
            resource.name1 = new String(name1_);
            byte[] name2_ = new byte[30];
            stream.read(name2_);
            resource.name2 = new String(name2_);



            resource.entryCount = stream.readShort();

            //读取midi内容
            resource.midiData = new byte[resource.dataSize];
            stream.read(resource.midiData, 0, resource.dataSize);
            resource.player =  Manager.createPlayer(new ByteArrayInputStream(resource.midiData),
                    "audio/midi");
            resource.player.setLoopCount(1);

            resource.player.prefetch();
            resource.player.realize();

            //设置音量
            try
            {
                // Volume is set only if the player exposes a VolumeControl; any failure keeps the
                // default level and does not abort the load.
                VolumeControl control = (VolumeControl) resource.player.getControl("VolumeControl");
                if (control != null)
                    control.setLevel(settings.defaultVolume);
            }
            catch(Exception e)
            {
            }

            int counter = 0;



            resource.entries = new Vector();
            Note tmpEntry = null;

            // Same 7-byte note records and end-of-data handling as in loadFromResource.
            int ch = stream.read();
            while(ch!=-1)
            {
                counter++;
                switch(counter)
                {
                    case 1:
                        tmpEntry = new Note();
                        tmpEntry.lane=(char) ch;
                        break;
                    case 2:
                        tmpEntry.time=ch;
                        break;
                    case 3:
                        tmpEntry.noteCode=(char) ch;
                        break;
                    case 4:
                        tmpEntry.shade=(char) ch;
                        resource.entries.addElement(tmpEntry);
                        counter = 0;
                        break;
                }
                if(counter==1)
                {
                    // The time field is a 4-byte little-endian value
                    int id2 = 0;
                    for(int i = 0; i < 4; ++i)
                    {
                        id2 |= (stream.readByte() & 0xff) << 8 * i;
                    }
                    ch=id2;
                }
                else
                    ch=stream.read();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return resource;
    }

    /**
     * Only copies the back buffer. run() calls repaint and serviceRepaints once per frame, after
     * the active screen's update.
     */
    public void paint(Graphics g)
    {


        g.drawImage(backBuffer, 0,0, Graphics.TOP | Graphics.LEFT);




    }

    int keyRepeatDelay;

    /**
     * Records only the latest drag position; screens read pointerX/pointerY while dragging is set.
     */
    public void pointerDragged(int x, int y)
    {
        dragging = true;
        pointerX = x;
        pointerY = y;

    }

    public void pointerPressed(int x, int y)
    {
        pressed = true;
        pointerDownX = x;
        pointerDownY = y;
    }

    public int lastKey;
    public long lastKeyTime;
    /**
     * A mapped bit is added unless the same mask was already accepted in the current frame, which
     * drops duplicate press events within one frame. FIRE at frame 100 sets bit 16, another FIRE
     * event at frame 100 is ignored, and one at frame 101 is taken. Unmapped keys give 0, which
     * adds nothing but still becomes lastKey.
     */
    public void keyPressed(int key)
    {

        int mapped = keyCodeToMask(key);
        if (frameCounter - lastKeyTime >= 1 || mapped != lastKey)
        {
            keyMask |= mapped;
            lastKey = mapped;
            lastKeyTime = frameCounter;

        }

    }


    public void keyReleased(int key)
    {
        // Clears the key's bit. lastKey and lastKeyTime are kept, so pressing the same key again
        // in the same frame is still ignored.
        keyMask&=~keyCodeToMask(key);
    }

    public void pointerReleased(int x, int y)
    {
        pressed = false;
        dragging = false;
        released = true;
        releaseX = x;
        releaseY = y;
    }
    int releaseX, releaseY;
    /**
     * Resets keys only; pointer flags and positions stay as they are. The tutorial calls this on
     * every step change so a key still held from the old step does not count in the new one.
     */
    public void clearInput()
    {
        keyMask = 0;
        lastKey = 0;
        lastKeyTime = 0;
    }

    /**
     * Called when the canvas leaves the display: run() then idles, and an active game is paused.
     * showNotify only clears the canvas-wide flag, so the game stays paused until the game screen
     * itself resumes.
     */
    public void hideNotify()
    {
        midlet.paused = true;
        if (screenMode == SCREEN_GAME && gameScreen != null)
            gameScreen.setPaused(true);
    }

    /**
     * Incremented once per unpaused frame and used by keyPressed as its clock.
     */
    long frameCounter;
    /**
     * Non-null while the loop should run; stop() nulls it, and run() returns at its next check.
     */
    Thread loopThread;
    boolean exitRequested;
    /**
     * Each frame applies any requested screen change, lets the active screen update and stores the
     * screen it asks for next, repaints and waits for the paint, then sleeps out the rest of a 14
     * ms frame.
     */
    public void run()
    {
        long lastFrameTime = System.currentTimeMillis();
        long now;
        final int FRAME_TIME = 14;
        while(loopThread != null)
        {

            // switchScreen(SCREEN_EXIT) sets this flag, and it is acted on at the top of the
            // following pass: settings are saved before the midlet exits.
            if(exitRequested)
            {
                settings.save();
                midlet.exitApp();

                return;
            }
            // While hidden, no frame is counted, updated or painted.
            if(midlet.paused)
                continue;
            frameCounter++;

            // A request returned by the previous frame's update is applied before this frame's
            // update, so the new screen's first update runs in the same pass.
            if(pendingMode != SCREEN_NONE)
            {
                switchScreen(pendingMode);
            }



            if(screenMode == SCREEN_MENU)
            {
                //状态转移
                if(menuScreen != null)
                {
                    // A static play request is turned into the menu's song-list step before the
                    // menu updates, and the request is cleared so it acts once.
                    if(ScoreScreen.playRequested)
                    {
                        ScoreScreen.nextState = ScoreScreen.RESULT_OPEN_SONG_LIST;
                        ScoreScreen.playRequested = false;
                    }
                    pendingMode = menuScreen.update();
                }
            }
            else if(screenMode == SCREEN_GAME)
            {
                if(gameScreen != null)
                    pendingMode = gameScreen.tick();
            }
            else if(screenMode == SCREEN_TUTORIAL)
            {
                if(tutorialScreen != null)
                    pendingMode = tutorialScreen.update();
            }

            // serviceRepaints blocks until the pending paint has run, so the back buffer is not
            // drawn into again while it is being copied.
            repaint();
            serviceRepaints();

            now = System.currentTimeMillis();
            try
            {
                // Frame pacing: a frame that took 5 ms sleeps 9 ms, and one that took 14 ms or
                // more only yields. The time is re-read afterwards so the next frame is measured
                // from here.
                if (now - lastFrameTime < FRAME_TIME)
                {
                    Thread.sleep(FRAME_TIME - (now - lastFrameTime));
                }
                else
                {
                    Thread.yield();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            lastFrameTime = System.currentTimeMillis();

        }
    }

    /**
     * Resumes the loop; a paused game screen is not unpaused here.
     */
    public void showNotify()
    {
        midlet.paused = false;
    }

    /**
     * Each call starts a new loop thread; stop() ends the loop by clearing the field it polls.
     */
    public void start()
    {
        this.loopThread = new Thread(this);
        loopThread.start();
    }

    public void stop()
    {
        this.loopThread = null;
    }

    vosMID midlet;
    SaveStore settings;

    public String leftLabel = "", rightLabel = "";



    DownloadThread downloader;

    /**
     * True when the key bits are held, consuming them if asked. For a soft-key mask whose label is
     * set, it is also true when the last pointer release fell inside that soft key's box. The
     * pointer path consumes nothing; released stays set until the screen clears it.
     */
    public boolean isActionTriggered(char keyCode, boolean consume)
    {
        if(consumeKey(keyCode, consume))
            return true;
        else if (keyCode == SOFTKEY_LEFT_MASK && leftLabel != "")
        {
            if (released)
            {
                // Left box: release x strictly between 0 and 46 and y strictly between 0 and 33,
                // so pixels 1..45 by 1..32.
                if (releaseX > 0 && releaseX < 46 && releaseY > 0 && releaseY <
                        33)
                {
                    return true;
                }
            }
        }
        else if (keyCode == SOFTKEY_RIGHT_MASK && rightLabel != "")
        {
            if (released)
            {
                // The right box mirrors it against the right edge: on a 240-px-wide screen x must
                // be 195..239.
                if (releaseX > Layout.SCREEN_WIDTH - 46 &&
                        releaseX < Layout.SCREEN_WIDTH && releaseY > 0 && releaseY <
                        33)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws both labels into the back buffer near the top corners: yellow while the soft key is
     * triggered, pale otherwise. consume is false so drawing does not eat a press the screen's
     * input handling still has to see.
     */
    public void drawSoftKeyLabels()
    {
        if (leftLabel != "")
        {
            if (isActionTriggered(SOFTKEY_LEFT_MASK, false))
                TextRenderer.drawOutlinedText(graphics, 0, 16776960, leftLabel, 18, 4, Graphics.TOP | Graphics.HCENTER);
            else
                TextRenderer.drawOutlinedText(graphics, 0, 0xFFFFCC, leftLabel, 18,
                        4, Graphics.TOP | Graphics.HCENTER);
        }
        if (rightLabel != "")
        {
            if (isActionTriggered(SOFTKEY_RIGHT_MASK, false))
                TextRenderer.drawSimpleOutlinedText(graphics, 0, 16776960, rightLabel, Layout.SCREEN_WIDTH - 18,
                        4, Graphics.TOP | Graphics.HCENTER);
            else
                TextRenderer.drawSimpleOutlinedText(graphics, 0, 0xFFFFCC, rightLabel, Layout.SCREEN_WIDTH -
                        18, 4, Graphics.TOP | Graphics.HCENTER);
        }

    }

    public void setSoftKeyLabels(String left, String right)
    {
        if (leftLabel != left)
            leftLabel = left;
        if (rightLabel != right)
            rightLabel = right;
    }

    /**
     * Fixes the layout before anything is sized from it. The width comes from the device and the
     * height is fixed at 320, so PLAY_AREA_BOTTOM is 320 - 38 = 282. The back buffer is created
     * only after these values are set.
     */
    public GameCanvas(vosMID m)
    {
        keyRepeatDelay = 5;
        setFullScreenMode(true);
        midlet = m;
        Layout.SCREEN_WIDTH = getWidth();


        Layout.SCREEN_HEIGHT = 320;


        Layout.PLAY_AREA_BOTTOM = Layout.SCREEN_HEIGHT - Layout.BAR_HEIGHT;

        backBuffer = Image.createImage(Layout.SCREEN_WIDTH, Layout.SCREEN_HEIGHT);



        graphics = backBuffer.getGraphics();
        menuScreen = new ScoreScreen(this, midlet);

        gameScreen = new GameScreen(this);


        settings = new SaveStore();

        downloader = new DownloadThread(this);
        // screenMode is still SCREEN_BLANK here, so no old screen is torn down. The call also sets
        // pendingMode to SCREEN_NONE; without it, the zero default would make the first frame
        // switch to SCREEN_BLANK.
        switchScreen(SCREEN_MENU);
        graphics.setFont(Layout.defaultFont);

    }


    /**
     * True only when every bit of keys is set; consume clears those bits. A zero mask always
     * matches.
     */
    public boolean consumeKey(char keys, boolean consume)
    {
        // Example: with keyMask 24 (LEFT|FIRE), keys 16 gives true and, when consuming, leaves
        // keyMask 8; keys 18 (UP|FIRE) gives false.
        if ((keyMask & keys) == keys)
        {
            if (consume)
            {
                keyMask &= ~keys;

            }
            return true;
        }

        return false;
    }


    /**
     * Tears down the current screen, then sets up the requested one. Routing every change through
     * here means the old screen is reset or drops its images before the new one loads its own.
     */
    private void switchScreen(byte newScreen)
    {
        previousMode = screenMode;
        switch (screenMode)
        {
            case SCREEN_MENU:
                menuScreen.resetView(true, -1);
                break;
            case SCREEN_GAME:


                gameScreen.clearImages();
                break;
            case SCREEN_TUTORIAL:
                tutorialScreen.releaseImages();
                tutorialScreen = null;
                break;
            case SCREEN_BLANK:
            default:
                break;
        }

        switch (newScreen)
        {
            case SCREEN_BLANK:
                screenMode = SCREEN_BLANK;
                break;
            // screenMode still holds the screen being left, so these tests choose how the menu
            // resumes: the result step after a game, the back step after the tutorial.
            case SCREEN_MENU:
                //返回上一个菜单
                if (screenMode == SCREEN_GAME)
                {
                    menuScreen.setState(ScoreScreen.RESULT_OPEN_RESULT);
                }
                else if (screenMode == SCREEN_TUTORIAL)
                {
                    menuScreen.resetView(true, SCREEN_TUTORIAL);
                    menuScreen.setState(ScoreScreen.RESULT_BACK);
                }

                screenMode = SCREEN_MENU;

                break;
            case SCREEN_GAME:
                this.gameScreen.loadImages();
                gameScreen.startGame();                // Start the game immediately



                screenMode = SCREEN_GAME;
                break;
            case SCREEN_EXIT:
                screenMode = SCREEN_EXIT;
                // Exit only raises the flag; run() saves settings and exits at the top of its next
                // pass.
                exitRequested = true;
                break;
            case SCREEN_TUTORIAL:


                // A new tutorial instance is built each time; its loadImages also puts it in its
                // intro step.
                tutorialScreen = new TutorialScreen(this);
                tutorialScreen.loadImages();
                screenMode = SCREEN_TUTORIAL;
                break;
        }
        // This final assignment is what sets the mode in every case, including values none of the
        // cases handle.
        screenMode = newScreen;
        // Clearing the request means it is applied only once.
        pendingMode = SCREEN_NONE;
    }

    /**
     * Soft keys are matched by raw code first. Other keys go through getGameAction, so any key the
     * device maps to a game action works. Anything else maps to 0, which neither sets nor clears a
     * bit.
     */
    private int keyCodeToMask(int code)
    {
        switch (code)
        {
            case SOFTKEY_LEFT_CODE:
                return SOFTKEY_LEFT_MASK;
            case SOFTKEY_RIGHT_CODE:
                return SOFTKEY_RIGHT_MASK;
        }
        switch (getGameAction(code)) {
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case FIRE:
                return KEY_FIRE;
            case UP:
                return KEY_UP;
            case DOWN:
                return KEY_DOWN;
        }
        return 0;
    }

    TutorialScreen tutorialScreen;

}
