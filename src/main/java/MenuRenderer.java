import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {

    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    public static Font italicFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE);

    public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    private static ByteReader game;

    private static Image backgroundImage;

    private static Image mysImage;

    public static int[] itemIcons;

    public static byte[] menuData;

    private static int[] indexBuffer;

    public static int[] menuData2;

    public static byte[] textBuffer2;

    private static byte[] digitBuffer;

    private static char[] textBuffer;

    private static int fontIndex;
    public static boolean drawBackground = true;

    private static int bankIndex;
    private static int scrollOffset;
    private static int firstVisibleItem;

    private static long deadline;
    private static int pendingAdvance = 0;

    private static int activeIndex;
    private static short itemPositions[];
    private static int counter;

    private static boolean canScrollUp = false;

    private static boolean canScrollDown = false;

    private static boolean initialized = false;

    private static int optionScroll = 0;

    private static int actionCount = 0;

    private static int menuIndex = 0;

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
     * Holds one progress counter for each key sequence, so it always has the same length as
     * keySequences.
     */
    private static int[] keySequenceProgress = new int[((MenuRenderer) null).keySequences.length];

    public static boolean cheatToggles[] = new boolean[] {
            false, false, false, false, false
    };

    public static int menuChoice = -1;

    private static int fontIndex2 = 2;

    private static String[] menuFiles = new String[] {
            "/menu_en.bin", "/menu_fr.bin", "/menu_de.bin", "/menu_it.bin", "/menu_es.bin"
    };

    private static int[] menuFileSizes = new int[] {
            10672, 11560, 11276, 11420, 11440
    };

    private static Image[] images;

    private static byte[][] imageData;

    public static int panelX;

    public static int clipY;
    public static int clipWidth;

    private static int animTick = 0;
    public static int clipHeight;

    public static int clipRight;

    public static int clipBottom;

    public static Image bannerImage;

    public static Graphics bannerGraphics;

    public static Image[][] images2;
    public static byte[][] dataBlocks;
    public static int[] cameraPos;
    public static int[] fontAscents;
    public static int[] partWidths;
    private static int selectedItem;
    private static int itemCount;
    private static int visibleItemCount;
    private static int cursorY;
    private static boolean menuDirty;
    private static boolean menuActive;
    private static boolean exitRequested;
    private static boolean transitionActive;
    private static int transitionStep;
    private static int transitionTarget;
    private static int previousMenu;
    private static int currentMenu;
    private static int itemTotal;
    private static int keyCode;
    private static int lastKey;
    public static boolean changed;
    private static boolean initialized2;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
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
    private static int[] cursor = {0, 0};
    private static int[][] rects = {{0, 0, 0, 0}, {0, 0, 0, 0}};
    private static byte[] dataBuffer;
    private static int tableHeader;
    private static int iconOffset;
    private static int itemBase;
    private static int dataOffset;
    private static int baseOffset;
    private static int charOffset;
    private static int gridBase;
    private static int tableBase;
    private static int flag;
    private static int indexBase;
    private static int[] menuOrder = {1, 4, 2, 0, 3, 5, 6, 7, 8, 9, 10};
    public static int[] margins = {0, 5, 5, 0};
    // Pairs for characters 192..255: base character and accent glyph index (0 = no mapping)
    private static final byte[] glyphMap = {65, 1, 65, 0, 65, 2, 65, 3, 65, 4, 0, 0, 0, 0, 0, -1, 69, 1, 69, 0, 69, 2, 69, 4,
            73, 1, 73, 0, 73, 2, 73, 4, 0, 0, 78, 3, 79, 1, 79, 0, 79, 2, 79, 3, 79, 4, 0, 0, 0, 0, 85, 1, 85, 0, 85, 2,
            85, 4, 0, 0, 0, 0, 0, -1, 97, 6, 97, 5, 97, 7, 97, 8, 97, 9, 0, 0, 0, 0, 0, -1, 101, 6, 101, 5, 101, 7, 101,
            9, 105, 6, 105, 5, 105, 7, 105, 9, 0, 0, 110, 8, 111, 6, 111, 5, 111, 7, 111, 8, 111, 9, 0, 0, 0, 0, 117, 6,
            117, 5, 117, 7, 117, 9, 0, 0, 0, 0, 0, 0};
    public static String[] labels = null;
    public static int[] flags = new int[8];
    private static int[] lastPosition = {0, 0};
    static byte[] shortBuffer = {0, 0, 0};
    private static int[] intBuffer = new int[32];
    public static int[] values = new int[90];

    private static byte[] readMenuChunk(int offset, byte[] dst) {
        int length = ByteReader.readShort(menuData, offset);
        if (dst == null) {
            byte[] buffer = new byte[length];
        }
        System.arraycopy(menuData, offset, dst, 0, length + 2);
        return dst;
    }

    private static final int FULL_SCREEN_W = 240;
    private static final int FULL_SCREEN_H = 320;

    private static final String INTRO_TEXT = "Sofa 分享";

    private static final int LOADBAR_BG_COLOR = 0xFFFFFF;

    private static final int LOADBAR_TOTAL_FRAMES = 10;

    private static final int LOADBAR_WIDTH = 123;

    private static final int LOADBAR_HEIGHT = 5;

    public static void drawLoadingBar(Graphics g, int frame) {

        g.setClip(0, 0, FULL_SCREEN_W, FULL_SCREEN_H);

        int textY = (FULL_SCREEN_H - bannerImage.getHeight()) / 2;

        g.setFont(font);
        g.setColor(LOADBAR_BG_COLOR);
        g.drawString(INTRO_TEXT, FULL_SCREEN_W / 2, textY, Graphics.HCENTER | Graphics.TOP);

        g.setGrayScale(255);

        int progressY = textY + bannerImage.getHeight();

        int progressX = (FULL_SCREEN_W - LOADBAR_WIDTH) / 2;

        g.drawRect(progressX, progressY, LOADBAR_WIDTH, LOADBAR_HEIGHT);

        if (frame > 0) {
            // Frames past the total are clamped so the fill never goes beyond the frame.
            if (frame > LOADBAR_TOTAL_FRAMES)
                frame = LOADBAR_TOTAL_FRAMES;

            // The inner fill is 120 pixels, 3 less than the 123-pixel frame to leave a border;
            // frame 5 of 10 fills 60.
            int fillWidth = 120 * frame / LOADBAR_TOTAL_FRAMES;

            g.fillRect(progressX + 2, progressY + 2, fillWidth, 2);
        }
    }

    public MenuRenderer(ByteReader game1) {

        game = game1;
        // Only the small and large fonts are loaded for the menus; the others are passed -1.
        loadFonts(0, -1, 2, -1, -1);
        images = new Image[20];
        imageData = new byte[20][];
        bannerImage = Image.createImage(200, 22);
        bannerGraphics = bannerImage.getGraphics();
        menuBytes = new byte[20];
        textBuffer = new char[128];
        indexBuffer = new int[150];
        menuData2 = new int[150];
        textBuffer2 = new byte[32];
        digitBuffer = new byte[16];
        itemIcons = new int[12];
        System.gc();
        loadRecord();
        // Loads the first language's menu and draws the banner; any failure is ignored and leaves
        // the banner blank.
        try {
            initialized2 = true;
            menuChoice = 0;
            menuData = ResourceUtil.readBytes(menuFiles[0], menuFileSizes[0]);
            changed = false;
            readMenuChunk(lookupValue(17, 0), menuBytes);
            drawBanner();
        } catch (Exception exception) {
        }

    }

    public static byte[] menuBytes;

    public static void drawBanner() {
        // The banner image is 200 by 22, so the text is centred at x = 100; anchor 17 is
        // TOP|HCENTER.
        bannerGraphics.setClip(0, 0, 200, 22);
        bannerGraphics.setColor(0);
        bannerGraphics.fillRect(0, 0, 200, 22);
        setFontIndex(bannerGraphics, 2);
        // Each menu chunk starts with a 2-byte length, and the text follows from byte 2.
        drawTextCased(bannerGraphics, menuBytes, 2, ByteReader.readShort(menuBytes, 0), 100, 0, 17);
    }

    public static int loadStage(int stage, int param) {
        int ret;
        ret = 1;
        try {
            switch (stage) {
                case 0:
                    System.gc();
                    try {
                        // A negative menuChoice means no language was chosen yet, so the first
                        // menu file is used.
                        int selectedMenu = (menuChoice < 0) ? 0 : menuChoice;
                        menuData = ResourceUtil.readBytes(menuFiles[selectedMenu],
                                menuFileSizes[selectedMenu]);
                    } catch (Exception exception) {
                        // Returns 0 when the load failed and 1 otherwise; any exception in a stage
                        // also gives 0.
                        ret = 0;
                    }
                    break;

                case 1:
                    backgroundImage = ResourceUtil.loadImage("/mbg.png", 23882);
                    mysImage = ResourceUtil.loadImage("/mys.png", 139);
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
                    dataBuffer = ResourceUtil.readBytes("/td.bin", 5681);
                    // The td.bin header holds ten little-endian shorts at bytes 2..20, read as
                    // table offsets.
                    tableHeader = ByteReader.readShort(dataBuffer, 2);
                    iconOffset = ByteReader.readShort(dataBuffer, 4);
                    itemBase = ByteReader.readShort(dataBuffer, 6);
                    dataOffset = ByteReader.readShort(dataBuffer, 8);
                    baseOffset = ByteReader.readShort(dataBuffer, 10);
                    charOffset = ByteReader.readShort(dataBuffer, 12);
                    gridBase = ByteReader.readShort(dataBuffer, 14);
                    tableBase = ByteReader.readShort(dataBuffer, 16);
                    flag = ByteReader.readShort(dataBuffer, 18);
                    indexBase = ByteReader.readShort(dataBuffer, 20);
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
                    itemPositions = new short[150];
                    break;

                case 6:
                    saveRecord();
                    break;

                case 7:
                case 4:
                default:
                    break;

                case 8:
                    // With no language chosen, frame 2 is loaded instead of the one asked for.
                    if (menuChoice < 0)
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

    public static void releaseAssets() {
        menuData = null;
        backgroundImage = null;
        mysImage = null;
        itemPositions = null;
        // images and imageData always have 20 slots, set up in the constructor.
        for (int i = 0; i < 20; i++) {
            images[i] = null;
            imageData[i] = null;
        }

        // dataBlocks is cleared together with images2, so it relies on images2 being null only
        // when dataBlocks is too.
        if (images2 != null) {
            for (int i = 0; i < 3; i++) {
                images2[i] = null;
                dataBlocks[i] = null;
            }

        }
        dataBuffer = null;
        System.gc();
    }

    private static int frameCount;

    private static int animCount;

    private static int animOffset;

    public static void reloadMenu(int param) {
        handleKey(param);
        // The menu file and banner are reloaded only when handleKey marked the language as
        // changed.
        if (changed) {
            menuData = null;
            try {
                // menuChoice is used as an index here with no negative check, unlike loadStage.
                menuData = ResourceUtil.readBytes(menuFiles[menuChoice],
                        menuFileSizes[menuChoice]);
                readMenuChunk(lookupValue(17, menuChoice), menuBytes);
                changed = false;
                drawBanner();
                loadFrame(0, 0);
            } catch (Exception exception) {
            }
        }
        if (exitRequested)
            loadResources(ByteReader.gameState != 7);
    }

    public static Image decodeImage(byte[] dst, byte[] data, int len, int index) {
        // The palette header gives the entry size at bytes 4..5 and the destination offset in the
        // PNG bytes at bytes 0..1; entry 'index' is copied over the PNG before it is decoded, so
        // dst is changed in place.
        int offset = ((data[4] & 0xff) | ((data[5] & 0xff) << 8));
        System.arraycopy(data, 8 + offset * index, dst, ((data[0] & 0xff) | ((data[1] & 0xff) << 8)),
                offset);
        return Image.createImage(dst, 0, len);
    }

    public static int currentValue;

    // Draws the text, cutting it off with "..." when it is wider than maxWidth
    private static void drawFittedText(Graphics g, byte[] buf, int index, int len, int x, int y,
            int anchor, int maxWidth) {
        // Works on a copy because drawTextCased changes case in place and the dots would otherwise
        // overwrite the caller's buffer.
        byte[] text = new byte[len];
        System.arraycopy(buf, index, text, 0, len);
        // Text of three bytes or less is never cut, since the "..." would take all of it.
        if (len > 3) {
            if (measureTextAt(fontIndex, text, 0, len) >= maxWidth) {
                text[len - 1] = (byte) 46;
                text[len - 2] = (byte) 46;
                text[len - 3] = (byte) 46;
                // Drops characters until the text with its "..." fits, also dropping a space left
                // just before the dots; it stops at three characters, so the result is never
                // shorter than "...".
                while ((len > 3) && (text[len - 4] == 32
                        || measureTextAt(fontIndex, text, 0, len) >= maxWidth)) {
                    len--;
                    text[len - 3] = (byte) 46;
                }

            }

        }
        drawTextCased(g, text, 0, len, x, y, anchor);
        text = null;
    }

    public static int measureText(int fontIdx, byte[] text, int offset, int len) {
        int width = 0;
        for (int i = 0; i < len; i++) {
            int c = text[i + offset] & 0xff;

            // Accented characters 192..255 with a non-zero base entry are measured as their base
            // letter, so the accent never widens the text.
            if (c >= 192 && c <= 255 && glyphMap[(c - 192) << 1] > 0)
                c = glyphMap[(c - 192) << 1];
            // The first 256 bytes of a font block map a character code to a glyph number; 255
            // means no glyph, and such characters are measured as glyph 0.
            c = dataBlocks[fontIdx][c] & 0xff;
            if (c == 255)
                c = 0;
            // Width comes from the first byte of the glyph's 6-byte record; a spacing gap is added
            // only between characters, so "AB" is width(A) + spacing + width(B) and one character
            // adds no gap.
            width += dataBlocks[fontIdx][256 + c * 6 + 0];
            if (i + 1 < len)
                width += fontSpacing[fontIdx];
        }

        return width;
    }

    public static void drawText(int fontIdx, Graphics g, byte[] text, int offset,

            int len, int x, int y, int anchor) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // Anchor 20 is TOP|LEFT, the only anchor that needs no measuring; RIGHT(8) and HCENTER(1)
        // shift x, and BOTTOM(0x20) and VCENTER(2) shift y by the font height in cameraPos.
        if (anchor != 20) {
            int width = measureText(fontIdx, text, offset, len);
            if ((anchor & 8) != 0)
                x -= width;
            else if ((anchor & 1) != 0)
                x -= width >> 1;
            if ((anchor & 0x20) != 0)
                y -= cameraPos[fontIdx];
            if ((anchor & 2) != 0)
                y -= cameraPos[fontIdx] >> 1;
        }
        // Glyph records store their top above the baseline in byte 5, so the baseline sits one
        // font height below y.
        int baseline = y + cameraPos[fontIdx];
        int dataLength = dataBlocks[fontIdx].length;
        for (int i = 0; i < len; i++) {
            int c = text[offset + i] & 0xff;
            if (c >= 192 && c <= 255 && glyphMap[(c - 192) << 1] > 0) {
                // Accent glyphs are stored as the last ten glyph entries
                int accent = (dataLength - 256) / 6;
                accent -= 10;
                accent += glyphMap[((c - 192) << 1) + 1];
                accent = 256 + accent * 6;
                int accentY = baseline - dataBlocks[fontIdx][accent + 5];
                // The clip is reset to the caller's clip before each glyph, because clipRect only
                // narrows the current clip and would otherwise shrink from glyph to glyph.
                g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                c = glyphMap[(c - 192) << 1];

                int accentX = 256 + (dataBlocks[fontIdx][c] & 0xff) * 6;
                // Centres the accent over the base glyph: half of (base width - accent width), so
                // a 7-wide letter under a 3-wide accent shifts it by 2.
                accentX = (dataBlocks[fontIdx][accentX + 0] - dataBlocks[fontIdx][accent + 0]) >> 1;
                g.clipRect(x + accentX, accentY, dataBlocks[fontIdx][accent + 0], dataBlocks[fontIdx][accent + 1]);
                g.drawImage(images2[fontIdx][colorIndex[fontIdx]], x + accentX - (dataBlocks[fontIdx][accent + 2] & 0xff),
                        accentY - (dataBlocks[fontIdx][accent + 3] & 0xff), 20);

            }
            c = dataBlocks[fontIdx][c] & 0xff;
            if (c != 255) {
                c = 256 + c * 6;
                int glyphY = baseline - (dataBlocks[fontIdx][c + 5] & 0xff);
                g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                g.clipRect(x, glyphY, dataBlocks[fontIdx][c + 0] & 0xff,
                        dataBlocks[fontIdx][c + 1] & 0xff);
                g.drawImage(images2[fontIdx][colorIndex[fontIdx]],
                        x - (dataBlocks[fontIdx][c + 2] & 0xff),
                        glyphY - (dataBlocks[fontIdx][c + 3] & 0xff), 20);
            } else {
                // A missing glyph advances the pen by the width of glyph 0, matching how
                // measureText counts it.
                c = 256;
            }

            x += (dataBlocks[fontIdx][c + 0] & 0xff) + fontSpacing[fontIdx];
        }

        // Restores the caller's clip, which each glyph narrowed while it was drawn.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    private static void drawCharArray(Graphics g, char[] buf, int offset, int len, int x, int y,
            int anchor) {
        for (int i = 0; i < len; i++) {
            textBuffer2[i] = (byte) (buf[offset + i] & 0xff);
        }

        drawText(fontIndex, g, textBuffer2, 0, len, x, y, anchor);
    }

    // Selects the font palette whose colours contain the given RGB value
    private static void setFontColor(Graphics g, int index, int color) {
        if (images2[index] == null || fontPalettes[index] == null) {
            return;
        }
        // Two colours are fixed shortcuts: 0x080808 picks palette 1 and white picks palette 0,
        // with no search.
        if (color == 0x80808)
            colorIndex[index] = 1;
        else if (color == 0xffffff) {
            colorIndex[index] = 0;
        } else {
            // The palette file keeps its entry size as a little-endian short at bytes 4..5, and
            // its entries start at byte 8.
            int entrySize = (fontPalettes[index][5] & 255) << 8
                    | (fontPalettes[index][4] & 255);
            int paletteCount = (fontPalettes[index].length - 8) / entrySize;
            // Each entry holds RGB triples plus 4 trailing bytes, which the loop skips after each
            // palette.
            int colorsPerPalette = (entrySize - 4) / 3;
            int red = (color & 0xff0000) >> 16;
            int green = (color & 65280) >> 8;
            int blue = color & 255;
            int pos = 8;
            for (int palette = 0; palette < paletteCount; palette++) {
                for (int entry = 0; entry < colorsPerPalette; entry++) {
                    int r = fontPalettes[index][pos++] & 255;
                    int gr = fontPalettes[index][pos++] & 255;
                    int b = fontPalettes[index][pos++] & 255;
                    if (r == red && gr == green && b == blue) {
                        colorIndex[index] = palette;
                        return;
                    }
                }

                pos += 4;
            }

            // A colour found in no palette falls back to palette 0.
            colorIndex[index] = 0;
        }
    }

    public static void unloadFonts() {
        for (int i = 0; i < 3; i++) {
            if (images2 != null)
                images2[i] = null;
            if (dataBlocks != null)
                dataBlocks[i] = null;
            if (fontPalettes != null)
                fontPalettes[i] = null;
        }

        images2 = (Image[][]) null;
        dataBlocks = (byte[][]) null;
        fontAscents = null;
        cameraPos = null;
        fontSpacing = null;
        partWidths = null;
        fontPalettes = (byte[][]) null;
        colorIndex = null;
    }

    public static int[] fontSpacing;

    private static int colorIndex[];
    private static byte fontPalettes[][];

    public static void loadFonts(int smallFont, int altFont, int largeFont, int gameFont, int scoreFont) {
        images2 = new Image[5][2];
        dataBlocks = new byte[5][];
        fontSpacing = new int[5];
        fontPalettes = new byte[5][];
        colorIndex = new int[5];
        int loaded = 0;
        for (int idx = 0; idx < 5; idx++) {
            colorIndex[idx] = 0;
        }
        // A failed read leaves the later fonts unloaded; their images stay null and the measuring
        // loop skips them.
        try {
            if (smallFont >= 0) {
                byte png[] = ResourceUtil.readBytes("/smallfont.png", 1779);
                fontPalettes[0] = ResourceUtil.readBytes("/smallfont_pal.bin", 40);
                // Number of palettes = (file length - 8) / entry size; at most two are decoded,
                // since images2 has two slots per font.
                int paletteCount = (fontPalettes[0].length - 8) / ((fontPalettes[0][4] & 0xff) | ((fontPalettes[0][5] & 0xff) << 8));
                for (int palette = 0; palette < paletteCount && palette < 2; palette++) {
                    images2[0][palette] = decodeImage(png, fontPalettes[0], 1779, palette);
                }
                png = null;
                dataBlocks[0] = ResourceUtil.readBytes("/smallfont.bin", 892);
            }
            if (largeFont >= 0) {
                images2[2][0] = ResourceUtil.loadImage("/largefont.png", 2570);
                dataBlocks[2] = ResourceUtil.readBytes("/largefont.bin", 550);
            }
            if (gameFont >= 0) {
                images2[3][0] = ResourceUtil.loadImage("/game_font.png", 952);
                dataBlocks[3] = ResourceUtil.readBytes("/game_font.bin", 724);
            }
            if (scoreFont >= 0) {
                images2[4][0] = ResourceUtil.loadImage("/game_score_font.png", 308);
                dataBlocks[4] = ResourceUtil.readBytes("/game_score_font.bin", 316);
            }
        } catch (Exception ex) {
        }

        // Font 1 shares font 0's image and glyph data, so setting or clearing one affects the
        // other.
        images2[1][0] = images2[0][0];
        dataBlocks[1] = dataBlocks[0];
        partWidths = new int[10];
        for (int idx = 0; idx < 10; idx++) {
            partWidths[idx] = 1;
        }

        partWidths[0] = 4;
        partWidths[4] = 0x10;
        partWidths[9] = 0x10;
        partWidths[3] = 0x10;
        partWidths[1] = 4;
        cameraPos = new int[5];
        fontAscents = new int[5];
        // Measure the letters A-Z and a-z of each font for its height and descent
        for (int idx = 0; idx < 5; idx++) {
            cameraPos[idx] = 0;
            fontAscents[idx] = 0;
            int ch = 65;
            int minDescent = 0;
            int maxHeight = 0;
            // Fonts that failed to load or were not asked for keep height and descent 0 and are
            // skipped here.
            if (images2[idx][0] == null) {
                continue;
            }
            while (ch <= 122) {
                byte glyph = dataBlocks[idx][ch];
                if (glyph >= 0) {
                    int glyphOffset = 256 + glyph * 6;
                    int top = dataBlocks[idx][glyphOffset + 5];
                    int descent = top - dataBlocks[idx][glyphOffset + 1];
                    if (descent < 0 && descent < minDescent) {
                        minDescent = descent;
                    }
                    if (top > maxHeight)
                        maxHeight = top;
                }
                // Goes from 'Z' straight to 'a', so the symbols between the two letter ranges are
                // not measured.
                if (++ch == 91)
                    ch = 97;
            }

            // Only font 2 keeps a descent below the baseline; the others use 0.
            if (idx != 2)
                minDescent = 0;
            if (idx == 2)
                maxHeight += 0;
            cameraPos[idx] = maxHeight;
            fontAscents[idx] = -minDescent;
        }

        int spacing[] = {
                1, 1, 0, 1, 1
        };
        // Runs downward so fontIndex ends up as the lowest-numbered font that loaded.
        for (int idx = 4; idx >= 0; idx--) {
            fontSpacing[idx] = spacing[idx];
            if (images2[idx][0] != null)
                fontIndex = idx;
        }

    }

    public static void setFontIndex(Graphics g, int fontIdx) {
        fontIndex = fontIdx;
    }

    // Converts the text in place to the case the current font supports, then draws it
    public static void drawTextCased(Graphics g, byte[] text, int idx, int len, int x,
            int y, int alignment) {
        // Case is changed in the caller's buffer itself, so the text stays changed after drawing.
        for (int i = idx; i < idx + len; i++) {
            int c = text[i] & 255;
            // Font 2 draws lower case only and the other fonts draw upper case only; the 192..220
            // and 224..252 ranges move accented letters by the same 32.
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

    public static int measureTextAt(int index, byte[] text, int off, int len) {
        return measureText(index, text, off, len);
    }

}
