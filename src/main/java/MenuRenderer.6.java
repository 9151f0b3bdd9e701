import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {
	public static Font font = Font.getFont(64, 0, 8);

	private static int[] cardStates = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static int activeSlot = 0;

	private static int flag;

	private static long deadline;

	private static byte[][] pageData = new byte[10][28];

	private static int[] bankOffsets = { 0, 0 };

	private static int[][] choiceTable = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };

	private static byte[] dataBuffer;

	private static int iconOffset;

	private static int itemBase;

	private static Image mysImage;

	private static int dataOffset;

	private static int baseOffset;

	private static int[] indexBuffer;

	public static byte[] textBuffer2;

	public static int panelX;

	public static int clipY;

	public static int clipWidth;

	public static int clipHeight;

	public static int clipRight;

	public static int centerY;

	public static int textY;

	public static int lineLimit;

	private static int counter;

	private static Image[] images;

	private static byte[][] imageData;

	public static byte[][] dataBlocks;

	public static int[] cameraPos;

	public static int[] fontAscents;

	public static int redrawFlag;

	private static int animOffset;

	private static int activeIndex;

	private static boolean canScrollUp = false;

	public static boolean drawBackground = true;

	public static int[] cellScores = new int[90];

	private static int drawEffects(Graphics g, int menuIdx, int itemIdx,
			int count, int selectedPos, int mouseX, boolean mouseDown) {
		int handled = 0;
		if (itemIdx == 40) {
			g.setColor(0);
			g.setFont(font);

			g.drawString(
					StringTables.optionLabels[7][ByteReader.readByteAt(
							dataBuffer, dataOffset + activeSlot * 0x4)],
					selectedPos, mouseX, Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (menuIdx == 30 && itemIdx == 35)
			handled += drawMenuPanel(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 31 && itemIdx == 36)
			handled += drawStatusPanel(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 32 && itemIdx == 37)
			handled += drawMenuPanel(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (itemIdx == 23)
			handled += drawPairedRows(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 16 && itemIdx == 17)
			handled += drawSlider(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 17 && itemIdx == 18)
			handled += drawSlider(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 33 && itemIdx == 17)
			handled += drawSlider(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 35 && itemIdx == 17)
			handled += drawSlider(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if ((menuIdx == 26 || menuIdx == 25) && (itemIdx != 0))
			handled += drawCardRow(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);
		if (menuIdx == 15 && (itemIdx == 15 || itemIdx == 16))
			handled += drawListPanel(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 19 && itemIdx == 21)
			handled += drawSelectionRows(g, menuIdx, itemIdx, count,
					selectedPos, mouseX, mouseDown);

		if (menuIdx == 21 && itemIdx == 24)
			handled += drawLevelScreen(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 22 && itemIdx == 25)
			handled += drawLevelScreen(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 29 && itemIdx == 34)
			handled += drawLevelScreen(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 23 && itemIdx == 26)
			handled += drawMenuList(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 24 && itemIdx == 28)
			handled += drawScrollMenu(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 37 && itemIdx == 39)
			handled += drawOptionList2(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 40)
			handled += drawIconRow(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 41)
			handled += drawOptionList(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		if (menuIdx == 18 && itemIdx == 20)
			handled += drawDualButtons(g, menuIdx, itemIdx, count, selectedPos,
					mouseX, mouseDown);

		// The tooltip adds nothing to handled, so drawing it never marks the item as handled on
		// its own.
		if (mouseDown
				&& (menuIdx == 0 || menuIdx == 1 || menuIdx == 2
						|| menuIdx == 3 || menuIdx == 4 || menuIdx == 5
						|| menuIdx == 8 || menuIdx == 9 || menuIdx == 26
						|| menuIdx == 28 || menuIdx == 42))
			drawTooltip(g, menuIdx, itemIdx, count, selectedPos, mouseX,
					mouseDown);

		// The prompt box is only shown while deadline is positive. Setting redrawFlag keeps frames
		// coming, so the blink goes on while nothing else changes.
		if (menuIdx == 42 && itemIdx == 53 && deadline > 0L) {
			int width = measureEntry(0, lookupOffset(96, 0));
			int height = cameraPos[0] + fontAscents[0] + 2;
			// The box is centred on x = 120 (half of the 240-wide screen) with 8 px of padding per
			// side. A text 100 wide gives left 62 and right 178.
			int left = 120 - width / 2 - 8;
			int right = 120 + width / 2 + 8;

			drawFrame2(g, left, centerY - height / 2 - 8, right, centerY
					+ height / 2 + 8);

			setFontColor(g, 0, 0xffffff);
			// blinking prompt text
			if (now() % 300L < 150L)
				drawTextCased(g, textBuffer2, 0, copyText(0, 96), 120,
						centerY, Graphics.HCENTER | Graphics.VCENTER);
			redrawFlag = 1;
		}

		// Several branches can match the same menuIdx/itemIdx pair (itemIdx 23 or 40 together with
		// a menu-specific branch), so the sum is clamped. Callers only ever see 0 or 1.
		if (handled > 1)
			handled = 1;

		return handled;
	}

	private static int drawListPanel(Graphics g, int menuIdx, int itemIdx,
			int count, int selectedPos, int mouseX, boolean mouseDown) {
		// Masking with 0xff reads the sprite header bytes as 0..255 instead of signed values.
		// Unmasked reads elsewhere become negative above 127.
		int borderWidth = (imageData[10][0] & 0xff);

		// Clearing drawBackground here tells later drawing in this frame that this panel has
		// already covered the background.
		drawBackground = false;
		textY = clipY;

		int idx = 0;
		// itemIdx 16 draws the second list in the lower half of the clip area and takes its
		// selection from indexBuffer[1]. itemIdx 15 uses the top half and indexBuffer[0].
		if (itemIdx == 16) {
			textY = clipY + clipHeight / 2;
			idx = 1;
		}

		int ypos = textY;
		int drawY = ypos + 5;

		// The clip is reset to the full 240x320 screen so the frame lines can reach 5 px left of
		// panelX, outside the panel clip.
		g.setClip(0, 0, 240, 320);
		g.setColor(0x8C0800);
		g.drawLine(panelX - 5, drawY - 2, clipRight, drawY - 2);
		g.drawLine(panelX - 5, drawY - 1, clipRight, drawY - 1);
		g.drawLine(panelX - 5, drawY + 18, clipRight - 6, drawY + 18);
		g.drawLine(panelX - 5, drawY + 18 + 1, clipRight - 5, drawY + 18 + 1);

		drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 2,
				panelX - 5, clipRight, drawY, false);
		int selectedIdx = indexBuffer[0];
		if (itemIdx == 16)
			selectedIdx = indexBuffer[1];

		// average of 16 records of 8 bytes, reading the byte at offset 2
		int cur = baseOffset + selectedIdx * 16 * 8;
		int sum = 0;
		cur += 2;
		for (int i = 0; i < 16; i++) {
			sum += ByteReader.readByteAt(dataBuffer, cur);
			cur += 8;
		}
		// Integer division truncates, so a sum of 47 gives 2. The sum cannot overflow, because 16
		// values of the width readByteAt returns fit easily in an int.
		int averageValue = sum / 16;
		int area = imageData[6][8];

		drawOptionRow(g, selectedIdx, panelX + 2, clipRight - 4 - area,
				drawY + 9, 0, averageValue);

		int panelLeft = 120 - (imageData[5][0] & 0xff) * 3 / 2 - 8;
		// This is the room left below the header strip in this half of the clip area, minus the
		// sprite box height. It is split into three, and one third goes above the box.
		int total = ypos + clipHeight / 2 - textY;
		total -= (imageData[5][1] & 0xff) + borderWidth * 2;
		int gap = total / 3;
		int boxY = drawY + 18 + gap;

		int bgLeft = panelLeft - borderWidth;
		int bgRight = panelLeft + (imageData[5][0] & 0xff) * 3 + 0x10 + borderWidth;
		drawFrame2(g, bgLeft, boxY, bgRight, boxY + (imageData[5][1] & 0xff)
				+ borderWidth * 2);

		int cellY = boxY + borderWidth;
		drawSpriteRow(g, panelLeft, cellY, (imageData[5][0] & 0xff) + 8,
				selectedIdx, dataBuffer, iconOffset, 16, mouseDown);

		if (mouseDown)
			drawArrows(g, bgLeft, bgRight, cellY + (imageData[5][1] & 0xff) / 2,
					2);

		return 1;
	}

	private static int drawSlider(Graphics g, int menuIdx, int itemIdx,
			int count, int selectedPos, int mouseX, boolean mouseDown) {
		int sectionIdx = 0;
		if (itemIdx == 18)
			sectionIdx = 1;

		int titleHeight = 56;
		int contentHeight = font.getHeight() + 2;
		int margin = font.getHeight() + 5;
		int totalItems = 3;
		int menuWidth = clipWidth;
		// This is the height left after the header strip (18), the title margin, the title box
		// (56), four content rows and 6 px of padding. It is clamped to 0 so a short clip area
		// stacks items tightly instead of overlapping them.
		int belowHeight = clipHeight - 18 - margin - titleHeight
				- (contentHeight * 4) - 6;

		if (belowHeight < 0)
			belowHeight = 0;

		// spare height is spread over the gaps in 6/20, 4/20 and 4/20 parts
		int unit = 20;
		// Worked example: with belowHeight 40, aboveY = clipY + 12 and titleY = aboveY + 18 + 8.
		// The filter row gets another 8 px; the remaining 12/20 is left unused at the bottom.
		int aboveY = clipY + belowHeight * 6 / unit;
		int titleY = aboveY + 18 + belowHeight * 4 / unit;
		int listY = titleY + margin;
		int filterY = listY + titleHeight + belowHeight * 4 / unit;
		int filterHeight = contentHeight + belowHeight * 0 / unit + 2;

		// The panel clip is replaced at once by the full-screen clip, so only the full-screen clip
		// applies to the drawing below.
		g.setClip(panelX, clipY, clipWidth, clipHeight);
		g.setClip(0, 0, 240, 320);
		g.setColor(0x8C0800);
		g.drawLine(panelX - 5, aboveY - 2, clipRight, aboveY - 2);
		g.drawLine(panelX - 5, aboveY - 1, clipRight, aboveY - 1);
		g.drawLine(panelX - 5, aboveY + 18, clipRight - 6, aboveY + 18);
		g.drawLine(panelX - 5, aboveY + 18 + 1, clipRight - 5, aboveY + 18 + 1);
		drawTiledStrip(g, images[6], imageData[6], 0x4, 0, 0x1, 0x2, panelX
				- 2, clipRight, aboveY, false);

		int highlight = 0;
		// When lineLimit exceeds 1, the option row is highlighted and scrolling stops at index 2
		// instead of 0.
		if (lineLimit > 1)
			highlight = 1;
		drawOptionRow(g, bankOffsets[0 + sectionIdx], panelX + 12 + 3, clipRight
				- 12, aboveY + 9, highlight, averageLevel(
				choiceTable[sectionIdx][0], choiceTable[sectionIdx][1],
				choiceTable[sectionIdx][2], choiceTable[sectionIdx][3]));

		drawFramedBox(g, indexBuffer[148], panelX + 12, menuWidth - 24, titleY,
				listY, listY + titleHeight, -1, 0x222222, 0x999977, 0xBBBB99);

		drawMenuRows(g, sectionIdx, indexBuffer[149], panelX + 12 + 0,
				menuWidth - 24, filterY, filterHeight, contentHeight,
				totalItems, true);

		int scrollFloor = 0;
		if (lineLimit > 1)
			scrollFloor = 2;

		// The arrows only show the direction in which indexBuffer[149] can still move, between
		// scrollFloor and totalItems (3).
		drawScrollArrows(g, indexBuffer[149] < totalItems,
				indexBuffer[149] > scrollFloor);

		return 1;
	}

	private static int drawDualButtons(Graphics g, int menuIdx, int itemIdx,
			int count, int selectedPos, int mouseX, boolean mouseDown) {
		// The border is padded by 10 px beyond the frame sprite width, so both buttons and their
		// labels sit inside the frame.
		int borderWidth = (imageData[10][0] & 0xff) + 10;
		int arrowAreaHeight = imageData[11][1];
		int gap = 2;
		int cellWidth = imageData[5][0];
		int cellHeight = cameraPos[0] + 4;
		int areaPadding = 8;
		int centerPadding = 4;

		// The layout is three sprite cells wide: the buttons fill cells 0 and 2, and cell 1 is
		// left as a gap between them.
		int totalWidth = (imageData[5][0] & 0xff) * 3 + borderWidth * 2;
		int totalHeight = (imageData[5][1] & 0xff) + borderWidth * 2
				+ cellHeight + borderWidth;
		int innerLeft = 120 - ((imageData[5][0] & 0xff) * 3) / 2;
		// The whole stack (buttons, label row, padded arrow area) is centred vertically on
		// centerY.
		int innerTop = centerY - (totalHeight + areaPadding + arrowAreaHeight + areaPadding)
				/ 2;

		int bgLeft = innerLeft - borderWidth;
		int bgRight = bgLeft + totalWidth;
		drawFrame2(g, bgLeft, innerTop, bgRight, innerTop + totalHeight);

		int buttonY = innerTop + borderWidth;

		ResourceUtil.drawSpriteBytes(g, images[5], imageData[5],
				dataBuffer[iconOffset + bankOffsets[0]], innerLeft, buttonY,
				0x4, 0);

		ResourceUtil.drawSpriteBytes(g, images[5], imageData[5],
				dataBuffer[iconOffset + bankOffsets[1]], innerLeft
						+ (imageData[5][0] & 0xff) * 2, buttonY, 0x4, 0);

		g.setColor(0);
		g.drawRect(innerLeft, buttonY, imageData[5][0] - 1,
				imageData[5][1] - 1);
		g.drawRect(innerLeft + (imageData[5][0] & 0xff) * 2, buttonY,
				imageData[5][0] - 1, imageData[5][1] - 1);

		g.setClip(0, 0, 240, 320);
		int bottomY = buttonY + (imageData[5][1] & 0xff) + borderWidth;
		int labelY = bottomY + cellHeight / 2;

		g.setColor(0xCCCCBB);
		g.fillRect(innerLeft, bottomY, cellWidth, cellHeight);
		g.fillRect(innerLeft + (imageData[5][0] & 0xff) * 2, bottomY,
				cellWidth, cellHeight);

		g.setColor(0);
		g.setFont(font);
		g.drawString(StringTables.optionLabels[5][dataBuffer[iconOffset + bankOffsets[0]]], innerLeft
				+ cellWidth / 2
				- font.stringWidth(StringTables.optionLabels[5][dataBuffer[iconOffset + bankOffsets[0]]]) / 2, labelY
				- font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		g.drawString(StringTables.optionLabels[5][dataBuffer[iconOffset + bankOffsets[1]]], innerLeft
				+ cellWidth / 2 + (imageData[5][0] & 0xff) * 2
				- font.stringWidth(StringTables.optionLabels[5][dataBuffer[iconOffset + bankOffsets[1]]]) / 2, labelY
				- font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		int arrowTop = buttonY + (totalHeight + areaPadding - borderWidth);

		drawFrame2(g, bgLeft, arrowTop, bgRight, arrowTop + arrowAreaHeight
				+ areaPadding);
		arrowTop += centerPadding;
		drawArrows(g, bgLeft, bgRight, arrowTop + arrowAreaHeight / 2, 2);

		// The arrow frames alternate between 0 and 1 with the parity of indexBuffer[0], and the
		// second arrow always shows the opposite frame. Java evaluates + before &, so this is
		// (indexBuffer[0] + 1) & 1.
		int arrowFrame = indexBuffer[0] + 1 & 1;
		int centerX1 = innerLeft + (imageData[5][0] & 0xff) / 2;
		int centerX2 = centerX1 + (imageData[5][0] & 0xff) * 2;
		ResourceUtil.drawSpriteBytes(g, images[11], imageData[11], arrowFrame,
				centerX1, arrowTop, 0x4, 1);

		ResourceUtil.drawSpriteBytes(g, images[11], imageData[11],
				arrowFrame + 1 & 1, centerX2, arrowTop, 0x4, 1);

		return 1;
	}

	private static int drawSelectionRows(Graphics g, int menuIdx, int itemIdx,
			int count, int selectedPos, int mouseX, boolean mouseDown) {
		int borderWidth = (imageData[10][0] & 0xff);
		int borderHeight = 8;
		int totalWidth = (imageData[5][0] & 0xff) * 3 + 0x10 + borderWidth * 2;
		int totalHeight = (imageData[5][1] & 0xff) + borderWidth * 2;
		int innerLeft = 120 - (imageData[5][0] & 0xff) * 3 / 2;
		// The first box ends 4 px above centerY, and the second box starts borderHeight (8) px
		// below it. The pair therefore sits roughly centred on the screen.
		int innerTop = centerY - (totalHeight + 4);
		innerLeft -= borderHeight;
		int selectedIdx = indexBuffer[0];
		int bgLeft = innerLeft - borderWidth;
		int bgRight = bgLeft + totalWidth;

		drawFrame2(g, bgLeft, innerTop, bgRight, innerTop + totalHeight);

		drawSpriteRow(g, innerLeft, innerTop + borderWidth,
				(imageData[5][0] & 0xff) + borderHeight, selectedIdx,
				dataBuffer, itemBase, 10, true);

		drawArrows(g, bgLeft, bgRight, innerTop + borderWidth
				+ (imageData[5][1] & 0xff) / 2, 2);

		drawBackground = false;

		innerTop += totalHeight + borderHeight;
		int bgY = innerTop;
		drawFrame2(g, bgLeft, bgY, bgRight, bgY + totalHeight);

		int textY = bgY + totalHeight / 2;

		g.setClip(0, 0, 240, 320);
		updateDrawParams();

		g.setColor(0);
		g.setFont(font);
		g.drawString(StringTables.optionLabels[4][cellScores[6]], bgLeft + totalWidth / 2
				- font.stringWidth(StringTables.optionLabels[4][cellScores[6]]) / 2, textY,
				Graphics.BOTTOM | Graphics.LEFT);

		g.drawString(StringTables.optionLabels[6][cellScores[6]], bgLeft + totalWidth / 2
				- font.stringWidth(StringTables.optionLabels[6][cellScores[6]]) / 2, textY,
				Graphics.TOP | Graphics.LEFT);

		return 1;
	}

	private static int drawPairedRows(Graphics g, int menuIdx, int itemIdx,
			int count, int selectedPos, int mouseX, boolean mouseDown) {
		// This overwrites the shared panel geometry (panelX 23 gives clipRight 217 and clipWidth
		// 194). Later drawers in the same frame use these values.
		panelX = 23;
		clipRight = 240 - panelX;
		clipWidth = clipRight - panelX;

		g.setClip(panelX, clipY, clipWidth, clipHeight);

		g.drawImage(images[12], 120, centerY, 3);
		int count2 = 0;
		int innerPad = 2;
		// The strip reaches past the panel edges by the sprite's byte 8, less 2 px.
		int extra = -2 + imageData[6][8];
		int opt1 = 0;

		// The two option strips sit symmetrically about centerY. The top strip ends 17 px above
		// the centre and the bottom one starts 18 px below it.
		opt1 = centerY - 9 - 8 - 18;

		int opt2 = 0;
		opt2 = centerY + 9 + 8 + 1;

		g.setClip(0, 0, 240, 320);
		g.setColor(0x8C0800);
		g.drawLine(panelX - extra, opt1 - 2, clipRight + extra, opt1 - 2);
		g.drawLine(panelX - extra, opt1 - 1, clipRight + extra, opt1 - 1);
		g.drawLine(panelX - extra, opt1 + 18, clipRight + extra, opt1 + 18);
		g.drawLine(panelX - extra, opt1 + 18 + 1, clipRight + extra, opt1 + 18
				+ 1);

		drawTiledStrip(g, images[6], imageData[6], 0x4, 0, 0x1, 0x2, panelX
				- extra, clipRight + extra, opt1, false);

		int highlight = 0;
		if (lineLimit > 1)
			highlight = 1;

		int lvl = averageLevel(choiceTable[0][0], choiceTable[0][1],
				choiceTable[0][2], choiceTable[0][3]);

		drawOptionRow(g, bankOffsets[0], panelX + 2, clipRight - 2, opt1 + 9,
				highlight, lvl);
		g.setClip(0, 0, 240, 320);
		g.setColor(0x8C0800);
		g.drawLine(panelX - extra, opt2 - 2, clipRight + extra, opt2 - 2);
		g.drawLine(panelX - extra, opt2 - 1, clipRight + extra, opt2 - 1);
		g.drawLine(panelX - extra, opt2 + 18, clipRight + extra, opt2 + 18);
		g.drawLine(panelX - extra, opt2 + 18 + 1, clipRight + extra, opt2 + 18
				+ 1);

		drawTiledStrip(g, images[6], imageData[6], 0x4, 0, 0x1, 0x2, panelX
				- extra, clipRight + extra, opt2, false);

		highlight = 0;
		if (lineLimit > 1)
			highlight = 2;

		lvl = averageLevel(choiceTable[1][0], choiceTable[1][1],
				choiceTable[1][2], choiceTable[1][3]);

		drawOptionRow(g, bankOffsets[1], panelX + 2, clipRight - 2, opt2 + 9,
				highlight, lvl);

		opt2 += 18;
		int spacing = 2;
		int lineHeight = font.getHeight() + 2;
		int lineSep = lineHeight + 2;
		int gap = 4;
		int y = opt2 + gap;
		int availableHeight = opt1 - clipY - gap - lineSep * 3
				- lineHeight;
		int lineY = clipY + availableHeight;

		// count2 is never incremented, so this drawer always reports 0 and does not mark the item
		// as handled by itself.
		return count2;
	}

	private static int drawOptionList2(Graphics g, int menuIdx, int itemIdx,
			int count, int selectedPos, int mouseX, boolean mouseDown) {
		g.setClip(0, 0, 240, 320);

		int left = panelX;
		int right = clipRight;
		int cellWidth = (right - left) / 3;
		int cellWidth2 = right - (right - left) / 3;
		int cellTop = 0;
		int cellBottom = 320 - font.getHeight();
		// The height above the bottom text line is divided into quarters. The left column stacks
		// four button pairs, one per quarter.
		int cellMid1 = cellBottom / 2;
		int cellMid2 = cellBottom / 4;
		int cellMid3 = 3 * cellBottom / 4;

		int pageIdx = activeSlot;
		int bottomH = cellMid2;
		bottomH -= cellTop;

		int tabLeftId = -1;
		int tabRightId = -1;

		// The card state picks which pair of tab captions to show. For any state other than 0 to 2
		// the ids stay -1, and indexing uiTexts with -1 throws.
		if (cardStates[pageIdx] == 0) {
			tabLeftId = 99;
			tabRightId = 100;
		}

		if (cardStates[pageIdx] == 1) {
			tabLeftId = 101;
			tabRightId = 102;
		}

		if (cardStates[pageIdx] == 2) {
			tabLeftId = 103;
			tabRightId = 104;
		}

		int tabEdge = 230;
		int rightBase = 240;
		int lineY = 16;
		int lineY2 = lineY + 20;
		int lineHeight = 2;
		// Each tab strip starts at x = 230 minus its caption width and runs to the right edge, so
		// its width follows the text.
		int tabX = tabEdge - font.stringWidth(StringTables.uiTexts[tabLeftId]);

		g.setClip(0, 0, 240, 320);
		g.setColor(0x8C0800);
		g.drawLine(tabX, lineY - lineHeight, rightBase, lineY - lineHeight);
		g.drawLine(tabX, lineY - 1, rightBase, lineY - 1);
		g.drawLine(tabX, lineY + 18, rightBase, lineY + 18);
		g.drawLine(tabX, lineY + 18 + 1, rightBase, lineY + 18 + 1);

		drawTiledStrip(g, images[6], imageData[6], 0x4, 0x4, 0x1, -0x1, tabX,
				rightBase, lineY, true);

		tabX = tabEdge - font.stringWidth(StringTables.uiTexts[tabRightId]);

		g.setClip(0, 0, 240, 320);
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

		drawButtonPair(g, left, cellTop, cellWidth, cellMid2, false, true,
				pageData[pageIdx][0], pageData[pageIdx][1], 0);

		drawButtonPair(g, left, cellMid2, cellWidth, cellMid1, false, true,
				pageData[pageIdx][4], pageData[pageIdx][5], 0);

		drawButtonPair(g, left, cellMid1, cellWidth, cellMid3, false, true,
				pageData[pageIdx][8], pageData[pageIdx][9], 0);

		drawButtonPair(g, left, cellMid3, cellWidth, cellBottom, false, true,
				pageData[pageIdx][12], pageData[pageIdx][13], 0);

		// These rows are shifted down half a quarter from the left column. The middle column's
		// pairs therefore sit between those on the left, and the right column is offset by a
		// further half quarter.
		int lineTop = cellTop + bottomH / 2;
		int rowMid1 = cellMid2 + bottomH / 2;
		int rowMid2 = cellMid1 + bottomH / 2;
		int rowMid3 = cellMid3 + bottomH / 2;

		g.setColor(0xffffff);

		g.drawRect(cellWidth - 1, lineTop, 1, bottomH);

		g.drawRect(cellWidth - 1, rowMid2, 1, bottomH);

		drawButtonPair(g, cellWidth, lineTop, cellWidth2, rowMid1, true, true,
				pageData[pageIdx][16], pageData[pageIdx][17], 1);

		drawButtonPair(g, cellWidth, rowMid2, cellWidth2, rowMid3, true, true,
				pageData[pageIdx][20], pageData[pageIdx][21], 1);

		g.setColor(0xffffff);

		g.drawRect(cellWidth2 - 1, lineTop + bottomH / 2, 1, bottomH * 2);

		drawButtonPair(g, cellWidth2, lineTop + bottomH, right, rowMid1
				+ bottomH, true, false, pageData[pageIdx][24],
				pageData[pageIdx][25], 2);

		return 0;
	}

}
