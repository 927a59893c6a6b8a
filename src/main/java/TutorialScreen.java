/*
 * Runs the interactive tutorial: a welcome image, a hint, a timed tap on lane 1, a second hint, a
 * timed tap on lane 3 and a closing image, with a retry branch after a late tap.
 * GameCanvas.switchScreen creates a fresh instance and calls loadImages to enter the intro step;
 * on leaving, it calls releaseImages and drops the instance. Each step loads its own tip image on
 * demand and rewrites the soft-key labels with it. previousState tells the shared retry and
 * success steps which of the two taps they follow.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tutorial step machine run once per frame by update(). render() draws the current step, then
 * processInput() picks the next one, and update() applies it at the start of the following frame.
 * GameCanvas reads the values update() returns as screen codes: SCREEN_NONE means no change and
 * SCREEN_MENU ends the tutorial.
 */
public class TutorialScreen
{
    /** 教程已退出 */
    public static final byte STATE_FINISHED = 10;
    /**
     * Current step, one of the STATE_ constants; changed only through setState.
     */
    public byte state;
    public static final byte STATE_CLOSING = 9;
    public static final byte STATE_PASSED = 6;
    public static final byte STATE_RETRY = 5;
    public static final byte STATE_INTRO = 2;
    public static final byte STATE_HINT_TWO = 7;
    public static final byte STATE_PLAYING_ALT = 8;
    public static final byte STATE_NONE = 0;
    public static final byte STATE_RUNNING = 1;
    public static final byte STATE_SHOW_HINT = 3;
    public static final byte STATE_PLAYING = 4;
    /**
     * Step chosen by the last render; STATE_RUNNING means stay in the current step.
     */
    public byte nextState;
    Image tipImage;
    /**
     * Labels set here show from the first frame; loadImages, called next by switchScreen, chooses
     * the first step.
     */
    public TutorialScreen(GameCanvas gc)
    {
        canvas = gc;
        canvas.setSoftKeyLabels("结束", "继续");
    }

    /**
     * Stores the step being left in previousState, which the retry and success steps use to tell
     * which tap came before. Clears key input so a press from the old step is not seen in the new
     * one.
     */
    public void setState(byte s)
    {
        previousState = state;
        state = s;
        nextState = STATE_RUNNING;
        canvas.clearInput();
    }

    public void releaseImages()
    {
        buttonImage = null;
        backgroundImage = null;
        namePadImage = null;
        pad1Image = null;
        pad2Image = null;
        lineImage = null;
        hitBarImage = null;
        tipImage = null;
    }
    /**
     * Returns the next step for this frame. The left soft key ends or retries, and the right soft
     * key or FIRE advances. In the two play steps, a lane hit inside the timing window passes and
     * a late one fails. Any other outcome returns STATE_RUNNING.
     */
    private byte processInput()
    {

        hitFound = false;
        // The left soft key is checked first and consumed; in every step except retry it ends the
        // tutorial.
        if (canvas.isActionTriggered(GameCanvas.SOFTKEY_LEFT_MASK, true))
        {
            switch (state)
            {
                // Retry repeats the tap just failed: after the first tap it goes back to the first
                // hint, after the second tap to the second hint.
                case TutorialScreen.STATE_RETRY:
                    if(previousState == TutorialScreen.STATE_PLAYING)
                    {
                        try
                        {

                            tipImage = Image.createImage("/teach2_one.png");
                        }
                        catch(IOException e)
                        {

                        }
                        canvas.setSoftKeyLabels("结束", "继续");
                        return STATE_SHOW_HINT;
                    }
                    else
                    {

                        try
                        {

                            tipImage = Image.createImage("/teach3_two.png");
                        }
                        catch(IOException e)
                        {

                        }
                        canvas.setSoftKeyLabels("结束", "继续");
                        return STATE_HINT_TWO;
                    }
                case STATE_CLOSING:
                    return STATE_FINISHED;
                default:
                    //按下左键结束教程
                    return STATE_FINISHED;
            }
        }
        else if (canvas.isActionTriggered(GameCanvas.SOFTKEY_RIGHT_MASK, true) || canvas.isActionTriggered(
                GameCanvas.KEY_FIRE, true))
        {
            switch (state)
            {
                case STATE_INTRO:
                    try
                    {

                        tipImage = Image.createImage("/teach2_one.png");
                    }
                    catch(IOException e)
                    {

                    }
                    canvas.setSoftKeyLabels("结束", "继续");
                    return STATE_SHOW_HINT;
                // Starting a play step resets the clock so the note takes 800 units to reach the
                // hit bar, and the right label is cleared so only the left one remains.
                case STATE_SHOW_HINT:
                    //按键开始
                    tipImage = null;
                    elapsed = 0;
                    targetTime = 800;
                    canvas.setSoftKeyLabels("结束", "");
                    return STATE_PLAYING;
                case STATE_RETRY:
                case STATE_PASSED:

                    // From retry or success, the right key moves on instead: past the first tap to
                    // the second hint, past the second tap to the closing image.
                    if(previousState == TutorialScreen.STATE_PLAYING)
                    {
                        try
                        {

                            tipImage = Image.createImage("/teach3_two.png");
                        }
                        catch(IOException e)
                        {

                        }
                        canvas.setSoftKeyLabels("结束", "继续");
                        return STATE_HINT_TWO;
                    }
                    else
                    {

                        try
                        {

                            tipImage = Image.createImage("/teach6_end.png");
                        }
                        catch(IOException e)
                        {

                        }
                        canvas.setSoftKeyLabels("结束", "继续");
                        return STATE_CLOSING;
                    }
                case STATE_HINT_TWO:

                        tipImage = null;
                        elapsed = 0;
                        targetTime = 800;
                        canvas.setSoftKeyLabels("结束", "");
                        return STATE_PLAYING_ALT;
                case STATE_CLOSING:

                        return STATE_FINISHED;
            }
        }



        // A command key (1-5) was pressed (used for gameplay)
        for (int i = 0; i < 5; i++)
            if (canvas.consumeKey(SaveStore.laneKeys[i], false))
            {
                // Lane keys are tested without consuming, so a lane counts as hit every frame its
                // key is held; with several held, the highest lane wins.
                hitFound = true;
                hitLane = (byte) i; // Store which lane was hit
            }

        // Handle touch input - check current touch position or last touch position
        if (canvas.dragging || canvas.pressed)
        {
            // Use current touch position if dragging, otherwise use last pressed position
            int touchX = canvas.pointerDownX;
            int touchY = canvas.pointerDownY;
            if (canvas.dragging)
            {
                touchX = canvas.pointerX;
                touchY = canvas.pointerY;
            }

            // A touch replaces the key result. At or below TOUCH_AREA_TOP it selects the lane
            // under x; above it, it clears hitFound even if a lane key is held.
            selectLane(touchX, touchY);

        }

        // Timing window: elapsed - targetTime must lie in -50..30, so elapsed 750..830. elapsed
        // grows by 15 per frame, so the hit frames are elapsed 750, 765, 780, 795, 810 and 825.
        // The first value past 830 is 840, where the absence of a hit turns into retry. A wrong
        // lane inside the window changes nothing.
        if (state == STATE_PLAYING || state == STATE_PLAYING_ALT)
        {
            //正确按下
            if (state == STATE_PLAYING && hitFound && hitLane == 1 && (elapsed - targetTime >= -50 && (elapsed -
                    targetTime <= 30)))
            {

                try
                {

                    tipImage = Image.createImage("/teach4_success.png");
                }
                catch(IOException e)
                {

                }
                canvas.setSoftKeyLabels("结束", "继续");
                return STATE_PASSED;
            }
            else if (state == STATE_PLAYING_ALT && hitFound && hitLane == 3 && (elapsed - targetTime >= -50 &&
                    (elapsed - targetTime <=
                      30)))
            {

                try
                {

                    tipImage = Image.createImage("/teach4_success.png");
                }
                catch(IOException e)
                {

                }
                canvas.setSoftKeyLabels("结束", "继续");
                return STATE_PASSED;
            }
            //未及时按下
            else if (elapsed - targetTime > 30)
            {

                try
                {

                    tipImage = Image.createImage("/teach5_failed.png");
                }
                catch(IOException e)
                {

                }
                canvas.setSoftKeyLabels("重来", "继续");
                return STATE_RETRY;
            }
        }

        return STATE_RUNNING;
    }

    /**
     * Splits the screen into five equal lanes: on a 240-px screen each is 48 px wide, so x 100
     * falls in lane 2 (96 < 100 < 144).
     */
    void selectLane(int x, int y)
    {
        if (y >= Layout.TOUCH_AREA_TOP)
        {
            hitFound = true;
            if (x > 0 && x < Layout.SCREEN_WIDTH / 5)
                hitLane = 0;
            else if (x > Layout.SCREEN_WIDTH / 5 && x < 2 * Layout.SCREEN_WIDTH /5)
                hitLane = 1;
            else if (x > 2 * Layout.SCREEN_WIDTH / 5 && x < 3 * Layout.SCREEN_WIDTH /5)
                hitLane = 2;
            else if (x > 3 * Layout.SCREEN_WIDTH / 5 && x < 4 * Layout.SCREEN_WIDTH /5)
                hitLane = 3;
            else if (x > 4 * Layout.SCREEN_WIDTH / 5 && x < Layout.SCREEN_WIDTH)
                hitLane = 4;
        }
        else
            hitFound = false;
    }

    /**
     * targetTime and elapsed share one unit; elapsed is advanced by 15 per rendered play frame,
     * not read from a clock.
     */
    int targetTime;
    byte hitLane;
    long elapsed;
    long startTime;
    Image buttonImage;
    Image backgroundImage;
    Image namePadImage;
    Image pad1Image;
    Image pad2Image;
    Image lineImage;
    Image hitBarImage;
    GameCanvas canvas;
    public byte previousState;
    /**
     * Whether a lane is pressed this frame. It is reset at the start of each processInput and
     * drives the pressed-pad highlight in the next render.
     */
    boolean hitFound;
    /**
     * A failed image load is only printed; the step is set to the intro either way.
     */
    public void loadImages()
    {

        try
        {

            buttonImage = Image.createImage("/yellowbtn.png");
            backgroundImage = Image.createImage("/bg.png");
            namePadImage = Image.createImage("/namePad.png");
            pad1Image = Image.createImage("/pad1.png");
            pad2Image = Image.createImage("/pad2.png");
            lineImage = Image.createImage("/line.png");
            hitBarImage = Image.createImage("/hitBar.png");
            tipImage = Image.createImage("/teach1_welcome.png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        setState(STATE_INTRO);
    }

    /**
     * Draws the frame into the canvas back buffer in layer order: background, lane lines, falling
     * note, hit bar, pads, key hints, tip and soft-key labels. It then evaluates this frame's
     * input and returns the chosen step.
     */
    public byte render()
    {

        canvas.graphics.drawImage(backgroundImage, 0,0, Graphics.TOP | Graphics.LEFT);
        // Six lines at x = -1 + i*W/5 for i 0..5 mark the edges of the five lanes, the last at the
        // right border.
        for (int i = 0; i < 6; ++i)
            canvas.graphics.drawImage(lineImage, -1 + i * Layout.SCREEN_WIDTH / 5, 0, Graphics.TOP | Graphics.LEFT);

        if (state == STATE_PLAYING || state == STATE_PLAYING_ALT)
        {
            // The clock advances before processInput runs, so the first check sees 15.
            elapsed += 15;
            if (state == STATE_PLAYING)
            {

                // The note is drawn at y = PLAY_AREA_BOTTOM - (targetTime-elapsed)*SCROLL_SCALE/30
                // - 10. At elapsed 0 it is 213 px above its hit position. At elapsed == targetTime
                // it lines up with the hit bar at PLAY_AREA_BOTTOM - 10, and afterwards it keeps
                // moving down.
                canvas.graphics.drawImage(buttonImage, Layout.SCREEN_WIDTH / 5 + 1, Layout.PLAY_AREA_BOTTOM - ((int) (
                        (targetTime -
                                elapsed) * Layout.SCROLL_SCALE / 30)) - 10, Graphics.TOP | Graphics.LEFT);
            }
            if (state == STATE_PLAYING_ALT)
            {

                // The second tap's note is drawn over lane 3, the lane processInput requires for
                // it.
                canvas.graphics.drawImage(buttonImage, 3 * (Layout.SCREEN_WIDTH / 5) + 1, Layout.PLAY_AREA_BOTTOM - ((int) (
                        (targetTime - elapsed) * Layout.SCROLL_SCALE / 30)) - 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        canvas.graphics.drawImage(hitBarImage, 0, Layout.PLAY_AREA_BOTTOM - 10, Graphics.TOP | Graphics.LEFT);

        canvas.graphics.drawImage(namePadImage, 0,0, Graphics.TOP | Graphics.LEFT);
        canvas.graphics.drawImage(pad1Image, 0, Layout.PLAY_AREA_BOTTOM, Graphics.TOP | Graphics.LEFT);
        if (hitFound)
        {
            // The pressed pad image is shown only inside the hit lane's column of the key bar; the
            // clip is then reset to the full screen for later drawing.
            canvas.graphics.setClip(hitLane * Layout.SCREEN_WIDTH / 5, Layout.PLAY_AREA_BOTTOM, Layout.SCREEN_WIDTH / 5,
                    Layout.BAR_HEIGHT);
            canvas.graphics.drawImage(pad2Image, 0, Layout.PLAY_AREA_BOTTOM, Graphics.TOP | Graphics.LEFT);
            canvas.graphics.setClip(0, 0, Layout.SCREEN_WIDTH, Layout.SCREEN_HEIGHT);
        }
        if (SaveStore.showKeyHints)
        {
            canvas.graphics.setColor(0x0000AA);
            int laneWidth = Layout.SCREEN_WIDTH /5;
            for(int i = 0; i < 5; ++i)
            {
                // Bottom-anchored at SCREEN_HEIGHT - (BAR_HEIGHT - fontHeight)/2, which centres
                // one line of text vertically in the 38-px key bar.
                canvas.graphics.drawString(TextRenderer.getControlSymbol(SaveStore.laneKeys[i]),
                        i * laneWidth + laneWidth / 2, Layout.SCREEN_HEIGHT - (Layout.BAR_HEIGHT - Layout.defaultFont.getHeight()) /2, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if(tipImage != null)
        {
            // Subtraction binds before the shift, so y = (320 - 178) >> 1 = 71 on the fixed 320-px
            // height.
            canvas.graphics.drawImage(tipImage, Layout.SCREEN_WIDTH >> 1, Layout.SCREEN_HEIGHT - 178 >> 1
            ,   Graphics.TOP | Graphics.HCENTER);
        }
        canvas.drawSoftKeyLabels();
        return processInput();
    }

    /**
     * One frame: apply the step chosen last frame, draw and read input, then report a screen code
     * to GameCanvas.
     */
    public byte update()
    {
        if (nextState != STATE_RUNNING)
        {
            setState(nextState);

        }
        nextState = render();
        // A pointer release counts for one frame only; clearing it here keeps a tap on a soft-key
        // box from triggering again next frame.
        canvas.released = false;
        // FINISHED is turned into a menu request (SCREEN_MENU). Resetting nextState keeps setState
        // from applying FINISHED on the next update.
        if(nextState == STATE_FINISHED)
        {
            nextState = STATE_RUNNING;
            canvas.setSoftKeyLabels("结束", "");
            return GameCanvas.SCREEN_MENU;
        }

        return GameCanvas.SCREEN_NONE;
    }
}
