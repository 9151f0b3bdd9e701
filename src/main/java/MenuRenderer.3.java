import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			largeItalicFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE);
	private static ByteReader game;
	private static Image backgroundImage;
	public static byte[] menuData;
	private static int[] indexBuffer;
	public static byte[] textBuffer2;
	private static byte[] digitBuffer;
	public static Image[][] images2;
	public static byte[][] dataBlocks;
	public static int[] cameraPos,
			fontAscents,
			partWidths;
	private static int bankIndex,
			scrollOffset,
			maxScrollOffset;
	private static int byteOffset,
			firstVisibleItem,
			focusIndex,
			cursor,
			lastKey,
			arrowStyle,
			selectedValue;
	private static boolean canLoop,
			canFlip,
			exitRequested;
	private static int count,
			animOffset,
			animCount,
			panelOffset;
	private static short[] itemPositions;
	private static int counter,
			dirtyCount;
	private static boolean canScrollUp = false,
			canScrollDown = false,
			initialized = false;
	private static int optionScroll;
	private static int actionCount = 0,
			menuIndex = 0;
	public static int redrawFlag;
	// Key sequences that toggle the matching cheat; a negative entry ends a sequence.
	private static int[][] keySequences = { { 1, 1, 1, 4, 8, 2, -1 }, { 1, 1, 1, 8, 4, 2, -1 },
			{ 1, 1, 2, 2, 2, 2, -1 }, { 2, 2, 1, 1, 1, 8, -1 }, { 2, 1, 2, 1, 2, 8, -1 } };
	private static int[] keySequenceProgress = new int[keySequences.length];
	public static boolean[] cheatToggles = { false, false, false, false, false };
	public static int panelX,
			clipY,
			clipWidth,
			clipHeight,
			clipRight,
			clipBottom,
			centerY,
			textX,
			textY;
	private static int cheatDelay;
	private static long deadline;
	public static boolean drawBackground = true;
	public static String[] labels = null;

	public static void paint(Graphics graphics) {
		if (redrawFlag > 0) {
			redrawFlag--;
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(backgroundImage, 0, 0, 20);
			int base = lookupOffset(bankIndex, 2);
			paintScreen(graphics, bankIndex);
			int entry = lookupOffset(menuData[base + 2] & 0xFF, 4);
			int itemCount = readMenuInt(entry);
			entry += 8;
			byte splitIndex = menuData[entry - 2];
			int dataIndex = dirtyCount;
			int row = 0;
			while (row < itemCount) {
				int align = menuData[entry + 12] & 0xFF;
				int style = menuData[entry + 13] & 0xFF;
				int rx = menuData[entry + 14] & 0xFF;
				int ry = menuData[entry + 15] & 0xFF;
				int rw = menuData[entry + 16] & 0xFF;
				int rh = menuData[entry + 17] & 0xFF;
				// A stored height of 255 stands for a panel reaching to the bottom of the screen;
				// 300 is used in its place.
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
				int fillColor = readMenuInt(entry + 0);
				// Clear top two bits mean a filled background. Bit 30 alone means an outline using
				// the low 24 bits. With both bits set, nothing is drawn.
				if ((fillColor & 0xC0000000) == 0) {
					graphics.setColor(fillColor);
					graphics.fillRect(rx, ry, rw, rh);
				}
				if ((fillColor & 0x40000000) == 1073741824) {
					graphics.setColor(fillColor & 0xFFFFFF);
					graphics.drawRect(rx, ry, rw, rh);
				}
				setFontColor(graphics, style, readMenuInt(entry + 4));
				setFontIndex(graphics, style);
				textX = rx;
				if (align == 17) {
					textX += rw >> 1;
				} else if (align == 24) {
					textX += rw;
				} else {
					++textX;
				}
				textY = ry + 1;
				// Each row keeps its column count in the screen header starting at base + 6.
				// dataIndex runs on across rows in 4-byte cells, so these counts must match the
				// cell layout exactly.
				int colCount = menuData[base + 6 + row] & 0xFF;
				if (row == splitIndex) {
					textX -= scrollOffset;
				}
				int col = 0;
				while (col < colCount) {
					if (textY > ry + rh) {
						lastKey = 1;
					}
					// On the split row, columns before the cursor are skipped but dataIndex still
					// advances, so later columns stay aligned with their cells.
					if (!(row == splitIndex && col < cursor)) {
						int kind = menuData[dataIndex + 1] & 0xFF;
						int arg = menuData[dataIndex + 2] & 0xFF;
						int sprite = lookupOffset(menuData[dataIndex + 0] & 0xFF, 0);
						int effect = drawEffects(graphics, bankIndex, menuData[dataIndex + 3] & 0xFF, sprite, textX,
								textY, false);
						if (kind == 1) {
							// The wrapped text is rebuilt only once per initialization, not on
							// every frame. Later frames reuse the labels and the line counts.
							if (initialized) {
								actionCount = wrapText(StringTables.uiTexts[menuData[dataIndex + 0] & 0xFF], clipWidth,
										labels, font);
								menuIndex = linesFitting(clipHeight, font);
								initialized = false;
							}
							drawTextLines(graphics, 0, 0, panelX, clipY, clipWidth, clipHeight, labels, optionScroll,
									actionCount, font);
							if (optionScroll < actionCount - menuIndex) {
								canScrollDown = true;
							} else {
								canScrollDown = false;
							}
							if (optionScroll > 0) {
								canScrollUp = true;
							} else {
								canScrollUp = false;
							}
						} else if (kind != 2) {
							if (effect == 0) {
								if ((bankIndex == 40 || bankIndex == 41) && readMenuInt(entry + 4) == 16777215) {
									int textYAdj = textY - font.getHeight() / 2 + 3;
									if (bankIndex == 41) {
										textYAdj += 7;
									}
									graphics.setFont(font);
									graphics.setColor(0);
									graphics.drawString(StringTables.uiTexts[(menuData[dataIndex + 0] & 0xFF)],
											textX, textYAdj, 16 | 4);
								} else {
									if (bankIndex == 38) {
										graphics.setFont(font);
										graphics.setColor(0);
										graphics.drawString(StringTables.uiTexts[(menuData[dataIndex + 0] & 0xFF)],
												textX, textY, align);
									} else {
										graphics.setFont(largeItalicFont);
										if (align == 20) {
											graphics.setColor(16777215);
										} else {
											graphics.setColor(0);
										}
										graphics.drawString(StringTables.uiTexts[(menuData[dataIndex + 0] & 0xFF)],
												textX, textY, align);
									}
								}
							}
							textY += font.getHeight();
						}
						graphics.setClip(rx, ry, rw, rh);
					}
					++col;
					dataIndex += 4;
				}
				if (row == animCount) {
					if ((readMenuInt(entry + 0) & 0x1000000) == 16777216) {
						// Center the item list vertically inside the panel.
						int totalWidth = 0;
						for (int k2 = 0; k2 < count; ++k2) {
							totalWidth += cameraPos[style] + fontAscents[style];
							int kind3 = menuData[animOffset + k2 * 4 + 1] & 0xFF;
							if (kind3 == 4) {
								totalWidth += cameraPos[style] + fontAscents[style] + 1;
								totalWidth += 2;
							}
							if (k2 < count - 1) {
								totalWidth += partWidths[kind3];
							}
						}
						if (totalWidth < rh) {
							textY += (rh - totalWidth) / 2;
						}
					}
					arrowStyle = 3;
					if (focusIndex == 0) {
						arrowStyle = 2;
					}
					if (focusIndex == count - 1) {
						arrowStyle = 1;
					}
					int idxOff = animOffset + (firstVisibleItem << 2);
					int idx = firstVisibleItem;
					while (idx < count) {
						int kind4 = menuData[idxOff + 1] & 0xFF;
						int value = menuData[idxOff + 0] & 0xFF;
						int group = menuData[idxOff + 2] & 0xFF;
						if (firstVisibleItem == 0 && idx == count && kind4 != 1) {
							lastKey = 0;
							arrowStyle = 0;
						}
						int color;
						if (idx == focusIndex && canFlip) {
							color = 8;
						} else {
							color = 4;
						}
						if (kind4 == 9) {
							value = lookupEntry(group, indexBuffer[idx]);
						}
						int effect2 = drawEffects(graphics, bankIndex, menuData[idxOff + 3] & 0xFF, value, textX, textY,
								idx == focusIndex);
						int kindCopy = menuData[idxOff + 1] & 0xFF;
						graphics.setClip(0, 0, 240, 320);
						if (effect2 == 0 && kindCopy != 9 && kindCopy != 10) {
							graphics.setFont(font);
							// The two colour slots at entry + 4 and entry + 8 are swapped here, so
							// the focused item uses slot 4 and the other items use slot 8.
							if (color == 4) {
								color = 8;
							} else if (color == 8) {
								color = 4;
							}
							graphics.setColor(readMenuInt(entry + color));
							graphics.drawString(StringTables.uiTexts[value], textX + 1, textY + 1, 4 | 0x10);
						}
						if (kindCopy == 4 || kindCopy == 9) {
							if (kindCopy == 4) {
								textY += cameraPos[style] + fontAscents[style] + 1;
								textY += 3;
								color = 4;
							}
							graphics.setFont(font);
							if (color == 4) {
								color = 8;
							} else if (color == 8) {
								color = 4;
							}
							graphics.setColor(readMenuInt(entry + color));
							lookupEntry(group, indexBuffer[idx]);
							int stringWidth = font.stringWidth(StringTables.optionLabels[group][indexBuffer[idx]]);
							int textCx;
							if (align == 17) {
								textCx = textX;
							} else {
								textCx = textX + stringWidth / 2;
							}
							textCx += 4;
							if (effect2 == 0) {
								graphics.drawString(StringTables.optionLabels[group][indexBuffer[idx]], textCx + 5,
										textY + 8, 17);
								int iconX = textX + 4;
								if (drawBackground) {
									graphics.setClip(0, 0, 240, 320);
									graphics.setColor(16777215);
									if (idx == focusIndex && canFlip && kindCopy == 9) {
										graphics.setColor(0);
									}
									int ly = textY + font.getHeight() / 2 + 8;
									int arrowSize = 7;
									int arrowDx = -4;
									// Left and right arrows around the option value.
									fillSlant(graphics, iconX - 4 - 1 + 5, ly + arrowDx, arrowSize, -1);
									fillSlant(graphics, iconX + 4 + stringWidth + 5, ly + arrowDx, arrowSize, 1);
								}
								drawBackground = true;
							}
						}
						graphics.setClip(rx, ry, rw, rh);
						textY += font.getHeight() + 10;
						// Drawing stops once the next item would start below the panel. Items from
						// firstVisibleItem up to here are the visible window that handleKey keeps
						// the focus within.
						if (textY > ry + rh) {
							break;
						}
						++idx;
						idxOff += 4;
					}
				}
				++row;
				entry += 18;
			}
			graphics.setClip(0, 0, 240, 320);
			if (lastKey != 0) {
				drawScrollArrows(graphics, canScrollDown, canScrollUp);
			}
			graphics.setColor(0);
			graphics.setFont(font);
			for (int btn = 0; btn < 2; ++btn) {
				byte btnText = menuData[base + 10 + (btn << 2)];
				if (btnText >= 0) {
					if (btn == 0) {
						if (bankIndex == 30) {
							graphics.drawString("\u786e\u5b9a", 0, 320, 4 | 0x20);
						} else {
							graphics.drawString(StringTables.uiTexts[btnText], 0, 320, 4 | 0x20);
						}
					} else {
						graphics.drawString(StringTables.uiTexts[btnText], 240, 320, 8 | 0x20);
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
				entry = animOffset + (focusIndex << 2);
				kind = menuData[entry + 1];
			}
			int target = menuData[entry + 3] & 0xFF;
			if (kind == 3) {
				selectedValue = menuData[entry + 2];
				applyInput(screen, target, 0, 0);
				onEvent(screen, 3);
				loadFrame(selectedValue, screen);
			} else {
				applyInput(screen, target, 0, 0);
				redrawFlag = 1;
			}
		}
	}

	private static void handleKey(int key) {
		if (bankIndex == 42 && key > 0) {
			for (int i = 0; i < keySequences.length; ++i) {
				// Each sequence keeps its own progress, so one key press can advance several
				// sequences at once; any mismatch resets only that sequence to its first key.
				// Progress never runs past the array end because reaching the negative terminator
				// resets it to 0 at once.
				if (key == keySequences[i][keySequenceProgress[i]]) {
					++keySequenceProgress[i];
					if (keySequences[i][keySequenceProgress[i]] < 0) {
						keySequenceProgress[i] = 0;
						cheatToggles[i] = !cheatToggles[i];
						deadline = now() + 5000L;
						redrawFlag = 1;
						// Runs after every completed sequence, not only the one just toggled, so a
						// toggle left on re-applies its effect whenever any other sequence
						// completes.
						if (cheatToggles[0] || cheatToggles[1]) {
							ByteReader reader1 = game;
							ByteReader.changeState(9);
						}
						// This toggle is one-shot: it is cleared at once and only starts a 20000
						// countdown, so repeating its sequence restarts the delay rather than
						// switching it off.
						if (cheatToggles[2]) {
							cheatToggles[2] = false;
							cheatDelay = 20000;
						}
						if (cheatToggles[3]) {
							for (int j = 1; j < 4; ++j) {
								int v = 2;
								ByteReader.stats[1][j][41] = v;
								// Each reciprocal field is kept in step with its value as 32768 /
								// value; with v = 2 that is 16384, and with v + 80 = 82 it is
								// 32768 / 82 = 399 after integer division.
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
		onEvent(bankIndex, 5);
		int base = lookupOffset(bankIndex, 2);
		// A true result means the screen handled the key itself, so activation, scrolling and
		// focus moves are all skipped.
		if (processKeyInput(bankIndex, key)) {
			return;
		}
		// Bits 0x10 and 0x40 both activate the item whose entry starts at base + 10, and 0x20 the
		// one at base + 14; these are the same two entries paint draws at the bottom-left and
		// bottom-right corners.
		if ((key & 0x50) != 0) {
			activateItem(bankIndex, base + 10);
		}
		if ((key & 0x20) != 0) {
			activateItem(bankIndex, base + 14);
		}
		int entry = lookupOffset(bankIndex, 2);
		// Horizontal scrolling moves 120 pixels per press and is clamped to 0..maxScrollOffset, so
		// it is only active when the content is wider than the panel.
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
		if (count == 0) {
			int found = findFlaggedIndex(entry);
			if (found >= 0) {
				int off = found & 0xFFFF;
				int h = menuData[off + 17] & 0xFF;
				if (h == 255) {
					h = 300;
				}
				// Rows per page are the panel height divided by the row height plus 4 spacing
				// pixels; for example, a height of 300 with a row height of 12 gives 300 / 16 =
				// 18.
				int perPage = h / (cameraPos[menuData[off + 13]] + 4);
				if ((key & 4) != 0 && optionScroll > 0) {
					--optionScroll;
					redrawFlag = 1;
				}
				if ((key & 8) != 0 && optionScroll < actionCount - menuIndex) {
					++optionScroll;
					redrawFlag = 1;
				}
			} else {
				int maxOff = 0;
				int blockOff = lookupOffset(menuData[entry + 2] & 0xFF, 4);
				int itemTotal = readMenuInt(blockOff);
				blockOff += 8;
				byte step1 = menuData[blockOff - 3];
				byte step2 = menuData[blockOff - 2];
				int i = 0;
				while (i < itemTotal) {
					int st = menuData[blockOff + 13] & 0xFF;
					int hh = menuData[blockOff + 17] & 0xFF;
					if (hh == 255) {
						hh = 300;
					}
					int vv = menuData[entry + 6 + i] & 0xFF;
					int scaled = vv * (cameraPos[st] + 4);
					if (i == step2) {
						// The scroll limit is the row's item count minus the number of rows that
						// fit; for example, 25 items, a height of 300 and a row height of 16 give
						// 25 - 300 / 20 = 10. It is never allowed below 0.
						maxOff = vv - hh / (cameraPos[st] + 4);
						if (maxOff < 0) {
							maxOff = 0;
						}
					}
					++i;
					blockOff += 18;
				}
				if ((key & 4) != 0) {
					cursor -= step1;
					redrawFlag = 1;
				}
				if ((key & 8) != 0) {
					cursor += step1;
					redrawFlag = 1;
				}
				// The upper clamp comes second, so if maxOff were negative the cursor would end up
				// negative, but the clamp above keeps maxOff at 0 or more.
				if (cursor <= 0) {
					cursor = 0;
				}
				if (cursor >= maxOff) {
					cursor = maxOff;
				}
			}
		} else {
			int fOff = animOffset + (focusIndex << 2);
			if ((menuData[fOff + 1] & 0xFF) == 4 || (menuData[fOff + 1] & 0xFF) == 9) {
				int forCount = firstValue(menuData[fOff + 2] & 0xFF);
				int slot = menuData[fOff + 3] & 0xFF;
				if ((key & 1) != 0) {
					// Option values wrap around at both ends within 0..forCount-1. The direction
					// passed to applyInput is 1 for key bit 1 and 4 for key bit 2.
					indexBuffer[focusIndex]--;
					if (indexBuffer[focusIndex] < 0) {
						indexBuffer[focusIndex] = forCount - 1;
					}
					applyInput(bankIndex, slot, 1, indexBuffer[focusIndex]);
					redrawFlag = 1;
				}
				if ((key & 2) != 0) {
					indexBuffer[focusIndex]++;
					if (indexBuffer[focusIndex] >= forCount) {
						indexBuffer[focusIndex] = 0;
					}
					applyInput(bankIndex, slot, 4, indexBuffer[focusIndex]);
					redrawFlag = 1;
				}
			}
			int first;
			int last;
			// With canLoop set, stepping past either end jumps to the opposite end. Without it,
			// focus sticks at the end it was moving toward.
			if (canLoop) {
				first = count - 1;
				last = 0;
			} else {
				first = 0;
				last = count - 1;
			}
			if ((key & 0xC) != 0) {
				if ((key & 4) != 0) {
					--focusIndex;
					if (focusIndex < 0) {
						focusIndex = first;
					}
				} else {
					++focusIndex;
					if (focusIndex > count - 1) {
						focusIndex = last;
					}
				}
				if (focusIndex < firstVisibleItem) {
					firstVisibleItem = focusIndex;
				}
				// Scroll down until the focused item fits in the panel.
				while (itemPositions[focusIndex] - itemPositions[firstVisibleItem]
						+ (cameraPos[menuData[panelOffset + 13]] & 0xFF) + 1 > (menuData[panelOffset + 17] & 0xFF) + 1) {
					++firstVisibleItem;
				}
				redrawFlag = 1;
			}
		}
	}

	// Writes the decimal digits of value into textBuffer2 and returns the end position.
	public static int formatNumber(int value, int pos, int digits, boolean padFlag, boolean signFlag) {
		// When digits is 0, the digit count comes from the value itself, with 0 counted as one
		// digit. Leading zeros are dropped unless signFlag is set, but the last digit is always
		// written. The buffer always ends with a 0 byte, and the returned position points at that
		// byte.
		if (digits == 0) {
			for (int n = value; n != 0; n /= 10) {
				++digits;
			}
			if (value == 0) {
				digits = 1;
			}
		}
		if (value < 0) {
			// 45 is '-' and 48 is '0' in ASCII. Negating Integer.MIN_VALUE leaves it negative.
			textBuffer2[pos++] = 45;
			value = -value;
		}
		for (int n = 0; n < digits; ++n) {
			digitBuffer[digits - 1 - n] = (byte) (value % 10);
			value /= 10;
		}
		for (int n = 0; n < digits; ++n) {
			if (signFlag || digitBuffer[n] > 0 || n == digits - 1) {
				textBuffer2[pos++] = (byte) (digitBuffer[n] + 48);
				signFlag = true;
			}
		}
		if (padFlag) {
			textBuffer2[pos++] = 32;
		}
		textBuffer2[pos] = 0;
		return pos;
	}

	private static int copyText(int dest, int index) {
		int off = lookupOffset(index, 0);
		int len = ByteReader.readShort(menuData, off);
		System.arraycopy(menuData, off + 2, textBuffer2, dest, len);
		return len + dest;
	}

	private static int copyBytesText(byte[] src, int pos, int dest, boolean padFlag) {
		int len = ByteReader.readShort(src, pos);
		pos += 2;
		int i = 0;
		while (i < len) {
			textBuffer2[dest++] = src[pos++];
			++i;
		}
		if (padFlag) {
			textBuffer2[dest++] = 32;
		}
		textBuffer2[dest] = 0;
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

	private static void loadResources(boolean resetFlag) {
		MusicPlayer.stopMusic();
		ByteReader reader1 = game;
		ByteReader.releaseResource(6);
		ByteReader reader2 = game;
		ByteReader.changeState(5);
		exitRequested = false;
		ByteReader reader3 = game;
		ByteReader.busy = false;
		if (resetFlag) {
			ByteReader reader4 = game;
			ByteReader.restartPending = true;
			initLayouts();
		}
		int slotCount = firstValue(14);
		ByteReader reader5 = game;
		ByteReader.slotNames = new byte[slotCount][33];
		// Each name is stored as a length byte followed by up to 32 bytes. The counter
		// pre-decrements, so it fills slots from count-1 down to 0.
		while (--slotCount >= 0) {
			int offset = lookupEntry(14, slotCount);
			int length = ByteReader.readShort(menuData, offset);
			ByteReader reader6 = game;
			ByteReader.slotNames[slotCount][0] = (byte) length;
			byte[] bytes = menuData;
			ByteReader reader7 = game;
			System.arraycopy(bytes, offset + 2, ByteReader.slotNames[slotCount], 1, length);
		}
		int patternCount = firstValue(15);
		ByteReader reader8 = game;
		ByteReader.patternNames = new byte[patternCount][33];
		while (--patternCount >= 0) {
			int offset = lookupEntry(15, patternCount);
			int length = ByteReader.readShort(menuData, offset);
			ByteReader reader9 = game;
			ByteReader.patternNames[patternCount][0] = (byte) length;
			byte[] bytes = menuData;
			ByteReader reader10 = game;
			System.arraycopy(bytes, offset + 2, ByteReader.patternNames[patternCount], 1, length);
		}
		rebuildMenu();
	}
}
