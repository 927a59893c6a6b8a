import javax.microedition.lcdui.Font;

/**
 * Shared layout constants. SCREEN_WIDTH, SCREEN_HEIGHT and PLAY_AREA_BOTTOM are rewritten by the
 * GameCanvas constructor; the 128 defaults hold only before that. A falling note sits
 * remaining*SCROLL_SCALE/30 px above its hit line, so 800 remaining gives 213 px. TOUCH_AREA_TOP
 * lies just below the soft-key touch boxes, which end at y 32.
 */
public class Layout {

    static final byte DIVIDER_WIDTH = 5;

    static final short CLIP_WIDTH = 99;

    static final short CLIP_HEIGHT = 38;

    static final byte TEXT_OFFSET = 3;

    static final byte TIMER_LIMIT = 93;
    /**
     * Its height is used to centre lane labels in the pad.
     */
    static Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);


    static final byte TEXT_LINE_SPACING = 2;

    static final byte ITEM_SPACING = 20;
    static final short TOP_MARGIN = 90;
    static final byte MARGIN_X = 17;

    static final byte MARGIN_Y = 23;



    /** Current screen width in pixels */
    static int SCREEN_WIDTH = 128;

    /** Current screen height in pixels */
    static int SCREEN_HEIGHT = 128;

    /** Top of the bottom key pad (SCREEN_HEIGHT - BAR_HEIGHT) */
    static int PLAY_AREA_BOTTOM = 128;

    public static final int TEXT_COLOR = 0x639F9;

    public static final int HIGHLIGHT_COLOR = 0xBECBFD;

    static final int MENU_PADDING = 20;

    static final byte ROW_HEIGHT = 24;

    static final byte SPRITE_GAP = 3;
    static final byte LINE_GAP = 3;

    static final byte SECTION_GAP = 10;

    static final byte TITLE_OFFSET = 14;

    static final byte MENU_ITEM_GAP = 6;

    static final byte LABEL_GAP = 6;

    static final byte ROW_GAP = 6;


    static final byte PAD_GAP = 6;



    static final int HEADER_HEIGHT = 48;

    static final byte BORDER_WIDTH = 3;

    static final byte BORDER_HEIGHT = 3;
    static final byte CURSOR_STEP = 1;

    static final byte BAR_THICKNESS = 3;

    static final byte NO_SELECTION = -1;

    static final byte START_INDEX = 0;

    /** Scale applied to the remaining time when placing a falling note */
    static short SCROLL_SCALE = 8;

    static final byte HEALTH_BAR_HEIGHT = 18;
    static final byte STATE_IDLE = 0;

    /** Game state: playing */
    static final byte STATE_ACTIVE = 1;

    /** Game state: paused */
    static final byte STATE_PAUSED = 2;

    static final byte STATE_OVER = 3;

    static final byte STATE_WON = 4;


    static final int GAME_HEIGHT_REF = 186;

    static final byte TIMEOUT_FRAMES = 60;

    static final short NOTE_WIDTH = 30;



    static final byte ICON_SIZE = 14;

    static final byte BUTTON_WIDTH = 15;
    static final byte BUTTON_HEIGHT = 16;
    static final byte SIDE_LEFT = 2;
    static final byte SIDE_RIGHT = 3;
    static final byte SIDE_BOTH = 4;
    static final byte SIDE_NONE = 0;
    static final byte SIDE_ONE = 1;
    /** Height of the bottom key pad */
    static final short BAR_HEIGHT = 38;

    static final short ITEM_HEIGHT = 40;

    /** Lowest y at which a touch selects a lane */
    static final short TOUCH_AREA_TOP = 34;

    static final short[] SPRITE_OFFSETS = {
            0, 15, 15, 18,
            33, 16, 49, 18,
            67, 16, 83, 16,
    };
    static final short[] ICON_SOURCE_RECTS = {
            146, 35, 146, 50,
            146, 68, 146, 84,
            146, 102, 146, 118
    };

    static final short[] TUTORIAL_SPRITE_RECTS = {

            0, 0, 104, 24, 0, 24, 52, 24, 0, 48, 52, 24, 0, 72, 104, 24, 0, 96, 78, 24, 0, 123,
            104, 24,
    };

    static final short[] MENU_HIT_BOUNDS = {
            88, 32, 7, 14,
            99, 32, 7, 14,
    };
    static final short[] LEVEL_SPRITE_RECTS = {

            0, 106, 51, 51,

            68, 26, 77, 68, 26, 104, 68, 26,
    };

    static final short[] DIALOG_RECTS = {
            1, 114, 57, 0, 143, 59, 73, 32, 0, 77, 91, 73, 32, 0, 143, 123, 73, 33, 0, 220,
    };


    /**
     * Enter key code (Enter)
     */
    public static final char ENTER_KEY_CODE = 13;

}
