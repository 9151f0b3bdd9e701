import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {

  public static Font font = Font.getFont(64, 0, 8);
  public static byte[] textBuffer;
  public static int[] fontAscents;

  private static int counter;
  private static Image[] images;
  private static byte[][] imageData;
  public static int panelX;
  public static int lineLimit;

  private static int animTick = 0;
  public static byte[] nameBuffer = new byte[12];
  private static int[][] cellValues = new int[8][8];
  private static int[] cursorPos = new int[10];
  private static int[] levels = new int[10];
  private static int[] cardStates = new int[10];
  private static int lastItem = 0;
  private static int activeSlot = 0;
  private static byte[] currentSlot = pageData[activeSlot];
  private static int columns = 2;
  private static int lastChoice = 0;
  private static int cheatDelay;
  private static int[] bankOffsets = { 0, 0 };
  private static int[][] choiceTable = new int[2][4];
  private static long deadline;
  private static byte[] dataBuffer;
  private static int textBase;
  private static int itemBase;
  private static int dataOffset;
  private static int baseOffset;
  private static int tableBase;
  private static int flag;
  private static int indexBase;
  private static int[] pairBuffer = { 0, 0 };
  static byte[] colorMask = new byte[3]; 
  private static int[] bufferValues = new int[32];

  public static int[] drawParams = new int[90];

  /**
   * The tooltip strip grows to the right when the text would run into the end cap, with 2 pixels
   * of margin.
   */
  private static int drawTooltip(Graphics graphics, int x, int width, int textId, int height, int y, boolean selected) {
    int tooltipHeight = font.getHeight();
    int left = panelX - tooltipHeight / 2;
    // Centres the text's ascent within the font height, then moves up 9 pixels to the strip's top
    // edge.
    y += (tooltipHeight - fontAscents[0]) / 2 - 9;
    int right = 240 - left;
    int capWidth = imageData[2][4] & 255;
    int textWidth = measureEntry(0, lookupOffset(textId, 0));
    if (panelX + textWidth > right - capWidth - 2) {
      right = panelX + textWidth + capWidth + 2;
    }

    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.drawLine(left, y - 2, right, y - 2);
    graphics.drawLine(left, y - 1, right, y - 1);
    graphics.drawLine(left, y + 18, right - 6, y + 18);
    graphics.drawLine(left, y + 18 + 1, right - 5, y + 18 + 1);
    drawTiledStrip(graphics, images[2], imageData[2], 4, -1, 0, 1, left, right, y, false);
    return 0;
  }

  /**
   * Draws three nested rectangles, each 1 pixel smaller on every side, then a header band down to
   * split and a body band. When extraBottom is above zero, an extra band from bottom to
   * extraBottom reuses the header colour.
   */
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
    // Loads the item so that bufferValues holds its fields for the value, circle and icon below.
    loadRecord(itemId);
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
      StringTables.optionLabels[8][bufferValues[1]], 
      leftX - font.stringWidth(StringTables.optionLabels[8][bufferValues[1]]) / 2, 
      midY - font.getHeight() / 2, 
      Graphics.TOP | Graphics.LEFT
    );

    final int corr_innerSize = 14;

    graphics.setColor(88, 88, 82);
    // Four concentric discs, each 1 pixel smaller in radius, form a bordered badge that holds the
    // value text.
    graphics.fillArc(centerX - corr_innerSize - 1, midY - corr_innerSize - 1, corr_innerSize * 2 + 2, corr_innerSize * 2 + 2, 0, 360);
    graphics.setColor(241, 241, 235);
    graphics.fillArc(centerX - corr_innerSize, midY - corr_innerSize, corr_innerSize * 2, corr_innerSize * 2, 0, 360);
    graphics.setColor(56, 3, 0);
    graphics.fillArc(centerX - corr_innerSize + 1, midY - corr_innerSize + 1, corr_innerSize * 2 - 2, corr_innerSize * 2 - 2, 0, 360);
    graphics.setColor(9177088);
    graphics.fillArc(centerX - corr_innerSize + 2, midY - corr_innerSize + 2, corr_innerSize * 2 - 4, corr_innerSize * 2 - 4, 0, 360);

    setFontColor(graphics, 0, 526344);
    drawTextCased(graphics, textBuffer, 0, lineWidth(bufferValues[10], 0, 2, false, false), centerX, midY, 3);

    int bestIndex = findBestIndex();
    ResourceUtil.drawSpriteBytes(graphics, images[9], imageData[9], bestIndex, rightX, midY, 4, 3);

    setFontColor(graphics, 0, 16777215);
  }

  private static void drawButtonPair(Graphics graphics, int left, int top, int right, int bottom, boolean lineLeft, boolean lineRight, int firstIndex, int secondIndex, int step) {
    // The two rows are centred vertically in the given area, and the box width fits entry 91 plus
    // 4 pixels.
    int rowHeight = font.getHeight() + 4;
    int rowY = top + (bottom - top - rowHeight * 2) / 2;
    int boxWidth = 4 + measureEntry(0, lookupOffset(91, 0));
    int boxX = left + (right - left - boxWidth) / 2;
    int labelTable = 3;
    int firstLabel;
    // -2 shows the last chosen entry instead of a table record
    if (firstIndex == -2) {
      labelTable = 1;
      firstLabel = lastChoice;
    } else {
      int firstOffset = tableBase + firstIndex * 6;
      firstLabel = ByteReader.readValue(dataBuffer, firstOffset + 0);
    }

    int secondOffset = tableBase + secondIndex * 6;
    int secondLabel = ByteReader.readValue(dataBuffer, secondOffset + 0);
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
    // Labels appear only once the active slot's card state has reached `step`. The boxes are drawn
    // either way.
    if (step <= cardStates[activeSlot]) {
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
    if (step <= cardStates[activeSlot]) {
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

  /**
   * Draws a horizontal strip: optional start piece, repeated middle pieces, optional end piece.
   * Each frame takes `frames` bytes in imgData, and the first byte is its width. An index below
   * zero skips that piece.
   */
  public static void drawTiledStrip(Graphics graphics, Image img, byte[] imgData, int frames, int startIdx, int midIdx, int endIdx, int startX, int endX, int y, boolean adjustX) {
    // With adjustX the start and end pieces sit outside startX and endX, so the given range is
    // covered by middle pieces only.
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

    // Middle tiles are laid while a whole tile still fits before endX. The last one is drawn flush
    // against endX and may overlap the previous tile. For example, with width 10, startX 0 and
    // endX 25, tiles go at 0 and 10, then the last one at 15.
    int midWidth = imgData[midIdx * frames] & 255;
    while (startX + midWidth < endX) {
      ResourceUtil.drawSpriteBytes(graphics, img, imgData, midIdx, startX, y, frames, 0);
      startX += imgData[midIdx * frames] & 255;
    }

    ResourceUtil.drawSpriteBytes(graphics, img, imgData, midIdx, endX - midWidth, y, frames, 0);
    // Pieces may change the clip, so it is reset to the full 240 by 320 screen for later drawing.
    graphics.setClip(0, 0, 240, 320);
  }

  private static void drawFrame2(Graphics g, int left, int top, int right, int bottom) {
    g.setClip(0, 0, 240, 320);
    int cornerSize = imageData[10][0] & 255; 

    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 0, left, top, 4, 0);
    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 2, right - cornerSize, top, 4, 0);
    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 5, left, bottom - cornerSize, 4, 0);
    ResourceUtil.drawSpriteBytes(g, images[10], imageData[10], 7, right - cornerSize, bottom - cornerSize, 4, 0);

    // The edge tiles step by the corner size, and the last tile is pulled back to end at the far
    // corner. A span that is not a multiple of the corner size overlaps rather than leaving a gap.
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

    // The interior is filled from frame 4 of sheet 10 (the descriptor at byte 16), clipped to half
    // its width. Each cell is positioned relative to the sheet's frame offset, so only that part
    // of the image shows.
    for (int m = top + cornerSize; m < innerBottom; m += cornerSize) {
      if (m + cornerSize >= innerBottom) m = innerBottom - cornerSize;
      for (int n = innerLeft; n < innerRight; n += cornerSize / 2) {
        if (n + cornerSize / 2 >= innerRight) n = innerRight - cornerSize / 2;
        // The clip is what limits drawImage to a single frame, so this must come before the
        // drawImage call.
        g.setClip(n, m, (imageData[10][spacing] & 255) / 2, imageData[10][spacing + 1] & 255);
        g.drawImage(images[10], n - (imageData[10][spacing + 2] & 255), m - (imageData[10][spacing + 3] & 255), 20);
      }
    }

    g.setClip(0, 0, 240, 320);
  }

  private static void drawArrows(Graphics graphics, int leftX, int rightX, int y, int side) {
    graphics.setClip(0, 0, 240, 320);

    // With side 2 the arrows are centred vertically on y. With side 32 their bottom edge sits on
    // y. Any other value uses y as the top edge.
    if (side == 2) { 
      y -= imageData[8][1] / 2; 
    }

    if (side == 32) { 
      y -= imageData[8][1];
    }

    // The left arrow ends a third of its width before leftX, and the right arrow starts a third of
    // its width after rightX. This leaves a small gap beside the text.
    ResourceUtil.drawSpriteBytes(graphics, images[8], imageData[8], 0, leftX - imageData[8][0] * 4 / 3, y, 4, 0);
    ResourceUtil.drawSpriteBytes(graphics, images[8], imageData[8], 1, rightX + imageData[8][0] / 3, y, 4, 0);
  }

  private static void drawOptionRow(Graphics graphics, int index, int labelX, int valueX, int centerY, int mode, int value) {
    graphics.setFont(font);
    graphics.setColor(16777215);
    if (mode == 0) {
      int labelId = ByteReader.readValue(dataBuffer, textBase + index);
      graphics.drawString(StringTables.optionLabels[4][labelId], labelX, centerY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    if (mode == 1) {
      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.drawString(StringTables.optionLabels[0][lastChoice], labelX, centerY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    if (mode == 2) {
      // Entries are 6 bytes each, and each slot has 7 of them, so this picks the active slot's
      // entry at its cursor.
      int offset = tableBase + activeSlot * 7 * 6 + cursorPos[activeSlot] * 6;
      int labelId = ByteReader.readValue(dataBuffer, offset + 0);
      if (lineLimit == 34) {
        // Card states 0 to 2 pick positions 1, 17 or 25 in the current slot's data. Any other
        // state would fall outside this map.
        int[] slotMap = new int[]{1, 17, 25};
        labelId = ByteReader.readValue(dataBuffer, tableBase + currentSlot[slotMap[cardStates[activeSlot]]] * 6 + 0);
      }

      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.drawString(StringTables.optionLabels[2][labelId], labelX, centerY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    setFontColor(graphics, 0, 526344);
    drawTextCased(graphics, textBuffer, 0, lineWidth(value, 0, 0, false, false), valueX, centerY, Graphics.VCENTER | Graphics.RIGHT);
  }

  private static void drawSpriteRow(Graphics graphics, int startX, int y, int stepX, int selectedIdx, byte[] indices, int offset, int scrollCount, boolean drawMarkers) {
    graphics.setClip(0, 0, 240, 320);

    for (int i = 0; i < 3; ++i) {
      // Draws the previous, selected and next entries, wrapping around scrollCount entries. For
      // example, with selectedIdx 0 and scrollCount 5 the indices are 4, 0 and 1. scrollCount must
      // be above zero.
      int currentIdx = (selectedIdx + i + scrollCount - 1) % scrollCount;
      ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], indices[offset + currentIdx] & 255, startX, y, 4, 0);
      graphics.setColor(0);
      graphics.drawRect(startX, y, imageData[5][0] - 1, imageData[5][1] - 1);

      if (i == 1 && drawMarkers) {
        ResourceUtil.drawSpriteBytes(graphics, images[5], imageData[5], 19, startX - 4, y - 4, 4, 0);
      }

      startX += stepX;
    }

    graphics.setClip(0, 0, 240, 320);
  }

  /**
   * Draws the four entries of choiceTable[group]. Each call to loadRecord overwrites bufferValues,
   * so the colour and label for a row must be read after that row's own load.
   */
  private static void drawMenuRows(Graphics g, int group, int selectedIndex, int startX, int width, int startY, int rowHeight, int rowHeightSmall, int labelIndentOffset, boolean showValue) {
    for (int i = 0; i < 4; i++) {
      int itemId = choiceTable[group][i];
      loadRecord(itemId);

      // Background color of the row
      g.setColor(221, 221, 204);
      if (itemId == -1) g.setColor(187, 187, 170);
      if (bufferValues[1] == 0) g.setColor(187, 187, 136);

      // The arrows are drawn before the row fill, so the fill covers any part of them that
      // overlaps the row.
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

        drawTextCased(g, dataBuffer, bufferValues[9], bufferValues[8], startX + labelIndentOffset + 2, startY + rowHeightSmall / 2, Graphics.LEFT | Graphics.VCENTER);
      }

      setFontColor(g, 0, 16777215);
      if (i == selectedIndex) setFontColor(g, 0, 526344);

      if (showValue) {
        drawTextCased(g, textBuffer, 0, lineWidth(bufferValues[10], 0, 0, false, false), startX + width - labelIndentOffset, startY + rowHeightSmall / 2, Graphics.VCENTER | Graphics.RIGHT);
      }

      startY += rowHeight;
    }
  }

  /**
   * Averages field 10 of the first-column entries of all eight cellValues rows, using integer
   * division. This replaces bufferValues with the record of the last row read.
   */
  private static int averageRating() {
    int total = 0;
    for (int idx = 0; idx < 8; idx++) {
      loadRecord(cellValues[idx][0]);
      total += bufferValues[10];
    }
    return total / 8;
  }

  /**
   * Returns 1 to 5 for the first of fields 3 to 7 that holds the strictly largest positive value,
   * or 1 if none is positive. It returns 0 when field 1 is zero. It reads whatever loadRecord left
   * in bufferValues.
   */
  private static int findBestIndex() {
    int best = 1;
    int maxValue = 0;
    for (int k = 3; k <= 7; ++k) {
      if (bufferValues[k] > maxValue) {
        maxValue = bufferValues[k];
        best = k - 3 + 1;
      }
    }
    if (bufferValues[1] == 0) {
      best = 0;
    }
    return best;
  }

  /**
   * Averages field 10 of four records with truncating division, and leaves the fourth record
   * loaded.
   */
  private static int averageLevel(int first, int second, int third, int fourth) {
    loadRecord(first);
    int sum = bufferValues[10];
    loadRecord(second);
    sum += bufferValues[10];
    loadRecord(third);
    sum += bufferValues[10];
    loadRecord(fourth);
    sum += bufferValues[10];
    sum /= 4;
    return sum;
  }

  /**
   * The table at flag holds one 2-byte offset per record. At that offset, a 2-byte length is
   * followed by the data. result[0] gets the data start and result[1] gets the length.
   */
  private static void loadRecordPair(int recordId, int[] result) {
    int offset = ByteReader.readOffset(dataBuffer, flag + 2 * recordId);
    result[1] = ByteReader.readOffset(dataBuffer, offset);
    result[0] = offset + 2;
  }

  /**
   * By default the `first` entry gets slot 5 in position 1 and a random 0 to 3 in position 2. If
   * the second entry's byte 1 plus a random 0 to 9 beats the first's, the roles are swapped.
   */
  private static void chooseOrder(byte first, byte second) {
    int minVal = 10;
    colorMask[0] = first;
    colorMask[1] = 5;
    colorMask[2] = (byte) (ResourceUtil.nextRandom() & 3);

    if (ByteReader.readValue(dataBuffer, tableBase + second * 6 + 1) + ResourceUtil.nextRandomBelow(10) > ByteReader.readValue(dataBuffer, tableBase + first * 6 + 1) + ResourceUtil.nextRandomBelow(10)) {
      colorMask[0] = second;
      colorMask[1] = (byte) (ResourceUtil.nextRandom() & 3);
      colorMask[2] = 5;
    }
  }

  /**
   * Clears all per-game progress, sets the default name (length 1, first character 65), and stores
   * the result with saveRecord.
   */
  private static void resetState() {
    animTick = 0;
    columns = 2;
    cheatDelay = 2000;
    lastChoice = 0;
    activeSlot = 0;

    for (int k = 0; k < 12; ++k) {
      nameBuffer[k] = 0;
    }

    // nameBuffer byte 0 is the name length. The characters start at byte 2, and there are at most
    // 10 of them.
    nameBuffer[0] = 1;
    nameBuffer[2] = 65;

    for (int row = 0; row < 8; ++row) {
      for (int col = 0; col < 8; ++col) {
        cellValues[row][col] = 0;
      }
    }

    for (int k = 0; k < 10; ++k) {
      levels[k] = 0;
      cardStates[k] = 0;
      cursorPos[k] = 0;
    }

    saveRecord();
  }

  /**
   * Fills bufferValues with one 8-byte entry at baseOffset: byte 0 is the record id, and bytes 1
   * to 7 are fields 1 to 7. Field 9 is the name data start, field 8 is its length, and field 10 is
   * field 2 capped at 99.
   */
  private static void loadRecord(int itemId) {
    // Entry -1 is built from the name buffer and the last row of cellValues
    if (itemId == -1) {
      // The special entry copies the 10 name characters into dataBuffer at indexBase + 10, so text
      // drawing can read it like any table name. This overwrites those 10 bytes on each load.
      bufferValues[0] = -2;
      bufferValues[8] = nameBuffer[0];
      bufferValues[9] = indexBase + 10;
      for (int k = 0; k < 10; ++k) {
        dataBuffer[bufferValues[9] + k] = nameBuffer[k + 2];
      }

      for (int k = 1; k <= 7; ++k) {
        bufferValues[k] = cellValues[7][k];
      }
      bufferValues[10] = bufferValues[2];

      if (bufferValues[10] > 99) {
        bufferValues[10] = 99;
      }
      return;
    }

    int offset = baseOffset + itemId * 8;

    int recordId = ByteReader.readValue(dataBuffer, offset + 0);
    bufferValues[0] = recordId;

    loadRecordPair(recordId, pairBuffer);
    bufferValues[9] = pairBuffer[0];
    bufferValues[8] = pairBuffer[1];
    ++offset;

    for (int k = 1; k <= 7; ++k) {
      bufferValues[k] = ByteReader.readValue(dataBuffer, offset);
      ++offset;
    }
    bufferValues[10] = bufferValues[2];

    if (bufferValues[10] > 99) {
      bufferValues[10] = 99;
    }
  }

  /**
   * In mode 1 the parameters come from the two bank entries and the last chosen item. Otherwise
   * they use fixed values with the active slot's entry from dataOffset, stepping 4 bytes per slot.
   */
  public static void updateDrawParams() {
    if (lineLimit == 1) {
      drawParams[0] = 5;

      drawParams[1] = ByteReader.readValue(dataBuffer, textBase + bankOffsets[0]);
      drawParams[2] = ByteReader.readValue(dataBuffer, textBase + bankOffsets[1]);
      drawParams[3] = 8;
      drawParams[4] = drawParams[1];
      drawParams[5] = drawParams[2];
      drawParams[7] = lastItem;
      drawParams[6] = ByteReader.readValue(dataBuffer, itemBase + lastItem * 1);
      drawParams[11] = drawParams[1];
      drawParams[12] = drawParams[2];
    } else {
      drawParams[0] = 11;

      drawParams[1] = 1;
      drawParams[2] = 0;
      drawParams[3] = 8;
      drawParams[4] = 17;
      drawParams[5] = 18;
      drawParams[7] = activeSlot;
      drawParams[6] = ByteReader.readValue(dataBuffer, dataOffset + activeSlot * 4);
      drawParams[11] = 17;
      drawParams[12] = drawParams[6];
    }

    // Maps the type read into drawParams[6] to a draw group, with -1 meaning none. The table has
    // 17 entries, so drawParams[6] must be from 0 to 16.
    int[] paramMap = new int[]{-1, -1, 4, -1, -1, 1, 0, 1, 3, -1, 0, 0, 4, -1, -1, 3, 2};
    drawParams[10] = paramMap[drawParams[6]];
  }
}
