import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {

	public static Font font = Font.getFont(64, 0, Font.SIZE_SMALL);

	public static int[] menuData2;

	public static byte[] textBuffer2;

	public static byte[][] dataBlocks;

	public static int[] cameraPos;

	private static int activeIndex;

	private static int counter;

	public static int redrawFlag;

	private static Image[] images;

	private static byte[][] imageData;

	public static int panelX;

	public static int clipY;

	public static int clipWidth;

	public static int clipHeight;

	public static int clipRight;

	public static int clipBottom;

	public static int scrollTarget;

	private static int[] cursorPos = new int[10];

	private static int[] levels = new int[10];

	private static int[] cardStates = new int[10];

	private static int activeSlot = 0;

	private static int columns = 2;

	private static int lastChoice = 0;

	private static int cheatDelay;

	private static long deadline;

	private static byte[] dataBuffer;

	private static int dataOffset;

	private static int tableBase;

	private static int[] bufferValues = new int[32];

	/**
	 * Draws the eight-entry list panel: a title bar with the chosen option and the average rating,
	 * eight rows from menuData2[43..50], and a popup over the list when menuData2[41] is positive.
	 * Always returns 0.
	 */
	private static int drawMenuPanel(Graphics g, int dataIndex, int cursorY, int cursorHeight, int mainIndex, int subIndex, boolean clip) {
		byte lineWidth = imageData[6][8];
		int cornerSize = imageData[10][0] & 255;
		g.setClip(0, 0, 240, 320);
		// Moves the top of the clip area to scrollTarget and grows the height by the same amount,
		// so the bottom edge clipY + clipHeight stays where it was.
		clipHeight = clipHeight + (clipY - scrollTarget);
		clipY = scrollTarget;
		int panelStroke = 2;
		int panelArc = 2;
		int entryHeight = font.getHeight() + 4;
		// Space left after the 18-pixel title bar, eight rows and 14 pixels of gaps. Half of it
		// goes above the title and one sixteenth between the title and the list. With clipHeight
		// 300 and a 14-pixel font, rows are 18 high, so 300 - 18 - 158 = 124, giving entryTop 62
		// and entryBottom 7.
		int availableSpace = clipHeight - 18 - (8 * entryHeight + 14);
		int entryTop = (8 * availableSpace) / 16;
		int entryBottom = (1 * availableSpace) / 16;
		int titleY = (clipY + entryTop) - 8;
		g.setClip(0, 0, 240, 320);
		g.setColor(9177088);
		g.drawLine(panelX, titleY - 2, clipRight, titleY - 2);
		g.drawLine(panelX, titleY - 1, clipRight, titleY - 1);
		g.drawLine(panelX, titleY + 18, clipRight, titleY + 18);
		g.drawLine(panelX, titleY + 18 + 1, clipRight, titleY + 18 + 1);
		drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 2, panelX, clipRight, clipY + entryTop - 8,
				true);
		g.setColor(16777215);
		g.setFont(font);
		g.drawString(StringTables.optionLabels[0][lastChoice], panelX, titleY + (18 - font.getHeight()) / 2, 4 | 16);
		setFontColor(g, 0, 526344);
		drawTextCased(g, textBuffer2, 0, formatNumber(averageRating(), 0, 0, false, false), clipRight, titleY + 9,
				10);
		int startX = panelX;
		int y = clipY + entryTop + 18 + entryBottom;
		int width = clipWidth;
		int startY = y;
		int i = 0;
		// The first and last rows use darker fills. The row whose index equals menuData2[40] is
		// filled dark and its text is drawn light.
		while (i < 8) {
			g.setColor(221, 221, 204);
			if (i == 0) {
				g.setColor(187, 187, 136);
			}
			if (i == 8 - 1) {
				g.setColor(187, 187, 170);
			}
			g.fillRect(startX, y, width, entryHeight);
			g.setColor(1254450);
			g.drawRect(startX, y, width, entryHeight);
			if (i == menuData2[40]) {
				g.setColor(526344);
				g.fillRect(startX, y, width, entryHeight);
			}
			// blink the highlighted entry while the timer runs
			if (deadline > 0L && menuData2[55] == i) {
				redrawFlag = 1;
				if (now() % 300L < 150L) {
					g.setColor(140, 8, 0);
					setFontColor(g, 0, 526344);
					g.fillRect(startX, y, width, entryHeight);
				}
			}
			// loadRecord fills bufferValues and dataBuffer for this entry. Index 10 is drawn as
			// the row's number, and indices 8 and 9 are used for the fallback name.
			loadRecord(menuData2[43 + i]);
			// Two '0' characters reserve room for a two-digit number on the right, so the name
			// gets only the rest of the row width.
			byte[] digits = { 48, 48 };
			int numWidth = measureTextAt(0, digits, 0, digits.length);
			int nameWidthMax = clipWidth - numWidth - 4 - 4;
			String nameText = null;
			// An id of -1 means there is no fixed name in the table, so the name is drawn from the
			// loaded record bytes and cut to nameWidthMax.
			if (menuData2[43 + i] != -1) {
				g.setFont(font);
				g.setColor(0);
				if (i == menuData2[40]) {
					g.setColor(16777215);
				}
				g.drawString(StringTables.foreignNames[menuData2[43 + i]], startX + 4, y + (entryHeight - font.getHeight()) / 2,
						16 | 4);
			} else {
				setFontColor(g, 0, 16777215);
				if (i == menuData2[40]) {
					setFontColor(g, 0, 526344);
				}
				drawFittedText(g, dataBuffer, bufferValues[9], bufferValues[8], startX + 4, y + entryHeight - 1, 36,
						nameWidthMax);
			}
			setFontColor(g, 0, 16777215);
			if (i == menuData2[40]) {
				setFontColor(g, 0, 526344);
			}
			drawTextCased(g, textBuffer2, 0, formatNumber(bufferValues[10], 0, 0, false, false), startX + width - 4,
					y + entryHeight / 2, 10);
			y += entryHeight + 2;
			i++;
		}
		// The popup lays out from the top of the list: a title band one row high plus 6, a
		// 32-pixel gap, then a message area two rows plus 10 high. That area is moved down 10 at
		// the top and 16 at the bottom.
		if (menuData2[41] > 0) {
			int listTop = clipY + entryTop + 18 + entryBottom;
			int boxX = panelX + 2;
			int boxW = clipWidth - 4;
			int boxTop = clipY + entryTop + 18 + entryBottom;
			int titleBottom = boxTop + entryHeight + 6;
			int msgTop = titleBottom + 28 + 4;
			int msgBottom = msgTop + entryHeight * 2 + 10;
			msgTop += 10;
			msgBottom += 16;
			drawPopupBox(g, menuData2[menuData2[40] + 43], boxX, boxW, boxTop, titleBottom, msgTop, msgBottom, 2236962,
					10066295, 12303257);
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[57], boxX + boxW / 2, msgTop + (msgBottom - msgTop) / 2 - 4, 32 | 1);
			drawLabelWithArrows(g, menuData2[42] == 1, boxX + boxW / 2, msgBottom - entryHeight / 2 - 6);
		}
		return 0;
	}

	/**
	 * Draws the five-entry status panel from menuData2[10..14] with values from menuData2[20..24].
	 * The selected row is menuData2[0], and a popup is shown when menuData2[1] is positive. Always
	 * returns 0.
	 */
	private static int drawStatusPanel(Graphics g, int dataIndex, int cursorY, int cursorHeight, int mainIndex,
			int subIndex, boolean clip) {
		g.setClip(0, 0, 240, 320);
		clipHeight = clipHeight + (clipY - scrollTarget);
		clipY = scrollTarget;
		int panelStroke = 1;
		int panelArc = 2;
		int panelPadding = 3;
		int entryH = font.getHeight() + 4;
		// Same split as the list panel, but for five rows with a 2-pixel gap each (panelArc * 4
		// counts the gaps between the rows).
		int availableSpace = clipHeight - 18 - (5 * entryH + panelArc * 4);
		int entryTop = (8 * availableSpace) / 16;
		int entryBottom = (1 * availableSpace) / 16;
		int titleY = clipY + entryTop;
		g.setClip(0, 0, 240, 320);
		g.setColor(9177088);
		g.drawLine(panelX, titleY - 2, clipRight, titleY - 2);
		g.drawLine(panelX, titleY - 1, clipRight, titleY - 1);
		g.drawLine(panelX, titleY + 18, clipRight, titleY + 18);
		g.drawLine(panelX, titleY + 18 + 1, clipRight, titleY + 18 + 1);
		drawTiledStrip(g, images[6], imageData[6], 4, 0, 1, 2, panelX, clipRight, clipY + entryTop,
				true);
		g.setColor(16777215);
		g.setFont(font);
		g.drawString(StringTables.uiTexts[93], panelX, clipY + entryTop + (18 - font.getHeight()) / 2, 4 | 16);
		setFontColor(g, 0, 526344);
		drawTextCased(g, textBuffer2, 0, formatNumber(menuData2[3], 0, 0, false, false), clipRight, clipY + entryTop + 9,
				10);
		int startX = panelX;
		int y = clipY + entryTop + 18 + entryBottom;
		int width = clipWidth;
		int startY = y;
		int value2 = 0;
		int i = 0;
		while (i < 5) {
			int num1 = menuData2[10 + i];
			int num2 = menuData2[20 + i];
			loadRecord(num1);
			g.setColor(221, 221, 204);
			// A zero in bufferValues[1] of the loaded record gives the row the darker fill.
			if (bufferValues[1] == 0) {
				g.setColor(187, 187, 136);
			}
			g.fillRect(startX, y, width, entryH);
			g.setColor(1254450);
			g.drawRect(startX, y, width, entryH);
			g.setColor(0);
			if (i == menuData2[0]) {
				g.setColor(526344);
				g.fillRect(startX, y, width, entryH);
				g.setColor(16777215);
				// Remembers the value of the selected row for the confirm message in popup mode 1.
				value2 = num2;
			}
			byte[] buffer = { 48, 48, 48, 48, 48 };
			int widthLen = 4;
			// Slot 9 reserves five digit widths instead of four.
			if (activeSlot == 9) {
				widthLen++;
			}
			int numWidth = measureTextAt(0, buffer, 0, widthLen);
			int nameWidthMax = clipWidth - numWidth - 4;
			String nameText = null;
			g.setFont(font);
			g.drawString(StringTables.foreignNames[num1], startX + 4, y + (entryH - font.getHeight()) / 2,
					16 | 4);
			// A zero or negative value shows a fixed label in place of a number.
			if (num2 > 0) {
				setFontColor(g, 0, 16777215);
				if (i == menuData2[0]) {
					setFontColor(g, 0, 526344);
				}
				drawTextCased(g, textBuffer2, 0, formatNumber(num2, 0, 0, false, false), startX + width - 4,
						y + entryH / 2, 10);
			} else {
				g.setColor(0);
				if (i == menuData2[0]) {
					g.setColor(16777215);
				}
				g.setFont(font);
				g.drawString(StringTables.uiTexts[94], startX + width - 4, y + (entryH - font.getHeight()) / 2,
						16 | 8);
			}
			y += entryH + panelArc;
			i++;
		}
		// The number is formatted into textBuffer2, but the string that is drawn is built
		// separately from uiTexts[68] and cheatDelay.
		int len = copyText(0, 68);
		formatNumber(cheatDelay, len, 0, false, true);
		String totalPointsStr = StringTables.uiTexts[68] + cheatDelay;
		g.setColor(0);
		g.drawString(totalPointsStr, clipRight - 2, y, 16 | 8);
		if (menuData2[1] > 0) {
			int boxX = panelX + 2;
			int boxW = clipWidth - 4;
			int boxTop = clipY + entryTop + 18 + entryBottom;
			int titleBottom = boxTop + entryH + 6;
			int msgTop = titleBottom + 28 + 4;
			int msgBottom = msgTop + entryH * 2 + 10;
			msgTop += 10;
			msgBottom += 16;
			drawPopupBox(g, menuData2[menuData2[0] + 10], boxX, boxW, boxTop, titleBottom, msgTop, msgBottom, 2236962,
					10066295, 12303257);
			int msgCenter = msgTop + (msgBottom - msgTop) / 2;
			System.out.println(StringTables.uiTexts[76]);
			// Mode 2 shows a two-line message. Mode 1 asks to confirm with the selected value and
			// shows the arrow choice from menuData2[2].
			if (menuData2[1] == 2) {
				g.setColor(0);
				g.setFont(font);
				g.drawString(StringTables.uiTexts[76], boxX + boxW / 2, msgCenter - 2, 32 | 1);
				g.drawString(StringTables.uiTexts[77], boxX + boxW / 2, msgCenter + 2, 16 | 1);
			}
			if (menuData2[1] == 1) {
				int len2 = copyText(0, 87);
				textBuffer2[len2++] = 32;
				len2 = formatNumber(value2, len2, 0, false, true);
				textBuffer2[len2++] = 32;
				textBuffer2[len2++] = 63;
				String msg = StringTables.uiTexts[87] + ' ' + value2 + ' ' + '?';
				g.setColor(0);
				g.setFont(font);
				g.drawString(msg, boxX + boxW / 2, msgCenter - 4, 1 | 32);
				drawLabelWithArrows(g, menuData2[2] == 1, boxX + boxW / 2, msgBottom - entryH / 2 - 6);
			}
		}
		return 0;
	}

	/**
	 * Lays out the card screen from the bottom of the clip area upward: footer, card box, subtitle
	 * bar, main title bar. It draws the parts chosen by dataIndex (25 or 26), cursorY (29 to 32)
	 * and clip. Returns 1 only for dataIndex 25.
	 */
	private static int drawCardRow(Graphics g, int dataIndex, int cursorY, int cursorHeight, int mainIndex,
			int subIndex, boolean clip) {
		byte lineWidth = imageData[6][8];
		int cornerSize = imageData[10][0] & 255;
		int startX = panelX;
		int width = clipWidth;
		int listTop = clipY + 3 * (cameraPos[0] + 16);
		int listHeight = clipBottom - listTop;
		int endX = startX + width;
		// The gap between the parts is one fifth of the height beyond 100, capped at 3. If the
		// height is under 100 the gap goes negative and the parts overlap.
		int middle = (listHeight - 100) / 5;
		if (middle > 3) {
			middle = 3;
		}
		int footerY = listTop + listHeight - middle - 20;
		int boxSize = 40 + 3 * 1;
		int boxTop = footerY - middle - boxSize;
		int subTitleY = boxTop - middle - 20;
		int mainTop = subTitleY - middle - 20;
		if (dataIndex == 26 && clip) {
			g.setClip(0, 0, 240, 320);
			g.setColor(9177088);
			g.drawLine(startX, mainTop - 2, startX + width, mainTop - 2);
			g.drawLine(startX, mainTop - 1, startX + width, mainTop - 1);
			g.drawLine(startX, mainTop + 18, startX + width, mainTop + 18);
			g.drawLine(startX, mainTop + 18 + 1, startX + width, mainTop + 18 + 1);
			drawTiledStrip(g, images[6], imageData[6], 4, 4, 1, 3, startX, startX + width, mainTop,
					true);
			g.setClip(0, 0, 240, 320);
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
		if (clip || dataIndex == 25) {
			drawFrame2(g, startScreen, top, endScreen, bottom);
		}
		// builds "<level>/8" after the copied label text
		int sz = copyText(0, 5);
		textBuffer2[sz] = (byte) (48 + levels[activeSlot]);
		if (cardStates[activeSlot] == 3) {
			textBuffer2[sz]++;
		}
		textBuffer2[++sz] = 47;
		textBuffer2[++sz] = 56;
		String text = StringTables.uiTexts[67] + new String(textBuffer2, 0, ++sz);
		g.setColor(0);
		g.setFont(font);
		g.drawString(text, 0, footerY + 10 - font.getHeight() / 2 - 3, 4 | 16);
		g.drawString(StringTables.uiTexts[68] + cheatDelay, 240,
				footerY + 10 - font.getHeight() / 2 - 3, 8 | 16);
		// Each slot has a 4-byte record at dataOffset. Byte 0 is the stage, byte 1 the required
		// rating and bytes 2 and 3 a word of required points.
		int stage = DataReader.readValue(dataBuffer, dataOffset + activeSlot * 4);
		// The table holds 7 entries of 6 bytes per slot, and the slot's cursor picks the entry.
		// For example, slot 1 with cursor 2 gives tableBase + 42 + 12.
		int gidx = tableBase + activeSlot * 7 * 6 + cursorPos[activeSlot] * 6;
		if (dataIndex == 25 && cursorY == 29) {
			int spacing = 4;
			int headerH = 18 + spacing + (imageData[5][1] & 255) + cornerSize * 2;
			int topY = clipY;
			int freeH = boxTop - topY - headerH;
			int topScreen = topY + freeH / 2;
			g.setClip(0, 0, 240, 320);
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
					16 | 1);
			g.setColor(0);
			g.drawString(StringTables.optionLabels[6][stage], 120, boxTop + (boxSize - font.getHeight()) / 2,
					16 | 1);
			int x2 = 120 - (imageData[5][0] & 255) * 3 / 2 - 8;
			int x1 = x2 - cornerSize;
			int x4 = x2 + (imageData[5][0] & 255) * 3 + 16 + cornerSize;
			int y0 = topY + freeH / 2 + 18 + spacing;
			int y2 = y0 + (imageData[5][1] & 255) + cornerSize * 2;
			drawFrame2(g, x1, y0, x4, y2);
			int yOffset = y0 + cornerSize;
			// The initial values are overwritten right away by byte 0 of each of the ten slot
			// records.
			byte[] nums = { 6, 16, 2, 12, 8, 10, 7, 11, 15, 5 };
			for (int j = 0; j < 10; j++) {
				nums[j] = (byte) DataReader.readValue(dataBuffer, dataOffset + j * 4);
			}
			drawSpriteRow(g, x2, yOffset, (imageData[5][0] & 255) + 8, activeSlot, nums, 0, 10,
					true);
			int slotX = x2;
			// Starts one slot left of activeSlot, wrapping modulo 10, and walks three slots. Slots
			// above columns get the overlay image, and the slot equal to columns gets it only in
			// the blink's on half.
			int j = (activeSlot - 1 + 10) % 10;
			for (int n = 0; n < 3; n++) {
				if (j > columns || (j == columns &&
						deadline > 0L && now() % 300L < 150L)) {
					ResourceUtil.drawImageClipped(g, images[13], slotX + (imageData[5][0] & 255) / 2,
							yOffset + (imageData[5][1] & 255) / 2, 3);
				}
				// A card in state 3 at level 7 gets an arrow.
				if (cardStates[j] == 3 && levels[j] == 7) {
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
		if (cursorY == 30 && clip) {
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[71], startX + 2, mainTop + 9 - font.getHeight() / 2, 16 | 4);
			int iText = DataReader.readValue(dataBuffer, gidx + 0);
			g.drawString(StringTables.optionLabels[2][iText], startX + 2, subTitleY + 9 - font.getHeight() / 2,
					16 | 4);
			int amount = DataReader.readValue(dataBuffer, gidx + 1);
			setFontColor(g, 0, 526344);
			drawTextCased(g, textBuffer2, 0, formatNumber(amount, 0, 0, false, false), endX - 2, subTitleY + 9, 10);
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[72], startX + width / 2, boxTop + boxSize / 2, 32 | 1);
			g.drawString(StringTables.uiTexts[73], startX + width / 2, boxTop + boxSize / 2, 16 | 1);
		}
		if (cursorY == 31 && clip) {
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[6], startX + width / 2, boxTop + boxSize / 2, 32 | 1);
			g.drawString(StringTables.uiTexts[74], startX + width / 2, boxTop + boxSize / 2, 16 | 1);
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[78], startX + 2, mainTop + 9 - font.getHeight() / 2, 16 | 4);
			g.drawString(StringTables.optionLabels[0][lastChoice], startX + 2, subTitleY + 9 - font.getHeight() / 2,
					16 | 4);
			setFontColor(g, 0, 526344);
			drawTextCased(g, textBuffer2, 0, formatNumber(averageRating(), 0, 0, false, false), endX - 2,
					subTitleY + 9, 10);
		}
		if (cursorY == 32 && clip) {
			g.setColor(16777215);
			g.setFont(font);
			g.drawString(StringTables.optionLabels[7][stage], startX + 2, mainTop + 9 - font.getHeight() / 2, 16 | 4);
			int requiredRating = DataReader.readValue(dataBuffer, dataOffset + activeSlot * 4 + 1);
			int sz2 = formatNumber(requiredRating, copyText(0, 5), 0, false, true);
			g.drawString(StringTables.uiTexts[69] + new String(textBuffer2, 0, sz2), startX + 2,
					subTitleY + 9 - font.getHeight() / 2, 16 | 4);
			int requiredPoints = DataReader.readWord(dataBuffer, dataOffset + activeSlot * 4 + 2);
			sz2 = formatNumber(requiredPoints, copyText(0, 5), 0, false, true);
			g.drawString("\u70b9\u6570:" + new String(textBuffer2, 0, sz2),
					startX + width - 2, subTitleY + 9 - font.getHeight() / 2, 16 | 8);
			int topIdx = 99;
			int bottomIdx = 100;
			// The message pair depends on the card state. For state 0, a rating that is too low is
			// checked before too few points. States 1 to 3 use their own fixed pairs.
			if (cardStates[activeSlot] == 0) {
				if (averageRating() < requiredRating) {
					topIdx = 79;
					bottomIdx = 80;
				} else if (cheatDelay < requiredPoints) {
					topIdx = 76;
					bottomIdx = 77;
				}
			}
			if (cardStates[activeSlot] == 1) {
				topIdx = 101;
				bottomIdx = 102;
			}
			if (cardStates[activeSlot] == 2) {
				topIdx = 103;
				bottomIdx = 104;
			}
			if (cardStates[activeSlot] == 3) {
				topIdx = 97;
				bottomIdx = 98;
			}
			g.setColor(0);
			g.setFont(font);
			g.drawString(StringTables.uiTexts[topIdx], startX + width / 2, boxTop + boxSize / 2, 32 | 1);
			g.drawString(StringTables.uiTexts[bottomIdx], startX + width / 2, boxTop + boxSize / 2, 16 | 1);
		}
		if (dataIndex == 25) {
			return 1;
		}
		return 0;
	}
}
