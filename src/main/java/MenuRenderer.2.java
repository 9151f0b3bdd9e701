import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {
    private static Image scrollArrowsImage;
    public static byte[] menuData;
    private static int[] indexBuffer;
    private static int fontIndex;
    public static Image[][] images2;
    public static byte[][] dataBlocks;
    public static int[] cameraPos;
    public static int[] fontAscents;
    public static int[] partWidths;
    private static int bankIndex;
    private static int scrollOffset;
    private static int maxScrollOffset;
    private static int byteOffset;
    private static int firstVisibleItem;
    private static int focusIndex;
    // Start of the 4-byte text entries of the current frame
    private static int textEntriesOffset;
    // Start of the 4-byte item entries, directly after the text entries
    private static int itemEntriesOffset;
    private static int lastKey;
    private static int arrowStyle;
    private static boolean canLoop;
    private static boolean canFlip;
    private static boolean busy;
    private static int counter;
    private static int count;
    private static int animCount;
    private static int animOffset;
    private static int activeIndex;
    private static short[] itemPositions;
    private static int dirtyCount;
    private static boolean initialized = false;
    private static int optionScroll;
    private static int actionCount = 0;
    private static int lineCount;
    public static int redrawFlag;
    private static int gridBase;
    public static String[] labels = null;

    /**
     * Splits the length-prefixed text at offset into lines that fit maxWidth, storing each line
     * length in indexBuffer from slot 2 on; lineCount ends as the number of lines written.
     */
    private static void wrapLines(int fontIndex, int offset, int maxWidth) {
        // Keeps a 2-pixel margin, so a text exactly maxWidth wide still wraps.
        maxWidth -= 2;
        // Text length is a 16-bit little-endian prefix; the characters start two bytes later.
        int textLength = (menuData[offset + 0] & 0xff) | ((menuData[offset + 1] & 0xff) << 8);
        offset += 2;
        int lineStart = 0;
        int lastBreak = -1;
        int lineSlot = 2;
        int lineBreak = 0;

        for (int pos = 0; pos < textLength; pos++) {
            char ch = (char) (menuData[offset + pos] & 0xff);

            // Case is folded in menuData itself, so the stored text keeps the change after this
            // call.
            if (MenuRenderer.fontIndex == 2) {
                if (ch >= 'A' && ch <= 'Z') {
                    menuData[offset + pos] = (byte) (menuData[offset + pos] + 32);
                }

                // Latin-1 accented letters sit 32 codes apart, like ASCII, so the same shift
                // applies.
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

            // A candidate break is tested at each space, newline or the last character, measuring
            // from lineStart up to but not including pos.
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
                // No space fitted on this line, so the line is cut mid-word by stepping back until
                // the prefix up to pos fits.
                if (lastBreak == -1) {
                    while (measureText(fontIndex, menuData, offset + lineStart, (pos - lineStart) + 1) >= maxWidth) {
                        pos--;

                        // Clearing ch drops the newline flag for a line cut short before reaching
                        // its newline.
                        if (ch == '\n') {
                            ch = 0;
                        }
                    }

                    lastBreak = pos;
                }

                // Line length counts the break character itself, e.g. lineStart 0 and lastBreak 5
                // store 6.
                indexBuffer[lineSlot] = lastBreak - lineStart + 1;

                if (ch == '\n') {
                    // Bit 16 marks a line that ended on an explicit newline; the low 16 bits keep
                    // the length.
                    indexBuffer[lineSlot] |= 65536;
                }

                lineStart = lastBreak + 1;
                // pos resumes from the break, and the loop increment moves it to the first
                // character of the next line.
                pos = lastBreak;
                lineSlot++;
                lastBreak = -1;
                lineBreak = 0;
            }
        }

        // Text after the last break becomes a final line.
        if (textLength - lineStart > 0) {
            indexBuffer[lineSlot] = textLength - lineStart;
            lineSlot++;
        }

        lineCount = lineSlot - 2;
    }

    /**
     * Reads a 32-bit little-endian int.
     */
    private static int readInt(int offset) {
        return (menuData[offset] & 0xff) | ((menuData[offset + 1] & 0xff) << 8) | ((menuData[offset + 2] & 0xff) << 16) | ((menuData[offset + 3] & 0xff) << 24);
    }

    /**
     * The header is a count at offset 0 followed by 8-byte (id, offset) pairs; returns -1 when id
     * is absent.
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
     * Table at the offset for id is a count followed by 4-byte offsets; returns -1 when index is
     * past the count.
     */
    private static int lookupOffset(int index, int id) {
        int entry = findEntry(id);

        // The entry found for id is used without checking for -1.
        if (index < readInt(entry + 0)) {
            return readInt(entry + (index << 2) + 4);
        }

        return -1;
    }

    private static int lookupValue(int index, int value) {
        int offset = lookupOffset(index, 1);

        if (value < readInt(offset + 0)) {
            return readInt(offset + (value << 2) + 4);
        }

        return -1;
    }

    private static int firstValue(int index) {
        return readInt(lookupOffset(index, 1) + 0);
    }

    /**
     * Walks four groups whose sizes are the bytes at offset+6..9; the last text entry with flag
     * byte 1 wins. The slot goes in the high 16 bits and the group's 18-byte record offset in the
     * low 16 bits; -1 means none.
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
     * Switches to frame index, saving the focus of frame id and, unless busy, recording id as the
     * frame to return to.
     */
    public static void loadFrame(int index, int id) {
        initialized = true;
        labels = new String[100];

        if (index == 0 && !FIFAStreet2.paused) {
            MusicPlayer.playAtOffset(0, false);
            FIFAStreet2.paused = true;
        }

        int offsetA = lookupOffset(id, 2);
        // Focus is saved into the old frame before focusIndex is reset.
        menuData[offsetA + 5] = (byte) focusIndex;
        int offsetB = lookupOffset(index, 2);

        if (!busy) {
            menuData[offsetB + 4] = (byte) id;
        }

        // The stored return id is read back as a signed byte.
        byteOffset = menuData[offsetB + 4];
        bankIndex = index;
        focusIndex = 0;
        optionScroll = 0;
        firstVisibleItem = 0;
        dirtyCount = 0;
        scrollOffset = 0;
        maxScrollOffset = 0;
        lastKey = 0;
        lineCount = 0;
        int offsetC = lookupOffset(index, 2);
        counter = menuData[offsetC + 0] & 0xff;
        // Frame header is 18 bytes; text entries follow, then the item entries.
        textEntriesOffset = offsetC + 18;
        count = menuData[offsetC + 1] & 0xff;
        itemEntriesOffset = (offsetC + 18) + (counter * 4);
        animCount = menuData[offsetC + 3] & 0xff;
        int base = lookupOffset(menuData[offsetC + 2] & 0xff, 4) + 8;
        canLoop = true;
        canFlip = true;

        // Bit 0 of the flag byte before the records clears canLoop and bit 1 clears canFlip.
        if ((menuData[base - 4] & 0x01) != 0) {
            canLoop = false;
        }

        if ((menuData[base - 4] & 0x02) != 0) {
            canFlip = false;
        }

        // Item style follows animCount 18-byte records.
        animOffset = base + (animCount * 18);
        redrawFlag = 1;

        // Clears the 150 line slots before onEvent and computeLayout fill them.
        for (int i = 0; i < 150; i++) {
            indexBuffer[i] = 0;
        }

        onEvent(index, 2);
        computeLayout();
        busy = false;
    }

    /**
     * Sets lastKey to 1 when either the flagged text or the item list overflows its box, and
     * records item positions and the widest item.
     */
    private static void computeLayout() {
        lastKey = 0;
        arrowStyle = 0;
        int flagged = findFlaggedIndex(lookupOffset(bankIndex, 2));

        if (flagged >= 0) {
            int slot = flagged >> 16;
            int entryOffset = flagged & 0xffff;
            wrapLines(menuData[entryOffset + 13],
                      lookupOffset(menuData[textEntriesOffset + (slot << 2) + 0] & 0xff, 0),
                      menuData[entryOffset + 16] & 0xff);
            int limit = menuData[entryOffset + 17] & 0xff;

            // Byte value 255 means a 300-pixel height limit.
            if (limit == 255) {
                limit = 300;
            }

            // Each line takes the font's cameraPos value plus 4 pixels.
            int visible = limit / (cameraPos[menuData[entryOffset + 13]] + 4);

            if (lineCount > visible) {
                lastKey = 1;
            }
        }

        int x = 0;
        int maxWidth = 0;
        byte fontId = menuData[animOffset + 13];
        int pos = 0;

        for (int i = 0; i < count; i++) {
            int measured = measureEntry(fontId, lookupOffset(menuData[itemEntriesOffset + (i << 2) + 0] & 0xff, 0));

            if (measured > maxWidth) {
                maxWidth = measured;
            }

            itemPositions[pos] = (short) x;
            pos++;
            int kind = menuData[itemEntriesOffset + (i << 2) + 1] & 0xff;

            // Kind 4 items take an extra row plus 3 pixels.
            if (kind == 4) {
                x += cameraPos[fontId] + fontAscents[fontId] + 1;
                x += 3;
            }

            x += cameraPos[fontId] + partWidths[kind];
        }

        if (x > (menuData[animOffset + 17] & 0xff) + 1) {
            lastKey = 1;
        }

        activeIndex = maxWidth;
        // The entry after the last item holds the total extent, so itemPositions needs count+1
        // slots.
        itemPositions[count] = (short) x;
    }

    private static void drawEntryAt(Graphics g, int index, int x, int y, int maxWidth) {
        drawEntry(g, lookupOffset(index, 0), x, y, maxWidth);
    }

    private static void drawEntry(Graphics g, int offset, int x, int y, int maxWidth) {
        drawTextCased(g, menuData, offset + 2, (menuData[offset + 0] & 0xff) | ((menuData[offset + 1] & 0xff) << 8), x, y, maxWidth);
    }

    private static int measureEntry(int fontId, int offset) {
        return measureString(fontId, menuData, offset + 2, (menuData[offset + 0] & 0xff) | ((menuData[offset + 1] & 0xff) << 8));
    }

    /**
     * Draws 1-pixel columns shrinking by 2 and dropping by 1 per step, spaced width apart.
     */
    public static void fillSlant(Graphics g, int x, int y, int height, int width) {
        while (height > 0) {
            g.fillRect(x, y, 1, height);
            x += width;
            y++;
            height -= 2;
        }
    }

    public static void drawArrow(Graphics g, int x, int y, int w, int h) {
        // Arrow points are ninths of the box, e.g. w=9 puts x1 at x+6 and x2 at x+7.
        int x1 = x + ((w * 6) / 9);
        int y1 = y + ((h * 6) / 9);
        int x2 = x + ((w * 7) / 9);
        int y2 = y + h;
        int x3 = x2;
        int y3 = y + ((h * 7) / 9);
        // Each stroke is drawn first in black one pixel lower, as a shadow.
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
     * Fans lines from (x1,y1) to points along the segment (x2,y2)-(x3,y3), stepping in 16.16 fixed
     * point.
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

        // d is at least 1, which avoids division by zero when both end points coincide.
        if (d < 1) {
            d = 1;
        }

        int dxFixed = dx << 16;
        int dyFixed = dy << 16;
        int px = x2 << 16;
        int py = y2 << 16;
        int stepX = dxFixed / d;
        int stepY = dyFixed / d;

        // Runs d+1 times, so both end points of the segment are covered.
        while (true) {
            int left = d;
            d = left - 1;

            if (left < 0) {
                return;
            }

            g.drawLine(x1, y1, px >> 16, py >> 16);
            px += stepX;
            py += stepY;
        }
    }

    public static void drawScrollArrows(Graphics g, boolean up, boolean down) {
        g.setClip(0, 0, 240, 320);

        // One arrow alone is shown by clipping the shared image to its upper or lower half.
        if (up && !down) {
            g.setClip(0, 313, 240, 7);
        }

        if (down && !up) {
            g.setClip(0, 307, 240, 7);
        }

        if (up || down) {
            // Anchor 17 is HCENTER|TOP.
            g.drawImage(scrollArrowsImage, 120, 307, 17);
        }

        g.setClip(0, 0, 240, 320);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Splits text at '|' and also wraps segments wider than width; returns the number of lines.
     * lines must have room for every line.
     */
    static int wrapText(String text, int width, String[] lines, Font font) {
        if (text == null) {
            return 0;
        }

        int length = text.length();
        int start = 0;
        int lineIndex = 0;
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

                // end points at the last character kept, so start = end + 1 continues with the
                // first character that did not fit.
                end = (start + i) - 1;
            } else {
                buffer.append(text.substring(start, end));
            }

            lines[n++] = buffer.toString();
            start = end + 1;
        } while (end < length);

        return n;
    }

    public static int linesFitting(int height, Font font) {
        // One line of the height is held back.
        return (height / font.getHeight()) - 1;
    }

    public static void drawTextLines(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH, String[] lines, int first, int count, Font font) {
        g.setClip(clipX, clipY, clipW, clipH);
        int visible = linesFitting(clipH, font);
        int baseY = y + clipY;

        // Only up to actionCount lines are drawn, whatever fits in the clip.
        if (visible > actionCount) {
            visible = actionCount;
        }

        g.setColor(0);
        g.setFont(font);

        for (int i = 0; i < visible; i++) {
            int lineY = baseY + (i * font.getHeight());
            // Anchor 20 is TOP|LEFT.
            g.drawString(lines[i + first], x + clipX, lineY, 20);
        }
    }

}
