/*
 * Loads a language's binary menu file, fonts, images and team tables, then draws the menu screens
 * and turns key codes into focus moves, option changes, purchases and frame switches. Strings,
 * value lists, frames and row layouts live in menuData and are found through lookupOffset's tables
 * 0, 1, 2 and 4; loadFrame reads the chosen frame's record into shared fields that computeLayout,
 * paint and handleKey then use. onEvent prepares frameState and screenData when a frame opens and
 * reads the choice back when it is left, while applyInput and processKeyInput change the saved
 * progress fields. Each step, update handles one key and any pending language reload, and paint
 * redraws the whole screen only while redrawFlag is positive, calling drawCustom for
 * frame-specific panels. loadRecord and saveRecord keep the progress in one 1024-byte record store
 * entry with a fixed field order.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * All members are static, so every method works on the same frame, layout and progress fields; the
 * constructor stores game and sets the rest up for later static calls.
 */
class MenuRenderer {

    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    public static Font italicFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE);

    public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * Kept from the constructor; initLayouts writes player data and the start level through it,
     * and loadRecord and onEvent call trigger and set status on it.
     */
    private static ByteReader game;

    /**
     * Drawn over the whole screen at the start of each paint pass, before any row.
     */
    private static Image backgroundImage;

    /**
     * One image holding both scroll arrows; drawScrollArrows clips it to show one or both.
     */
    private static Image scrollArrowsImage;

    /**
     * Twelve values read in pairs by drawMatchStats (indices 0 to 9) and by the scoring of event
     * 40 in onEvent (indices 0, 1, 4, 6 and 10).
     */
    public static int[] matchStats;

    /**
     * Bytes of the current language's menu file. Methods also write into it: wrapLines and
     * drawTextCased fold case in place, loadFrame stores the return frame and focus in frame
     * records, and onEvent and processKeyInput rewrite a button's text id, so those changes last
     * until the file is read again.
     */
    public static byte[] menuData;

    /**
     * Per-frame working values, 150 slots, zeroed by loadFrame before onEvent fills them. What a
     * slot means depends on the frame: option indices per item, the row being edited in slot 0,
     * prompt state in slots 15 and 100, the shown and selected lineup place in 148 and 149, and
     * line lengths that wrapLines writes from slot 2.
     */
    private static int[] frameState;

    /**
     * Working values for the shop, squad, team-building and scoring frames. Unlike frameState it
     * is not cleared by loadFrame, so one frame can leave values for the next, such as the
     * selected row and prices that screen 32 reads after screen 31.
     */
    public static int[] screenData;

    /**
     * Shared 32-byte scratch text for formatNumber, copyText and drawCharArray; any text built
     * here must end before index 32, and each call overwrites what the previous one built.
     */
    public static byte[] textBytes;

    /**
     * Holds the digits of the number formatNumber is building, most significant first.
     */
    private static byte[] digitBuffer;

    private static char[] textBuffer;

    /**
     * Font used by drawTextCased and drawFittedText; set by setFontIndex, and by loadFonts to the
     * lowest slot that has an image.
     */
    private static int fontIndex;
    /**
     * Paint draws the arrows around kind 4 and 9 option values only while this is true and then
     * sets it back to true; drawTeamChoice and drawVenue clear it to suppress them for the item
     * being drawn.
     */
    public static boolean showOptionArrows = true;

    /**
     * Frame shown now; its record is found again with lookupOffset(currentFrame, 2) wherever frame
     * bytes are needed.
     */
    private static int currentFrame;
    /**
     * Horizontal shift of the scrolling row's text, moved in steps of 120 by handleKey and kept
     * within 0 to maxScrollOffset.
     */
    private static int scrollOffset;
    /**
     * Index of the first item paint draws; handleKey moves it so the focused item stays inside the
     * item panel.
     */
    private static int firstVisibleItem;

    /**
     * Time in milliseconds, as returned by now(), at which a timed effect ends, or 0 when none
     * runs. Blinks and fading boxes are drawn while it is positive, and onEvent phase 5 clears it
     * and requests a redraw once it has passed.
     */
    private static long deadline;
    /**
     * Set to 1 by event 41 when a finished tournament opens a new stage; event 25 consumes it to
     * jump to that stage and start its blink.
     */
    private static int stageUnlocked = 0;

    /**
     * Width of the widest item label, from computeLayout.
     */
    private static int widestItemWidth;
    /**
     * Top offset of each item relative to the first, plus one closing entry with the total height,
     * so it needs frameItemCount + 1 slots. Allocated with 150 entries by loadStage case 5, which
     * has to run before any frame is loaded.
     */
    private static short itemPositions[];
    /**
     * Number of 4-byte text cells in the current frame record; the item entries start right after
     * them.
     */
    private static int textCellCount;

    /**
     * Set by paint when the wrapped text has lines below or above the shown window, and passed to
     * drawScrollArrows at the end of the same pass.
     */
    private static boolean canScrollUp = false;

    private static boolean canScrollDown = false;

    /**
     * Makes paint rebuild wrappedLines for the kind-1 cell; loadFrame sets it and paint clears it
     * after one wrap, so wrapping happens once per frame opening.
     */
    private static boolean wrapPending = false;

    /**
     * First wrapped line shown; handleKey keeps it between 0 and wrappedLineCount -
     * visibleLineCount.
     */
    private static int textScroll = 0;

    /**
     * Lines produced by wrapText for the current frame.
     */
    private static int wrappedLineCount = 0;

    /**
     * Lines of the small font that fit in the text cell's clip, from linesFitting.
     */
    private static int visibleLineCount = 0;

    /**
     * Five key sequences, each ending in -1. handleKey follows them only on frame 42, and when the
     * -1 after a matched key is reached, the cheat toggle with the same row index flips.
     */
    private static int[][] keySequences = new int[][] {
            {
                    0x01, 0x01, 0x01, 0x04, 0x08, 0x02, -1
            }, {
                    0x01, 0x01, 0x01, 0x08, 0x04, 0x02, -1
            }, {
                    0x01, 0x01, 0x02, 0x02, 0x02, 0x02, -1
            }, {
                    0x02, 0x02, 0x01, 0x01, 0x01, 0x08, -1
            }, {
                    0x02, 0x01, 0x02, 0x01, 0x02, 0x08, -1
            }
    };

    /**
     * Next expected position in each sequence; a key that does not match resets that sequence to
     * 0, and the mismatching key is not tried again as its first entry.
     */
    private static int[] keySequenceProgress = new int[keySequences.length];

    /**
     * One flag per key sequence. Index 3 also shapes side 1 in initLayouts and index 4 sets the
     * start level there.
     */
    public static boolean cheatToggles[] = new boolean[] {
            false, false, false, false, false
    };

    /**
     * Index into menuFiles, or -1 before any choice. loadRecord keeps a read value within 0 to 4,
     * and applyInput sets it from actions 3 to 7 on frames 2 and 3.
     */
    public static int language = -1;

    private static int fontIndex2 = 2;

    /**
     * Menu file per language, indexed by language; menuFileSizes holds the matching size for each,
     * so the two arrays must stay in the same order.
     */
    private static String[] menuFiles = new String[] {
            "/menu_en.bin", "/menu_fr.bin", "/menu_de.bin", "/menu_it.bin", "/menu_es.bin"
    };

    private static int[] menuFileSizes = new int[] {
            10672, 11560, 11276, 11420, 11440
    };

    /**
     * Twenty image slots filled by fixed index in loadStage cases 1 to 3, for example 5 for
     * flags.png, 6 for text_bar.png and 10 for window.png, and cleared by releaseAssets.
     */
    private static Image[] images;

    /**
     * Sprite data for the image in the same slot. Each sprite takes 4 bytes starting at sprite
     * index * 4: width, height, then its position on the sheet, which is how imageData[5][0] and
     * [5][1] serve as the flag sprite size throughout.
     */
    private static byte[][] imageData;

    /**
     * Left edge of the row rectangle paint is drawing; panel drawers lay out relative to it and
     * drawVersus overwrites it.
     */
    public static int panelX;

    /**
     * Top of the current row rectangle; drawStyleList, drawTeamList, drawSquadPanel and
     * drawShopPanel move it up to listPanelTop.
     */
    public static int clipY;
    public static int clipWidth;

    /**
     * Becomes 1 once the team on frame 24 is committed and is saved with the record; event 8 sends
     * a player without a team to name entry instead.
     */
    private static int teamCreated = 0;
    public static int clipHeight;

    public static int clipRight;

    public static int clipBottom;

    /**
     * Offscreen 200 by 22 image with the language's banner text, redrawn by drawBanner after each
     * language load; drawLoadingBar only uses its height.
     */
    public static Image bannerImage;

    public static Graphics bannerGraphics;

    /**
     * Glyph sheets per font with two palette slots each; only font 0 decodes a second palette, and
     * slot 1 shares font 0's first image.
     */
    public static Image[][] fontImages;
    /**
     * Per font: bytes 0 to 255 map a character code to a glyph number, 255 meaning none, and
     * 6-byte glyph records start at 256 with width, clip height, sheet x, sheet y and, at offset
     * 5, the height above the baseline.
     */
    public static byte[][] fontData;
    /**
     * Tallest letter of each font above the baseline, measured from A-Z and a-z in loadFonts; used
     * as the line height for anchors and layout.
     */
    public static int[] fontHeights;
    /**
     * How far letters reach below the baseline; only font 2 keeps a non-zero value.
     */
    public static int[] fontDescents;
    /**
     * Extra pixels added after an item, indexed by item kind; set in loadFonts.
     */
    public static int[] itemGaps;
    private static int selectedItem;
    private static int itemCount;
    private static int visibleItemCount;
    private static int cursorY;
    private static boolean menuDirty;
    private static boolean menuActive;
    /**
     * Set by frame 42 actions and by action 22 in applyInput; update then calls startMatch, which
     * clears it.
     */
    private static boolean exitRequested;
    private static boolean transitionActive;
    private static int transitionStep;
    private static int transitionTarget;
    private static int previousMenu;
    private static int currentMenu;
    private static int itemTotal;
    private static int keyCode;
    /**
     * 1 when the current frame's text or items do not fit their box; paint then draws the scroll
     * arrows.
     */
    private static int overflow;
    /**
     * Set when a language is picked; update reloads the menu file and banner and returns to frame
     * 0.
     */
    public static boolean languageChanged;
    /**
     * While true, frame 1 opens with its last item removed in onEvent.
     */
    private static boolean hideLastOption;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    /**
     * Pen position in paint, advanced cell by cell and item by item; some drawers also read or set
     * it.
     */
    public static int textX;
    public static int textY;
    public static byte[] nameBytes = new byte[12];
    private static int[][] grid = new int[8][8];
    private static int[] slotX = new int[10];
    private static int[] slotY = new int[10];
    private static int[] slotValue = new int[10];
    private static int slotCount = 0;
    private static int currentRow = 0;
    private static byte[][] rows = new byte[10][28];
    private static byte[] currentRowBytes = rows[currentRow];
    private static int listTop;
    private static int listSize;
    private static int[][] rects = {{0, 0, 0, 0}, {0, 0, 0, 0}};
    /**
     * Contents of /td.bin. Shorts at bytes 2 to 20 give the table offsets read in loadStage case
     * 2, and loadPlayer writes the custom player's name into it at nameScratchOffset + 10.
     */
    private static byte[] teamData;
    /**
     * One byte per team giving its label index in optionLabels[4].
     */
    private static int teamLabelsOffset;
    /**
     * One byte per team giving its flag sprite, also used as the index into optionLabels[5].
     */
    private static int teamFlagsOffset;
    /**
     * One byte per venue giving its sprite in drawVenue's carousel.
     */
    private static int venuePlacesOffset;
    /**
     * Four bytes per stage: sprite and label index at byte 0, required rating at byte 1 and a
     * 2-byte required points value at byte 2.
     */
    private static int stagesOffset;
    /**
     * Eight-byte player records, 16 per team, read by loadPlayer at playersOffset + id * 8.
     */
    private static int playersOffset;
    /**
     * Sixteen ids that team building on frame 24 starts from and cycles through.
     */
    private static int startingPlayersOffset;
    /**
     * Four bytes per shop entry, five entries per stage: player id at byte 0 and a 2-byte price at
     * byte 2, which event 31 halves.
     */
    private static int shopOffset;
    /**
     * Six-byte opponent entries, seven per stage: label at byte 0, a value at byte 1 that
     * simulateMatch compares, and four player ids at bytes 2 to 5.
     */
    private static int opponentsOffset;
    /**
     * Table of 2-byte offsets to name strings, indexed by the record id in byte 0 of a player
     * record.
     */
    private static int namesOffset;
    /**
     * Base of a scratch area; loadPlayer(-1) copies the custom name to nameScratchOffset + 10.
     */
    private static int nameScratchOffset;
    private static int[] menuOrder = {1, 4, 2, 0, 3, 5, 6, 7, 8, 9, 10};
    public static int[] margins = {0, 5, 5, 0};
    // Pairs for characters 192..255: base character and accent glyph index (0 = no mapping)
    private static final byte[] glyphMap = {65, 1, 65, 0, 65, 2, 65, 3, 65, 4, 0, 0, 0, 0, 0, -1, 69, 1, 69, 0, 69, 2, 69, 4,
            73, 1, 73, 0, 73, 2, 73, 4, 0, 0, 78, 3, 79, 1, 79, 0, 79, 2, 79, 3, 79, 4, 0, 0, 0, 0, 85, 1, 85, 0, 85, 2,
            85, 4, 0, 0, 0, 0, 0, -1, 97, 6, 97, 5, 97, 7, 97, 8, 97, 9, 0, 0, 0, 0, 0, -1, 101, 6, 101, 5, 101, 7, 101,
            9, 105, 6, 105, 5, 105, 7, 105, 9, 0, 0, 110, 8, 111, 6, 111, 5, 111, 7, 111, 8, 111, 9, 0, 0, 0, 0, 117, 6,
            117, 5, 117, 7, 117, 9, 0, 0, 0, 0, 0, 0};
    /**
     * Lines of the kind-1 text cell, given a new 100-entry array by each loadFrame and filled by
     * wrapText.
     */
    public static String[] wrappedLines = null;
    /**
     * Lineup id of each of the eight layouts, written by initLayouts.
     */
    public static int[] flags = new int[8];
    private static int[] lastPosition = {0, 0};
    static byte[] shortBuffer = {0, 0, 0};
    private static int[] intBuffer = new int[32];
    public static int[] values = new int[90];

    /**
     * Copies a length-prefixed string from menuData to dst with its length bytes; dst needs length
     * + 2 bytes, so the 20-byte bannerText takes at most 18 characters.
     */
    private static byte[] readMenuChunk(int offset, byte[] dst) {
        int length = ByteReader.readShort(menuData, offset);
        System.arraycopy(menuData, offset, dst, 0, length + 2);
        return dst;
    }

    /**
     * Screen size that all full-screen clips and the soft button positions assume.
     */
    private static final int FULL_SCREEN_W = 240;
    private static final int FULL_SCREEN_H = 320;

    private static final String INTRO_TEXT = "Sofa 分享";

    private static final int LOADBAR_BG_COLOR = 0xFFFFFF;

    /**
     * Frame count at which the loading bar is full; later frames are clamped to it.
     */
    private static final int LOADBAR_TOTAL_FRAMES = 10;

    private static final int LOADBAR_WIDTH = 123;

    private static final int LOADBAR_HEIGHT = 5;

    /**
     * Draws the intro text and a loading bar outline centred on the screen and fills the bar in
     * proportion to frame; bannerImage must already exist, since its height places both.
     */
    public static void drawLoadingBar(Graphics g, int frame) {

        g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);

        // Centres a block of bannerImage's height vertically: (320 - 22) / 2 = 149.
        int textY = (FULL_SCREEN_H - bannerImage.getHeight()) / 2;

        g.setFont(font);
        g.setColor(LOADBAR_BG_COLOR);
        g.drawString(INTRO_TEXT, FULL_SCREEN_W / 2, textY, Graphics.HCENTER | Graphics.TOP);

        g.setGrayScale(255);

        // The bar sits directly below that block.
        int progressY = textY + bannerImage.getHeight();

        // (240 - 123) / 2 = 58 centres the outline.
        int progressX = (FULL_SCREEN_W - LOADBAR_WIDTH) / 2;

        g.drawRect(progressX, progressY, LOADBAR_WIDTH, LOADBAR_HEIGHT);

        if (frame > 0) {
            if (frame > LOADBAR_TOTAL_FRAMES)
                frame = LOADBAR_TOTAL_FRAMES;

            // The fill spans 120 pixels at full progress inside the 123-pixel outline, starting 2
            // pixels in; frame 4 gives 120 * 4 / 10 = 48.
            int fillWidth = 120 * frame / LOADBAR_TOTAL_FRAMES;

            g.fillRect(progressX + 2, progressY + 2, fillWidth, 2);
        }
    }

    /**
     * Loads fonts, allocates the shared buffers, reads the saved record, then loads the first menu
     * file and draws the banner. Any exception in the last step is ignored.
     */
    public MenuRenderer(ByteReader game1) {

        game = game1;
        // Only smallFont and largeFont are non-negative, so fonts 0 and 2 load, and slot 1 mirrors
        // 0.
        loadFonts(0, -1, 2, -1, -1);
        images = new Image[20];
        imageData = new byte[20][];
        bannerImage = Image.createImage(200, 22);
        bannerGraphics = bannerImage.getGraphics();
        bannerText = new byte[20];
        textBuffer = new char[128];
        frameState = new int[150];
        screenData = new int[150];
        textBytes = new byte[32];
        digitBuffer = new byte[16];
        matchStats = new int[12];
        System.gc();
        // Runs before language is set below, so a saved language is read and then replaced by 0.
        loadRecord();
        try {
            hideLastOption = true;
            language = 0;
            menuData = ResourceUtil.readBytes(menuFiles[0], menuFileSizes[0]);
            languageChanged = false;
            // Value list 17 holds one banner string per language.
            readMenuChunk(lookupValue(17, 0), bannerText);
            drawBanner();
        } catch (Exception exception) {
        }

    }

    public static byte[] bannerText;

    /**
     * Redraws bannerImage from bannerText in font 2; call it after bannerText changes.
     */
    public static void drawBanner() {
        // The banner image is 200 by 22, so the text is centred at x = 100.
        bannerGraphics.setClip(0, 0, 200, 22);
        bannerGraphics.setColor(0);
        bannerGraphics.fillRect(0, 0, 200, 22);
        // Font 2 makes drawTextCased fold the banner text to lower case, changing bannerText
        // itself.
        setFontIndex(bannerGraphics, 2);
        // Starts at byte 2, after the length held in the first two bytes.
        drawTextCased(bannerGraphics, bannerText, 2, ByteReader.readShort(bannerText, 0), 100, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Performs one loading step chosen by stage and returns 1, or 0 if the step threw. Steps
     * depend on each other: stage 8 opens a frame, which needs menuData from stage 0, the team
     * tables from stage 2 and itemPositions from stage 5. param is the frame stage 8 opens once a
     * language is set.
     */
    public static int loadStage(int stage, int param) {
        int ret;
        ret = 1;
        try {
            switch (stage) {
                case 0:
                    System.gc();
                    try {
                        // A negative language means no language was chosen yet, so the first
                        // menu file is used.
                        int selectedMenu = (language < 0) ? 0 : language;
                        menuData = ResourceUtil.readBytes(menuFiles[selectedMenu],
                                menuFileSizes[selectedMenu]);
                    } catch (Exception exception) {
                        ret = 0;
                    }
                    break;

                case 1:
                    // Background, scroll arrows and the focus highlight strip in slot 2, used on
                    // every frame.
                    backgroundImage = ResourceUtil.loadImage("/mbg.png", 23882);
                    scrollArrowsImage = ResourceUtil.loadImage("/mys.png", 139);
                    images[2] = ResourceUtil.loadImage("/highlight.png", 174);
                    imageData[2] = ResourceUtil.readBytes("/highlight.bin", 8);
                    break;

                case 2:
                    images[8] = ResourceUtil.loadImage("/arrows.png", 190);
                    imageData[8] = ResourceUtil.readBytes("/arrows.bin", 8);
                    images[9] = ResourceUtil.loadImage("/icons.png", 1268);
                    imageData[9] = ResourceUtil.readBytes("/icons.bin", 44);
                    images[10] = ResourceUtil.loadImage("/window.png", 149);
                    imageData[10] = ResourceUtil.readBytes("/window.bin", 32);
                    images[11] = ResourceUtil.loadImage("/user.png", 278);
                    imageData[11] = ResourceUtil.readBytes("/user.bin", 8);
                    images[13] = ResourceUtil.loadImage("/padlock.png", 294);
                    images[17] = ResourceUtil.loadImage("/x1000.png", 157);
                    // The team table must load before the offsets below, which every later
                    // teamData reader relies on.
                    teamData = ResourceUtil.readBytes("/td.bin", 5681);
                    teamLabelsOffset = ByteReader.readShort(teamData, 2);
                    teamFlagsOffset = ByteReader.readShort(teamData, 4);
                    venuePlacesOffset = ByteReader.readShort(teamData, 6);
                    stagesOffset = ByteReader.readShort(teamData, 8);
                    playersOffset = ByteReader.readShort(teamData, 10);
                    startingPlayersOffset = ByteReader.readShort(teamData, 12);
                    shopOffset = ByteReader.readShort(teamData, 14);
                    opponentsOffset = ByteReader.readShort(teamData, 16);
                    namesOffset = ByteReader.readShort(teamData, 18);
                    nameScratchOffset = ByteReader.readShort(teamData, 20);
                    images[12] = ResourceUtil.loadImage("/vs.png", 195);
                    break;
                case 3:
                    images[5] = ResourceUtil.loadImage("/flags.png", 8006);
                    imageData[5] = ResourceUtil.readBytes("/flags.bin", 80);
                    images[6] = ResourceUtil.loadImage("/text_bar.png", 267);
                    imageData[6] = ResourceUtil.readBytes("/text_bar.bin", 20);
                    images[15] = ResourceUtil.loadImage("/icon_bits.png", 243);
                    imageData[15] = ResourceUtil.readBytes("/icon_bits.bin", 8);
                    images[16] = ResourceUtil.loadImage("/stat_bar.png", 441);
                    break;
                case 5:
                    // Allocated once here; computeLayout writes into it on every loadFrame.
                    itemPositions = new short[150];
                    break;

                case 6:
                    // Stage 6 saves the current progress.
                    saveRecord();
                    break;

                case 7:
                case 4:
                default:
                    break;

                case 8:
                    // With no language chosen yet, frame 2 opens; its actions 3 to 7 set the
                    // language in applyInput.
                    if (language < 0)
                        loadFrame(2, 0);
                    else
                        loadFrame(param, 0);
                    break;
            }

        } catch (Exception exception1) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Drops references to the menu images, menu data, team table and fonts 0 to 2, then asks for
     * garbage collection. startMatch calls it last, after reading everything it needs from
     * menuData and teamData; the menu needs the loadStage steps again before it can draw.
     */
    public static void releaseAssets() {
        menuData = null;
        backgroundImage = null;
        scrollArrowsImage = null;
        itemPositions = null;
        for (int i = 0; i < 20; i++) {
            images[i] = null;
            imageData[i] = null;
        }

        // fontData is cleared together with fontImages, so it relies on fontImages being null only
        // when fontData is too.
        if (fontImages != null) {
            for (int i = 0; i < 3; i++) {
                fontImages[i] = null;
                fontData[i] = null;
            }

        }
        teamData = null;
        System.gc();
    }

    private static int frameCount;

    private static int itemPanelRow;

    private static int itemPanelOffset;

    /**
     * Runs one menu step: handles key, which may change frame or language, reloads the menu file
     * when a language was picked, and leaves for the match when exit was requested. The reload
     * comes after handleKey, so a language picked by this key takes effect in the same step.
     */
    public static void update(int param) {
        handleKey(param);
        if (languageChanged) {
            menuData = null;
            try {
                // language is used as an index here with no negative check, unlike loadStage.
                menuData = ResourceUtil.readBytes(menuFiles[language],
                        menuFileSizes[language]);
                // The banner string is re-read for the new language before drawBanner, and frame 0
                // is opened afresh so its text comes from the new file.
                readMenuChunk(lookupValue(17, language), bannerText);
                languageChanged = false;
                drawBanner();
                loadFrame(0, 0);
            } catch (Exception exception) {
            }
        }
        // The match layouts are rebuilt unless the shared state is 7.
        if (exitRequested)
            startMatch(ByteReader.state != 7);
    }

    /**
     * Patches one block of data into the image bytes in dst and decodes dst. Bytes 4 and 5 of data
     * give the block length and bytes 0 and 1 the position in dst, both low byte first; block
     * index starts at 8 + length * index, so a length of 32 and index 1 copy data[40..71]. dst is
     * changed in place, so each call overwrites the previous block.
     */
    public static Image decodeImage(byte[] dst, byte[] data, int len, int index) {
        int offset = ((data[4] & 0xff) | ((data[5] & 0xff) << 8));
        System.arraycopy(data, 8 + offset * index, dst, ((data[0] & 0xff) | ((data[1] & 0xff) << 8)),
                offset);
        return Image.createImage(dst, 0, len);
    }

    /**
     * Points committed to raises on frames 22 and 29 but not yet charged; applyInput subtracts it
     * from points when the edit is saved.
     */
    public static int pointsSpent;

    // Draws the text, cutting it off with "..." when it is wider than maxWidth
    private static void drawFittedText(Graphics g, byte[] buf, int index, int len, int x, int y,
            int anchor, int maxWidth) {
        // Works on a copy because drawTextCased folds case in place and the dots are written into
        // the text.
        byte[] text = new byte[len];
        System.arraycopy(buf, index, text, 0, len);
        // Texts of three bytes or fewer are drawn as they are.
        if (len > 3) {
            if (measureTextAt(fontIndex, text, 0, len) >= maxWidth) {
                // 46 is '.', so the last three bytes become dots.
                text[len - 1] = 46;
                text[len - 2] = 46;
                text[len - 3] = 46;
                // Shortens one byte at a time, moving the dots left, while the text is still too
                // wide or the byte before the dots is a space (32); 10 bytes that do not fit
                // become 7 letters and dots, then 6 letters and dots, and so on.
                while ((len > 3) && (text[len - 4] == 32
                        || measureTextAt(fontIndex, text, 0, len) >= maxWidth)) {
                    len--;
                    text[len - 3] = 46;
                }

            }

        }
        drawTextCased(g, text, 0, len, x, y, anchor);
        text = null;
    }

    /**
     * Sums glyph widths from fontData with fontSpacing between glyphs but not after the last.
     * Accented codes 192 to 255 that glyphMap maps are measured as their base letter, and a
     * character without a glyph counts as glyph 0. Widths 5 and 6 with spacing 1 give 12.
     */
    public static int measureText(int fontIdx, byte[] text, int offset, int len) {
        int width = 0;
        for (int i = 0; i < len; i++) {
            int c = text[i + offset] & 0xff;

            // The accent adds no width; drawText places it over the base letter.
            if (c >= 192 && c <= 255 && glyphMap[(c - 192) << 1] > 0)
                c = glyphMap[(c - 192) << 1];
            c = fontData[fontIdx][c] & 0xff;
            // 255 in the character map means no glyph.
            if (c == 255)
                c = 0;
            width += fontData[fontIdx][256 + c * 6 + 0];
            if (i + 1 < len)
                width += fontSpacing[fontIdx];
        }

        return width;
    }

    /**
     * Draws bytes glyph by glyph from the font sheet: each glyph narrows the clip to its own
     * rectangle and draws the whole sheet shifted by the glyph's sheet position. The caller's clip
     * is saved first and restored before every glyph and at the end, because clipRect only narrows
     * the current clip.
     */
    public static void drawText(int fontIdx, Graphics g, byte[] text, int offset,

            int len, int x, int y, int anchor) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // TOP|LEFT is the only anchor that needs no measuring; RIGHT and HCENTER shift x, and
        // BOTTOM and VCENTER shift y by the font height in fontHeights.
        if (anchor != (Graphics.TOP | Graphics.LEFT)) {
            int width = measureText(fontIdx, text, offset, len);
            if ((anchor & Graphics.RIGHT) != 0)
                x -= width;
            else if ((anchor & Graphics.HCENTER) != 0)
                x -= width >> 1;
            if ((anchor & Graphics.BOTTOM) != 0)
                y -= fontHeights[fontIdx];
            if ((anchor & Graphics.VCENTER) != 0)
                y -= fontHeights[fontIdx] >> 1;
        }
        // Glyph tops are measured upward from this baseline, so y is the top of the text line.
        int baseline = y + fontHeights[fontIdx];
        // The record count, (length - 256) / 6, locates the accent glyphs at the end of the data.
        int dataLength = fontData[fontIdx].length;
        for (int i = 0; i < len; i++) {
            int c = text[offset + i] & 0xff;
            if (c >= 192 && c <= 255 && glyphMap[(c - 192) << 1] > 0) {
                // Accent glyphs are stored as the last ten glyph entries
                int accent = (dataLength - 256) / 6;
                // With 60 glyph records the accents are glyphs 50 to 59, and accent number 3
                // selects glyph 53.
                accent -= 10;
                accent += glyphMap[((c - 192) << 1) + 1];
                accent = 256 + accent * 6;
                int accentY = baseline - fontData[fontIdx][accent + 5];
                g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                // After the accent, c becomes the base letter, which the code below draws and
                // advances by.
                c = glyphMap[(c - 192) << 1];

                int accentX = 256 + (fontData[fontIdx][c] & 0xff) * 6;
                // Centres the accent over the base letter by half the difference of their widths.
                accentX = (fontData[fontIdx][accentX + 0] - fontData[fontIdx][accent + 0]) >> 1;
                g.clipRect(x + accentX, accentY, fontData[fontIdx][accent + 0], fontData[fontIdx][accent + 1]);
                g.drawImage(fontImages[fontIdx][paletteIndex[fontIdx]], x + accentX - (fontData[fontIdx][accent + 2] & 0xff),
                        accentY - (fontData[fontIdx][accent + 3] & 0xff), Graphics.TOP | Graphics.LEFT);

            }
            c = fontData[fontIdx][c] & 0xff;
            if (c != 255) {
                c = 256 + c * 6;
                int glyphY = baseline - (fontData[fontIdx][c + 5] & 0xff);
                g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                g.clipRect(x, glyphY, fontData[fontIdx][c + 0] & 0xff,
                        fontData[fontIdx][c + 1] & 0xff);
                g.drawImage(fontImages[fontIdx][paletteIndex[fontIdx]],
                        x - (fontData[fontIdx][c + 2] & 0xff),
                        glyphY - (fontData[fontIdx][c + 3] & 0xff), Graphics.TOP | Graphics.LEFT);
            } else {
                // A character without a glyph draws nothing but still advances by glyph 0's width.
                c = 256;
            }

            // Advances by glyph width plus spacing, including after the last glyph.
            x += (fontData[fontIdx][c + 0] & 0xff) + fontSpacing[fontIdx];
        }

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Narrows each char to its low 8 bits in textBytes and draws with the current font; len must
     * not exceed 32.
     */
    private static void drawCharArray(Graphics g, char[] buf, int offset, int len, int x, int y,
            int anchor) {
        for (int i = 0; i < len; i++) {
            textBytes[i] = (byte) (buf[offset + i] & 0xff);
        }

        drawText(fontIndex, g, textBytes, 0, len, x, y, anchor);
    }

    // Selects the font palette whose colours contain the given RGB value
    private static void setFontColor(Graphics g, int index, int color) {
        // Only fonts whose palette file loaded can change colour; for the others the call does
        // nothing.
        if (fontImages[index] == null || fontPalettes[index] == null) {
            return;
        }
        // Two colours map straight to palette 1 and palette 0 without scanning.
        if (color == 0x80808)
            paletteIndex[index] = 1;
        else if (color == 0xffffff) {
            paletteIndex[index] = 0;
        } else {
            // Bytes 4 and 5 of the palette file give the entry size; each entry holds (size - 4) /
            // 3 RGB triples followed by 4 more bytes, which the scan skips with pos += 4. An entry
            // size of 16 gives 4 colours per palette.
            int entrySize = (fontPalettes[index][5] & 255) << 8
                    | (fontPalettes[index][4] & 255);
            int paletteCount = (fontPalettes[index].length - 8) / entrySize;
            int colorsPerPalette = (entrySize - 4) / 3;
            int red = (color & 0xff0000) >> 16;
            int green = (color & 65280) >> 8;
            int blue = color & 255;
            int pos = 8;
            // The first palette holding an exact RGB match wins; no match falls back to palette 0.
            for (int palette = 0; palette < paletteCount; palette++) {
                for (int entry = 0; entry < colorsPerPalette; entry++) {
                    int r = fontPalettes[index][pos++] & 255;
                    int gr = fontPalettes[index][pos++] & 255;
                    int b = fontPalettes[index][pos++] & 255;
                    if (r == red && gr == green && b == blue) {
                        paletteIndex[index] = palette;
                        return;
                    }
                }

                pos += 4;
            }

            paletteIndex[index] = 0;
        }
    }

    /**
     * Clears every font array; text can only be drawn again after loadFonts.
     */
    public static void unloadFonts() {
        for (int i = 0; i < 3; i++) {
            if (fontImages != null)
                fontImages[i] = null;
            if (fontData != null)
                fontData[i] = null;
            if (fontPalettes != null)
                fontPalettes[i] = null;
        }

        fontImages = null;
        fontData = null;
        fontDescents = null;
        fontHeights = null;
        fontSpacing = null;
        itemGaps = null;
        fontPalettes = null;
        paletteIndex = null;
    }

    public static int[] fontSpacing;

    private static int paletteIndex[];
    private static byte fontPalettes[][];

    /**
     * Loads the fonts whose argument is non-negative into fixed slots (0 smallfont, 2 largefont, 3
     * game_font, 4 game_score_font), then derives heights, descents, spacing and item gaps for all
     * five slots. An exception stops the remaining loads, and the later steps skip fonts without
     * an image.
     */
    public static void loadFonts(int smallFont, int altFont, int largeFont, int gameFont, int scoreFont) {
        fontImages = new Image[5][2];
        fontData = new byte[5][];
        fontSpacing = new int[5];
        fontPalettes = new byte[5][];
        paletteIndex = new int[5];
        for (int idx = 0; idx < 5; idx++) {
            paletteIndex[idx] = 0;
        }
        try {
            if (smallFont >= 0) {
                // The small font's PNG bytes are kept so each palette block can be patched into
                // them and decoded as its own image.
                byte png[] = ResourceUtil.readBytes("/smallfont.png", 1779);
                fontPalettes[0] = ResourceUtil.readBytes("/smallfont_pal.bin", 40);
                // Number of palettes = (file length - 8) / entry size; at most two are decoded,
                // since fontImages has two slots per font.
                int paletteCount = (fontPalettes[0].length - 8) / ((fontPalettes[0][4] & 0xff) | ((fontPalettes[0][5] & 0xff) << 8));
                for (int palette = 0; palette < paletteCount && palette < 2; palette++) {
                    fontImages[0][palette] = decodeImage(png, fontPalettes[0], 1779, palette);
                }
                png = null;
                fontData[0] = ResourceUtil.readBytes("/smallfont.bin", 892);
            }
            if (largeFont >= 0) {
                fontImages[2][0] = ResourceUtil.loadImage("/largefont.png", 2570);
                fontData[2] = ResourceUtil.readBytes("/largefont.bin", 550);
            }
            if (gameFont >= 0) {
                fontImages[3][0] = ResourceUtil.loadImage("/game_font.png", 952);
                fontData[3] = ResourceUtil.readBytes("/game_font.bin", 724);
            }
            if (scoreFont >= 0) {
                fontImages[4][0] = ResourceUtil.loadImage("/game_score_font.png", 308);
                fontData[4] = ResourceUtil.readBytes("/game_score_font.bin", 316);
            }
        } catch (Exception ex) {
        }

        // Slot 1 shares font 0's first image and data, so it draws the same glyphs; it has no
        // palette file of its own, so setFontColor leaves it alone.
        fontImages[1][0] = fontImages[0][0];
        fontData[1] = fontData[0];
        // The default gap is 1 pixel; kinds 0 and 1 get 4 and kinds 3, 4 and 9 get 16.
        itemGaps = new int[10];
        for (int idx = 0; idx < 10; idx++) {
            itemGaps[idx] = 1;
        }

        itemGaps[0] = 4;
        itemGaps[4] = 0x10;
        itemGaps[9] = 0x10;
        itemGaps[3] = 0x10;
        itemGaps[1] = 4;
        fontHeights = new int[5];
        fontDescents = new int[5];
        // Measure the letters A-Z and a-z of each font for its height and descent
        for (int idx = 0; idx < 5; idx++) {
            fontHeights[idx] = 0;
            fontDescents[idx] = 0;
            int ch = 65;
            int minDescent = 0;
            int maxHeight = 0;
            // Fonts without an image keep height and descent 0.
            if (fontImages[idx][0] == null) {
                continue;
            }
            while (ch <= 122) {
                byte glyph = fontData[idx][ch];
                // The map byte is signed here, so the 255 marker for no glyph reads as -1 and is
                // skipped.
                if (glyph >= 0) {
                    int glyphOffset = 256 + glyph * 6;
                    int top = fontData[idx][glyphOffset + 5];
                    // Negative when the glyph reaches below the baseline: a top of 7 with a height
                    // of 10 gives -3, a descent of 3.
                    int descent = top - fontData[idx][glyphOffset + 1];
                    if (descent < 0 && descent < minDescent) {
                        minDescent = descent;
                    }
                    if (top > maxHeight)
                        maxHeight = top;
                }
                // Jumps from 91, just after 'Z', to 97, 'a', so only letters are measured.
                if (++ch == 91)
                    ch = 97;
            }

            // Only the large font keeps its descent.
            if (idx != 2)
                minDescent = 0;
            if (idx == 2)
                maxHeight += 0;
            fontHeights[idx] = maxHeight;
            fontDescents[idx] = -minDescent;
        }

        int spacing[] = {
                1, 1, 0, 1, 1
        };
        // Counting down leaves fontIndex at the lowest loaded slot, which is 0 after the
        // constructor's call.
        for (int idx = 4; idx >= 0; idx--) {
            fontSpacing[idx] = spacing[idx];
            if (fontImages[idx][0] != null)
                fontIndex = idx;
        }

    }

    /**
     * Only records the font; g is not touched.
     */
    public static void setFontIndex(Graphics g, int fontIdx) {
        fontIndex = fontIdx;
    }

    // Converts the text in place to the case the current font supports, then draws it
    public static void drawTextCased(Graphics g, byte[] text, int idx, int len, int x,
            int y, int alignment) {
        // Font 2 gets lower case and every other font upper case: codes 65-90 and 192-220 move up
        // by 32, codes 97-122 and 224-252 down by 32, so 'a' (97) becomes 'A' (65) for font 0.
        for (int i = idx; i < idx + len; i++) {
            int c = text[i] & 255;
            if (fontIndex == 2) {
                if (c >= 65 && c <= 90)
                    text[i] = (byte) (text[i] + 32);
                if (c >= 192 && c <= 220)
                    text[i] = (byte) (text[i] + 32);
            } else {
                if (c >= 97 && c <= 122)
                    text[i] = (byte) (text[i] - 32);
                if (c >= 224 && c <= 252)
                    text[i] = (byte) (text[i] - 32);
            }
        }
        drawText(fontIndex, g, text, idx, len, x, y, alignment);
    }

    public static int measureTextAt(int fontIdx, byte[] text, int off, int len) {
        return measureText(fontIdx, text, off, len);
    }


    /**
     * Limit for scrollOffset; handleKey scrolls sideways only while it is positive, and loadFrame
     * resets it to 0.
     */
    private static int maxScrollOffset;

    /**
     * Frame stored in byte 4 of the current frame record when it was opened.
     */
    private static int returnFrame;

    /**
     * Focused item; loadFrame writes it into byte 5 of the frame being left and then resets it to
     * 0.
     */
    private static int focusIndex;

    // Start of the 4-byte text entries of the current frame
    private static int textEntriesOffset;

    // Start of the 4-byte item entries, directly after the text entries
    private static int itemEntriesOffset;

    private static int arrowStyle;

    /**
     * When true, moving focus past either end jumps to the other end.
     */
    private static boolean focusWraps;

    /**
     * When true, the focused item is drawn with the swapped colour.
     */
    private static boolean focusHighlighted;

    /**
     * While true, loadFrame leaves the target frame's stored return frame unchanged; loadFrame
     * clears it at the end.
     */
    private static boolean busy;

    /**
     * Items in the current frame, reduced by one in onEvent for frame 1 while hideLastOption is
     * set.
     */
    private static int frameItemCount;

    private static int dirtyCount;

    /**
     * Lines produced by the last wrapLines call.
     */
    private static int lineCount;

    /**
     * Number of full redraws still owed; paint draws only while it is positive and counts it down,
     * so setting it to 1 repaints once.
     */
    public static int redrawFlag;

    /**
     * Splits the length-prefixed text at offset into lines that fit maxWidth, storing each line
     * length in frameState from slot 2 on; lineCount ends as the number of lines written.
     */
    private static void wrapLines(int fontIndex, int offset, int maxWidth) {
        // Keeps a 2-pixel margin inside the box.
        maxWidth -= 2;
        int textLength = (menuData[offset + 0] & 0xff) | ((menuData[offset + 1] & 0xff) << 8);
        offset += 2;
        int lineStart = 0;
        int lastBreak = -1;
        int lineSlot = 2;
        int lineBreak = 0;

        // Case is folded in menuData itself with the same rules as drawTextCased, so measuring and
        // later drawing see the same bytes.
        for (int pos = 0; pos < textLength; pos++) {
            char ch = (char) (menuData[offset + pos] & 0xff);

            if (fontIndex == 2) {
                if (ch >= 'A' && ch <= 'Z') {
                    menuData[offset + pos] = (byte) (menuData[offset + pos] + 32);
                }

                if (ch >= '\u00c0' && ch <= '\u00dc') {
                    menuData[offset + pos] = (byte) (menuData[offset + pos] + 32);
                }
            } else {
                if (ch >= 'a' && ch <= 'z') {
                    menuData[offset + pos] = (byte) (menuData[offset + pos] - 32);
                }

                if (ch >= '\u00e0' && ch <= '\u00fc') {
                    menuData[offset + pos] = (byte) (menuData[offset + pos] - 32);
                }
            }

            // A space, a newline or the last byte ends a candidate line from lineStart; if it fits
            // it becomes the latest break, otherwise a break is due.
            if (pos == textLength - 1 || ch == ' ' || ch == '\n') {
                int width = measureText(fontIndex, menuData, offset + lineStart, pos - lineStart);

                if (pos == textLength - 1) {
                    if (width >= maxWidth) {
                        lineBreak = 1;
                    }
                } else if (width < maxWidth) {
                    lastBreak = pos;
                } else {
                    lineBreak = 1;
                }
            }

            if (ch == '\n') {
                lineBreak = 1;
            }

            if (lineBreak != 0) {
                // No earlier break fits, so the line is cut inside the word: pos moves back until
                // bytes lineStart to pos fit.
                if (lastBreak == -1) {
                    while (measureText(fontIndex, menuData, offset + lineStart, (pos - lineStart) + 1) >= maxWidth) {
                        pos--;

                        // A line cut this way does not end at the newline, so it is not flagged;
                        // the newline is met again on a later line.
                        if (ch == '\n') {
                            ch = 0;
                        }
                    }

                    lastBreak = pos;
                }

                // A line's length counts its break byte; bit 16 (65536) marks a line that ended at
                // a newline.
                frameState[lineSlot] = lastBreak - lineStart + 1;

                if (ch == '\n') {
                    frameState[lineSlot] |= 65536;
                }

                lineStart = lastBreak + 1;
                // Resuming at the break, the loop's pos++ restarts right after it. For text "AB
                // CD" where "AB C" is too wide, the break at the space gives lines of 3 and 2
                // bytes.
                pos = lastBreak;
                lineSlot++;
                lastBreak = -1;
                lineBreak = 0;
            }
        }

        // Whatever follows the last break becomes the final line.
        if (textLength - lineStart > 0) {
            frameState[lineSlot] = textLength - lineStart;
            lineSlot++;
        }

        lineCount = lineSlot - 2;
    }

    /**
     * Reads 4 bytes of menuData low byte first; the two-argument readInt used for the saved record
     * reads high byte first.
     */
    private static int readInt(int offset) {
        return (menuData[offset] & 0xff) | ((menuData[offset + 1] & 0xff) << 8) | ((menuData[offset + 2] & 0xff) << 16) | ((menuData[offset + 3] & 0xff) << 24);
    }

    /**
     * menuData starts with a count and then 8-byte pairs of id and offset; this returns the offset
     * stored for id by linear search, or -1. If id is the second pair, it returns the int at byte
     * 16.
     */
    private static int findEntry(int id) {
        int total = readInt(0);
        int index = 0;
        int pos = 4;

        while (index < total) {
            if (readInt(pos) == id) {
                return readInt(pos + 4);
            }

            index++;
            pos += 8;
        }

        return -1;
    }

    /**
     * The table with this id is a count followed by 4-byte offsets; returns -1 when index is
     * past the count.
     */
    private static int lookupOffset(int index, int table) {
        int entry = findEntry(table);

        // The entry found for the table is used without checking for -1.
        if (index < readInt(entry + 0)) {
            return readInt(entry + (index << 2) + 4);
        }

        return -1;
    }

    /**
     * Table 1 lists value lists; entry list is itself a count followed by offsets, and this
     * returns the offset of element, or -1 past the count.
     */
    private static int lookupValue(int list, int element) {
        int offset = lookupOffset(list, 1);

        if (element < readInt(offset + 0)) {
            return readInt(offset + (element << 2) + 4);
        }

        return -1;
    }

    /**
     * Returns the element count of value list list, not its first element.
     */
    private static int firstValue(int list) {
        return readInt(lookupOffset(list, 1) + 0);
    }

    /**
     * Walks the current frame's text cells row by row, using the per-row counts in bytes 6 to 9 of
     * the frame record at offset, and returns the last cell whose kind byte is 1 as (cell index <<
     * 16) | offset of its row's layout record, or -1. Cells are read from textEntriesOffset, so
     * offset must be the current frame's record. A kind-1 cell 3 in row 1 gives (3 << 16) | (row
     * list + 8 + 18).
     */
    private static int findFlaggedIndex(int offset) {
        int found = -1;
        int slot = 0;

        for (int group = 0; group < 4; group++) {
            int groupCount = menuData[offset + 6 + group] & 0xff;

            for (int k = 0; k < groupCount; k++) {
                if ((menuData[textEntriesOffset + (slot << 2) + 1] & 0xff) == 1) {
                    found = (slot << 16) | (lookupOffset(menuData[offset + 2] & 0xff, 4) + 8 + (group * 18));
                }

                slot++;
            }
        }

        return found;
    }

    /**
     * Switches to frame, saving the focus of fromFrame and, unless busy, recording fromFrame as the
     * frame to return to.
     */
    public static void loadFrame(int frame, int fromFrame) {
        // Marks the kind-1 text for rewrapping and gives it a fresh line array.
        wrapPending = true;
        wrappedLines = new String[100];

        // The first time frame 0 opens while the shared paused flag is clear, music starts at
        // offset 0 and the flag is set, so returning to frame 0 later does not restart it.
        if (frame == 0 && !FIFAStreet2.paused) {
            MusicPlayer.playAtOffset(0, false);
            FIFAStreet2.paused = true;
        }

        // Saves the leaving frame's focus in byte 5 of its record before focusIndex is reset.
        int fromOffset = lookupOffset(fromFrame, 2);
        menuData[fromOffset + 5] = (byte) focusIndex;
        int frameOffset = lookupOffset(frame, 2);

        if (!busy) {
            // Byte 4 of a frame record is its return frame.
            menuData[frameOffset + 4] = (byte) fromFrame;
        }

        returnFrame = menuData[frameOffset + 4];
        currentFrame = frame;
        focusIndex = 0;
        textScroll = 0;
        firstVisibleItem = 0;
        dirtyCount = 0;
        scrollOffset = 0;
        maxScrollOffset = 0;
        overflow = 0;
        lineCount = 0;
        // Frame record layout: byte 0 text cell count, 1 item count, 2 row layout id in table 4, 3
        // item panel row, 4 return frame, 5 saved focus, 6 to 9 cells per row, 10 and 14 two
        // 4-byte soft button entries, and from 18 the 4-byte cells followed by the 4-byte items.
        textCellCount = menuData[frameOffset + 0] & 0xff;
        textEntriesOffset = frameOffset + 18;
        frameItemCount = menuData[frameOffset + 1] & 0xff;
        itemEntriesOffset = (frameOffset + 18) + (textCellCount * 4);
        itemPanelRow = menuData[frameOffset + 3] & 0xff;
        // Skips the row list's int count and a 4-byte header whose flag byte is at base - 4,
        // scroll step at base - 3 and scrolling row at base - 2.
        int base = lookupOffset(menuData[frameOffset + 2] & 0xff, 4) + 8;
        focusWraps = true;
        focusHighlighted = true;

        // Bit 0 of the flag byte before the records clears focusWraps and bit 1 clears focusHighlighted.
        if ((menuData[base - 4] & 0x01) != 0) {
            focusWraps = false;
        }

        if ((menuData[base - 4] & 0x02) != 0) {
            focusHighlighted = false;
        }

        // Item style follows itemPanelRow 18-byte records.
        itemPanelOffset = base + (itemPanelRow * 18);
        redrawFlag = 1;

        // frameState is cleared before onEvent, so its phase-2 setup writes onto zeros.
        for (int i = 0; i < 150; i++) {
            frameState[i] = 0;
        }

        // onEvent runs before computeLayout because event 1 can drop an item, which changes the
        // layout.
        onEvent(frame, 2);
        computeLayout();
        busy = false;
    }

    /**
     * Sets overflow to 1 when either the flagged text or the item list overflows its box, and
     * records item positions and the widest item.
     */
    private static void computeLayout() {
        overflow = 0;
        arrowStyle = 0;
        int flagged = findFlaggedIndex(lookupOffset(currentFrame, 2));

        if (flagged >= 0) {
            int slot = flagged >> 16;
            int entryOffset = flagged & 0xffff;
            // Wraps the flagged cell's string with the row's font (byte 13) and width (byte 16) to
            // count its lines.
            wrapLines(menuData[entryOffset + 13],
                      lookupOffset(menuData[textEntriesOffset + (slot << 2) + 0] & 0xff, 0),
                      menuData[entryOffset + 16] & 0xff);
            int limit = menuData[entryOffset + 17] & 0xff;

            if (limit == 255) {
                limit = 300;
            }

            // Each line takes the font's fontHeights value plus 4 pixels.
            int visible = limit / (fontHeights[menuData[entryOffset + 13]] + 4);

            // With a 120-pixel box and font height 11, 120 / 15 = 8 lines fit, so a ninth line
            // sets overflow.
            if (lineCount > visible) {
                overflow = 1;
            }
        }

        int y = 0;
        int maxWidth = 0;
        // Items use the font of the item panel row, byte 13 of its layout record.
        byte fontId = menuData[itemPanelOffset + 13];
        int pos = 0;

        for (int i = 0; i < frameItemCount; i++) {
            int measured = measureEntry(fontId, lookupOffset(menuData[itemEntriesOffset + (i << 2) + 0] & 0xff, 0));

            if (measured > maxWidth) {
                maxWidth = measured;
            }

            itemPositions[pos] = (short) y;
            pos++;
            int kind = menuData[itemEntriesOffset + (i << 2) + 1] & 0xff;

            // A kind-4 item takes an extra line below its label for its option value.
            if (kind == 4) {
                y += fontHeights[fontId] + fontDescents[fontId] + 1;
                y += 3;
            }

            // With font height 10, a kind-0 item takes 10 + 4 = 14 pixels and a kind-4 item 10 +
            // descent + 1 + 3 + 10 + 16.
            y += fontHeights[fontId] + itemGaps[kind];
        }

        // Compares the total against the panel height (byte 17) plus one.
        if (y > (menuData[itemPanelOffset + 17] & 0xff) + 1) {
            overflow = 1;
        }

        widestItemWidth = maxWidth;
        // The entry after the last item holds the total extent, so itemPositions needs frameItemCount+1
        // slots.
        itemPositions[frameItemCount] = (short) y;
    }

    private static void drawEntryAt(Graphics g, int index, int x, int y, int anchor) {
        drawEntry(g, lookupOffset(index, 0), x, y, anchor);
    }

    /**
     * Draws a length-prefixed menuData string with the current font; drawTextCased folds its case
     * inside menuData.
     */
    private static void drawEntry(Graphics g, int offset, int x, int y, int anchor) {
        drawTextCased(g, menuData, offset + 2, (menuData[offset + 0] & 0xff) | ((menuData[offset + 1] & 0xff) << 8), x, y, anchor);
    }

    /**
     * Width of a length-prefixed menuData string in the given font.
     */
    private static int measureEntry(int fontId, int offset) {
        return measureText(fontId, menuData, offset + 2, (menuData[offset + 0] & 0xff) | ((menuData[offset + 1] & 0xff) << 8));
    }

    /**
     * Draws a filled triangle as vertical lines that shrink by 2 pixels each step while x moves by
     * width and y by 1; height 7 gives lines of 7, 5, 3 and 1. width -1 makes it point left and 1
     * point right.
     */
    public static void fillSlant(Graphics g, int x, int y, int height, int width) {
        while (height > 0) {
            g.fillRect(x, y, 1, height);
            x += width;
            y++;
            height -= 2;
        }
    }

    /**
     * Draws two strokes meeting on a short segment near the lower right of the w by h box, each as
     * a black copy one pixel lower and then the coloured copy. For w = h = 36 at the origin, the
     * segment runs from (28, 36) up to (28, 28), the first stroke fans from (24, 24) and the
     * second from (36, 12).
     */
    public static void drawArrow(Graphics g, int x, int y, int w, int h) {
        int x1 = x + ((w * 6) / 9);
        int y1 = y + ((h * 6) / 9);
        int x2 = x + ((w * 7) / 9);
        int y2 = y + h;
        int x3 = x2;
        int y3 = y + ((h * 7) / 9);
        g.setColor(0);
        drawSlantedLines(g, x1, y1 + 1, x2, y2 + 1, x3, y3 + 1);
        g.setColor(10347377);
        drawSlantedLines(g, x1, y1, x2, y2, x3, y3);
        int x4 = x + w;
        int y4 = y + (h / 3);
        g.setColor(0);
        drawSlantedLines(g, x4, y4 + 1, x2, y2 + 1, x3, y3 + 1);
        g.setColor(10347377);
        drawSlantedLines(g, x4, y4, x2, y2, x3, y3);
    }

    /**
     * Fills the triangle between (x1, y1) and the segment from (x2, y2) to (x3, y3) by drawing a
     * line from (x1, y1) to each step along the segment. Steps are in 16.16 fixed point over the
     * larger of |dx| and |dy|, at least 1, and the loop draws that many steps plus one, so a
     * vertical segment 8 pixels long gives 9 lines.
     */
    public static void drawSlantedLines(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        int dx = x3 - x2;
        int dy = y3 - y2;
        int d = dx;

        if (d < 0) {
            d = -d;
        }

        int d2 = dy;

        if (d2 < 0) {
            d2 = -d2;
        }

        if (d2 > d) {
            d = d2;
        }

        if (d < 1) {
            d = 1;
        }

        int dxFixed = dx << 16;
        int dyFixed = dy << 16;
        int px = x2 << 16;
        int py = y2 << 16;
        int stepX = dxFixed / d;
        int stepY = dyFixed / d;

        while (true) {
            int left = d;
            d = left - 1;

            // left counts down from the step count to 0, so the final line lands on (x3, y3).
            if (left < 0) {
                return;
            }

            g.drawLine(x1, y1, px >> 16, py >> 16);
            px += stepX;
            py += stepY;
        }
    }

    /**
     * Shows the scroll arrow image at y 307 with one or both parts visible: only down clips to the
     * lower 7 rows, only up to the upper 7 rows, both shows it whole, and neither draws nothing.
     */
    public static void drawScrollArrows(Graphics g, boolean down, boolean up) {
        g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);

        if (down && !up) {
            g.setClip(0, 313, 240, 7);
        }

        if (up && !down) {
            g.setClip(0, 307, 240, 7);
        }

        if (down || up) {
            g.drawImage(scrollArrowsImage, 120, 307, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Splits text into lines no wider than width, starting a new line at each '|'. A segment that
     * is too wide is cut before the first character that would reach width, and the next line
     * starts at that character. Returns the line count; lines needs room for every line. "AB|CD"
     * gives "AB" and "CD".
     */
    static int wrapText(String text, int width, String[] lines, Font font) {
        if (text == null) {
            return 0;
        }

        int length = text.length();
        int start = 0;
        int n = 0;
        StringBuffer buffer = new StringBuffer();

        int end;

        do {
            buffer.delete(0, buffer.length());
            end = text.indexOf("|", start);

            if (end < 0) {
                end = length;
            }

            if (font.stringWidth(text.substring(start, end)) > width) {
                int i;

                for (i = 0; start + i < end; i++) {
                    char charAt = text.charAt(start + i);

                    if (charAt != '|') {
                        if (font.stringWidth(new StringBuffer().append(buffer.toString()).append(charAt).toString()) >= width) {
                            break;
                        }

                        buffer.append(charAt);
                    }
                }

                // end lands on the last character kept, so start = end + 1 resumes at the
                // character that did not fit.
                end = (start + i) - 1;
            } else {
                buffer.append(text.substring(start, end));
            }

            lines[n++] = buffer.toString();
            // After a segment that fits, end is the '|' and start skips it; the loop ends once end
            // reaches the text length.
            start = end + 1;
        } while (end < length);

        return n;
    }

    /**
     * Lines that fit in height, minus one: 100 pixels of a 14-pixel font give 7 - 1 = 6.
     */
    public static int linesFitting(int height, Font font) {
        return (height / font.getHeight()) - 1;
    }

    /**
     * Draws lines from lines[first] onward in black, with x and y as offsets from the clip's
     * top-left corner, one font height apart.
     */
    public static void drawTextLines(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH, String[] lines, int first, int count, Font font) {
        g.setClip(clipX, clipY, clipW, clipH);
        int visible = linesFitting(clipH, font);
        int baseY = y + clipY;

        // Only up to wrappedLineCount lines are drawn, whatever fits in the clip.
        if (visible > wrappedLineCount) {
            visible = wrappedLineCount;
        }

        g.setColor(0);
        g.setFont(font);

        for (int i = 0; i < visible; i++) {
            int lineY = baseY + (i * font.getHeight());
            g.drawString(lines[i + first], x + clipX, lineY, Graphics.TOP | Graphics.LEFT);
        }
    }

	/**
	 * Font for most single-line cell text in paint.
	 */
	public static Font largeItalicFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE);

	/**
	 * rowScroll is the first cell drawn in the scrolling row. nextFrame is the frame activateItem
	 * opens; onEvent and applyInput may change it before it is read.
	 */
	private static int rowScroll,
			nextFrame;

	/**
	 * Vertical middle of the current row rectangle, which many panel drawers centre on.
	 */
	public static int centerY;

	/**
	 * Balance raised by match results and spent on raises, shop entries and stage entry; saved
	 * with the record.
	 */
	private static int points;

	/**
	 * Redraws the whole menu when redrawFlag asks for it: background, then each row of the frame's
	 * row layout with its text cells, the item list in the item panel row, scroll arrows and the
	 * two soft button labels. Each row publishes its rectangle in panelX, clipY and the other clip
	 * fields before drawCustom runs, so panel drawers can lay out inside it.
	 */
	public static void paint(Graphics graphics) {
		if (redrawFlag > 0) {
			// Counted down first, so a drawer that sets redrawFlag to 1 gets another full redraw
			// on the next call, as the blinking panels do.
			redrawFlag--;
			graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
			graphics.setColor(0);
			graphics.fillRect(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
			graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			int frameOffset = lookupOffset(currentFrame, 2);
			// Fixes listPanelTop at 52 before any list panel reads it.
			setListPanelTop(graphics, currentFrame);
			// The row layout list starts with an int row count; rows are 18-byte records from byte
			// 8.
			int rowOffset = lookupOffset(menuData[frameOffset + 2] & 0xFF, 4);
			int rowCount = readInt(rowOffset);
			rowOffset += 8;
			byte scrollingRow = menuData[rowOffset - 2];
			int cellOffset = textEntriesOffset;
			int row = 0;
			while (row < rowCount) {
				// Row record: int fill at 0, text colour at 4, second colour at 8, then align,
				// font, x, y, width and height bytes at 12 to 17.
				int align = menuData[rowOffset + 12] & 0xFF;
				int rowFont = menuData[rowOffset + 13] & 0xFF;
				int rx = menuData[rowOffset + 14] & 0xFF;
				int ry = menuData[rowOffset + 15] & 0xFF;
				int rw = menuData[rowOffset + 16] & 0xFF;
				int rh = menuData[rowOffset + 17] & 0xFF;
				// 255 stands for a height of 300, reaching past the screen bottom.
				if (rh == 255) {
					rh = 300;
				}
				panelX = rx;
				clipY = ry;
				clipWidth = rw;
				clipHeight = rh;
				clipRight = rx + rw;
				clipBottom = ry + rh;
				centerY = ry + rh / 2;
				graphics.setClip(rx, ry, rw, rh);
				// The top two bits of the fill pick the style: 00 fills the rectangle, 01 outlines
				// it in the low 24 bits, and the other values draw neither. 0x40FFFFFF gives a
				// white outline.
				int fillColor = readInt(rowOffset + 0);
				if ((fillColor & 0xC0000000) == 0) {
					graphics.setColor(fillColor);
					graphics.fillRect(rx, ry, rw, rh);
				}
				if ((fillColor & 0xC0000000) == 0x40000000) {
					graphics.setColor(fillColor & 0xFFFFFF);
					graphics.drawRect(rx, ry, rw, rh);
				}
				setFontColor(graphics, rowFont, readInt(rowOffset + 4));
				setFontIndex(graphics, rowFont);
				textX = rx;
				// Align values are anchor constants passed on to drawString: 17 is TOP|HCENTER, so
				// text starts at the middle; 24 is TOP|RIGHT, so at the right edge; any other
				// value starts one pixel in.
				if (align == 17) {
					textX += rw >> 1;
				} else if (align == 24) {
					textX += rw;
				} else {
					++textX;
				}
				textY = ry + 1;
				// Each row keeps its column count in the screen header starting at frameOffset + 6.
				// cellOffset runs on across rows in 4-byte cells, so these counts must match the
				// cell layout exactly.
				int colCount = menuData[frameOffset + 6 + row] & 0xFF;
				// Only the scrolling row shifts left by scrollOffset.
				if (row == scrollingRow) {
					textX -= scrollOffset;
				}
				int col = 0;
				while (col < colCount) {
					// A cell starting below the row bottom marks overflow, though it is still
					// drawn under the clip.
					if (textY > ry + rh) {
						overflow = 1;
					}
					// On the scrolling row, columns before rowScroll are skipped but cellOffset still
					// advances, so later columns stay aligned with their cells.
					if (!(row == scrollingRow && col < rowScroll)) {
						// Cell kind 1 is wrapped multi-line text, kind 2 draws only through
						// drawCustom, and other kinds draw one line unless drawCustom handled it.
						int kind = menuData[cellOffset + 1] & 0xFF;
						int textOffset = lookupOffset(menuData[cellOffset + 0] & 0xFF, 0);
						// drawCustom runs for every cell; a non-zero result suppresses the default
						// text.
						int effect = drawCustom(graphics, currentFrame, menuData[cellOffset + 3] & 0xFF, textOffset, textX,
								textY, false);
						if (kind == 1) {
							// The wrapped text is rebuilt only once per initialization, not on
							// every frame. Later frames reuse the wrapped lines and the line counts.
							if (wrapPending) {
								// Text comes from StringTables.uiTexts by the cell's text id, not
								// from menuData, and is wrapped to the row width.
								wrappedLineCount = wrapText(StringTables.uiTexts[menuData[cellOffset + 0] & 0xFF], clipWidth,
										wrappedLines, font);
								visibleLineCount = linesFitting(clipHeight, font);
								wrapPending = false;
							}
							drawTextLines(graphics, 0, 0, panelX, clipY, clipWidth, clipHeight, wrappedLines, textScroll,
									wrappedLineCount, font);
							// More lines remain below the window while textScroll is under the
							// total minus the visible count.
							if (textScroll < wrappedLineCount - visibleLineCount) {
								canScrollDown = true;
							} else {
								canScrollDown = false;
							}
							if (textScroll > 0) {
								canScrollUp = true;
							} else {
								canScrollUp = false;
							}
						} else if (kind != 2) {
							if (effect == 0) {
								// On frames 40 and 41, cells with white text colour are drawn
								// black in the small font, shifted up by half a line plus 3, and 7
								// pixels lower on frame 41.
								if ((currentFrame == 40 || currentFrame == 41) && readInt(rowOffset + 4) == 16777215) {
									int textYAdj = textY - font.getHeight() / 2 + 3;
									if (currentFrame == 41) {
										textYAdj += 7;
									}
									graphics.setFont(font);
									graphics.setColor(0);
									graphics.drawString(StringTables.uiTexts[(menuData[cellOffset + 0] & 0xFF)],
											textX, textYAdj, Graphics.TOP | Graphics.LEFT);
								} else {
									if (currentFrame == 38) {
										graphics.setFont(font);
										graphics.setColor(0);
										graphics.drawString(StringTables.uiTexts[(menuData[cellOffset + 0] & 0xFF)],
												textX, textY, align);
									} else {
										// Align 20 is TOP|LEFT; only those cells are white, the
										// rest black.
										graphics.setFont(largeItalicFont);
										if (align == 20) {
											graphics.setColor(16777215);
										} else {
											graphics.setColor(0);
										}
										graphics.drawString(StringTables.uiTexts[(menuData[cellOffset + 0] & 0xFF)],
												textX, textY, align);
									}
								}
							}
							// Every cell that is not kind 2 moves the pen down one small-font
							// line, whether or not drawCustom drew it.
							textY += font.getHeight();
						}
						// Drawers may change the clip, so the row's clip is restored after each
						// cell.
						graphics.setClip(rx, ry, rw, rh);
					}
					++col;
					cellOffset += 4;
				}
				if (row == itemPanelRow) {
					// Bit 0x1000000 of the row fill asks for vertical centring. With 3 kind-0
					// items, height 10 and descent 0, the list is 3 * 10 + 2 gaps of 4 = 38 high,
					// so a 60-pixel row moves it down 11.
					if ((readInt(rowOffset + 0) & 0x1000000) == 16777216) {
						// Center the item list vertically inside the panel.
						int totalHeight = 0;
						for (int item = 0; item < frameItemCount; ++item) {
							totalHeight += fontHeights[rowFont] + fontDescents[rowFont];
							int kind = menuData[itemEntriesOffset + item * 4 + 1] & 0xFF;
							if (kind == 4) {
								totalHeight += fontHeights[rowFont] + fontDescents[rowFont] + 1;
								totalHeight += 2;
							}
							if (item < frameItemCount - 1) {
								totalHeight += itemGaps[kind];
							}
						}
						if (totalHeight < rh) {
							textY += (rh - totalHeight) / 2;
						}
					}
					// 3 in the middle, 2 with focus on the first item, 1 on the last.
					arrowStyle = 3;
					if (focusIndex == 0) {
						arrowStyle = 2;
					}
					if (focusIndex == frameItemCount - 1) {
						arrowStyle = 1;
					}
					int itemOffset = itemEntriesOffset + (firstVisibleItem << 2);
					int idx = firstVisibleItem;
					while (idx < frameItemCount) {
						int kind = menuData[itemOffset + 1] & 0xFF;
						int value = menuData[itemOffset + 0] & 0xFF;
						int group = menuData[itemOffset + 2] & 0xFF;
						if (firstVisibleItem == 0 && idx == frameItemCount && kind != 1) {
							overflow = 0;
							arrowStyle = 0;
						}
						int color;
						// Colour slot 8 for the highlighted focused item, otherwise 4, before the
						// swap below.
						if (idx == focusIndex && focusHighlighted) {
							color = 8;
						} else {
							color = 4;
						}
						// A kind-9 item's text becomes the offset of its chosen option's string in
						// value list group, which drawCustom receives.
						if (kind == 9) {
							value = lookupValue(group, frameState[idx]);
						}
						int effect = drawCustom(graphics, currentFrame, menuData[itemOffset + 3] & 0xFF, value, textX, textY,
								idx == focusIndex);
						graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
						// Kinds 9 and 10 have no default label.
						if (effect == 0 && kind != 9 && kind != 10) {
							graphics.setFont(font);
							// The two colour slots at rowOffset + 4 and rowOffset + 8 are swapped here, so
							// the focused item uses slot 4 and the other items use slot 8.
							if (color == 4) {
								color = 8;
							} else if (color == 8) {
								color = 4;
							}
							graphics.setColor(readInt(rowOffset + color));
							graphics.drawString(StringTables.uiTexts[value], textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
						}
						// Kinds 4 and 9 draw their chosen option,
						// StringTables.optionLabels[group][frameState[idx]], so frameState holds
						// one option index per item.
						if (kind == 4 || kind == 9) {
							if (kind == 4) {
								// A kind-4 value goes on its own line below the label, and its
								// colour is forced to slot 8 after the swap.
								textY += fontHeights[rowFont] + fontDescents[rowFont] + 1;
								textY += 3;
								color = 4;
							}
							graphics.setFont(font);
							if (color == 4) {
								color = 8;
							} else if (color == 8) {
								color = 4;
							}
							graphics.setColor(readInt(rowOffset + color));
							lookupValue(group, frameState[idx]);
							int stringWidth = font.stringWidth(StringTables.optionLabels[group][frameState[idx]]);
							int textCx;
							// With align 17 the value is centred near textX; otherwise its centre
							// moves right by half the value's width.
							if (align == 17) {
								textCx = textX;
							} else {
								textCx = textX + stringWidth / 2;
							}
							textCx += 4;
							if (effect == 0) {
								graphics.drawString(StringTables.optionLabels[group][frameState[idx]], textCx + 5,
										textY + 8, Graphics.TOP | Graphics.HCENTER);
								int iconX = textX + 4;
								// White triangles sit on either side of the value, black on the
								// highlighted focused kind-9 item; a drawer hides them for this
								// item by clearing showOptionArrows.
								if (showOptionArrows) {
									graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
									graphics.setColor(16777215);
									if (idx == focusIndex && focusHighlighted && kind == 9) {
										graphics.setColor(0);
									}
									int ly = textY + font.getHeight() / 2 + 8;
									int arrowSize = 7;
									int arrowDx = -4;
									// Left and right arrows around the option value.
									fillSlant(graphics, iconX - 4 - 1 + 5, ly + arrowDx, arrowSize, -1);
									fillSlant(graphics, iconX + 4 + stringWidth + 5, ly + arrowDx, arrowSize, 1);
								}
								showOptionArrows = true;
							}
						}
						graphics.setClip(rx, ry, rw, rh);
						// Each item takes one line plus 10 pixels, and drawing stops once the pen
						// passes the row bottom.
						textY += font.getHeight() + 10;
						if (textY > ry + rh) {
							break;
						}
						++idx;
						itemOffset += 4;
					}
				}
				++row;
				rowOffset += 18;
			}
			graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
			// Arrow visibility comes from canScrollDown and canScrollUp set by the kind-1 cell.
			if (overflow != 0) {
				drawScrollArrows(graphics, canScrollDown, canScrollUp);
			}
			graphics.setColor(0);
			graphics.setFont(font);
			for (int btn = 0; btn < 2; ++btn) {
				byte btnText = menuData[frameOffset + 10 + (btn << 2)];
				if (btnText >= 0) {
					if (btn == 0) {
						if (currentFrame == 30) {
							graphics.drawString("\u786e\u5b9a", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
						} else {
							graphics.drawString(StringTables.uiTexts[btnText], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
						}
					} else {
						graphics.drawString(StringTables.uiTexts[btnText], 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
			}
		}
	}

	private static void activateItem(int screen, int entry) {
		byte kind = menuData[entry + 1];
		if (kind >= 0) {
			if (kind == 8) {
				// Use the currently focused list item instead.
				entry = itemEntriesOffset + (focusIndex << 2);
				kind = menuData[entry + 1];
			}
			int target = menuData[entry + 3] & 0xFF;
			if (kind == 3) {
				nextFrame = menuData[entry + 2];
				applyInput(screen, target, 0, 0);
				onEvent(screen, 3);
				loadFrame(nextFrame, screen);
			} else {
				applyInput(screen, target, 0, 0);
				redrawFlag = 1;
			}
		}
	}

	private static void handleKey(int key) {
		if (currentFrame == 42 && key > 0) {
			for (int i = 0; i < keySequences.length; ++i) {
				if (key == keySequences[i][keySequenceProgress[i]]) {
					++keySequenceProgress[i];
					if (keySequences[i][keySequenceProgress[i]] < 0) {
						keySequenceProgress[i] = 0;
						cheatToggles[i] = !cheatToggles[i];
						deadline = now() + 5000L;
						redrawFlag = 1;
						if (cheatToggles[0] || cheatToggles[1]) {
							ByteReader.changeState(9);
						}
						// This toggle is one-shot: it is cleared at once and sets the points to
						// 20000, so repeating its sequence sets them again rather than switching
						// it off.
						if (cheatToggles[2]) {
							cheatToggles[2] = false;
							points = 20000;
						}
						if (cheatToggles[3]) {
							for (int j = 1; j < 4; ++j) {
								int v = 2;
								ByteReader.stats[1][j][41] = v;
								ByteReader.stats[1][j][38] = 32768 / v;
								ByteReader.stats[1][j][54] = v + 80;
								ByteReader.stats[1][j][55] = 32768 / (v + 80);
							}
						}
					}
				} else {
					keySequenceProgress[i] = 0;
				}
			}
		}
		onEvent(currentFrame, 5);
		int base = lookupOffset(currentFrame, 2);
		if (processKeyInput(currentFrame, key)) {
			return;
		}
		if ((key & 0x50) != 0) {
			activateItem(currentFrame, base + 10);
		}
		if ((key & 0x20) != 0) {
			activateItem(currentFrame, base + 14);
		}
		int entry = lookupOffset(currentFrame, 2);
		if (maxScrollOffset > 0) {
			if ((key & 1) != 0) {
				scrollOffset -= 120;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				redrawFlag = 1;
			}
			if ((key & 2) != 0) {
				scrollOffset += 120;
				if (scrollOffset > maxScrollOffset) {
					scrollOffset = maxScrollOffset;
				}
				redrawFlag = 1;
			}
		}
		if (frameItemCount == 0) {
			int found = findFlaggedIndex(entry);
			if (found >= 0) {
				if ((key & 4) != 0 && textScroll > 0) {
					--textScroll;
					redrawFlag = 1;
				}
				if ((key & 8) != 0 && textScroll < wrappedLineCount - visibleLineCount) {
					++textScroll;
					redrawFlag = 1;
				}
			} else {
				int maxRowScroll = 0;
				int blockOff = lookupOffset(menuData[entry + 2] & 0xFF, 4);
				int itemTotal = readInt(blockOff);
				blockOff += 8;
				byte scrollStep = menuData[blockOff - 3];
				byte scrollingRow = menuData[blockOff - 2];
				int i = 0;
				while (i < itemTotal) {
					int rowFont = menuData[blockOff + 13] & 0xFF;
					int rowHeight = menuData[blockOff + 17] & 0xFF;
					if (rowHeight == 255) {
						rowHeight = 300;
					}
					int rowCells = menuData[entry + 6 + i] & 0xFF;
					if (i == scrollingRow) {
						maxRowScroll = rowCells - rowHeight / (fontHeights[rowFont] + 4);
						if (maxRowScroll < 0) {
							maxRowScroll = 0;
						}
					}
					++i;
					blockOff += 18;
				}
				if ((key & 4) != 0) {
					rowScroll -= scrollStep;
					redrawFlag = 1;
				}
				if ((key & 8) != 0) {
					rowScroll += scrollStep;
					redrawFlag = 1;
				}
				// The upper clamp comes second, so if maxRowScroll were negative rowScroll would end up
				// negative, but the clamp above keeps maxRowScroll at 0 or more.
				if (rowScroll <= 0) {
					rowScroll = 0;
				}
				if (rowScroll >= maxRowScroll) {
					rowScroll = maxRowScroll;
				}
			}
		} else {
			int focusedEntry = itemEntriesOffset + (focusIndex << 2);
			if ((menuData[focusedEntry + 1] & 0xFF) == 4 || (menuData[focusedEntry + 1] & 0xFF) == 9) {
				int optionCount = firstValue(menuData[focusedEntry + 2] & 0xFF);
				int action = menuData[focusedEntry + 3] & 0xFF;
				if ((key & 1) != 0) {
					// Option values wrap around at both ends within 0..optionCount-1. The direction
					// passed to applyInput is 1 for key bit 1 and 4 for key bit 2.
					frameState[focusIndex]--;
					if (frameState[focusIndex] < 0) {
						frameState[focusIndex] = optionCount - 1;
					}
					applyInput(currentFrame, action, 1, frameState[focusIndex]);
					redrawFlag = 1;
				}
				if ((key & 2) != 0) {
					frameState[focusIndex]++;
					if (frameState[focusIndex] >= optionCount) {
						frameState[focusIndex] = 0;
					}
					applyInput(currentFrame, action, 4, frameState[focusIndex]);
					redrawFlag = 1;
				}
			}
			int first;
			int last;
			// With focusWraps set, stepping past either end jumps to the opposite end. Without it,
			// focus sticks at the end it was moving toward.
			if (focusWraps) {
				first = frameItemCount - 1;
				last = 0;
			} else {
				first = 0;
				last = frameItemCount - 1;
			}
			if ((key & 0xC) != 0) {
				if ((key & 4) != 0) {
					--focusIndex;
					if (focusIndex < 0) {
						focusIndex = first;
					}
				} else {
					++focusIndex;
					if (focusIndex > frameItemCount - 1) {
						focusIndex = last;
					}
				}
				if (focusIndex < firstVisibleItem) {
					firstVisibleItem = focusIndex;
				}
				// Scroll down until the focused item fits in the panel.
				while (itemPositions[focusIndex] - itemPositions[firstVisibleItem]
						+ (fontHeights[menuData[itemPanelOffset + 13]] & 0xFF) + 1 > (menuData[itemPanelOffset + 17] & 0xFF) + 1) {
					++firstVisibleItem;
				}
				redrawFlag = 1;
			}
		}
	}

	// Writes the decimal digits of value into textBytes and returns the end position.
	public static int formatNumber(int value, int pos, int digits, boolean padFlag, boolean signFlag) {
		if (digits == 0) {
			for (int n = value; n != 0; n /= 10) {
				++digits;
			}
			if (value == 0) {
				digits = 1;
			}
		}
		if (value < 0) {
			textBytes[pos++] = 45;
			value = -value;
		}
		for (int n = 0; n < digits; ++n) {
			digitBuffer[digits - 1 - n] = (byte) (value % 10);
			value /= 10;
		}
		for (int n = 0; n < digits; ++n) {
			if (signFlag || digitBuffer[n] > 0 || n == digits - 1) {
				textBytes[pos++] = (byte) (digitBuffer[n] + 48);
				signFlag = true;
			}
		}
		if (padFlag) {
			textBytes[pos++] = 32;
		}
		textBytes[pos] = 0;
		return pos;
	}

	private static int copyText(int dest, int index) {
		int off = lookupOffset(index, 0);
		int len = ByteReader.readShort(menuData, off);
		System.arraycopy(menuData, off + 2, textBytes, dest, len);
		return len + dest;
	}

	private static int copyBytesText(byte[] src, int pos, int dest, boolean padFlag) {
		int len = ByteReader.readShort(src, pos);
		pos += 2;
		int i = 0;
		while (i < len) {
			textBytes[dest++] = src[pos++];
			++i;
		}
		if (padFlag) {
			textBytes[dest++] = 32;
		}
		textBytes[dest] = 0;
		return dest;
	}

	// Big-endian 32-bit read.
	private static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8
				| (data[pos + 3] & 0xFF);
	}

	// Big-endian 32-bit write.
	private static void writeInt(byte[] data, int pos, int value) {
		data[pos] = (byte) ((value >> 24 & 0xFF) & 0xFF);
		data[pos + 1] = (byte) ((value >> 16 & 0xFF) & 0xFF);
		data[pos + 2] = (byte) ((value >> 8 & 0xFF) & 0xFF);
		data[pos + 3] = (byte) ((value & 0xFF) & 0xFF);
	}

	private static void startMatch(boolean resetFlag) {
		MusicPlayer.stopMusic();
		ByteReader.releaseResource(6);
		ByteReader.changeState(5);
		exitRequested = false;
		ByteReader.busy = false;
		if (resetFlag) {
			ByteReader.restartPending = true;
			initLayouts();
		}
		int slotCount = firstValue(14);
		ByteReader.slotNames = new byte[slotCount][33];
		while (--slotCount >= 0) {
			int offset = lookupValue(14, slotCount);
			int length = ByteReader.readShort(menuData, offset);
			ByteReader.slotNames[slotCount][0] = (byte) length;
			System.arraycopy(menuData, offset + 2, ByteReader.slotNames[slotCount], 1, length);
		}
		int patternCount = firstValue(15);
		ByteReader.patternNames = new byte[patternCount][33];
		while (--patternCount >= 0) {
			int offset = lookupValue(15, patternCount);
			int length = ByteReader.readShort(menuData, offset);
			ByteReader.patternNames[patternCount][0] = (byte) length;
			System.arraycopy(menuData, offset + 2, ByteReader.patternNames[patternCount], 1, length);
		}
		releaseAssets();
	}


    private static int[][] lineUps = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}};

    private static int lastOpenStage = 2;

    private static int playerStyle = 0;

    public static int matchMode;

    private static int[] stageLevels = new int[10];

    private static int[] tournamentRounds = new int[10];

    private static byte[][] brackets = new byte[10][28];

    private static int currentStage = 0;

    private static byte[] currentBracket = brackets[currentStage];

    public static int[] matchSettings = new int[]{0, 5, 5, 0};

    private static int venue = 0;

    private static int[] teams = new int[]{0, 0};

    public static byte[] playerName = new byte[12];

    private static int[][] squad = new int[8][8];

    private static int[] nextOpponent = new int[10];

    static byte[] simulatedMatch = new byte[]{0, 0, 0};

    private static int[] playerRecord = new int[32];

    /**
     * Fills the two sides' four layouts each, using playerRecord from loadPlayer for that column's
     * choice.
     */
    private static void initLayouts() {
        int layoutIdx = 0;
        for (int side = 0; side <= 1; side++) {
            for (int place = 0; place < 4; place++) {
                loadPlayer(lineUps[side][place]);
                int[] layout = ByteReader.stats[side][place];
                for (int opt = 0; opt < 75; opt++) {
                    layout[opt] = 0;
                }

                // Side 0 moves up and side 1 moves down by 30 per step of matchSettings[0] away from
                // 2.
                int h = matchSettings[0];
                // Example: playerRecord[3] = 50 and matchSettings[0] = 5 give 220 + 65 = 285, then
                // 195 for side 0 and 375 for side 1.
                int currentY = 220 + playerRecord[3] * 130 / 100;
                if (side == 0) {
                    currentY -= (h - 2) * 30;
                } else {
                    currentY += (h - 2) * 30;
                }
                if (MenuRenderer.cheatToggles[3]) {
                    if (side == 1 && place != 0) {
                        currentY = 2;
                    }
                }
                layout[41] = currentY;
                layout[38] = 32768 / currentY;
                layout[54] = currentY + 80;
                layout[55] = 32768 / (currentY + 80);
                // Example: playerRecord[4] = 100 gives 1000.
                layout[43] = 500 + playerRecord[4] * 500 / 100;

                layout[0x2C] = playerRecord[5];
                layout[0x2E] = playerRecord[6];
                layout[0x2D] = playerRecord[7];
                layout[0x2A] = (layout[0x2B] * 3) >> 2;

                // first byte holds the length, second the entry id
                System.arraycopy(teamData, playerRecord[9],
                        MenuRenderer.game.playerData[layoutIdx], 1, playerRecord[8]);
                MenuRenderer.game.playerData[layoutIdx][0] = (byte) (playerRecord[8] & 0xFF);

                MenuRenderer.game.playerData[layoutIdx][1] = (byte) lineUps[side][place];
                flags[layoutIdx] = lineUps[side][place];

                MenuRenderer.game.startLevel = 100;
                if (MenuRenderer.cheatToggles[4]) {
                    MenuRenderer.game.startLevel = 0;
                }
                layoutIdx++;
            }
        }
    }

    private static int loadRecord() {
        RecordStore recordStore = null;
        int i = 0;
        try {
            recordStore = RecordStore.openRecordStore("rmsData", false);
            byte[] buf = new byte[1024];
            RecordEnumeration rms_enumerate = recordStore.enumerateRecords(null, null, false);
            int rms_record_id = rms_enumerate.nextRecordId();
            recordStore.getRecord(rms_record_id, buf, 0);

            int cursor = 0;
            // save format version; an unknown version discards the stored data
            if (readInt(buf, cursor) != 0x14) {
                try {
                    recordStore.closeRecordStore();
                    RecordStore.deleteRecordStore("rmsData");
                } catch (Exception e) {
                }
                MenuRenderer.game.trigger(8);
                throw new RecordStoreNotFoundException();
            }

            cursor += 4;
            language = readInt(buf, cursor);
            if (language < 0 || language >= 0x05) {
                language = 0;
            }

            cursor += 4;
            teamCreated = readInt(buf, cursor);
            cursor += 4;

            for (i = 0; i < 12; i++) {
                playerName[i] = buf[cursor++];
            }

            for (i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    squad[i][j] = readInt(buf, cursor);
                    cursor += 4;
                }
            }

            for (i = 0; i < 10; i++) {
                stageLevels[i] = readInt(buf, cursor);
                readInt(buf, cursor);
                cursor += 4;
            }

            for (i = 0; i < 10; i++) {
                nextOpponent[i] = readInt(buf, cursor);
                cursor += 4;
            }

            for (i = 0; i < 10; i++) {
                int j;
                for (j = 0; j < 28; j++) {
                    brackets[i][j] = buf[cursor++];
                }
            }

            for (i = 0; i < 10; i++) {
                tournamentRounds[i] = readInt(buf, cursor);
                cursor += 4;
            }

            lastOpenStage = readInt(buf, cursor);
            cursor += 4;

            points = readInt(buf, cursor);
            cursor += 4;

            playerStyle = readInt(buf, cursor);
            cursor += 4;

            // Used directly as an index into brackets, which holds 10 slots.
            currentStage = readInt(buf, cursor);
            currentBracket = brackets[currentStage];
            cursor += 4;

            for (i = 0; i < 4; i++) {
                matchSettings[i] = readInt(buf, cursor);
                cursor += 4;
            }

            MusicPlayer.setMusicEnabled(readInt(buf, cursor) == 1);
        } catch (RecordStoreNotFoundException e3) {
        } catch (Exception e2) {
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e22) {
            }
            return 1;
        }
        return 0;
    }

    private static void saveRecord() {
        RecordStore recordStore = null;
        System.gc();
        byte[] buffer = new byte[1024];
        try {
            RecordStore.deleteRecordStore("rmsData");
        } catch (Exception e) {
        }

        int cursor = 0;
        writeInt(buffer, cursor, 0x14);
        cursor += 4;
        writeInt(buffer, cursor, language);
        cursor += 4;

        writeInt(buffer, cursor, teamCreated);
        cursor += 4;

        for (int i = 0; i < 12; i++) {
            buffer[cursor++] = playerName[i];
        }

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                writeInt(buffer, cursor, squad[i][j]);
                cursor += 4;
            }
        }

        for (int i = 0; i < 10; i++) {
            writeInt(buffer, cursor, stageLevels[i]);
            cursor += 4;
        }

        for (int i = 0; i < 10; i++) {
            writeInt(buffer, cursor, nextOpponent[i]);
            cursor += 4;
        }

        for (int i = 0; i < 10; i++) {
            int j;
            for (j = 0; j < 28; j++) {
                buffer[cursor++] = brackets[i][j];
            }
        }

        for (int i = 0; i < 10; i++) {
            writeInt(buffer, cursor, tournamentRounds[i]);
            cursor += 4;
        }

        writeInt(buffer, cursor, lastOpenStage);
        cursor += 4;

        writeInt(buffer, cursor, points);
        cursor += 4;

        writeInt(buffer, cursor, playerStyle);
        cursor += 4;

        writeInt(buffer, cursor, currentStage);
        cursor += 4;

        for (int i = 0; i < 4; i++) {
            writeInt(buffer, cursor, matchSettings[i]);
            cursor += 4;
        }

        int musicFlag = 0;
        if (MusicPlayer.isMusicEnabled()) {
            musicFlag = 1;
        }
        writeInt(buffer, cursor, musicFlag);
        cursor += 4;

        try {
            recordStore = RecordStore.openRecordStore("rmsData", true);
            recordStore.addRecord(buffer, 0, 1024);
        } catch (Exception e2) {
        }

        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e22) {
            }
        }
    }

    /**
     * Phase 5 only raises redraw requests; phase 2 prepares frameState and screenData before a
     * screen opens; phase 3 reads back what the player picked.
     */
    private static void onEvent(int event, int phase) {
        int i;

        if (phase == 5) {
            if (deadline > 0 && now() > deadline) {
                deadline = 0;
                redrawFlag = 1;
            }

            if (event == 21) {
                redrawFlag = 1;
            }
        }

        if (phase == 2) {
            MenuRenderer.game.status = 4;
            if (event == 1 && hideLastOption) {
                frameItemCount--;
            }

            if ((event == 2 || event == 3) && language != -1) {
                focusIndex = language;
            }

            if (event == 8) {
                matchMode = 0;
                teams[0] = 0;
                teams[1] = 1;
            }

            if (event == 15) {
                frameState[0] = teams[0];
                frameState[1] = teams[1];
                matchMode = 1;
            }

            if (event == 16) {
                frameState[148] = lineUps[0][0];
            }

            if (event == 17) {
                frameState[148] = lineUps[1][0];
            }

            if (event == 19) {
                frameState[0] = venue;
            }

            if (event == 4) {
                for (i = 0; i < 4; i++) {
                    frameState[i] = matchSettings[i];
                }
            }

            if (event == 1) {
                frameState[2] = MusicPlayer.isMusicEnabled() ? 1 : 0;
            }

            if (event == 33) {
                matchMode = 18;

                lineUps[0][0] = squad[0][0];
                lineUps[0][1] = -1;
                lineUps[0][2] = squad[1][0];
                lineUps[0][3] = squad[2][0];

                frameState[149] = 2;
                frameState[148] = lineUps[0][frameState[149]];

                for (i = 0; i < 4; i++) {
                    // Each slot owns 7 entries of 6 bytes, so slot*42 + nextOpponent*6 picks the
                    // entry and +2 skips to its four ids.
                    lineUps[1][i] = ByteReader.readValue(teamData, opponentsOffset + (currentStage
                            * 7 * 6) + (nextOpponent[currentStage] * 6) + 2 + i);
                }
            }

            if (event == 35) {
                matchMode = 34;
                lineUps[0][0] = squad[0][0];
                lineUps[0][1] = -1;
                lineUps[0][2] = squad[1][0];
                lineUps[0][3] = squad[2][0];

                frameState[149] = 2;
                frameState[148] = lineUps[0][frameState[149]];

                if ((tournamentRounds[currentStage] == 0)
                        && returnFrame == 0x1A) {
                    for (i = 0; i < 28; i++) {
                        // Seven entries of slot s sit at opponentsOffset + s*42 + n*6, each 6 bytes
                        // long, with ids starting at byte 2.
                        currentBracket[i] = 0;
                    }

                    // shuffle the seven entries of this slot
                    int base = 7 * currentStage;
                    byte[] order = new byte[]{-1, -1, -1, -1, -1, -1, -1};
                    for (i = 0; i < 7; i++) {
                        for (; ; ) {
                            int nxt = (ResourceUtil.nextRandom() & 7) % 7;
                            if (order[nxt] == -1) {
                                order[nxt] = (byte) (i + base);
                                break;
                            }
                        }
                    }

                    currentBracket[0] = -2;
                    currentBracket[1] = order[0];
                    currentBracket[4] = order[1];
                    currentBracket[5] = order[2];
                    currentBracket[8] = order[3];
                    currentBracket[9] = order[4];
                    currentBracket[12] = order[5];
                    currentBracket[13] = order[6];
                }

                int state = tournamentRounds[currentStage];
                // Round 0, 1 or 2 selects which byte of the bracket holds the current opponent.
                int[] stateOffsets = new int[]{1, 17, 25};

                int opponent = currentBracket[stateOffsets[state]];
                int dataPos = opponentsOffset + (opponent * 6);
                dataPos += 2;

                for (i = 0; i < 4; i++) {
                    lineUps[1][i] = ByteReader.readValue(teamData, dataPos + i);
                }
            }

            if ((event == 22) || (event == 29)) {
                frameState[0] = 1;

                if (event == 29) {
                    pointsSpent = 0;
                    frameState[15] = 0;
                }

                for (i = 0; i < 5; i++) {
                    frameState[1 + i] = squad[7][3 + i];

                    if (event == 22) {
                        squad[7][3 + i] = 0;
                    }
                }
            }

            if (event == 23) {
                frameState[0] = playerStyle;
            }

            if (event == 31) {
                int pos = shopOffset + (currentStage * 5 * 4);

                for (i = 0; i < screenData.length; i++) {
                    screenData[i] = -1;
                }

                screenData[0] = 0;
                screenData[3] = 5;
                screenData[1] = 0;
                screenData[2] = 0;

                int found = 0;
                for (i = 0; i < 5; i++) {
                    int itemId = ByteReader.readValue(teamData, pos + 0);
                    int cost = ByteReader.readShort(teamData, pos + 2) / 2;
                    for (int current = 0; current < 7; current++) {
                        if (squad[current][0] == itemId) {
                            cost = -1;
                            screenData[3]--;
                            break;
                        }
                    }
                    screenData[10 + i] = itemId;
                    screenData[20 + i] = cost;
                    if (cost != -1) {
                        found = cost;
                    }
                    pos += 4;
                }

                screenData[40] = 0;
                screenData[0x29] = 0;
                screenData[42] = 1;

                for (i = 0; i < 8; i++) {
                    screenData[43 + i] = squad[i][0];
                }

                int slotIndex = lookupOffset(currentFrame, 2) + 10;
                if (found == 0) {
                    menuData[slotIndex] = 5;
                } else {
                    menuData[slotIndex] = 49;
                }
            }

            if (event == 30) {
                screenData[40] = -1;
                screenData[0x29] = 0;
                screenData[1] = 1;

                for (i = 0; i < 8; i++) {
                    screenData[43 + i] = squad[i][0];
                }
            }

            if (event == 24) {
                int[] offsets = new int[]{1, 2, 4, 6};
                int[] taken = new int[]{0, 0, 0, 0};
                int[] limits = new int[]{1, 2, 2, 2};

                int filled = 0;
                for (i = 0; i < 7; i++) {
                    if (squad[i][0] > 0) {
                        filled++;
                    }
                }

                if (filled > 0) {
                    for (i = 0; i < 7; i++) {
                        screenData[1 + i] = squad[i][0];
                    }
                } else {
                    screenData[0] = 0;

                    for (i = 0; i < 16; i++) {
                        int playerId = teamData[startingPlayersOffset + i] & 255;
                        loadPlayer(playerId);
                        int index = playerRecord[1];
                        if (taken[index] < limits[index]) {
                            screenData[offsets[index] + taken[index]] = playerId;
                            taken[index]++;
                        }
                    }
                }

                screenData[8] = -1;

                frameState[100] = 0;
            }

            if (event == 26) {
                if (returnFrame == 0x1A) {
                    focusIndex = 2;
                }

                if (matchMode == 34) {
                    focusIndex = 2;
                }
            }

            if (event == 25) {
                if (stageUnlocked == 1) {
                    stageUnlocked = 0;
                    deadline = (now() + 3000);
                    currentStage = lastOpenStage;
                }

                matchMode = 2;
                frameState[0] = currentStage;
            }

            if (event == 0x28) {
                MenuRenderer.game.status = 4;
            }
        }

        if (phase == 3) {
            if (event == 25) {
                currentStage = (byte) frameState[0];
                currentBracket = brackets[currentStage];
            }

            if (event == 23) {
                playerStyle = frameState[0];
            }

            if (event == 19) {
                venue = frameState[0];
            }

            if (event == 0x28) {
                if ((matchMode == 18) || (matchMode == 34)) {
                    nextFrame = 41;
                    returnFrame = 0;

                    // Only matchSettings[1] below 5 costs points; 3 gives a penalty of 2, so
                    // matchStats[0] = 8 scores (8 - 2) * 10 = 60.
                    int delta = matchSettings[1] - 5;
                    int penalty = delta < 0 ? -delta : 0;
                    screenData[100] = matchStats[0];
                    screenData[101] = ((matchStats[0] - penalty) * 10);
                    screenData[102] = matchStats[4];
                    screenData[103] = (matchStats[4] * 7);
                    screenData[104] = matchStats[6];
                    screenData[105] = (matchStats[6] * 4);
                    screenData[106] = matchStats[10];
                    screenData[107] = (matchStats[10] * 50);
                    int best = 0;
                    if (matchStats[0] > matchStats[1]) {
                        best = 1;
                    }
                    screenData[108] = best;
                    screenData[109] = (best * 300);

                    // Total is the sum of the five weighted parts; event 41 adds it to points
                    // and saves.
                    screenData[110] = screenData[101] + screenData[103]
                            + screenData[105] + screenData[107]
                            + screenData[109];
                }
            }

            if (event == 38) {
                for (i = 0; i < 10; i++) {
                    if (tournamentRounds[i] != 3) {
                        break;
                    }
                }
                if (i == 10) {
                    nextFrame = 39;
                }
            }

            if (event == 41) {
                if (screenData[108] > 0) {
                    if (matchMode == 18) {
                        nextOpponent[currentStage] = (nextOpponent[currentStage] + 1) % 7;
                        if (stageLevels[currentStage] < 7) {
                            stageLevels[currentStage]++;
                        }
                    }

                    if (matchMode == 34) {
                        if (tournamentRounds[currentStage] == 0) {
                            // The shuffled pairs at 4/5, 8/9 and 12/13 are ordered into simulatedMatch
                            // and written to the next progress bytes.
                            currentBracket[16] = -2;
                            currentBracket[2] = (byte) matchStats[0];
                            currentBracket[3] = (byte) matchStats[1];
                            simulateMatch(currentBracket[4], currentBracket[5]);
                            currentBracket[17] = simulatedMatch[0];
                            currentBracket[6] = simulatedMatch[1];
                            currentBracket[7] = simulatedMatch[2];

                            simulateMatch(currentBracket[8], currentBracket[9]);
                            currentBracket[20] = simulatedMatch[0];
                            currentBracket[10] = simulatedMatch[1];
                            currentBracket[11] = simulatedMatch[2];

                            simulateMatch(currentBracket[12], currentBracket[13]);
                            currentBracket[21] = simulatedMatch[0];
                            currentBracket[14] = simulatedMatch[1];
                            currentBracket[15] = simulatedMatch[2];
                        }
                        if (tournamentRounds[currentStage] == 1) {
                            currentBracket[24] = -2;
                            currentBracket[18] = (byte) matchStats[0];
                            currentBracket[19] = (byte) matchStats[1];
                            simulateMatch(currentBracket[20], currentBracket[21]);
                            currentBracket[25] = simulatedMatch[0];
                            currentBracket[22] = simulatedMatch[1];
                            currentBracket[23] = simulatedMatch[2];
                        }
                        if (tournamentRounds[currentStage] == 2) {
                            currentBracket[26] = (byte) matchStats[0];
                            currentBracket[27] = (byte) matchStats[1];
                        }

                        if (tournamentRounds[currentStage] < 3) {
                            tournamentRounds[currentStage]++;
                        }

                        if (tournamentRounds[currentStage] == 3) {
                            if (lastOpenStage < 9) {
                                lastOpenStage++;
                                stageUnlocked = 1;
                            }

                            nextFrame = 38;
                        }
                    }
                } else {
                    if (matchMode == 34) {
                        tournamentRounds[currentStage] = 0;
                    }
                }

                points = (points + screenData[110]);

                saveRecord();
            }

            if ((event == 15) || (event == 16)) {
                if (event == 15) {
                    teams[0] = frameState[0];
                    teams[1] = frameState[1];
                }

                int id = 0;
                int current = 0;

                if (event == 16) {
                    id = 1;
                }

                for (i = 0; i < 4; i++) {
                    current = (teams[id] * 16);
                    loadPlayer(current);

                    while (playerRecord[1] < i) {
                        current++;
                        loadPlayer(current);
                    }

                    lineUps[id][i] = current;
                }
            }

            if ((event == 8) && (teamCreated == 0) && (nextFrame == 25)) {
                nextFrame = 21;
                pointsSpent = 0;
                resetState();
            }
        }
    }



    private static int subState;

    public static int listPanelTop;

    private static void applyInput(int frame, int action, int phase, int extra) {
        if (action == 21) {
            venue = frameState[0];
        }
        if (frame == 24 && action == 27) {
            for (int row = 0; row < 7; row++) {
                squad[row][0] = screenData[1 + row];
                loadPlayer(screenData[1 + row]);
                for (int col = 1; col <= 7; col++) {
                    squad[row][col] = playerRecord[col];
                }
            }
            teamCreated = 1;
            deadline = 0L;
            // The amount spent on this screen is charged to points before the record is saved.
            points += -pointsSpent;
            saveRecord();
        }
        if (frame == 22 || frame == 29 && action == 33) {
            int sum = 0;
            for (int k = 0; k < 5; k++) {
                int v = frameState[k + 1];
                squad[7][3 + k] = (byte) v;
                sum += v;
            }
            int avg = sum / 5;
            squad[7][1] = 3;
            squad[7][2] = (byte) avg;
            squad[7][0] = -1;
            if (frame == 29) {
                points += -pointsSpent;
            }
        }
        if (frame == 6 && action == 13) {
            resetState();
        }
        if (frame == 25) {
            // frameState[0] selects the row of brackets. currentBracket has to be re-pointed
            // whenever currentStage changes.
            currentStage = (byte) frameState[0];
            currentBracket = brackets[currentStage];
        }
        if (frame == 42) {
            if (action == 51) {
                exitRequested = true;
            }
            if (action == 52) {
                exitRequested = true;
                ByteReader.setPaused(true);
                ByteReader.nextState = 4;
                ByteReader.stateChanged = true;
            }
        }
        if (frame == 7 && action == 14) {
            ByteReader.setPaused(true);
            ByteReader.state = 4;
            ByteReader.nextState = 4;
            ByteReader.stateChanged = true;
            MusicPlayer.playAtOffset(0, false);
            if (matchMode == 1) {
                nextFrame = 8;
                returnFrame = 0;
            }
            if (matchMode == 18 || matchMode == 34) {
                nextFrame = 26;
                returnFrame = 0;
            }
        }
        if (action == 2) {
            MusicPlayer.setMusicEnabled(frameState[2] == 1);
            if (MusicPlayer.isMusicEnabled()) {
                if (!MusicPlayer.isPlaying()) {
                    MusicPlayer.playAtOffset(0, false);
                }
            } else {
                MusicPlayer.stopMusic();
            }
        }
        if (action == 12) {
            saveRecord();
            ByteReader.changeState(8);
        }
        if ((frame == 2 || frame == 3) && action >= 3 && action <= 7) {
            language = action - 3;
            languageChanged = true;
        }
        if (phase == 0) {
            if (action == 32) {
                // Each slot has a 4-byte record at stagesOffset. The byte at +1 is the rating limit,
                // and the short at +2 is the required amount.
                int limit = ByteReader.readValue(teamData, stagesOffset + currentStage * 4 + 1);
                int required = ByteReader.readShort(teamData, stagesOffset + currentStage * 4 + 2);
                if (tournamentRounds[currentStage] == 0) {
                    if (points >= required && averageRating() >= limit) {
                        nextFrame = 35;
                        returnFrame = 0;
                    }
                } else if (tournamentRounds[currentStage] < 3) {
                    nextFrame = 35;
                    returnFrame = 0;
                }
            }
            if (frame == 37 && action == 22) {
                if (tournamentRounds[currentStage] == 0) {
                    int required = ByteReader.readShort(teamData, stagesOffset + currentStage * 4 + 2);
                    points += -required;
                }
                saveRecord();
            }
            if (action == 22) {
                exitRequested = true;
            }
            if (frame == 18 && action == 19 && frameState[0] == 1) {
                int tmp = teams[0];
                teams[0] = teams[1];
                teams[1] = tmp;
                for (int k = 0; k < 4; k++) {
                    int v = lineUps[0][k];
                    lineUps[0][k] = lineUps[1][k];
                    lineUps[1][k] = v;
                }
            }
        }
    }

    private static boolean processKeyInput(int screen, int key) {
        boolean handled = false;
        int offset = lookupOffset(currentFrame, 2) + 10;
        if (menuData[offset] != 5 && focusIndex == 2 && (screen == 1 || screen == 26 && (tournamentRounds[currentStage] == 3
                || tournamentRounds[currentStage] == 0 && (averageRating() < ByteReader.readValue(teamData, stagesOffset + currentStage * 4 + 1) || points < ByteReader.readShort(teamData, stagesOffset + currentStage * 4 + 2))))) {
            menuData[offset] = 5;
            redrawFlag = 1;
        }
        if (menuData[offset] == 5 && focusIndex != 2 && (screen == 1 || screen == 26)) {
            menuData[offset] = 49;
            redrawFlag = 1;
        }
        if (screen == 4 && (key == 1 || key == 2)) {
            int step = 1;
            if (key == 1) {
                step = -1;
            }
            if (focusIndex == 0) {
                matchSettings[focusIndex] = (matchSettings[focusIndex] + step + 3) % 3;
            }
            if (focusIndex == 3) {
                matchSettings[focusIndex] = (matchSettings[focusIndex] + step + 3) % 3;
            }
            // The rule kept here is that matchSettings[2] stays greater than dist = |matchSettings[1]
            // - 5|. Moving [1] away from 5 raises [2] when needed, and lowering [2] pulls [1] one
            // step back toward 5. For example, with [1]=8 and [2]=4, lowering [2] to 3 makes 3 <=
            // 3, so [1] becomes 7.
            int dist = matchSettings[1] - 5;
            if (dist < 0) {
                dist = -dist;
            }
            if (focusIndex == 1) {
                if (key == 1 && matchSettings[1] > 0) {
                    matchSettings[1]--;
                }
                if (key == 2 && matchSettings[1] < 10) {
                    matchSettings[1]++;
                }
                dist = matchSettings[1] - 5;
                if (dist < 0) {
                    dist = -dist;
                }
                if (dist >= matchSettings[2]) {
                    matchSettings[2]++;
                }
            }
            if (focusIndex == 2) {
                if (key == 1 && matchSettings[2] > 1) {
                    matchSettings[2]--;
                    if (matchSettings[2] <= dist) {
                        if (matchSettings[1] < 5) {
                            matchSettings[1]++;
                        }
                        if (matchSettings[1] > 5) {
                            matchSettings[1]--;
                        }
                    }
                }
                if (key == 2 && matchSettings[2] < 10) {
                    matchSettings[2]++;
                }
            }
            for (int k = 0; k < 4; k++) {
                frameState[k] = matchSettings[k];
            }
            redrawFlag = 1;
            handled = true;
        }
        if ((screen == 22 || screen == 29) && key > 0) {
            if (frameState[15] == 0) {
                if (key == 4 && frameState[0] > 1) {
                    frameState[0]--;
                }
                if (key == 8 && frameState[0] < 5) {
                    frameState[0]++;
                }
                if (key == 2 && frameState[frameState[0]] < 100) {
                    // The price of a raise depends on the value after the +2 step, at 50 per band
                    // of ten. For example, 8→10 costs ((9/10)+1)*50 = 50, and 9→11 costs
                    // ((10/10)+1)*50 = 100. The raise is refused when the running total would
                    // exceed points.
                    int cost = ((frameState[frameState[0]] + 2 - 1) / 10 + 1) * 50;
                    if (pointsSpent + cost <= points) {
                        frameState[frameState[0]] += 2;
                        pointsSpent += cost;
                    }
                }
                // A stat can only be lowered down to the value stored in squad[7], which is
                // the baseline written when the screen was committed. Spending done before that
                // commit cannot be refunded.
                if (key == 1 && frameState[frameState[0]] > 0 && frameState[frameState[0]] > squad[7][3 + frameState[0] - 1]) {
                    int cost = ((frameState[frameState[0]] - 1) / 10 + 1) * 50;
                    pointsSpent -= cost;
                    frameState[frameState[0]] -= 2;
                }
                if ((key == 16 || key == 64) && pointsSpent > 0 && screen == 29) {
                    frameState[15] = 1;
                    handled = true;
                }
            } else {
                if (key == 2 || key == 1) {
                    frameState[15] = 1 + (frameState[15] & 1);
                }
                if (key == 32) {
                    frameState[15] = 0;
                    handled = true;
                }
                if (key == 16 || key == 64) {
                    if (frameState[15] == 2) {
                        handled = true;
                    }
                    frameState[15] = 0;
                }
            }
            redrawFlag = 1;
        }
        if (screen == 9 && key == 32) {
            if (ByteReader.state == 7) {
                loadFrame(42, 0);
                handled = true;
            }
        }
        if (screen == 32 && key > 0) {
            redrawFlag = 1;
            if (screenData[41] == 0) {
                loadPlayer(screenData[10 + screenData[0]]);
                if (playerRecord[1] > 0) {
                    if (key == 4) {
                        screenData[40]--;
                    }
                    if (key == 8) {
                        screenData[40]++;
                    }
                    screenData[40] = 1 + (screenData[40] - 1 + 7 - 1) % 6;
                }
                if (key == 16 || key == 64) {
                    screenData[41] = 1;
                    screenData[42] = 1;
                    handled = true;
                }
            } else if (screenData[41] == 1) {
                if (key == 1) {
                    screenData[42]--;
                }
                if (key == 2) {
                    screenData[42]++;
                }
                screenData[42] &= 1;
                if (key == 32) {
                    screenData[41] = 0;
                    handled = true;
                }
                if (key == 16 || key == 64) {
                    if (screenData[42] == 0) {
                        screenData[41] = 0;
                        handled = true;
                    } else {
                        int cell = screenData[40];
                        int value = screenData[10 + screenData[0]];
                        squad[cell][0] = value;
                        screenData[55] = cell;
                        loadPlayer(value);
                        for (int col = 1; col <= 7; col++) {
                            squad[cell][col] = playerRecord[col];
                        }
                        deadline = now() + 2500L;
                        // The slot's price is taken from screenData[20 + index], which is the same
                        // table that screen 31 checks before allowing entry.
                        points += -screenData[20 + screenData[0]];
                        saveRecord();
                        loadFrame(30, 0);
                        handled = true;
                    }
                }
            }
        }
        if (screen == 31 && key > 0) {
            redrawFlag = 1;
            if (screenData[1] == 0) {
                if (key == 4) {
                    screenData[0]--;
                }
                if (key == 8) {
                    screenData[0]++;
                }
                screenData[0] = (screenData[0] + 5) % 5;
                loadPlayer(screenData[10 + screenData[0]]);
                screenData[40] = 0;
                if (playerRecord[1] > 0) {
                    screenData[40] = 1;
                }
                if (key == 16 || key == 64) {
                    int need = screenData[20 + screenData[0]];
                    if (need > 0) {
                        if (points >= need) {
                            screenData[1] = 1;
                            screenData[2] = 1;
                        } else {
                            screenData[1] = 2;
                        }
                    }
                    handled = true;
                }
            } else if (screenData[1] == 2) {
                screenData[1] = 0;
                handled = true;
            } else if (screenData[1] == 1) {
                if (key == 1) {
                    screenData[2]--;
                }
                if (key == 2) {
                    screenData[2]++;
                }
                screenData[2] &= 1;
                if (key == 32) {
                    screenData[1] = 0;
                    handled = true;
                }
                if ((key == 16 || key == 64) && screenData[2] == 0) {
                    screenData[1] = 0;
                    handled = true;
                }
            }
        }
        if (screen == 24) {
            if (frameState[100] == 0) {
                if (key == 4 && screenData[0] > 0) {
                    screenData[0]--;
                }
                if (key == 8 && screenData[0] < 6) {
                    screenData[0]++;
                }
                if (key == 2 || key == 1) {
                    int playerId = screenData[screenData[0] + 1];
                    loadPlayer(playerId);
                    int wantZero = playerRecord[1] == 0 ? 1 : 0;
                    int pos;
                    // This finds the position of the current code among the 16 entries at
                    // startingPlayersOffset. If the code is absent, pos ends at 16, and the modulo below
                    // folds that back into range.
                    for (pos = 0; pos < 16 && (teamData[startingPlayersOffset + pos] & 0xff) != playerId; pos++) {}
                    for (int tries = 0; tries < 16; tries++) {
                        if (key == 1) {
                            pos--;
                        }
                        if (key == 2) {
                            pos++;
                        }
                        pos = (pos + 16) % 16;
                        int code = teamData[startingPlayersOffset + pos] & 0xff;
                        loadPlayer(code);
                        // A candidate is accepted only when its playerRecord[1] is zero exactly
                        // when the current entry's was. This keeps the replacement in the same
                        // category.
                        if ((wantZero == 0 || playerRecord[1] == 0) && (wantZero != 0 || playerRecord[1] != 0)) {
                            int found;
                            for (found = 1; found <= 7 && screenData[found] != code; found++) {}
                            if (found > 7) {
                                screenData[screenData[0] + 1] = code;
                                break;
                            }
                        }
                    }
                }
                if (key != 0) {
                    deadline = now() + 1000L;
                    redrawFlag = 1;
                }
                if (key == 16 || key == 64) {
                    frameState[100] = 1;
                    handled = true;
                }
            } else {
                if (key == 2 || key == 1) {
                    frameState[100] = 1 + (frameState[100] & 1);
                }
                if (key == 32) {
                    frameState[100] = 0;
                    handled = true;
                }
                if (key == 16 || key == 64) {
                    if (frameState[100] == 2) {
                        handled = true;
                    }
                    frameState[100] = 0;
                }
            }
        }
        if (screen == 21 && key != 0) {
            // playerName[0] holds the length, and the letters sit at indices 1..length. The length
            // stays within 1..8, so the index stays within 1..8 of the 12-byte buffer.
            if (key == 1 && playerName[0] > 1) {
                playerName[playerName[0] + 2 - 1] = 0;
                playerName[0]--;
            }
            if (key == 2 && playerName[0] < 8) {
                playerName[0]++;
                playerName[playerName[0] + 2 - 1] = 65;
            }
            if (key == 8) {
                playerName[playerName[0] + 2 - 1]--;
                if (playerName[playerName[0] + 2 - 1] < 65) {
                    playerName[playerName[0] + 2 - 1] = 90;
                }
            }
            if (key == 4) {
                playerName[playerName[0] + 2 - 1]++;
                if (playerName[playerName[0] + 2 - 1] > 90) {
                    playerName[playerName[0] + 2 - 1] = 65;
                }
            }
            redrawFlag = 1;
        }
        if (screen == 23) {
            if (key == 4 && frameState[0] > 0) {
                frameState[0]--;
            }
            if (key == 8 && frameState[0] < 7) {
                frameState[0]++;
            }
        }
        if ((screen == 33 || screen == 35) && key > 0) {
            if (key == 4 && frameState[149] == 3) {
                frameState[149] = 2;
            }
            if (key == 8 && frameState[149] == 2) {
                frameState[149] = 3;
            }
            if (key == 2 || key == 1) {
                int id = lineUps[0][frameState[149]];
                int idx;
                for (idx = 0; idx < 8 && squad[idx][0] != id; idx++) {}
                for (int n = 0; n < 7; n++) {
                    id = squad[idx][0];
                    if (id != lineUps[0][2] && id != lineUps[0][3]) {
                        break;
                    }
                    idx++;
                    if (key == 1) {
                        idx -= 2;
                    }
                    idx = (idx + 5) % 6 + 1;
                }
                lineUps[0][frameState[149]] = id;
            }
            frameState[148] = lineUps[0][frameState[149]];
            redrawFlag = 1;
        }
        if (screen == 15 && (key == 1 || key == 2)) {
            do {
                if (key == 1) {
                    frameState[focusIndex]--;
                } else {
                    frameState[focusIndex]++;
                }
                frameState[focusIndex] = (frameState[focusIndex] + 16) % 16;
            } while (frameState[focusIndex] == frameState[focusIndex + 1 & 1]);
            redrawFlag = 1;
            handled = true;
        }
        // The slot is accepted only when its index is within lastOpenStage.
        if (screen == 25 && key > 0 && (key == 16 || key == 64) && frameState[0] <= lastOpenStage) {
            onEvent(25, 3);
            loadFrame(26, 0);
            redrawFlag = 1;
            handled = true;
        }
        if ((screen == 16 || screen == 17) && key > 0) {
            int side = 0;
            if (screen == 17) {
                side = 1;
            }
            if (key == 2 || key == 1) {
                int cur = lineUps[side][frameState[149]];
                // Each bank covers 16 consecutive codes starting at teams[bank] * 16.
                int lo = teams[side] * 16;
                int hi = lo + 16 - 1;
                int dup;
                int ok;
                do {
                    dup = 0;
                    ok = 1;
                    if (key == 2) {
                        if (++cur > hi) {
                            cur = lo;
                        }
                    } else if (--cur < lo) {
                        cur = hi;
                    }
                    loadPlayer(cur);
                    // Slot 0 only takes codes whose playerRecord[1] is 0, and the other slots only
                    // take codes where it is non-zero.
                    if (frameState[149] == 0 && playerRecord[1] != 0) {
                        ok = 0;
                    }
                    if (frameState[149] > 0 && playerRecord[1] == 0) {
                        ok = 0;
                    }
                    for (int m = 1; m < 4 && lineUps[side][m] >= 0; m++) {
                        if (lineUps[side][m] == cur) {
                            dup = 1;
                        }
                    }
                } while (dup != 0 || ok == 0);
                lineUps[side][frameState[149]] = cur;
                frameState[148] = cur;
                redrawFlag = 1;
                return true;
            }
            if (key == 4) {
                frameState[149]--;
                if (frameState[149] < 0) {
                    frameState[149] = 0;
                }
                frameState[148] = lineUps[side][frameState[149]];
                redrawFlag = 1;
                handled = true;
            }
            if (key == 8 && frameState[149] < 3) {
                frameState[149]++;
                frameState[148] = lineUps[side][frameState[149]];
                redrawFlag = 1;
                handled = true;
            }
        }
        return handled;
    }

    private static void setListPanelTop(Graphics graphics, int phase) {
        graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
        listPanelTop = 52;
    }


	private static int drawCustom(Graphics g, int frame, int drawer,
			int text, int x, int y, boolean focused) {
		int handled = 0;
		if (drawer == 40) {
			g.setColor(0);
			g.setFont(font);

			g.drawString(
					StringTables.optionLabels[7][ByteReader.readValue(
							teamData, stagesOffset + currentStage * 0x4)],
					x, y, Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (frame == 30 && drawer == 35)
			handled += drawSquadPanel(g, frame, drawer, text, x,
					y, focused);

		if (frame == 31 && drawer == 36)
			handled += drawShopPanel(g, frame, drawer, text, x,
					y, focused);

		if (frame == 32 && drawer == 37)
			handled += drawSquadPanel(g, frame, drawer, text, x,
					y, focused);

		if (drawer == 23)
			handled += drawVersus(g, frame, drawer, text, x,
					y, focused);

		if (frame == 16 && drawer == 17)
			handled += drawLineUp(g, frame, drawer, text, x,
					y, focused);

		if (frame == 17 && drawer == 18)
			handled += drawLineUp(g, frame, drawer, text, x,
					y, focused);

		if (frame == 33 && drawer == 17)
			handled += drawLineUp(g, frame, drawer, text, x,
					y, focused);

		if (frame == 35 && drawer == 17)
			handled += drawLineUp(g, frame, drawer, text, x,
					y, focused);

		if ((frame == 26 || frame == 25) && (drawer != 0))
			handled += drawStageCard(g, frame, drawer, text, x,
					y, focused);
		if (frame == 15 && (drawer == 15 || drawer == 16))
			handled += drawTeamChoice(g, frame, drawer, text, x,
					y, focused);

		if (frame == 19 && drawer == 21)
			handled += drawVenue(g, frame, drawer, text,
					x, y, focused);

		if (frame == 21 && drawer == 24)
			handled += drawPlayerSkills(g, frame, drawer, text, x,
					y, focused);

		if (frame == 22 && drawer == 25)
			handled += drawPlayerSkills(g, frame, drawer, text, x,
					y, focused);

		if (frame == 29 && drawer == 34)
			handled += drawPlayerSkills(g, frame, drawer, text, x,
					y, focused);

		if (frame == 23 && drawer == 26)
			handled += drawStyleList(g, frame, drawer, text, x,
					y, focused);

		if (frame == 24 && drawer == 28)
			handled += drawTeamList(g, frame, drawer, text, x,
					y, focused);

		if (frame == 37 && drawer == 39)
			handled += drawBracket(g, frame, drawer, text, x,
					y, focused);

		if (frame == 40)
			handled += drawMatchStats(g, frame, drawer, text, x,
					y, focused);

		if (frame == 41)
			handled += drawMatchPoints(g, frame, drawer, text, x,
					y, focused);

		if (frame == 18 && drawer == 20)
			handled += drawSides(g, frame, drawer, text, x,
					y, focused);

		if (focused
				&& (frame == 0 || frame == 1 || frame == 2
						|| frame == 3 || frame == 4 || frame == 5
						|| frame == 8 || frame == 9 || frame == 26
						|| frame == 28 || frame == 42))
			drawHighlight(g, frame, drawer, text, x, y,
					focused);

		if (frame == 42 && drawer == 53 && deadline > 0L) {
			int width = measureEntry(0, lookupOffset(96, 0));
			int height = fontHeights[0] + fontDescents[0] + 2;
			int left = 120 - width / 2 - 8;
			int right = 120 + width / 2 + 8;

			drawWindow(g, left, centerY - height / 2 - 8, right, centerY
					+ height / 2 + 8);

			setFontColor(g, 0, 0xffffff);
			// blinking prompt text
			if (now() % 300L < 150L)
				drawTextCased(g, textBytes, 0, copyText(0, 96), 120,
						centerY, Graphics.HCENTER | Graphics.VCENTER);
			redrawFlag = 1;
		}

		// Several branches can match the same frame/drawer pair (drawer 23 or 40 together with
		// a menu-specific branch), so the sum is clamped. Callers only ever see 0 or 1.
		if (handled > 1)
			handled = 1;

		return handled;
	}

	private static int drawTeamChoice(Graphics g, int frame, int drawer,
			int text, int x, int y, boolean focused) {
		int borderWidth = (imageData[10][0] & 0xff);

		// Clearing showOptionArrows here tells later drawing in this frame that this panel has
		// already covered the background.
		showOptionArrows = false;
		textY = clipY;

		// drawer 16 draws the second list in the lower half of the clip area and takes its
		// selection from frameState[1]. drawer 15 uses the top half and frameState[0].
		if (drawer == 16) {
			textY = clipY + clipHeight / 2;
		}

		int ypos = textY;
		int drawY = ypos + 5;

		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(0x8C0800);
		g.drawLine(panelX - 5, drawY - 2, clipRight, drawY - 2);
		g.drawLine(panelX - 5, drawY - 1, clipRight, drawY - 1);
		g.drawLine(panelX - 5, drawY + 18, clipRight - 6, drawY + 18);
		g.drawLine(panelX - 5, drawY + 18 + 1, clipRight - 5, drawY + 18 + 1);

		drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 2,
				panelX - 5, clipRight, drawY, false);
		int selectedIdx = frameState[0];
		if (drawer == 16)
			selectedIdx = frameState[1];

		// average of 16 records of 8 bytes, reading the byte at offset 2
		int cur = playersOffset + selectedIdx * 16 * 8;
		int sum = 0;
		cur += 2;
		for (int i = 0; i < 16; i++) {
			sum += ByteReader.readValue(teamData, cur);
			cur += 8;
		}
		int averageValue = sum / 16;
		int area = imageData[6][8];

		drawOptionRow(g, selectedIdx, panelX + 2, clipRight - 4 - area,
				drawY + 9, 0, averageValue);

		int panelLeft = 120 - (imageData[5][0] & 0xff) * 3 / 2 - 8;
		int total = ypos + clipHeight / 2 - (drawY + 18);
		total -= (imageData[5][1] & 0xff) + borderWidth * 2;
		int gap = total / 3;
		int boxY = drawY + 18 + gap;

		int bgLeft = panelLeft - borderWidth;
		int bgRight = panelLeft + (imageData[5][0] & 0xff) * 3 + 0x10 + borderWidth;
		drawWindow(g, bgLeft, boxY, bgRight, boxY + (imageData[5][1] & 0xff)
				+ borderWidth * 2);

		int cellY = boxY + borderWidth;
		drawSpriteRow(g, panelLeft, cellY, (imageData[5][0] & 0xff) + 8,
				selectedIdx, teamData, teamFlagsOffset, 16, focused);

		if (focused)
			drawArrows(g, bgLeft, bgRight, cellY + (imageData[5][1] & 0xff) / 2,
					2);

		return 1;
	}

	private static int drawLineUp(Graphics g, int frame, int drawer,
			int text, int x, int y, boolean focused) {
		int side = 0;
		if (drawer == 18)
			side = 1;

		int titleHeight = 56;
		int contentHeight = font.getHeight() + 2;
		int margin = font.getHeight() + 5;
		int totalItems = 3;
		int menuWidth = clipWidth;
		int belowHeight = clipHeight - 18 - margin - titleHeight
				- (contentHeight * 4) - 6;

		if (belowHeight < 0)
			belowHeight = 0;

		// spare height is spread over the gaps in 6/20, 4/20 and 4/20 parts
		int unit = 20;
		int aboveY = clipY + belowHeight * 6 / unit;
		int titleY = aboveY + 18 + belowHeight * 4 / unit;
		int listY = titleY + margin;
		int filterY = listY + titleHeight + belowHeight * 4 / unit;
		int filterHeight = contentHeight + belowHeight * 0 / unit + 2;

		g.setClip(panelX, clipY, clipWidth, clipHeight);
		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(0x8C0800);
		g.drawLine(panelX - 5, aboveY - 2, clipRight, aboveY - 2);
		g.drawLine(panelX - 5, aboveY - 1, clipRight, aboveY - 1);
		g.drawLine(panelX - 5, aboveY + 18, clipRight - 6, aboveY + 18);
		g.drawLine(panelX - 5, aboveY + 18 + 1, clipRight - 5, aboveY + 18 + 1);
		drawTiledStrip(g, images[6], imageData[6], 0x4, 0, 0x1, 0x2, panelX
				- 2, clipRight, aboveY, false);

		int highlight = 0;
		// When matchMode exceeds 1, the option row is highlighted and scrolling stops at index 2
		// instead of 0.
		if (matchMode > 1)
			highlight = 1;
		drawOptionRow(g, teams[0 + side], panelX + 12 + 3, clipRight
				- 12, aboveY + 9, highlight, lineUpRating(
				lineUps[side][0], lineUps[side][1],
				lineUps[side][2], lineUps[side][3]));

		drawFramedBox(g, frameState[148], panelX + 12, menuWidth - 24, titleY,
				listY, listY + titleHeight, -1, 0x222222, 0x999977, 0xBBBB99);

		drawMenuRows(g, side, frameState[149], panelX + 12 + 0,
				menuWidth - 24, filterY, filterHeight, contentHeight,
				totalItems, true);

		int scrollFloor = 0;
		if (matchMode > 1)
			scrollFloor = 2;

		// The arrows only show the direction in which frameState[149] can still move, between
		// scrollFloor and totalItems (3).
		drawScrollArrows(g, frameState[149] < totalItems,
				frameState[149] > scrollFloor);

		return 1;
	}

	private static int drawSides(Graphics g, int frame, int drawer,
			int text, int x, int y, boolean focused) {
		int borderWidth = (imageData[10][0] & 0xff) + 10;
		int arrowAreaHeight = imageData[11][1];
		int cellWidth = imageData[5][0];
		int cellHeight = fontHeights[0] + 4;
		int areaPadding = 8;
		int centerPadding = 4;

		int totalWidth = (imageData[5][0] & 0xff) * 3 + borderWidth * 2;
		int totalHeight = (imageData[5][1] & 0xff) + borderWidth * 2
				+ cellHeight + borderWidth;
		int innerLeft = 120 - ((imageData[5][0] & 0xff) * 3) / 2;
		int innerTop = centerY - (totalHeight + areaPadding + arrowAreaHeight + areaPadding)
				/ 2;

		int bgLeft = innerLeft - borderWidth;
		int bgRight = bgLeft + totalWidth;
		drawWindow(g, bgLeft, innerTop, bgRight, innerTop + totalHeight);

		int buttonY = innerTop + borderWidth;

		ResourceUtil.drawSpriteBytes(g, images[5], imageData[5],
				teamData[teamFlagsOffset + teams[0]], innerLeft, buttonY,
				0x4, 0);

		ResourceUtil.drawSpriteBytes(g, images[5], imageData[5],
				teamData[teamFlagsOffset + teams[1]], innerLeft
						+ (imageData[5][0] & 0xff) * 2, buttonY, 0x4, 0);

		g.setColor(0);
		g.drawRect(innerLeft, buttonY, imageData[5][0] - 1,
				imageData[5][1] - 1);
		g.drawRect(innerLeft + (imageData[5][0] & 0xff) * 2, buttonY,
				imageData[5][0] - 1, imageData[5][1] - 1);

		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		int bottomY = buttonY + (imageData[5][1] & 0xff) + borderWidth;
		int labelY = bottomY + cellHeight / 2;

		g.setColor(0xCCCCBB);
		g.fillRect(innerLeft, bottomY, cellWidth, cellHeight);
		g.fillRect(innerLeft + (imageData[5][0] & 0xff) * 2, bottomY,
				cellWidth, cellHeight);

		g.setColor(0);
		g.setFont(font);
		g.drawString(StringTables.optionLabels[5][teamData[teamFlagsOffset + teams[0]]], innerLeft
				+ cellWidth / 2
				- font.stringWidth(StringTables.optionLabels[5][teamData[teamFlagsOffset + teams[0]]]) / 2, labelY
				- font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		g.drawString(StringTables.optionLabels[5][teamData[teamFlagsOffset + teams[1]]], innerLeft
				+ cellWidth / 2 + (imageData[5][0] & 0xff) * 2
				- font.stringWidth(StringTables.optionLabels[5][teamData[teamFlagsOffset + teams[1]]]) / 2, labelY
				- font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		int arrowTop = buttonY + (totalHeight + areaPadding - borderWidth);

		drawWindow(g, bgLeft, arrowTop, bgRight, arrowTop + arrowAreaHeight
				+ areaPadding);
		arrowTop += centerPadding;
		drawArrows(g, bgLeft, bgRight, arrowTop + arrowAreaHeight / 2, 2);

		// The arrow frames alternate between 0 and 1 with the parity of frameState[0], and the
		// second arrow always shows the opposite frame. Java evaluates + before &, so this is
		// (frameState[0] + 1) & 1.
		int arrowFrame = frameState[0] + 1 & 1;
		int centerX1 = innerLeft + (imageData[5][0] & 0xff) / 2;
		int centerX2 = centerX1 + (imageData[5][0] & 0xff) * 2;
		ResourceUtil.drawSpriteBytes(g, images[11], imageData[11], arrowFrame,
				centerX1, arrowTop, 0x4, Graphics.HCENTER);

		ResourceUtil.drawSpriteBytes(g, images[11], imageData[11],
				arrowFrame + 1 & 1, centerX2, arrowTop, 0x4, Graphics.HCENTER);

		return 1;
	}

	private static int drawVenue(Graphics g, int frame, int drawer,
			int text, int x, int y, boolean focused) {
		int borderWidth = (imageData[10][0] & 0xff);
		int borderHeight = 8;
		int totalWidth = (imageData[5][0] & 0xff) * 3 + 0x10 + borderWidth * 2;
		int totalHeight = (imageData[5][1] & 0xff) + borderWidth * 2;
		int innerLeft = 120 - (imageData[5][0] & 0xff) * 3 / 2;
		int innerTop = centerY - (totalHeight + 4);
		innerLeft -= borderHeight;
		int selectedIdx = frameState[0];
		int bgLeft = innerLeft - borderWidth;
		int bgRight = bgLeft + totalWidth;

		drawWindow(g, bgLeft, innerTop, bgRight, innerTop + totalHeight);

		drawSpriteRow(g, innerLeft, innerTop + borderWidth,
				(imageData[5][0] & 0xff) + borderHeight, selectedIdx,
				teamData, venuePlacesOffset, 10, true);

		drawArrows(g, bgLeft, bgRight, innerTop + borderWidth
				+ (imageData[5][1] & 0xff) / 2, 2);

		showOptionArrows = false;

		innerTop += totalHeight + borderHeight;
		int bgY = innerTop;
		drawWindow(g, bgLeft, bgY, bgRight, bgY + totalHeight);

		int textY = bgY + totalHeight / 2;

		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		updateDrawParams();

		g.setColor(0);
		g.setFont(font);
		g.drawString(StringTables.optionLabels[4][drawParams[6]], bgLeft + totalWidth / 2
				- font.stringWidth(StringTables.optionLabels[4][drawParams[6]]) / 2, textY,
				Graphics.BOTTOM | Graphics.LEFT);

		g.drawString(StringTables.optionLabels[6][drawParams[6]], bgLeft + totalWidth / 2
				- font.stringWidth(StringTables.optionLabels[6][drawParams[6]]) / 2, textY,
				Graphics.TOP | Graphics.LEFT);

		return 1;
	}

	private static int drawVersus(Graphics g, int frame, int drawer,
			int text, int x, int y, boolean focused) {
		panelX = 23;
		clipRight = 240 - panelX;
		clipWidth = clipRight - panelX;

		g.setClip(panelX, clipY, clipWidth, clipHeight);

		g.drawImage(images[12], 120, centerY, Graphics.VCENTER | Graphics.HCENTER);
		int extra = -2 + imageData[6][8];

		int homeStripY = centerY - 9 - 8 - 18;

		int awayStripY = centerY + 9 + 8 + 1;

		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(0x8C0800);
		g.drawLine(panelX - extra, homeStripY - 2, clipRight + extra, homeStripY - 2);
		g.drawLine(panelX - extra, homeStripY - 1, clipRight + extra, homeStripY - 1);
		g.drawLine(panelX - extra, homeStripY + 18, clipRight + extra, homeStripY + 18);
		g.drawLine(panelX - extra, homeStripY + 18 + 1, clipRight + extra, homeStripY + 18
				+ 1);

		drawTiledStrip(g, images[6], imageData[6], 0x4, 0, 0x1, 0x2, panelX
				- extra, clipRight + extra, homeStripY, false);

		int highlight = 0;
		if (matchMode > 1)
			highlight = 1;

		int lvl = lineUpRating(lineUps[0][0], lineUps[0][1],
				lineUps[0][2], lineUps[0][3]);

		drawOptionRow(g, teams[0], panelX + 2, clipRight - 2, homeStripY + 9,
				highlight, lvl);
		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(0x8C0800);
		g.drawLine(panelX - extra, awayStripY - 2, clipRight + extra, awayStripY - 2);
		g.drawLine(panelX - extra, awayStripY - 1, clipRight + extra, awayStripY - 1);
		g.drawLine(panelX - extra, awayStripY + 18, clipRight + extra, awayStripY + 18);
		g.drawLine(panelX - extra, awayStripY + 18 + 1, clipRight + extra, awayStripY + 18
				+ 1);

		drawTiledStrip(g, images[6], imageData[6], 0x4, 0, 0x1, 0x2, panelX
				- extra, clipRight + extra, awayStripY, false);

		highlight = 0;
		if (matchMode > 1)
			highlight = 2;

		lvl = lineUpRating(lineUps[1][0], lineUps[1][1],
				lineUps[1][2], lineUps[1][3]);

		drawOptionRow(g, teams[1], panelX + 2, clipRight - 2, awayStripY + 9,
				highlight, lvl);

		// This drawer reports 0 and does not mark the item as handled by itself.
		return 0;
	}

	private static int drawBracket(Graphics g, int frame, int drawer,
			int text, int x, int y, boolean focused) {
		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);

		int left = panelX;
		int right = clipRight;
		int column2X = (right - left) / 3;
		int column3X = right - (right - left) / 3;
		int cellTop = 0;
		int cellBottom = 320 - font.getHeight();
		int halfY = cellBottom / 2;
		int quarterY = cellBottom / 4;
		int threeQuarterY = 3 * cellBottom / 4;

		int stage = currentStage;
		int quarter = quarterY;
		quarter -= cellTop;

		int tabLeftId = -1;
		int tabRightId = -1;

		if (tournamentRounds[stage] == 0) {
			tabLeftId = 99;
			tabRightId = 100;
		}

		if (tournamentRounds[stage] == 1) {
			tabLeftId = 101;
			tabRightId = 102;
		}

		if (tournamentRounds[stage] == 2) {
			tabLeftId = 103;
			tabRightId = 104;
		}

		int tabEdge = 230;
		int rightBase = 240;
		int lineY = 16;
		int lineY2 = lineY + 20;
		int lineHeight = 2;
		int tabX = tabEdge - font.stringWidth(StringTables.uiTexts[tabLeftId]);

		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(0x8C0800);
		g.drawLine(tabX, lineY - lineHeight, rightBase, lineY - lineHeight);
		g.drawLine(tabX, lineY - 1, rightBase, lineY - 1);
		g.drawLine(tabX, lineY + 18, rightBase, lineY + 18);
		g.drawLine(tabX, lineY + 18 + 1, rightBase, lineY + 18 + 1);

		drawTiledStrip(g, images[6], imageData[6], 0x4, 0x4, 0x1, -0x1, tabX,
				rightBase, lineY, true);

		tabX = tabEdge - font.stringWidth(StringTables.uiTexts[tabRightId]);

		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(0x8C0800);
		g.drawLine(tabX, lineY2 - lineHeight, rightBase, lineY2 - lineHeight);
		g.drawLine(tabX, lineY2 - 1, rightBase, lineY2 - 1);
		g.drawLine(tabX, lineY2 + 18, rightBase, lineY2 + 18);
		g.drawLine(tabX, lineY2 + 18 + 1, rightBase, lineY2 + 18 + 1);

		drawTiledStrip(g, images[6], imageData[6], 0x4, 0x4, 0x1, -0x1, tabX,
				rightBase, lineY2, true);

		g.setColor(0xffffff);
		g.setFont(font);

		g.drawString(StringTables.uiTexts[tabLeftId], rightBase, lineY
				+ ((18 - font.getHeight()) / 2), Graphics.RIGHT | Graphics.TOP);

		g.drawString(StringTables.uiTexts[tabRightId], rightBase, lineY2
				+ ((18 - font.getHeight()) / 2), Graphics.RIGHT | Graphics.TOP);

		drawButtonPair(g, left, cellTop, column2X, quarterY, false, true,
				brackets[stage][0], brackets[stage][1], 0);

		drawButtonPair(g, left, quarterY, column2X, halfY, false, true,
				brackets[stage][4], brackets[stage][5], 0);

		drawButtonPair(g, left, halfY, column2X, threeQuarterY, false, true,
				brackets[stage][8], brackets[stage][9], 0);

		drawButtonPair(g, left, threeQuarterY, column2X, cellBottom, false, true,
				brackets[stage][12], brackets[stage][13], 0);

		int lineTop = cellTop + quarter / 2;
		int rowMid1 = quarterY + quarter / 2;
		int rowMid2 = halfY + quarter / 2;
		int rowMid3 = threeQuarterY + quarter / 2;

		g.setColor(0xffffff);

		g.drawRect(column2X - 1, lineTop, 1, quarter);

		g.drawRect(column2X - 1, rowMid2, 1, quarter);

		drawButtonPair(g, column2X, lineTop, column3X, rowMid1, true, true,
				brackets[stage][16], brackets[stage][17], 1);

		drawButtonPair(g, column2X, rowMid2, column3X, rowMid3, true, true,
				brackets[stage][20], brackets[stage][21], 1);

		g.setColor(0xffffff);

		g.drawRect(column3X - 1, lineTop + quarter / 2, 1, quarter * 2);

		drawButtonPair(g, column3X, lineTop + quarter, right, rowMid1
				+ quarter, true, false, brackets[stage][24],
				brackets[stage][25], 2);

		return 0;
	}

    private static int[] order = {1, 4, 2, 0, 3, 5, 6, 7, 8, 9, 10};

    private static int drawMatchStats(Graphics graphics, int frame, int drawer, int text, int x, int y, boolean focused) {
        graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
        int rightColumnX = panelX + clipWidth - 8 - (imageData[5][0] & 0xFF);
        int leftColumnX = rightColumnX - 8 - (imageData[5][0] & 0xFF);
        int left = panelX;
        int top = clipY;
        int rowsTop = top + (imageData[5][1] & 0xFF) + 8;
        // Row height is the space under the header split into five equal rows; integer division
        // leaves any remainder below the last row, which ends at rowsBottom.
        int rowHeight = (clipBottom - rowsTop) / 5;
        int rowsBottom = rowsTop + 5 * rowHeight;
        // The frame and header are drawn only when drawer is 41, the first of the five row indices
        // 41..45, so they are painted once per pass rather than once per row.
        if (drawer == 41) {
            drawWindow(graphics, left, rowsTop, panelX + clipWidth, rowsBottom);
            if (matchMode == 1) {
                ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], teamData[teamFlagsOffset + teams[0]], leftColumnX + 4, top + 4, 4, 0);
                ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], teamData[teamFlagsOffset + teams[1]], rightColumnX + 4, top + 4, 4, 0);
                graphics.setColor(0);
                graphics.drawRect(leftColumnX + 4, top + 4, imageData[5][0] - 1, imageData[5][1] - 1);
                graphics.drawRect(rightColumnX + 4, top + 4, imageData[5][0] - 1, imageData[5][1] - 1);
            } else {
                ResourceUtil.drawSpriteBytes(graphics, images[11], imageData[11], 1, leftColumnX + (rightColumnX - leftColumnX) / 2 - 1, top + (rowsTop - top) / 2 - 1, 4, Graphics.VCENTER | Graphics.HCENTER);
                ResourceUtil.drawSpriteBytes(graphics, images[11], imageData[11], 0, rightColumnX + (rightColumnX - leftColumnX) / 2 - 1, top + (rowsTop - top) / 2 - 1, 4, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        // drawer selects one row; row maps 41..45 to 0..4 and picks the value pair at matchStats[2*row]
        // and [2*row+1], so matchStats needs at least 10 entries.
        if (drawer >= 41 && drawer <= 45) {
            int row = drawer - 41;
            // rowCenterY is the vertical centre of the row, e.g. with rowsTop=40 and rowHeight=30, row 2 is centred at
            // 40+60+15=115.
            int rowCenterY = rowsTop + row * rowHeight + rowHeight / 2;
            textX = left + 8;
            textY = rowCenterY - fontHeights[0] / 2;
            drawTextCased(graphics, textBytes, 0, formatNumber(matchStats[row * 2 + 0], 0, 0, false, false), leftColumnX + 4 + (imageData[5][0] & 0xFF) / 2, rowCenterY, Graphics.VCENTER | Graphics.HCENTER);
            drawTextCased(graphics, textBytes, 0, formatNumber(matchStats[row * 2 + 1], 0, 0, false, false), rightColumnX + 4 + (imageData[5][0] & 0xFF) / 2, rowCenterY, Graphics.VCENTER | Graphics.HCENTER);
        }
        return 0;
    }

    private static int drawMatchPoints(Graphics graphics, int frame, int drawer, int text, int x, int y, boolean focused) {
        graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
        int flagWidth = imageData[5][0] & 0xFF;
        int frameRight = panelX + clipWidth;
        int rightColumnX = frameRight - 8 - flagWidth;
        int leftColumnX = rightColumnX - 8 - (imageData[5][0] & 0xFF) * 2 / 3;
        int left = panelX;
        int top = clipY;
        int rowHeight = (clipBottom - flagWidth - 8 - top) / 5;
        int rowsBottom = top + 5 * rowHeight;
        int totalTop = rowsBottom + 2;
        int totalBottom = clipBottom;
        // drawer 46..50 selects the row; the upper frame and the bottom total frame are drawn only on
        // the first index, 46.
        if (drawer == 46) drawWindow(graphics, left, top, frameRight, rowsBottom);
        if (drawer >= 46 && drawer <= 50) {
            int row = drawer - 46;
            int rowCenterY = top + row * rowHeight + rowHeight / 2;
            textX = left + 8;
            textY = rowCenterY - font.getHeight() / 2;
            // Each row reads a pair from screenData starting at 100, so rows 0..4 use indices
            // 100..109 and the total is read from 110.
            drawTextCased(graphics, textBytes, 0, formatNumber(screenData[100 + (row << 1)], 0, 0, false, false), leftColumnX + 4 + flagWidth / 2, rowCenterY, Graphics.VCENTER | Graphics.HCENTER);
            drawTextCased(graphics, textBytes, 0, formatNumber(screenData[100 + (row << 1) + 1], 0, 0, false, false), rightColumnX + 4 + flagWidth / 2, rowCenterY, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (drawer == 46) {
            drawWindow(graphics, left, totalTop, frameRight, totalBottom);
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[85], left + 8, totalTop + (totalBottom - totalTop) / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            drawTextCased(graphics, textBytes, 0, formatNumber(screenData[110], 0, 0, false, false), frameRight - 8, totalTop + (totalBottom - totalTop) / 2 + 1, Graphics.VCENTER | Graphics.RIGHT);
        }
        return 0;
    }

    private static int drawPlayerSkills(Graphics graphics, int frame, int drawer, int text, int x, int y, boolean focused) {
        byte arrowWidth = imageData[8][0];
        byte arrowHeight = imageData[8][1];
        int labelWidth = 0;
        byte rowHeight = imageData[15][5];
        if (arrowHeight > rowHeight) rowHeight = arrowHeight;
        if (19 > rowHeight) rowHeight = 19;
        for (int label = 0; label < 5; label++) {
            int width = measureEntry(0, lookupValue(9, label));
            if (width > labelWidth) labelWidth = width;
        }

        int left = 2;
        int iconsLeft = left + labelWidth + 2;
        int iconsRight = iconsLeft + imageData[15][4];
        int right = 238;
        int barX = right - arrowWidth * 2 - 4 - 134 + arrowWidth + 2;
        int barRight = right - arrowWidth - 2;
        int rowsTop = centerY - (rowHeight * 5) / 2;
        rowsTop -= 12;
        int titleY = rowsTop - 18;
        int footerTop = rowsTop + rowHeight * 5 + 24;
        int footerBottom = footerTop + 18;
        footerBottom += 2;
        graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
        setFontColor(graphics, 0, 526344);
        drawTiledStrip(graphics, images[6], imageData[6], 4, 0, 1, 2, left, right, titleY, false);
        int nameLength = playerName[0];

        // blinking cursor while editing the name
        if (frame == 21) {
            if (now() % 500L < 250L) nameLength--;
        }

        int nameY = titleY + (9 - fontHeights[0] / 2);
        drawTextCased(graphics, playerName, 2, nameLength, left + 10, nameY, Graphics.TOP | Graphics.LEFT);
        if (frame == 21) {
            int shortWidth = measureTextAt(0, playerName, 2, playerName[0] - 1);
            int caretX = shortWidth + (measureTextAt(0, playerName, 2, playerName[0]) - shortWidth) / 2 + (left + 10);
            if (playerName[0] == 1) caretX--;
            int caretBottom = nameY + fontHeights[0] + 1;
            nameY -= 2;
            graphics.setColor(0xffffff);
            for (int halfWidth = 4; halfWidth > 0; halfWidth--) {
                graphics.drawLine(caretX - halfWidth + 1, nameY, caretX + halfWidth, nameY);
                nameY--;
                graphics.drawLine(caretX - halfWidth + 1, caretBottom, caretX + halfWidth, caretBottom);
                caretBottom++;
            }
        }

        graphics.setColor(0xffffff);
        graphics.fillRect(left, footerTop, right - left, footerBottom - footerTop);
        // frameState[15] equal to 0 shows the editing footer; 1 or any other value shows the
        // confirmation footer, where 1 picks label 64 and anything else label 33.
        if (frameState[15] == 0) {
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[68] + points, 1, footerTop + (footerBottom - footerTop - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            int textEnd = copyText(0, 70);
            if (frame == 21) textBytes[textEnd++] = '0';
            else formatNumber(pointsSpent, textEnd, 0, false, true);
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[70] + pointsSpent, 239, footerTop + (footerBottom - footerTop - font.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.setColor(0x132432);
            graphics.fillRect(left, footerTop, right - left, footerBottom - footerTop);
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            int textEnd = copyText(0, 5);
            textBytes[textEnd++] = ' ';
            formatNumber(pointsSpent, textEnd, 0, false, false);
            graphics.drawString(StringTables.uiTexts[87] + ' ' + pointsSpent, left + 10, footerTop + (footerBottom - footerTop) / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            int answer = 33;
            if (frameState[15] == 1) answer = 64;
            int answerWidth = font.stringWidth("\u662F");
            int noWidth = font.stringWidth("\u5426");
            if (noWidth > answerWidth) answerWidth = noWidth;
            int answerX = right - 10 - arrowWidth - answerWidth / 2;
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[answer], answerX, footerTop + (footerBottom - footerTop) / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            drawArrows(graphics, answerX - answerWidth / 2, answerX + answerWidth / 2, footerTop + (footerBottom - footerTop) / 2 - 1, 2);
        }
        // frameState[0] is 1-based; focusedRow is the 0-based row that gets highlighted.
        int focusedRow = frameState[0] - 1;
        int row = 0;
        int rowY = rowsTop + 4 + rowHeight / 2;
        for (; row < 5; row++) {
            int tens = (frameState[1 + row] - 1) / 10;
            if (tens < 0) tens = 0;
            int barLength = frameState[1 + row] / 2 * 2 + tens * 3;
            // green gradient bar, brighter towards its right end
            for (int barWidth = barLength; barWidth > 0; barWidth--) {
                graphics.setColor(0, 104 + 143 * (barWidth * 100 / 127) / 100, 0);
                graphics.fillRect(barX + 3, rowY - 9 + 3, barWidth, 13);
            }

            ResourceUtil.drawImageClipped(graphics, images[16], barX, rowY, Graphics.VCENTER | Graphics.LEFT);
            if (row == focusedRow && frameState[15] == 0)
                drawTiledStrip(graphics, images[2], imageData[2], 4, -1, 0, -1, 0, iconsLeft + 2, (rowY - 1) - (imageData[2][1] & 0xFF) / 2, false);
            ResourceUtil.drawSpriteBytes(graphics, images[15], imageData[15], 0, iconsLeft + (iconsRight - iconsLeft) / 2, rowY, 4, Graphics.VCENTER | Graphics.HCENTER);
            if (row == focusedRow && frameState[15] == 0) {
                ResourceUtil.drawSpriteBytes(graphics, images[15], imageData[15], 1, iconsLeft + (iconsRight - iconsLeft) / 2 - 2 - (imageData[15][0] & 0xFF) / 2, (rowY - 2) - (imageData[15][1] & 0xFF) / 2, 4, Graphics.TOP | Graphics.LEFT);
            }

            setFontIndex(graphics, 0);
            setFontColor(graphics, 0, 0xffffff);
            if (row == focusedRow && frameState[15] == 0) setFontColor(graphics, 0, 526344);
            drawEntry(graphics, lookupValue(9, row), left + 1, rowY, Graphics.VCENTER | Graphics.LEFT);
            int icon = order[row + 6];
            ResourceUtil.drawSpriteBytes(graphics, images[9], imageData[9], icon, iconsLeft + (iconsRight - iconsLeft) / 2, rowY, 4, Graphics.VCENTER | Graphics.HCENTER);
            if (row == focusedRow && frameState[15] == 0) drawArrows(graphics, barX + 2, barRight - 2, rowY, 2);
            rowY += rowHeight + 4;
        }

        if ((frame == 22 || frame == 29) && frameState[15] == 0) {
            boolean canMoveDown = frameState[0] < 5;
            boolean canMoveUp = frameState[0] > 1;
            drawScrollArrows(graphics, canMoveDown, canMoveUp);
        }
        return 0;
    }

    private static int drawStyleList(Graphics graphics, int frame, int drawer, int text, int x, int y, boolean focused) {
        graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
        // Moves the top of the clip to listPanelTop and grows the height by the same amount, so
        // the bottom edge stays where it was.
        clipHeight += clipY - listPanelTop;
        clipY = listPanelTop;
        int gap = 2;
        int rowHeight = font.getHeight() + 4;
        // spare is the space left over after eight rows and seven gaps; half of it goes above the
        // list so the list is vertically centred.
        int spare = clipHeight - (8 * rowHeight + (8 - 1) * gap);
        int left = panelX;
        int rowY = clipY + spare / 2;
        int width = clipWidth;
        graphics.setFont(font);
        for (int row = 0; row < 8; row++) {
            graphics.setColor(221, 221, 204);
            graphics.fillRect(left, rowY, width, rowHeight);
            graphics.setColor(1254450);
            graphics.drawRect(left, rowY, width, rowHeight);
            graphics.setColor(0);
            if (row == frameState[0]) {
                graphics.setColor(526344);
                graphics.fillRect(left, rowY, width, rowHeight);
                graphics.setColor(0xffffff);
            }
            graphics.drawString(StringTables.optionLabels[0][row], left + 4, rowY + (rowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            rowY += rowHeight + gap;
        }

        boolean canMoveDown = frameState[0] < 7;
        boolean canMoveUp = frameState[0] > 0;
        drawScrollArrows(graphics, canMoveDown, canMoveUp);
        return 0;
    }

    private static int drawTeamList(Graphics graphics, int frame, int drawer, int text, int x, int y, boolean focused) {
        graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
        clipHeight += clipY - listPanelTop;
        clipY = listPanelTop;
        int gap = 2;
        int rowHeight = font.getHeight() + 2;
        int spare = clipHeight - 18 - (8 * rowHeight + (8 - 1) * gap);
        int aboveGap = 8 * spare / 16;
        int belowGap = 1 * spare / 16;
        int headerY = clipY + aboveGap;
        headerY -= 10;
        graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
        graphics.setColor(0x8c0800);
        graphics.drawLine(panelX, headerY - 2, clipRight, headerY - 2);
        graphics.drawLine(panelX, headerY - 1, clipRight, headerY - 1);
        graphics.drawLine(panelX, headerY + 18, clipRight, headerY + 18);
        graphics.drawLine(panelX, headerY + 18 + 1, clipRight, headerY + 18 + 1);
        drawTiledStrip(graphics, images[6], imageData[6], 4, 0, 1, 2, panelX, clipRight, headerY, true);
        graphics.setFont(font);
        graphics.setColor(0xffffff);
        graphics.drawString(StringTables.optionLabels[0][playerStyle], panelX, headerY - 2 + (20 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        int left = panelX;
        int rowY = clipY + aboveGap;
        rowY += 18;
        rowY += belowGap;
        int width = clipWidth;
        int firstRowY = rowY;
        for (int row = 0; row < 8; row++) {
            graphics.setColor(221, 221, 204);
            if (row == 0) {
                graphics.setColor(187, 187, 136);
            }
            if (row == 7) {
                graphics.setColor(187, 187, 170);
            }
            graphics.fillRect(left, rowY, width, rowHeight);
            graphics.setColor(1254450);
            graphics.drawRect(left, rowY, width, rowHeight);
            graphics.setColor(0);
            if (row == screenData[0]) {
                drawArrows(graphics, panelX, clipRight, rowY + rowHeight / 2, 2);
                graphics.setColor(526344);
                graphics.fillRect(left, rowY, width, rowHeight);
                graphics.setColor(0xffffff);
            }
            int playerId = screenData[1 + row];
            // loadPlayer must come before the drawing below, because the name and value are read
            // from playerRecord, which it presumably fills.
            loadPlayer(playerId);
            graphics.setFont(font);
            // -1 marks an entry without a table name; its name is drawn from teamData, using
            // playerRecord[9] and [8], instead.
            if (playerId != -1) {
                graphics.drawString(StringTables.foreignNames[playerId], left + 4, rowY + (rowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                setFontColor(graphics, 0, 0xffffff);
                if (row == screenData[0]) {
                    setFontColor(graphics, 0, 526344);
                }
                drawTextCased(graphics, teamData, playerRecord[9], playerRecord[8], left + 4, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }
            setFontColor(graphics, 0, 0xffffff);
            if (row == screenData[0]) setFontColor(graphics, 0, 526344);
            drawTextCased(graphics, textBytes, 0, formatNumber(playerRecord[10], 0, 0, false, false), left + width - 4, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
            rowY += rowHeight + gap;
        }

        // The detail box shows for the selected entry while the deadline is pending or while the
        // prompt in frameState[100] is open.
        if (deadline > 0 || frameState[100] > 0) {
            int focusedId = screenData[screenData[0] + 1];
            loadPlayer(focusedId);
            int top = firstRowY + rowHeight + gap;
            int height = 6 * (rowHeight + gap);
            left += 2;
            top += 2;
            width -= 4;
            height -= 4;
            redrawFlag = 1;
            // box fades out as the deadline approaches
            int fade = (int) (deadline - now());
            fade = 255 * fade / 1000;
            fade = fade | fade << 8 | fade << 16;
            if (frameState[100] > 0) {
                fade = 0xffffff;
            }
            int boxTop = top;
            drawFramedBox(graphics, focusedId, left, width, boxTop, boxTop + 20 + 8, top + height, 0, 2236962, fade, 12303257);
            left += 2;
            top += 2;
            width -= 4;
            height -= 4;
            if (frameState[100] != 0) {
                int labelY = top + height / 3;
                int choiceY = top + (height * 2) / 3;
                graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
                graphics.setColor(2236962);
                left -= 2;
                top -= 2;
                width += 4;
                height += 4;
                graphics.fillRect(left, top, width, height);
                graphics.setColor(10066295);
                left++;
                top++;
                width -= 2;
                height -= 2;
                graphics.fillRect(left, top, width, height);
                graphics.setColor(12303257);
                left++;
                top++;
                width -= 2;
                height -= 2;
                graphics.fillRect(left, top, width, height);
                graphics.setColor(14540236);
                left++;
                top++;
                width -= 2;
                height -= 2;
                graphics.fillRect(left, top, width, height);
                graphics.setColor(0);
                graphics.setFont(font);
                graphics.drawString(StringTables.uiTexts[86], left + width / 2 - font.stringWidth(StringTables.uiTexts[86]) / 2, labelY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                drawLabelWithArrows(graphics, frameState[100] == 1, left + width / 2, choiceY);
            }
        }

        boolean canMoveDown = screenData[0] < 6;
        boolean canMoveUp = screenData[0] > 0;
        drawScrollArrows(graphics, canMoveDown, canMoveUp);
        return 0;
    }

	/**
	 * Draws the eight-entry list panel: a title bar with the chosen option and the average rating,
	 * eight rows from screenData[43..50], and a popup over the list when screenData[41] is positive.
	 * Always returns 0.
	 */
	private static int drawSquadPanel(Graphics g, int frame, int drawer, int text, int x, int y, boolean focused) {
		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		// Moves the top of the clip area to listPanelTop and grows the height by the same amount,
		// so the bottom edge clipY + clipHeight stays where it was.
		clipHeight = clipHeight + (clipY - listPanelTop);
		clipY = listPanelTop;
		int entryHeight = font.getHeight() + 4;
		// Space left after the 18-pixel title bar, eight rows and 14 pixels of gaps. Half of it
		// goes above the title and one sixteenth between the title and the list. With clipHeight
		// 300 and a 14-pixel font, rows are 18 high, so 300 - 18 - 158 = 124, giving aboveGap 62
		// and belowGap 7.
		int availableSpace = clipHeight - 18 - (8 * entryHeight + 14);
		int aboveGap = (8 * availableSpace) / 16;
		int belowGap = (1 * availableSpace) / 16;
		int titleY = (clipY + aboveGap) - 8;
		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(9177088);
		g.drawLine(panelX, titleY - 2, clipRight, titleY - 2);
		g.drawLine(panelX, titleY - 1, clipRight, titleY - 1);
		g.drawLine(panelX, titleY + 18, clipRight, titleY + 18);
		g.drawLine(panelX, titleY + 18 + 1, clipRight, titleY + 18 + 1);
		drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 2, panelX, clipRight, clipY + aboveGap - 8,
				true);
		g.setColor(16777215);
		g.setFont(font);
		g.drawString(StringTables.optionLabels[0][playerStyle], panelX, titleY + (18 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		setFontColor(g, 0, 526344);
		drawTextCased(g, textBytes, 0, formatNumber(averageRating(), 0, 0, false, false), clipRight, titleY + 9,
				Graphics.VCENTER | Graphics.RIGHT);
		int startX = panelX;
		int rowY = clipY + aboveGap + 18 + belowGap;
		int width = clipWidth;
		int i = 0;
		// The first and last rows use darker fills. The row whose index equals screenData[40] is
		// filled dark and its text is drawn light.
		while (i < 8) {
			g.setColor(221, 221, 204);
			if (i == 0) {
				g.setColor(187, 187, 136);
			}
			if (i == 8 - 1) {
				g.setColor(187, 187, 170);
			}
			g.fillRect(startX, rowY, width, entryHeight);
			g.setColor(1254450);
			g.drawRect(startX, rowY, width, entryHeight);
			if (i == screenData[40]) {
				g.setColor(526344);
				g.fillRect(startX, rowY, width, entryHeight);
			}
			// blink the highlighted entry while the timer runs
			if (deadline > 0L && screenData[55] == i) {
				redrawFlag = 1;
				if (now() % 300L < 150L) {
					g.setColor(140, 8, 0);
					setFontColor(g, 0, 526344);
					g.fillRect(startX, rowY, width, entryHeight);
				}
			}
			// loadPlayer fills playerRecord and teamData for this entry. Index 10 is drawn as
			// the row's number, and indices 8 and 9 are used for the fallback name.
			loadPlayer(screenData[43 + i]);
			byte[] digits = { 48, 48 };
			int numWidth = measureTextAt(0, digits, 0, digits.length);
			int nameWidthMax = clipWidth - numWidth - 4 - 4;
			if (screenData[43 + i] != -1) {
				g.setFont(font);
				g.setColor(0);
				if (i == screenData[40]) {
					g.setColor(16777215);
				}
				g.drawString(StringTables.foreignNames[screenData[43 + i]], startX + 4, rowY + (entryHeight - font.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			} else {
				setFontColor(g, 0, 16777215);
				if (i == screenData[40]) {
					setFontColor(g, 0, 526344);
				}
				drawFittedText(g, teamData, playerRecord[9], playerRecord[8], startX + 4, rowY + entryHeight - 1, Graphics.BOTTOM | Graphics.LEFT,
						nameWidthMax);
			}
			setFontColor(g, 0, 16777215);
			if (i == screenData[40]) {
				setFontColor(g, 0, 526344);
			}
			drawTextCased(g, textBytes, 0, formatNumber(playerRecord[10], 0, 0, false, false), startX + width - 4,
					rowY + entryHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
			rowY += entryHeight + 2;
			i++;
		}
		if (screenData[41] > 0) {
			int boxX = panelX + 2;
			int boxW = clipWidth - 4;
			int boxTop = clipY + aboveGap + 18 + belowGap;
			int titleBottom = boxTop + entryHeight + 6;
			int msgTop = titleBottom + 28 + 4;
			int msgBottom = msgTop + entryHeight * 2 + 10;
			msgTop += 10;
			msgBottom += 16;
			drawFramedBox(g, screenData[screenData[40] + 43], boxX, boxW, boxTop, titleBottom, msgTop, msgBottom, 2236962,
					10066295, 12303257);
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[57], boxX + boxW / 2, msgTop + (msgBottom - msgTop) / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
			drawLabelWithArrows(g, screenData[42] == 1, boxX + boxW / 2, msgBottom - entryHeight / 2 - 6);
		}
		return 0;
	}

	/**
	 * Draws the five-entry status panel from screenData[10..14] with values from screenData[20..24].
	 * The selected row is screenData[0], and a popup is shown when screenData[1] is positive. Always
	 * returns 0.
	 */
	private static int drawShopPanel(Graphics g, int frame, int drawer, int text, int x,
			int y, boolean focused) {
		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		clipHeight = clipHeight + (clipY - listPanelTop);
		clipY = listPanelTop;
		int panelArc = 2;
		int entryH = font.getHeight() + 4;
		int availableSpace = clipHeight - 18 - (5 * entryH + panelArc * 4);
		int aboveGap = (8 * availableSpace) / 16;
		int belowGap = (1 * availableSpace) / 16;
		int titleY = clipY + aboveGap;
		g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
		g.setColor(9177088);
		g.drawLine(panelX, titleY - 2, clipRight, titleY - 2);
		g.drawLine(panelX, titleY - 1, clipRight, titleY - 1);
		g.drawLine(panelX, titleY + 18, clipRight, titleY + 18);
		g.drawLine(panelX, titleY + 18 + 1, clipRight, titleY + 18 + 1);
		drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 2, panelX, clipRight, clipY + aboveGap,
				true);
		g.setColor(16777215);
		g.setFont(font);
		g.drawString(StringTables.uiTexts[93], panelX, clipY + aboveGap + (18 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		setFontColor(g, 0, 526344);
		drawTextCased(g, textBytes, 0, formatNumber(screenData[3], 0, 0, false, false), clipRight, clipY + aboveGap + 9,
				Graphics.VCENTER | Graphics.RIGHT);
		int startX = panelX;
		int rowY = clipY + aboveGap + 18 + belowGap;
		int width = clipWidth;
		int focusedPrice = 0;
		int i = 0;
		while (i < 5) {
			int playerId = screenData[10 + i];
			int price = screenData[20 + i];
			loadPlayer(playerId);
			g.setColor(221, 221, 204);
			// A zero in playerRecord[1] of the loaded record gives the row the darker fill.
			if (playerRecord[1] == 0) {
				g.setColor(187, 187, 136);
			}
			g.fillRect(startX, rowY, width, entryH);
			g.setColor(1254450);
			g.drawRect(startX, rowY, width, entryH);
			g.setColor(0);
			if (i == screenData[0]) {
				g.setColor(526344);
				g.fillRect(startX, rowY, width, entryH);
				g.setColor(16777215);
				focusedPrice = price;
			}
			g.setFont(font);
			g.drawString(StringTables.foreignNames[playerId], startX + 4, rowY + (entryH - font.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			if (price > 0) {
				setFontColor(g, 0, 16777215);
				if (i == screenData[0]) {
					setFontColor(g, 0, 526344);
				}
				drawTextCased(g, textBytes, 0, formatNumber(price, 0, 0, false, false), startX + width - 4,
						rowY + entryH / 2, Graphics.VCENTER | Graphics.RIGHT);
			} else {
				g.setColor(0);
				if (i == screenData[0]) {
					g.setColor(16777215);
				}
				g.setFont(font);
				g.drawString(StringTables.uiTexts[94], startX + width - 4, rowY + (entryH - font.getHeight()) / 2,
						Graphics.TOP | Graphics.RIGHT);
			}
			rowY += entryH + panelArc;
			i++;
		}
		// The number is formatted into textBytes, but the string that is drawn is built
		// separately from uiTexts[68] and points.
		int len = copyText(0, 68);
		formatNumber(points, len, 0, false, true);
		String totalPointsStr = StringTables.uiTexts[68] + points;
		g.setColor(0);
		g.drawString(totalPointsStr, clipRight - 2, rowY, Graphics.TOP | Graphics.RIGHT);
		if (screenData[1] > 0) {
			int boxX = panelX + 2;
			int boxW = clipWidth - 4;
			int boxTop = clipY + aboveGap + 18 + belowGap;
			int titleBottom = boxTop + entryH + 6;
			int msgTop = titleBottom + 28 + 4;
			int msgBottom = msgTop + entryH * 2 + 10;
			msgTop += 10;
			msgBottom += 16;
			drawFramedBox(g, screenData[screenData[0] + 10], boxX, boxW, boxTop, titleBottom, msgTop, msgBottom, 2236962,
					10066295, 12303257);
			int msgCenter = msgTop + (msgBottom - msgTop) / 2;
			System.out.println(StringTables.uiTexts[76]);
			// Mode 2 shows a two-line message. Mode 1 asks to confirm with the selected value and
			// shows the arrow choice from screenData[2].
			if (screenData[1] == 2) {
				g.setColor(0);
				g.setFont(font);
				g.drawString(StringTables.uiTexts[76], boxX + boxW / 2, msgCenter - 2, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString(StringTables.uiTexts[77], boxX + boxW / 2, msgCenter + 2, Graphics.TOP | Graphics.HCENTER);
			}
			if (screenData[1] == 1) {
				int len2 = copyText(0, 87);
				textBytes[len2++] = 32;
				len2 = formatNumber(focusedPrice, len2, 0, false, true);
				textBytes[len2++] = 32;
				textBytes[len2++] = 63;
				String msg = StringTables.uiTexts[87] + ' ' + focusedPrice + ' ' + '?';
				g.setColor(0);
				g.setFont(font);
				g.drawString(msg, boxX + boxW / 2, msgCenter - 4, Graphics.BOTTOM | Graphics.HCENTER);
				drawLabelWithArrows(g, screenData[2] == 1, boxX + boxW / 2, msgBottom - entryH / 2 - 6);
			}
		}
		return 0;
	}

	/**
	 * Lays out the card screen from the bottom of the clip area upward: footer, card box, subtitle
	 * bar, main title bar. It draws the parts chosen by frame (25 or 26), drawer (29 to 32)
	 * and focused. Returns 1 only for frame 25.
	 */
	private static int drawStageCard(Graphics g, int frame, int drawer, int text, int x,
			int y, boolean focused) {
		int cornerSize = imageData[10][0] & 255;
		int startX = panelX;
		int width = clipWidth;
		int listTop = clipY + 3 * (fontHeights[0] + 16);
		int listHeight = clipBottom - listTop;
		int endX = startX + width;
		int middle = (listHeight - 100) / 5;
		if (middle > 3) {
			middle = 3;
		}
		int footerY = listTop + listHeight - middle - 20;
		int boxSize = 40 + 3 * 1;
		int boxTop = footerY - middle - boxSize;
		int subTitleY = boxTop - middle - 20;
		int mainTop = subTitleY - middle - 20;
		if (frame == 26 && focused) {
			g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
			g.setColor(9177088);
			g.drawLine(startX, mainTop - 2, startX + width, mainTop - 2);
			g.drawLine(startX, mainTop - 1, startX + width, mainTop - 1);
			g.drawLine(startX, mainTop + 18, startX + width, mainTop + 18);
			g.drawLine(startX, mainTop + 18 + 1, startX + width, mainTop + 18 + 1);
			drawTiledStrip(g, images[6], imageData[6], 4, 4, 1, 3, startX, startX + width, mainTop,
					true);
			g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
			g.setColor(9177088);
			g.drawLine(startX - 3, subTitleY - 2, startX + width + 3, subTitleY - 2);
			g.drawLine(startX - 3, subTitleY - 1, startX + width + 3, subTitleY - 1);
			g.drawLine(startX - 3, subTitleY + 18, startX + width + 3, subTitleY + 18);
			g.drawLine(startX - 3, subTitleY + 18 + 1, startX + width + 3, subTitleY + 18 + 1);
			drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 3, startX - 3, startX + width + 3, subTitleY,
					false);
		}
		int startScreen = startX - (startX / 2);
		int endScreen = endX + (startX / 2);
		int top = boxTop;
		int bottom = boxTop + boxSize;
		if (focused || frame == 25) {
			drawWindow(g, startScreen, top, endScreen, bottom);
		}
		// builds "<level>/8" after the copied label text
		int sz = copyText(0, 5);
		textBytes[sz] = (byte) (48 + stageLevels[currentStage]);
		if (tournamentRounds[currentStage] == 3) {
			textBytes[sz]++;
		}
		textBytes[++sz] = 47;
		textBytes[++sz] = 56;
		String levelText = StringTables.uiTexts[67] + new String(textBytes, 0, ++sz);
		g.setColor(0);
		g.setFont(font);
		g.drawString(levelText, 0, footerY + 10 - font.getHeight() / 2 - 3, Graphics.TOP | Graphics.LEFT);
		g.drawString(StringTables.uiTexts[68] + points, 240,
				footerY + 10 - font.getHeight() / 2 - 3, Graphics.TOP | Graphics.RIGHT);
		// Each slot has a 4-byte record at stagesOffset. Byte 0 is the stage, byte 1 the required
		// rating and bytes 2 and 3 a word of required points.
		int stage = ByteReader.readValue(teamData, stagesOffset + currentStage * 4);
		// The table holds 7 entries of 6 bytes per slot, and the stage's next opponent picks the entry.
		// For example, stage 1 with next opponent 2 gives opponentsOffset + 42 + 12.
		int opponentEntry = opponentsOffset + currentStage * 7 * 6 + nextOpponent[currentStage] * 6;
		if (frame == 25 && drawer == 29) {
			int spacing = 4;
			int headerH = 18 + spacing + (imageData[5][1] & 255) + cornerSize * 2;
			int topY = clipY;
			int freeH = boxTop - topY - headerH;
			int topScreen = topY + freeH / 2;
			g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
			g.setColor(9177088);
			g.drawLine(panelX, topScreen - 2, clipRight, topScreen - 2);
			g.drawLine(panelX, topScreen - 1, clipRight, topScreen - 1);
			g.drawLine(panelX, topScreen + 18, clipRight, topScreen + 18);
			g.drawLine(panelX, topScreen + 18 + 1, clipRight, topScreen + 18 + 1);
			drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 2, panelX, clipRight, topScreen,
					true);
			g.setFont(font);
			g.setColor(16777215);
			g.drawString(StringTables.optionLabels[4][stage], 120, topScreen + (20 - font.getHeight()) / 2,
					Graphics.TOP | Graphics.HCENTER);
			g.setColor(0);
			g.drawString(StringTables.optionLabels[6][stage], 120, boxTop + (boxSize - font.getHeight()) / 2,
					Graphics.TOP | Graphics.HCENTER);
			int x2 = 120 - (imageData[5][0] & 255) * 3 / 2 - 8;
			int x1 = x2 - cornerSize;
			int x4 = x2 + (imageData[5][0] & 255) * 3 + 16 + cornerSize;
			int y0 = topY + freeH / 2 + 18 + spacing;
			int y2 = y0 + (imageData[5][1] & 255) + cornerSize * 2;
			drawWindow(g, x1, y0, x4, y2);
			int yOffset = y0 + cornerSize;
			byte[] nums = { 6, 16, 2, 12, 8, 10, 7, 11, 15, 5 };
			for (int j = 0; j < 10; j++) {
				nums[j] = (byte) ByteReader.readValue(teamData, stagesOffset + j * 4);
			}
			drawSpriteRow(g, x2, yOffset, (imageData[5][0] & 255) + 8, currentStage, nums, 0, 10,
					true);
			int slotX = x2;
			// Starts one slot left of currentStage, wrapping modulo 10, and walks three slots. Slots
			// above lastOpenStage get the overlay image, and the slot equal to lastOpenStage gets it only in
			// the blink's on half.
			int j = (currentStage - 1 + 10) % 10;
			for (int n = 0; n < 3; n++) {
				if (j > lastOpenStage || (j == lastOpenStage &&
						deadline > 0L && now() % 300L < 150L)) {
					ResourceUtil.drawImageClipped(g, images[13], slotX + (imageData[5][0] & 255) / 2,
							yOffset + (imageData[5][1] & 255) / 2, Graphics.VCENTER | Graphics.HCENTER);
				}
				if (tournamentRounds[j] == 3 && stageLevels[j] == 7) {
					drawArrow(g, slotX, yOffset, imageData[5][0] & 255, imageData[5][1] & 255);
				}
				if (deadline > 0L) {
					redrawFlag = 1;
				}
				j++;
				j %= 10;
				slotX += (imageData[5][0] & 255) + 8;
			}
			drawArrows(g, x1, x4, yOffset + (y2 - yOffset) / 2, 2);
		}
		if (drawer == 30 && focused) {
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[71], startX + 2, mainTop + 9 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			int iText = ByteReader.readValue(teamData, opponentEntry + 0);
			g.drawString(StringTables.optionLabels[2][iText], startX + 2, subTitleY + 9 - font.getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
			int amount = ByteReader.readValue(teamData, opponentEntry + 1);
			setFontColor(g, 0, 526344);
			drawTextCased(g, textBytes, 0, formatNumber(amount, 0, 0, false, false), endX - 2, subTitleY + 9, Graphics.VCENTER | Graphics.RIGHT);
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[72], startX + width / 2, boxTop + boxSize / 2, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(StringTables.uiTexts[73], startX + width / 2, boxTop + boxSize / 2, Graphics.TOP | Graphics.HCENTER);
		}
		if (drawer == 31 && focused) {
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[6], startX + width / 2, boxTop + boxSize / 2, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(StringTables.uiTexts[74], startX + width / 2, boxTop + boxSize / 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[78], startX + 2, mainTop + 9 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(StringTables.optionLabels[0][playerStyle], startX + 2, subTitleY + 9 - font.getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
			setFontColor(g, 0, 526344);
			drawTextCased(g, textBytes, 0, formatNumber(averageRating(), 0, 0, false, false), endX - 2,
					subTitleY + 9, Graphics.VCENTER | Graphics.RIGHT);
		}
		if (drawer == 32 && focused) {
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(StringTables.optionLabels[7][stage], startX + 2, mainTop + 9 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			int requiredRating = ByteReader.readValue(teamData, stagesOffset + currentStage * 4 + 1);
			int sz2 = formatNumber(requiredRating, copyText(0, 5), 0, false, true);
			g.drawString(StringTables.uiTexts[69] + new String(textBytes, 0, sz2), startX + 2,
					subTitleY + 9 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			int requiredPoints = ByteReader.readShort(teamData, stagesOffset + currentStage * 4 + 2);
			sz2 = formatNumber(requiredPoints, copyText(0, 5), 0, false, true);
			g.drawString("\u70b9\u6570:" + new String(textBytes, 0, sz2),
					startX + width - 2, subTitleY + 9 - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
			int topIdx = 99;
			int bottomIdx = 100;
			if (tournamentRounds[currentStage] == 0) {
				if (averageRating() < requiredRating) {
					topIdx = 79;
					bottomIdx = 80;
				} else if (points < requiredPoints) {
					topIdx = 76;
					bottomIdx = 77;
				}
			}
			if (tournamentRounds[currentStage] == 1) {
				topIdx = 101;
				bottomIdx = 102;
			}
			if (tournamentRounds[currentStage] == 2) {
				topIdx = 103;
				bottomIdx = 104;
			}
			if (tournamentRounds[currentStage] == 3) {
				topIdx = 97;
				bottomIdx = 98;
			}
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[topIdx], startX + width / 2, boxTop + boxSize / 2, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(StringTables.uiTexts[bottomIdx], startX + width / 2, boxTop + boxSize / 2, Graphics.TOP | Graphics.HCENTER);
		}
		if (frame == 25) {
			return 1;
		}
		return 0;
	}


  private static int[] nameRecord = { 0, 0 };

  public static int[] drawParams = new int[90];

  private static int drawHighlight(Graphics graphics, int frame, int drawer, int textId, int x, int y, boolean focused) {
    int tooltipHeight = font.getHeight();
    int left = panelX - tooltipHeight / 2;
    y += (tooltipHeight - fontDescents[0]) / 2 - 9;
    int right = 240 - left;
    int capWidth = imageData[2][4] & 255;
    int textWidth = measureEntry(0, lookupOffset(textId, 0));
    if (panelX + textWidth > right - capWidth - 2) {
      right = panelX + textWidth + capWidth + 2;
    }

    graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
    graphics.setColor(0);
    graphics.drawLine(left, y - 2, right, y - 2);
    graphics.drawLine(left, y - 1, right, y - 1);
    graphics.drawLine(left, y + 18, right - 6, y + 18);
    graphics.drawLine(left, y + 18 + 1, right - 5, y + 18 + 1);
    drawTiledStrip(graphics, images[2], imageData[2], 4, -1, 0, 1, left, right, y, false);
    return 0;
  }

  private static void drawFramedBox(Graphics graphics, int itemId, int x, int width, int top, int split, int bottom, int extraBottom, int outerColor, int middleColor, int innerColor) {
    int height = bottom - top;
    if (extraBottom > 0) {
      height = extraBottom - top;
    }

    graphics.setColor(outerColor);
    graphics.fillRect(x, top, width, height);
    x++;
    top++;
    width -= 2;
    height -= 2;
    graphics.setColor(middleColor);
    graphics.fillRect(x, top, width, height);
    x++;
    top++;
    width -= 2;
    height -= 2;
    graphics.setColor(innerColor);
    graphics.fillRect(x, top, width, height);
    x++;
    top++;
    width -= 2;
    if (extraBottom > 0) {
      extraBottom -= 3;
    } else {
      bottom -= 3;
    }

    int headerHeight = split - top;
    int bodyHeight = bottom - split;
    int extraHeight = extraBottom - bottom;
    graphics.setColor(12303257);
    graphics.fillRect(x, top, width, headerHeight);
    graphics.setColor(14540236);
    graphics.fillRect(x, split, width, bodyHeight);
    if (extraHeight > 0) {
      graphics.setColor(12303257);
      graphics.fillRect(x, bottom, width, extraBottom - bottom);
    }

    setFontColor(graphics, 0, 16777215);
    // Loads the item so that playerRecord holds its fields for the value, circle and icon below.
    loadPlayer(itemId);
    graphics.setColor(0);
    graphics.setFont(font);
    graphics.drawString(
      StringTables.foreignNames[itemId], 
      x + width / 2 - font.stringWidth(StringTables.foreignNames[itemId]) / 2, 
      top + (headerHeight - font.getHeight()) / 2, 
      Graphics.TOP | Graphics.LEFT
    );

    int leftX = x + width / 6;     
    int centerX = x + width / 2;     
    int rightX = x + width * 5 / 6; 
    int midY = split + bodyHeight / 2;

    graphics.setColor(0);
    graphics.setFont(font);
    graphics.drawString(
      StringTables.optionLabels[8][playerRecord[1]], 
      leftX - font.stringWidth(StringTables.optionLabels[8][playerRecord[1]]) / 2, 
      midY - font.getHeight() / 2, 
      Graphics.TOP | Graphics.LEFT
    );

    final int corr_innerSize = 14;

    graphics.setColor(88, 88, 82);
    graphics.fillArc(centerX - corr_innerSize - 1, midY - corr_innerSize - 1, corr_innerSize * 2 + 2, corr_innerSize * 2 + 2, 0, 360);
    graphics.setColor(241, 241, 235);
    graphics.fillArc(centerX - corr_innerSize, midY - corr_innerSize, corr_innerSize * 2, corr_innerSize * 2, 0, 360);
    graphics.setColor(56, 3, 0);
    graphics.fillArc(centerX - corr_innerSize + 1, midY - corr_innerSize + 1, corr_innerSize * 2 - 2, corr_innerSize * 2 - 2, 0, 360);
    graphics.setColor(9177088);
    graphics.fillArc(centerX - corr_innerSize + 2, midY - corr_innerSize + 2, corr_innerSize * 2 - 4, corr_innerSize * 2 - 4, 0, 360);

    setFontColor(graphics, 0, 526344);
    drawTextCased(graphics, textBytes, 0, formatNumber(playerRecord[10], 0, 2, false, false), centerX, midY, Graphics.VCENTER | Graphics.HCENTER);

    int bestIndex = bestSkill();
    ResourceUtil.drawSpriteBytes(graphics, images[9], imageData[9], bestIndex, rightX, midY, 4, Graphics.VCENTER | Graphics.HCENTER);

    setFontColor(graphics, 0, 16777215);
  }

  private static void drawButtonPair(Graphics graphics, int left, int top, int right, int bottom, boolean lineLeft, boolean lineRight, int firstIndex, int secondIndex, int step) {
    int rowHeight = font.getHeight() + 4;
    int rowY = top + (bottom - top - rowHeight * 2) / 2;
    int boxWidth = 4 + measureEntry(0, lookupOffset(91, 0));
    int boxX = left + (right - left - boxWidth) / 2;
    int labelTable = 3;
    int firstLabel;
    // -2 shows the last chosen entry instead of a table record
    if (firstIndex == -2) {
      labelTable = 1;
      firstLabel = playerStyle;
    } else {
      int firstOffset = opponentsOffset + firstIndex * 6;
      firstLabel = ByteReader.readValue(teamData, firstOffset + 0);
    }

    int secondOffset = opponentsOffset + secondIndex * 6;
    int secondLabel = ByteReader.readValue(teamData, secondOffset + 0);
    graphics.setColor(140, 8, 0);
    setFontColor(graphics, 0, 526344);

    if (labelTable == 3) {
      graphics.setColor(221, 221, 204);
      setFontColor(graphics, 0, 16777215);
    }

    graphics.fillRect(boxX, rowY, boxWidth, rowHeight);
    graphics.setColor(0);
    graphics.drawRect(boxX, rowY, boxWidth, rowHeight);
    graphics.setFont(font);
    if (step <= tournamentRounds[currentStage]) {
      graphics.setColor(16777215);
      if (labelTable == 3) {
        graphics.setColor(0);
      }

      graphics.drawString(
        StringTables.optionLabels[labelTable][firstLabel], 
        boxX + boxWidth / 2, 
        rowY + (rowHeight - font.getHeight()) / 2, 
        Graphics.TOP | Graphics.HCENTER
      );
    }

    rowY += rowHeight;
    graphics.setColor(221, 221, 204);
    graphics.fillRect(boxX, rowY, boxWidth, rowHeight);
    graphics.setColor(0);
    graphics.drawRect(boxX, rowY, boxWidth, rowHeight);
    if (step <= tournamentRounds[currentStage]) {
      graphics.setColor(0);
      graphics.drawString(
        StringTables.optionLabels[3][secondLabel], 
        boxX + boxWidth / 2, 
        rowY + (rowHeight - font.getHeight()) / 2, 
        Graphics.TOP | Graphics.HCENTER
      );
    }

    if (lineLeft) {
      graphics.setColor(16777215);
      graphics.drawRect(left, rowY - 1, boxX - left - 1, 1);
    }

    if (lineRight) {
      graphics.setColor(16777215);
      graphics.drawRect(boxX + boxWidth + 1, rowY - 1, right - (boxX + boxWidth + 1), 1);
    }
  }

  private static void drawLabelWithArrows(Graphics graphics, boolean alternate, int centerX, int centerY) {
    int maxWidth = measureEntry(0, lookupOffset(64, 0));
    int otherWidth = measureEntry(0, lookupOffset(33, 0));
    if (otherWidth > maxWidth) {
      maxWidth = otherWidth;
    }

    int textIndex = 33;
    if (alternate) {
      textIndex = 64;
    }

    graphics.setColor(0);
    graphics.setFont(font);
    graphics.drawString(
      StringTables.uiTexts[textIndex], 
      centerX - font.stringWidth(StringTables.uiTexts[textIndex]) / 2, 
      centerY - font.getHeight() / 2, 
      Graphics.TOP | Graphics.LEFT
    );
    drawArrows(graphics, centerX - maxWidth / 2, centerX + maxWidth / 2, centerY, 2);
  }

  public static void drawTiledStrip(Graphics graphics, Image img, byte[] imgData, int frames, int startIdx, int midIdx, int endIdx, int startX, int endX, int y, boolean adjustX) {
    if (adjustX) {
      if (startIdx >= 0) {
        startX -= imgData[startIdx * frames] & 255;
      }
      if (endIdx >= 0) {
        endX += imgData[endIdx * frames] & 255;
      }
    }

    if (startIdx >= 0) {
      ResourceUtil.drawSpriteBytes(graphics, img, imgData, startIdx, startX, y, frames, 0);
      startX += imgData[startIdx * frames] & 255;
    }

    if (endIdx >= 0) {
      endX -= imgData[endIdx * frames] & 255;
      // the end piece is kept inside the 240 pixel wide screen
      int effectiveEndX = endX;
      if ((effectiveEndX + (imgData[endIdx * frames] & 255)) > 240) {
        effectiveEndX = 240 - (imgData[endIdx * frames] & 255);
      }
      ResourceUtil.drawSpriteBytes(graphics, img, imgData, endIdx, effectiveEndX, y, frames, 0);
    }

    int midWidth = imgData[midIdx * frames] & 255;
    while (startX + midWidth < endX) {
      ResourceUtil.drawSpriteBytes(graphics, img, imgData, midIdx, startX, y, frames, 0);
      startX += imgData[midIdx * frames] & 255;
    }

    ResourceUtil.drawSpriteBytes(graphics, img, imgData, midIdx, endX - midWidth, y, frames, 0);
    graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
  }

  private static void drawWindow(Graphics g, int left, int top, int right, int bottom) {
    g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
    int cornerSize = imageData[10][0] & 255; 

    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 0, left, top, 4, 0);
    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 2, right - cornerSize, top, 4, 0);
    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 5, left, bottom - cornerSize, 4, 0);
    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 7, right - cornerSize, bottom - cornerSize, 4, 0);

    for (int k = left + cornerSize; k < right - cornerSize; k += cornerSize) {
      if (k + cornerSize >= right - cornerSize) k = right - cornerSize - cornerSize;
      ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 1, k, top, 4, 0);
      ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 6, k, bottom - cornerSize, 4, 0);
    }

    for (int k = top + cornerSize; k < bottom - cornerSize; k += cornerSize) {
      if (k + cornerSize >= bottom - cornerSize) k = bottom - cornerSize - cornerSize;
      ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 3, left, k, 4, 0);
      ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 4, right - cornerSize, k, 4, 0);
    }

    int innerLeft = left + cornerSize;
    int innerRight = right - cornerSize;

    int innerBottom = bottom - cornerSize;

    int spacing = 16; 

    for (int m = top + cornerSize; m < innerBottom; m += cornerSize) {
      if (m + cornerSize >= innerBottom) m = innerBottom - cornerSize;
      for (int n = innerLeft; n < innerRight; n += cornerSize / 2) {
        if (n + cornerSize / 2 >= innerRight) n = innerRight - cornerSize / 2;
        g.setClip(n, m, (imageData[10][spacing] & 255) / 2, imageData[10][spacing + 1] & 255);
        g.drawImage(images[10], n - (imageData[10][spacing + 2] & 255), m - (imageData[10][spacing + 3] & 255), Graphics.TOP | Graphics.LEFT);
      }
    }

    g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
  }

  private static void drawArrows(Graphics graphics, int leftX, int rightX, int y, int side) {
    graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);

    if (side == 2) { 
      y -= imageData[8][1] / 2; 
    }

    if (side == 32) { 
      y -= imageData[8][1];
    }

    ResourceUtil.drawSpriteBytes(graphics, images[8], imageData[8], 0, leftX - imageData[8][0] * 4 / 3, y, 4, 0);
    ResourceUtil.drawSpriteBytes(graphics, images[8], imageData[8], 1, rightX + imageData[8][0] / 3, y, 4, 0);
  }

  private static void drawOptionRow(Graphics graphics, int index, int labelX, int valueX, int centerY, int mode, int value) {
    graphics.setFont(font);
    graphics.setColor(16777215);
    if (mode == 0) {
      int labelId = ByteReader.readValue(teamData, teamLabelsOffset + index);
      graphics.drawString(StringTables.optionLabels[4][labelId], labelX, centerY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    if (mode == 1) {
      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.drawString(StringTables.optionLabels[0][playerStyle], labelX, centerY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    if (mode == 2) {
      // Entries are 6 bytes each, and each slot has 7 of them, so this picks the active slot's
      // entry of its next opponent.
      int offset = opponentsOffset + currentStage * 7 * 6 + nextOpponent[currentStage] * 6;
      int labelId = ByteReader.readValue(teamData, offset + 0);
      if (matchMode == 34) {
        int[] slotMap = new int[]{1, 17, 25};
        labelId = ByteReader.readValue(teamData, opponentsOffset + currentBracket[slotMap[tournamentRounds[currentStage]]] * 6 + 0);
      }

      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.drawString(StringTables.optionLabels[2][labelId], labelX, centerY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    setFontColor(graphics, 0, 526344);
    drawTextCased(graphics, textBytes, 0, formatNumber(value, 0, 0, false, false), valueX, centerY, Graphics.VCENTER | Graphics.RIGHT);
  }

  private static void drawSpriteRow(Graphics graphics, int startX, int y, int stepX, int selectedIdx, byte[] indices, int offset, int scrollCount, boolean drawMarkers) {
    graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);

    for (int i = 0; i < 3; ++i) {
      int currentIdx = (selectedIdx + i + scrollCount - 1) % scrollCount;
      ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], indices[offset + currentIdx] & 255, startX, y, 4, 0);
      graphics.setColor(0);
      graphics.drawRect(startX, y, imageData[5][0] - 1, imageData[5][1] - 1);

      if (i == 1 && drawMarkers) {
        ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], 19, startX - 4, y - 4, 4, 0);
      }

      startX += stepX;
    }

    graphics.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);
  }

  /**
   * Draws the four entries of lineUps[group]. Each call to loadPlayer overwrites playerRecord,
   * so the colour and label for a row must be read after that row's own load.
   */
  private static void drawMenuRows(Graphics g, int group, int selectedIndex, int startX, int width, int startY, int rowHeight, int rowHeightSmall, int labelIndentOffset, boolean showValue) {
    for (int i = 0; i < 4; i++) {
      int itemId = lineUps[group][i];
      loadPlayer(itemId);

      // Background color of the row
      g.setColor(221, 221, 204);
      if (itemId == -1) g.setColor(187, 187, 170);
      if (playerRecord[1] == 0) g.setColor(187, 187, 136);

      if (i == selectedIndex) {
        drawArrows(g, startX, startX + width, startY + rowHeightSmall / 2, 2);
      }
      g.fillRect(startX, startY, width, rowHeightSmall);

      g.setColor(1254450);
      g.drawRect(startX, startY, width, rowHeightSmall);

      g.setColor(0);
      if (i == selectedIndex) {
        g.setColor(526344);
        g.fillRect(startX, startY, width, rowHeightSmall);
        g.setColor(16777215);
      }

      if (itemId != -1) {
        g.setFont(font);

        g.drawString(
          StringTables.foreignNames[itemId],
          startX + labelIndentOffset + 2,
          startY + 1,
          Graphics.TOP | Graphics.LEFT
        );
      } else {
        // Entry -1 takes its label from the name buffer
        setFontColor(g, 0, 16777215);
        if (i == selectedIndex) setFontColor(g, 0, 526344);

        drawTextCased(g, teamData, playerRecord[9], playerRecord[8], startX + labelIndentOffset + 2, startY + rowHeightSmall / 2, Graphics.LEFT | Graphics.VCENTER);
      }

      setFontColor(g, 0, 16777215);
      if (i == selectedIndex) setFontColor(g, 0, 526344);

      if (showValue) {
        drawTextCased(g, textBytes, 0, formatNumber(playerRecord[10], 0, 0, false, false), startX + width - labelIndentOffset, startY + rowHeightSmall / 2, Graphics.VCENTER | Graphics.RIGHT);
      }

      startY += rowHeight;
    }
  }

  /**
   * Averages field 10 of the first-column entries of all eight squad rows, using integer
   * division. This replaces playerRecord with the record of the last row read.
   */
  private static int averageRating() {
    int total = 0;
    for (int idx = 0; idx < 8; idx++) {
      loadPlayer(squad[idx][0]);
      total += playerRecord[10];
    }
    return total / 8;
  }

  /**
   * Returns 1 to 5 for the first of fields 3 to 7 that holds the strictly largest positive value,
   * or 1 if none is positive. It returns 0 when field 1 is zero. It reads whatever loadPlayer left
   * in playerRecord.
   */
  private static int bestSkill() {
    int best = 1;
    int maxValue = 0;
    for (int k = 3; k <= 7; ++k) {
      if (playerRecord[k] > maxValue) {
        maxValue = playerRecord[k];
        best = k - 3 + 1;
      }
    }
    if (playerRecord[1] == 0) {
      best = 0;
    }
    return best;
  }

  private static int lineUpRating(int first, int second, int third, int fourth) {
    loadPlayer(first);
    int sum = playerRecord[10];
    loadPlayer(second);
    sum += playerRecord[10];
    loadPlayer(third);
    sum += playerRecord[10];
    loadPlayer(fourth);
    sum += playerRecord[10];
    sum /= 4;
    return sum;
  }

  /**
   * The table at namesOffset holds one 2-byte offset per record. At that offset, a 2-byte length is
   * followed by the data. result[0] gets the data start and result[1] gets the length.
   */
  private static void loadName(int recordId, int[] result) {
    int offset = ByteReader.readShort(teamData, namesOffset + 2 * recordId);
    result[1] = ByteReader.readShort(teamData, offset);
    result[0] = offset + 2;
  }

  private static void simulateMatch(byte first, byte second) {
    simulatedMatch[0] = first;
    simulatedMatch[1] = 5;
    simulatedMatch[2] = (byte) (ResourceUtil.nextRandom() & 3);

    if (ByteReader.readValue(teamData, opponentsOffset + second * 6 + 1) + ResourceUtil.nextRandomBelow(10) > ByteReader.readValue(teamData, opponentsOffset + first * 6 + 1) + ResourceUtil.nextRandomBelow(10)) {
      simulatedMatch[0] = second;
      simulatedMatch[1] = (byte) (ResourceUtil.nextRandom() & 3);
      simulatedMatch[2] = 5;
    }
  }

  private static void resetState() {
    teamCreated = 0;
    lastOpenStage = 2;
    points = 2000;
    playerStyle = 0;
    currentStage = 0;

    for (int k = 0; k < 12; ++k) {
      playerName[k] = 0;
    }

    // playerName byte 0 is the name length. The characters start at byte 2, and there are at most
    // 10 of them.
    playerName[0] = 1;
    playerName[2] = 65;

    for (int row = 0; row < 8; ++row) {
      for (int col = 0; col < 8; ++col) {
        squad[row][col] = 0;
      }
    }

    for (int k = 0; k < 10; ++k) {
      stageLevels[k] = 0;
      tournamentRounds[k] = 0;
      nextOpponent[k] = 0;
    }

    saveRecord();
  }

  /**
   * Fills playerRecord with one 8-byte entry at playersOffset: byte 0 is the record id, and bytes 1
   * to 7 are fields 1 to 7. Field 9 is the name data start, field 8 is its length, and field 10 is
   * field 2 capped at 99.
   */
  private static void loadPlayer(int itemId) {
    // Entry -1 is built from the name buffer and the last row of squad
    if (itemId == -1) {
      // The special entry copies the 10 name characters into teamData at nameScratchOffset + 10, so text
      // drawing can read it like any table name. This overwrites those 10 bytes on each load.
      playerRecord[0] = -2;
      playerRecord[8] = playerName[0];
      playerRecord[9] = nameScratchOffset + 10;
      for (int k = 0; k < 10; ++k) {
        teamData[playerRecord[9] + k] = playerName[k + 2];
      }

      for (int k = 1; k <= 7; ++k) {
        playerRecord[k] = squad[7][k];
      }
      playerRecord[10] = playerRecord[2];

      if (playerRecord[10] > 99) {
        playerRecord[10] = 99;
      }
      return;
    }

    int offset = playersOffset + itemId * 8;

    int recordId = ByteReader.readValue(teamData, offset + 0);
    playerRecord[0] = recordId;

    loadName(recordId, nameRecord);
    playerRecord[9] = nameRecord[0];
    playerRecord[8] = nameRecord[1];
    ++offset;

    for (int k = 1; k <= 7; ++k) {
      playerRecord[k] = ByteReader.readValue(teamData, offset);
      ++offset;
    }
    playerRecord[10] = playerRecord[2];

    if (playerRecord[10] > 99) {
      playerRecord[10] = 99;
    }
  }

  /**
   * In mode 1 the parameters come from the two bank entries and the last chosen item. Otherwise
   * they use fixed values with the active slot's entry from stagesOffset, stepping 4 bytes per slot.
   */
  public static void updateDrawParams() {
    if (matchMode == 1) {
      drawParams[0] = 5;

      drawParams[1] = ByteReader.readValue(teamData, teamLabelsOffset + teams[0]);
      drawParams[2] = ByteReader.readValue(teamData, teamLabelsOffset + teams[1]);
      drawParams[3] = 8;
      drawParams[4] = drawParams[1];
      drawParams[5] = drawParams[2];
      drawParams[7] = venue;
      drawParams[6] = ByteReader.readValue(teamData, venuePlacesOffset + venue * 1);
      drawParams[11] = drawParams[1];
      drawParams[12] = drawParams[2];
    } else {
      drawParams[0] = 11;

      drawParams[1] = 1;
      drawParams[2] = 0;
      drawParams[3] = 8;
      drawParams[4] = 17;
      drawParams[5] = 18;
      drawParams[7] = currentStage;
      drawParams[6] = ByteReader.readValue(teamData, stagesOffset + currentStage * 4);
      drawParams[11] = 17;
      drawParams[12] = drawParams[6];
    }

    int[] paramMap = new int[]{-1, -1, 4, -1, -1, 1, 0, 1, 3, -1, 0, 0, 4, -1, -1, 3, 2};
    drawParams[10] = paramMap[drawParams[6]];
  }
}

