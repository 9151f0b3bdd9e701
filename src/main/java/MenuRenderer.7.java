import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {

    public static Font font = Font.getFont(64, 0, 8);

    public static int[] itemIcons;

    private static int[] indexBuffer;

    public static int[] menuData2;

    public static byte[] textBuffer2;

    public static byte[][] dataBlocks;

    public static int[] cameraPos;

    public static int[] fontAscents;

    private static int flag;

    public static int redrawFlag;

    private static Image[] images;
    private static byte[][] imageData;

    public static int panelX;

    public static int clipY, clipWidth, clipHeight, clipRight, clipBottom;

    public static int centerY;

    public static int textX, textY;

    public static int scrollTarget;

    public static int lineLimit;

    public static byte[] nameBuffer = new byte[12];

    private static int lastChoice = 0;

    private static int cheatDelay;

    private static int currentValue;

    private static int[] bankOffsets = new int[2];

    private static long deadline;

    private static byte[] dataBuffer;

    private static int iconOffset;

    private static int counter;

    private static int[] order = {1, 4, 2, 0, 3, 5, 6, 7, 8, 9, 10};

    private static int[] bufferValues = new int[32];

    private static int drawSwitchRow(Graphics graphics, int i, int j, int k, int l, int i1, boolean flag) {
        byte byte0 = imageData[10][0];
        graphics.setClip(0, 0, 240, 320);
        int j1 = 4;
        // Right-hand column origin: one sprite width plus an 8 pixel margin in from the panel's
        // right edge; the left column sits another sprite width and 8 pixels further left.
        int k1 = panelX + clipWidth - 8 - (imageData[5][0] & 0xFF);
        int l1 = k1 - 8 - (imageData[5][0] & 0xFF);
        int i2 = panelX;
        int j2 = clipY;
        int k2 = j2 + (imageData[5][1] & 0xFF) + 8;
        // Row height is the space under the header split into five equal rows; integer division
        // leaves any remainder below the last row, which ends at i3.
        int l2 = (clipBottom - k2) / 5;
        int i3 = k2 + 5 * l2;
        int j3 = k2;
        // The frame and header are drawn only when j is 41, the first of the five row indices
        // 41..45, so they are painted once per pass rather than once per row.
        if (j == 41) {
            drawFrame2(graphics, i2, k2, panelX + clipWidth, i3);
            if (lineLimit == 1) {
                ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], dataBuffer[iconOffset + bankOffsets[0]], l1 + 4, j2 + 4, 4, 0);
                ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], dataBuffer[iconOffset + bankOffsets[1]], k1 + 4, j2 + 4, 4, 0);
                graphics.setColor(0);
                // Outlines use width minus 1 and height minus 1 because drawRect covers one pixel
                // more than its arguments in each direction, so the border matches the sprite's
                // footprint.
                graphics.drawRect(l1 + 4, j2 + 4, imageData[5][0] - 1, imageData[5][1] - 1);
                graphics.drawRect(k1 + 4, j2 + 4, imageData[5][0] - 1, imageData[5][1] - 1);
            } else {
                ResourceUtil.drawSpriteBytes(graphics, images[11], imageData[11], 1, l1 + (k1 - l1) / 2 - 1, j2 + (k2 - j2) / 2 - 1, 4, 3);
                ResourceUtil.drawSpriteBytes(graphics, images[11], imageData[11], 0, k1 + (k1 - l1) / 2 - 1, j2 + (k2 - j2) / 2 - 1, 4, 3);
            }
        }
        // j selects one row; k3 maps 41..45 to 0..4 and picks the value pair at itemIcons[2*k3]
        // and [2*k3+1], so itemIcons needs at least 10 entries.
        if (j >= 41 && j <= 45) {
            int k3 = j - 41;
            // l3 is the vertical centre of row k3, e.g. with k2=40 and l2=30, row 2 is centred at
            // 40+60+15=115.
            int l3 = k2 + k3 * l2 + l2 / 2;
            textX = i2 + 8;
            textY = l3 - cameraPos[0] / 2;
            // The byte mask reads the sprite width as unsigned, so widths above 127 do not turn
            // negative.
            drawTextCased(graphics, textBuffer2, 0, formatNumber(itemIcons[k3 * 2 + 0], 0, 0, false, false), l1 + 4 + (imageData[5][0] & 0xFF) / 2, l3, 3);
            drawTextCased(graphics, textBuffer2, 0, formatNumber(itemIcons[k3 * 2 + 1], 0, 0, false, false), k1 + 4 + (imageData[5][0] & 0xFF) / 2, l3, 3);
        }
        return 0;
    }

    private static int drawOptionList(Graphics graphics, int i, int j, int k, int l, int i1, boolean flag) {
        byte byte0 = imageData[6][8];
        byte byte1 = imageData[10][0];
        int j1 = fontAscents[0];
        graphics.setClip(0, 0, 240, 320);
        int k1 = 4;
        int j2 = imageData[5][0] & 0xFF;
        int frameRight = panelX + clipWidth;
        int k2 = frameRight - 8 - j2;
        int l2 = k2 - 8 - (imageData[5][0] & 0xFF) * 2 / 3;
        int i3 = panelX;
        int j3 = clipY;
        // Five rows share the height left after a strip of sprite height plus 8 pixels is reserved
        // at the bottom for the total line.
        int l3 = (clipBottom - j2 - 8 - j3) / 5;
        int i4 = j3 + 5 * l3;
        int j4 = i4 + 2;
        int k4 = clipBottom;
        // j 46..50 selects the row; the upper frame and the bottom total frame are drawn only on
        // the first index, 46.
        if (j == 46) drawFrame2(graphics, i3, j3, frameRight, i4);
        if (j >= 46 && j <= 50) {
            int l4 = j - 46;
            int i2;
            int l1 = i2 = j3 + l4 * l3 + l3 / 2;
            textX = i3 + 8;
            textY = l1 - font.getHeight() / 2;
            // Each row reads a pair from menuData2 starting at 100, so rows 0..4 use indices
            // 100..109 and the total is read from 110.
            drawTextCased(graphics, textBuffer2, 0, formatNumber(menuData2[100 + (l4 << 1)], 0, 0, false, false), l2 + 4 + j2 / 2, i2, 3);
            drawTextCased(graphics, textBuffer2, 0, formatNumber(menuData2[100 + (l4 << 1) + 1], 0, 0, false, false), k2 + 4 + j2 / 2, i2, 3);
        }
        if (j == 46) {
            drawFrame2(graphics, i3, j4, frameRight, k4);
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[85], i3 + 8, j4 + (k4 - j4) / 2 - font.getHeight() / 2, 0x10 | 4);
            drawTextCased(graphics, textBuffer2, 0, formatNumber(menuData2[110], 0, 0, false, false), frameRight - 8, j4 + (k4 - j4) / 2 + 1, 10);
        }
        return 0;
    }

    private static int drawLevelScreen(Graphics graphics, int i, int j, int k, int l, int i1, boolean flag) {
        byte byte0 = imageData[8][0];
        byte byte1 = imageData[8][1];
        int j1 = 2;
        int k1 = 0;
        int l1 = 1;
        int i2 = 4;
        byte byte2 = imageData[15][5];
        // Row height is the largest of the sprite height, the value at imageData[15][5] and 19, so
        // rows never shrink below 19 pixels.
        if (byte1 > byte2) byte2 = byte1;
        if (19 > byte2) byte2 = 19;
        // The label column is as wide as the widest of the five labels.
        for (int j2 = 0; j2 < 5; j2++) {
            int k2 = measureEntry(0, lookupValue(9, j2));
            if (k2 > k1) k1 = k2;
        }

        int i3 = 2;
        int j3 = i3 + k1 + 2;
        int k3 = j3 + imageData[15][4];
        int l3 = 238;
        int i4 = l3 - byte0 * 2 - 4 - 134 + byte0 + 2;
        int j4 = l3 - byte0 - 2;
        // The block of five rows is centred on centerY, then raised 12 pixels; the title sits 18
        // pixels above it and the footer 24 pixels below.
        int i5 = centerY - (byte2 * 5) / 2;
        i5 -= 12;
        int titleY = i5 - 18;
        int j5 = i5 + byte2 * 5 + 24;
        int k5 = j5 + 18;
        k5 += 2;
        graphics.setClip(0, 0, 240, 320);
        setFontColor(graphics, 0, 526344);
        drawTiledStrip(graphics, images[6], imageData[6], 4, 0, 1, 2, i3, l3, titleY, false);
        int l5 = nameBuffer[0];

        // blinking cursor while editing the name
        if (i == 21) {
            // With a 500 ms period the last character is hidden for the first 250 ms of each
            // cycle, which makes it blink.
            if (now() % 500L < 250L) l5--;
        }

        int i6 = titleY + (9 - cameraPos[0] / 2);
        drawTextCased(graphics, nameBuffer, 2, l5, i3 + 10, i6, 20);
        if (i == 21) {
            // The caret is centred over the last character: half-way between the width of the text
            // without it and with it.
            int j6 = measureTextAt(0, nameBuffer, 2, nameBuffer[0] - 1);
            int l6 = j6 + (measureTextAt(0, nameBuffer, 2, nameBuffer[0]) - j6) / 2 + (i3 + 10);
            // A one-character name gets the caret one pixel further left.
            if (nameBuffer[0] == 1) l6--;
            int l7 = i6 + cameraPos[0] + 1;
            i6 -= 2;
            graphics.setColor(0xffffff);
            // Stacks four lines, 8 to 2 pixels wide, above the text and four below it, forming two
            // triangles that point at the text.
            for (int i8 = 4; i8 > 0; i8--) {
                graphics.drawLine(l6 - i8 + 1, i6, l6 + i8, i6);
                i6--;
                graphics.drawLine(l6 - i8 + 1, l7, l6 + i8, l7);
                l7++;
            }
        }

        graphics.setColor(0xffffff);
        graphics.fillRect(i3, j5, l3 - i3, k5 - j5);
        int j6 = 10;
        int l6 = 5;
        // indexBuffer[15] equal to 0 shows the editing footer; 1 or any other value shows the
        // confirmation footer, where 1 picks label 64 and anything else label 33.
        if (indexBuffer[15] == 0) {
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[68] + cheatDelay, 1, j5 + (k5 - j5 - font.getHeight()) / 2, 0x10 | 4);
            int l7 = copyText(0, 70);
            if (i == 21) textBuffer2[l7++] = '0';
            else formatNumber(currentValue, l7, 0, false, true);
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[70] + currentValue, 239, j5 + (k5 - j5 - font.getHeight()) / 2, 0x10 | 8);
        } else {
            graphics.setColor(0x132432);
            graphics.fillRect(i3, j5, l3 - i3, k5 - j5);
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            int i8 = copyText(0, 5);
            textBuffer2[i8++] = ' ';
            formatNumber(currentValue, i8, 0, false, false);
            graphics.drawString(StringTables.uiTexts[87] + ' ' + currentValue, i3 + 10, j5 + (k5 - j5) / 2 - font.getHeight() / 2, 0x10 | 4);
            int j8 = 33;
            if (indexBuffer[15] == 1) j8 = 64;
            // The choice column is sized to the wider of the two glyphs so the arrows stay put
            // whichever one is shown.
            int k8 = font.stringWidth("\u662F");
            int l8 = font.stringWidth("\u5426");
            if (l8 > k8) k8 = l8;
            int i9 = l3 - 10 - byte0 - k8 / 2;
            graphics.setColor(0xffffff);
            graphics.setFont(font);
            graphics.drawString(StringTables.uiTexts[j8], i9, j5 + (k5 - j5) / 2 - font.getHeight() / 2, 0x10 | 1);
            drawArrows(graphics, i9 - k8 / 2, i9 + k8 / 2, j5 + (k5 - j5) / 2 - 1, 2);
        }
        // indexBuffer[0] is 1-based; k6 is the 0-based row that gets highlighted.
        int k6 = indexBuffer[0] - 1;
        int i7 = 0;
        int k7 = i5 + 4 + byte2 / 2;
        for (; i7 < 5; i7++) {
            int k9 = 3;
            int l9 = 3;
            int i10 = 3;
            int j10 = 10;
            // Bar length grows 2 pixels per two units of the value plus 3 pixels per started ten
            // above the first, e.g. a value of 25 gives 24+6=30 pixels.
            int k10 = (indexBuffer[1 + i7] - 1) / 10;
            if (k10 < 0) k10 = 0;
            int l10 = indexBuffer[1 + i7] / 2 * 2 + k10 * 3;
            int i11 = 127;
            // green gradient bar, brighter towards its right end
            for (int j11 = l10; j11 > 0; j11--) {
                int k11 = 104;
                int l11 = 247;
                graphics.setColor(0, 104 + 143 * (j11 * 100 / 127) / 100, 0);
                graphics.fillRect(i4 + 3, k7 - 9 + 3, j11, 13);
            }

            ResourceUtil.drawImageClipped(graphics, images[16], i4, k7, 6);
            if (i7 == k6 && indexBuffer[15] == 0)
                drawTiledStrip(graphics, images[2], imageData[2], 4, -1, 0, -1, 0, j3 + 2, (k7 - 1) - (imageData[2][1] & 0xFF) / 2, false);
            ResourceUtil.drawSpriteBytes(graphics, images[15], imageData[15], 0, j3 + (k3 - j3) / 2, k7, 4, 3);
            if (i7 == k6 && indexBuffer[15] == 0) {
                int i13 = 2;
                ResourceUtil.drawSpriteBytes(graphics, images[15], imageData[15], 1, j3 + (k3 - j3) / 2 - 2 - (imageData[15][0] & 0xFF) / 2, (k7 - 2) - (imageData[15][1] & 0xFF) / 2, 4, 20);
            }

            setFontIndex(graphics, 0);
            setFontColor(graphics, 0, 0xffffff);
            if (i7 == k6 && indexBuffer[15] == 0) setFontColor(graphics, 0, 526344);
            drawEntry(graphics, lookupValue(9, i7), i3 + 1, k7, 6);
            // Row icons come from order[6..10], the last five entries of the table.
            int k13 = order[i7 + 6];
            ResourceUtil.drawSpriteBytes(graphics, images[9], imageData[9], k13, j3 + (k3 - j3) / 2, k7, 4, 3);
            if (i7 == k6 && indexBuffer[15] == 0) drawArrows(graphics, i4 + 2, j4 - 2, k7, 2);
            k7 += byte2 + 4;
        }

        // Up and down arrows show only while a row can still move: down below row 5, up above row
        // 1.
        if ((i == 22 || i == 29) && indexBuffer[15] == 0) {
            boolean flag1 = indexBuffer[0] < 5;
            boolean flag2 = indexBuffer[0] > 1;
            drawScrollArrows(graphics, flag1, flag2);
        }
        return 0;
    }

    private static int drawMenuList(Graphics graphics, int i, int j, int k, int l, int i1, boolean flag) {
        graphics.setClip(0, 0, 240, 320);
        // Moves the top of the clip to scrollTarget and grows the height by the same amount, so
        // the bottom edge stays where it was.
        clipHeight += clipY - scrollTarget;
        clipY = scrollTarget;
        int j1 = 3;
        int k1 = 1;
        int l1 = 2;
        int i2 = font.getHeight() + 4;
        // j2 is the space left over after eight rows and seven gaps; half of it goes above the
        // list so the list is vertically centred.
        int j2 = clipHeight - (8 * i2 + (8 - 1) * l1);
        int k2 = panelX;
        int l2 = clipY + j2 / 2;
        int i3 = clipWidth;
        graphics.setFont(font);
        for (int j3 = 0; j3 < 8; j3++) {
            graphics.setColor(221, 221, 204);
            graphics.fillRect(k2, l2, i3, i2);
            graphics.setColor(1254450);
            graphics.drawRect(k2, l2, i3, i2);
            graphics.setColor(0);
            if (j3 == indexBuffer[0]) {
                graphics.setColor(526344);
                graphics.fillRect(k2, l2, i3, i2);
                graphics.setColor(0xffffff);
            }
            graphics.drawString(StringTables.optionLabels[0][j3], k2 + 4, l2 + (i2 - font.getHeight()) / 2, 0x10 | 4);
            l2 += i2 + l1;
        }

        // Eight rows, 0..7: the down arrow is hidden on the last row and the up arrow on the
        // first.
        boolean flag1 = indexBuffer[0] < 7;
        boolean flag2 = indexBuffer[0] > 0;
        drawScrollArrows(graphics, flag1, flag2);
        return 0;
    }

    private static int drawScrollMenu(Graphics graphics, int i, int j, int k, int l, int i1, boolean flag) {
        byte byte0 = imageData[6][8];
        byte byte1 = imageData[10][0];
        graphics.setClip(0, 0, 240, 320);
        clipHeight += clipY - scrollTarget;
        clipY = scrollTarget;
        int j1 = 1;
        int k1 = 2;
        int l1 = font.getHeight() + 2;
        // Space left after an 18 pixel header and eight rows; half of it goes above the header,
        // and one sixteenth goes between the header and the first row.
        int i2 = clipHeight - 18 - (8 * l1 + (8 - 1) * k1);
        int j2 = 8 * i2 / 16;
        int k2 = 1 * i2 / 16;
        int l2 = clipY + j2;
        l2 -= 10;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x8c0800);
        graphics.drawLine(panelX, l2 - 2, clipRight, l2 - 2);
        graphics.drawLine(panelX, l2 - 1, clipRight, l2 - 1);
        graphics.drawLine(panelX, l2 + 18, clipRight, l2 + 18);
        graphics.drawLine(panelX, l2 + 18 + 1, clipRight, l2 + 18 + 1);
        drawTiledStrip(graphics, images[6], imageData[6], 4, 0, 1, 2, panelX, clipRight, l2, true);
        graphics.setFont(font);
        graphics.setColor(0xffffff);
        graphics.drawString(StringTables.optionLabels[0][lastChoice], panelX, l2 - 2 + (20 - font.getHeight()) / 2, 0x10 | 4);
        int i3 = panelX;
        int j3 = clipY + j2;
        j3 += 18;
        j3 += k2;
        int k3 = clipWidth;
        int l3 = j3;
        for (int i4 = 0; i4 < 8; i4++) {
            graphics.setColor(221, 221, 204);
            if (i4 == 0) {
                graphics.setColor(187, 187, 136);
            }
            if (i4 == 7) {
                graphics.setColor(187, 187, 170);
            }
            graphics.fillRect(i3, j3, k3, l1);
            graphics.setColor(1254450);
            graphics.drawRect(i3, j3, k3, l1);
            graphics.setColor(0);
            if (i4 == menuData2[0]) {
                drawArrows(graphics, panelX, clipRight, j3 + l1 / 2, 2);
                graphics.setColor(526344);
                graphics.fillRect(i3, j3, k3, l1);
                graphics.setColor(0xffffff);
            }
            int i5 = menuData2[1 + i4];
            // loadRecord must come before the drawing below, because the name and value are read
            // from bufferValues, which it presumably fills.
            loadRecord(i5);
            graphics.setFont(font);
            // -1 marks an entry without a table name; its name is drawn from dataBuffer, using
            // bufferValues[9] and [8], instead.
            if (i5 != -1) {
                graphics.drawString(StringTables.foreignNames[i5], i3 + 4, j3 + (l1 - font.getHeight()) / 2, 0x10 | 4);
            } else {
                setFontColor(graphics, 0, 0xffffff);
                if (i4 == menuData2[0]) {
                    setFontColor(graphics, 0, 526344);
                }
                drawTextCased(graphics, dataBuffer, bufferValues[9], bufferValues[8], i3 + 4, j3 + l1 / 2, 6);
            }
            setFontColor(graphics, 0, 0xffffff);
            if (i4 == menuData2[0]) setFontColor(graphics, 0, 526344);
            drawTextCased(graphics, textBuffer2, 0, formatNumber(bufferValues[10], 0, 0, false, false), i3 + k3 - 4, j3 + l1 / 2, 10);
            j3 += l1 + k1;
        }

        // The detail box shows for the selected entry while the deadline is pending or while the
        // prompt in indexBuffer[100] is open.
        if (deadline > 0 || indexBuffer[100] > 0) {
            int j5 = menuData2[menuData2[0] + 1];
            loadRecord(j5);
            int l5 = l3 + l1 + k1;
            int i6 = 6 * (l1 + k1);
            i3 += 2;
            l5 += 2;
            k3 -= 4;
            i6 -= 4;
            redrawFlag = 1;
            // box fades out as the deadline approaches
            int k6 = (int) (deadline - now());
            // Maps the time remaining to a grey level, 1000 ms giving 255, then copies that level
            // into all three colour channels.
            k6 = 255 * k6 / 1000;
            k6 = k6 | k6 << 8 | k6 << 16;
            // While the prompt is open the box stays fully white and does not fade.
            if (indexBuffer[100] > 0) {
                k6 = 0xffffff;
            }
            int k5 = l5;
            drawFramedBox(graphics, j5, i3, k3, k5, k5 + 20 + 8, l5 + i6, 0, 2236962, k6, 12303257);
            i3 += 2;
            l5 += 2;
            k3 -= 4;
            i6 -= 4;
            if (indexBuffer[100] != 0) {
                int labelY = l5 + i6 / 3;
                int choiceY = l5 + (i6 * 2) / 3;
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2236962);
                // Each fill shrinks the rectangle by one pixel on every side, giving a four-step
                // bevel from dark to light.
                i3 -= 2;
                l5 -= 2;
                k3 += 4;
                i6 += 4;
                graphics.fillRect(i3, l5, k3, i6);
                graphics.setColor(10066295);
                i3++;
                l5++;
                k3 -= 2;
                i6 -= 2;
                graphics.fillRect(i3, l5, k3, i6);
                graphics.setColor(12303257);
                i3++;
                l5++;
                k3 -= 2;
                i6 -= 2;
                graphics.fillRect(i3, l5, k3, i6);
                graphics.setColor(14540236);
                i3++;
                l5++;
                k3 -= 2;
                i6 -= 2;
                graphics.fillRect(i3, l5, k3, i6);
                graphics.setColor(0);
                graphics.setFont(font);
                graphics.drawString(StringTables.uiTexts[86], i3 + k3 / 2 - font.stringWidth(StringTables.uiTexts[86]) / 2, labelY - font.getHeight() / 2, 0x10 | 4);
                drawLabelWithArrows(graphics, indexBuffer[100] == 1, i3 + k3 / 2, choiceY);
            }
        }

        boolean flag1 = menuData2[0] < 6;
        boolean flag2 = menuData2[0] > 0;
        drawScrollArrows(graphics, flag1, flag2);
        return 0;
    }

}
