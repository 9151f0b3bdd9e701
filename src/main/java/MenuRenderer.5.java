import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {
    private static ByteReader game;
    public static byte[] menuData;
    private static int[] screenState;
    public static int[] menuData2;
    public static Image[][] images;
    public static byte[][] dataBlocks;
    public static int[] cameraPos;
    public static int[] fontAscents;
    private static int bankIndex;
    private static int byteOffset;
    private static int focusIndex;
    private static int mode;
    private static boolean exitRequested;
    private static int subState;
    public static int redrawFlag;
    public static int menuChoice = -1;
    public static boolean changed;
    public static int scrollTarget;
    public static int lineLimit;

    private static int animTick = 0;
    public static byte[] nameBuffer = new byte[12];
    private static int[][] cellValues = new int[8][8];
    private static int[] cardStates = new int[10];

    private static int lastItem = 0;
    private static int activeSlot = 0;
    private static byte[][] pageData = new byte[10][28];
    private static byte[] currentSlot = pageData[activeSlot];
    
    private static int columns = 2;
    private static int cheatDelay;
    private static int currentValue;
    private static int[] bankOffsets = {0, 0};
    private static int[][] choiceTable = {{0, 0, 0, 0}, {0, 0, 0, 0}};
    private static long deadline;
    private static byte[] dataBuffer;  
    private static int dataOffset;
    private static int charOffset;
    public static int[] clockValues = {0, 5, 5, 0};
    private static int[] bufferValues = new int[32];

    private static void applyInput(int screen, int key, int phase, int extra) {
        if (key == 21) {
            lastItem = screenState[0];
        }
        if (screen == 24 && key == 27) {
            for (int row = 0; row < 7; row++) {
                cellValues[row][0] = menuData2[1 + row];
                loadRecord(menuData2[1 + row]);
                for (int col = 1; col <= 7; col++) {
                    cellValues[row][col] = bufferValues[col];
                }
            }
            animTick = 1;
            deadline = 0L;
            // The amount spent on this screen is charged to cheatDelay before the record is saved.
            cheatDelay += -currentValue;
            saveRecord();
        }
        if (screen == 22 || screen == 29 && key == 33) {
            int sum = 0;
            for (int k = 0; k < 5; k++) {
                int v = screenState[k + 1];
                cellValues[7][3 + k] = (byte) v;
                sum += v;
            }
            // The average uses integer division, so the result truncates. For example, a sum of 24
            // gives 4.
            int avg = sum / 5;
            cellValues[7][1] = 3;
            cellValues[7][2] = (byte) avg;
            // Row 7 is written as a fixed record: -1 in column 0, 3 in column 1, the average in
            // column 2, and the five values in columns 3..7.
            cellValues[7][0] = -1;
            if (screen == 29) {
                cheatDelay += -currentValue;
            }
        }
        if (screen == 6 && key == 13) {
            resetState();
        }
        if (screen == 25) {
            // screenState[0] selects the row of pageData. currentSlot has to be re-pointed
            // whenever activeSlot changes.
            activeSlot = (byte) screenState[0];
            currentSlot = pageData[activeSlot];
        }
        if (screen == 42) {
            if (key == 51) {
                exitRequested = true;
            }
            if (key == 52) {
                exitRequested = true;
                ByteReader game1 = game;
                ByteReader.setPaused(true);
                ByteReader game2 = game;
                ByteReader.nextState = 4;
                ByteReader game3 = game;
                ByteReader.stateChanged = true;
            }
        }
        if (screen == 7 && key == 14) {
            ByteReader game1 = game;
            ByteReader.setPaused(true);
            ByteReader game2 = game;
            ByteReader.state = 4;
            ByteReader game3 = game;
            ByteReader.nextState = 4;
            ByteReader game4 = game;
            ByteReader.stateChanged = true;
            MusicPlayer.play(0, false);
            if (lineLimit == 1) {
                mode = 8;
                byteOffset = 0;
            }
            if (lineLimit == 18 || lineLimit == 34) {
                mode = 26;
                byteOffset = 0;
            }
        }
        if (key == 2) {
            MusicPlayer.setEnabled(screenState[2] == 1);
            if (MusicPlayer.isEnabled()) {
                if (MusicPlayer.isStopped()) {
                    MusicPlayer.play(0, false);
                }
            } else {
                MusicPlayer.stop();
            }
        }
        if (key == 12) {
            saveRecord();
            ByteReader game1 = game;
            ByteReader.changeState(8);
        }
        if ((screen == 2 || screen == 3) && key >= 3 && key <= 7) {
            menuChoice = key - 3;
            changed = true;
        }
        if (phase == 0) {
            if (key == 32) {
                // Each slot has a 4-byte record at dataOffset. The byte at +1 is the rating limit,
                // and the short at +2 is the required amount.
                int limit = ByteReader.readByte(dataBuffer, dataOffset + activeSlot * 4 + 1);
                int required = ByteReader.readShort(dataBuffer, dataOffset + activeSlot * 4 + 2);
                if (cardStates[activeSlot] == 0) {
                    // A slot in state 0 opens only when both thresholds are met. States 1 and 2
                    // open unconditionally, and state 3 never opens.
                    if (cheatDelay >= required && averageRating() >= limit) {
                        mode = 35;
                        byteOffset = 0;
                    }
                } else if (cardStates[activeSlot] < 3) {
                    mode = 35;
                    byteOffset = 0;
                }
            }
            if (screen == 37 && key == 22) {
                if (cardStates[activeSlot] == 0) {
                    int required = ByteReader.readShort(dataBuffer, dataOffset + activeSlot * 4 + 2);
                    // The cost is deducted only when the slot was still in state 0, so re-entering
                    // an opened slot is free.
                    cheatDelay += -required;
                }
                saveRecord();
            }
            if (key == 22) {
                exitRequested = true;
            }
            if (screen == 18 && key == 19 && screenState[0] == 1) {
                // The two banks are swapped as a whole, offsets and choices together, so each
                // bank's choices stay with their own code range.
                int tmp = bankOffsets[0];
                bankOffsets[0] = bankOffsets[1];
                bankOffsets[1] = tmp;
                for (int k = 0; k < 4; k++) {
                    int v = choiceTable[0][k];
                    choiceTable[0][k] = choiceTable[1][k];
                    choiceTable[1][k] = v;
                }
            }
        }
    }

    private static boolean processKeyInput(int screen, int key) {
        boolean handled = false;
        int offset = lookupOffset(bankIndex, 2) + 10;
        // The byte at offset is set to 5 while the focused entry cannot be used, and restored to
        // 49 below. redrawFlag makes the change visible.
        if (menuData[offset] != 5 && focusIndex == 2 && (screen == 1 || screen == 26 && (cardStates[activeSlot] == 3
                || cardStates[activeSlot] == 0 && (averageRating() < ByteReader.readByte(dataBuffer, dataOffset + activeSlot * 4 + 1) || cheatDelay < ByteReader.readShort(dataBuffer, dataOffset + activeSlot * 4 + 2))))) {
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
                // Adding 3 before the modulo keeps a -1 step from going negative, so the value
                // cycles through 0..2.
                clockValues[focusIndex] = (clockValues[focusIndex] + step + 3) % 3;
            }
            if (focusIndex == 3) {
                clockValues[focusIndex] = (clockValues[focusIndex] + step + 3) % 3;
            }
            // The rule kept here is that clockValues[2] stays greater than dist = |clockValues[1]
            // - 5|. Moving [1] away from 5 raises [2] when needed, and lowering [2] pulls [1] one
            // step back toward 5. For example, with [1]=8 and [2]=4, lowering [2] to 3 makes 3 <=
            // 3, so [1] becomes 7.
            int dist = clockValues[1] - 5;
            if (dist < 0) {
                dist = -dist;
            }
            if (focusIndex == 1) {
                if (key == 1 && clockValues[1] > 0) {
                    clockValues[1]--;
                }
                if (key == 2 && clockValues[1] < 10) {
                    clockValues[1]++;
                }
                dist = clockValues[1] - 5;
                if (dist < 0) {
                    dist = -dist;
                }
                if (dist >= clockValues[2]) {
                    clockValues[2]++;
                }
            }
            if (focusIndex == 2) {
                if (key == 1 && clockValues[2] > 1) {
                    clockValues[2]--;
                    // This uses the dist computed before the decrement, and it moves [1] by a
                    // single step only. That is enough because [2] also dropped by exactly one.
                    if (clockValues[2] <= dist) {
                        if (clockValues[1] < 5) {
                            clockValues[1]++;
                        }
                        if (clockValues[1] > 5) {
                            clockValues[1]--;
                        }
                    }
                }
                if (key == 2 && clockValues[2] < 10) {
                    clockValues[2]++;
                }
            }
            for (int k = 0; k < 4; k++) {
                screenState[k] = clockValues[k];
            }
            redrawFlag = 1;
            handled = true;
        }
        if ((screen == 22 || screen == 29) && key > 0) {
            if (screenState[15] == 0) {
                if (key == 4 && screenState[0] > 1) {
                    screenState[0]--;
                }
                if (key == 8 && screenState[0] < 5) {
                    screenState[0]++;
                }
                if (key == 2 && screenState[screenState[0]] < 100) {
                    // The price of a raise depends on the value after the +2 step, at 50 per band
                    // of ten. For example, 8→10 costs ((9/10)+1)*50 = 50, and 9→11 costs
                    // ((10/10)+1)*50 = 100. The raise is refused when the running total would
                    // exceed cheatDelay.
                    int cost = ((screenState[screenState[0]] + 2 - 1) / 10 + 1) * 50;
                    if (currentValue + cost <= cheatDelay) {
                        screenState[screenState[0]] += 2;
                        currentValue += cost;
                    }
                }
                // A stat can only be lowered down to the value stored in cellValues[7], which is
                // the baseline written when the screen was committed. Spending done before that
                // commit cannot be refunded.
                if (key == 1 && screenState[screenState[0]] > 0 && screenState[screenState[0]] > cellValues[7][3 + screenState[0] - 1]) {
                    // The refund is worked out from the current value, so it equals what the step
                    // that reached this value cost. For example, lowering 10→8 gives back
                    // ((9/10)+1)*50 = 50, which matches the charge for 8→10.
                    int cost = ((screenState[screenState[0]] - 1) / 10 + 1) * 50;
                    currentValue -= cost;
                    screenState[screenState[0]] -= 2;
                }
                if ((key == 16 || key == 64) && currentValue > 0 && screen == 29) {
                    screenState[15] = 1;
                    handled = true;
                }
            } else {
                if (key == 2 || key == 1) {
                    // This toggles between 1 and 2: 1 becomes 2, and 2 becomes 1. The value 0 is
                    // reserved for "not confirming".
                    screenState[15] = 1 + (screenState[15] & 1);
                }
                if (key == 32) {
                    screenState[15] = 0;
                    handled = true;
                }
                if (key == 16 || key == 64) {
                    // Only the choice currently set to 2 reports the key as handled. Either choice
                    // returns to the editing state.
                    if (screenState[15] == 2) {
                        handled = true;
                    }
                    screenState[15] = 0;
                }
            }
            redrawFlag = 1;
        }
        if (screen == 9 && key == 32) {
            ByteReader game1 = game;
            if (ByteReader.state == 7) {
                loadFrame(42, 0);
                handled = true;
            }
        }
        if (screen == 32 && key > 0) {
            redrawFlag = 1;
            if (menuData2[41] == 0) {
                loadRecord(menuData2[10 + menuData2[0]]);
                if (bufferValues[1] > 0) {
                    if (key == 4) {
                        menuData2[40]--;
                    }
                    if (key == 8) {
                        menuData2[40]++;
                    }
                    // This wraps the value into 1..6 in both directions. For example, 0 becomes 1
                    // + (0 - 1 + 6) % 6 = 6, and 7 becomes 1 + 12 % 6 = 1.
                    menuData2[40] = 1 + (menuData2[40] - 1 + 7 - 1) % 6;
                }
                if (key == 16 || key == 64) {
                    menuData2[41] = 1;
                    menuData2[42] = 1;
                    handled = true;
                }
            } else if (menuData2[41] == 1) {
                if (key == 1) {
                    menuData2[42]--;
                }
                if (key == 2) {
                    menuData2[42]++;
                }
                // Masking with 1 wraps -1 to 1 and 2 to 0, so this is a two-way toggle.
                menuData2[42] &= 1;
                if (key == 32) {
                    menuData2[41] = 0;
                    handled = true;
                }
                if (key == 16 || key == 64) {
                    if (menuData2[42] == 0) {
                        menuData2[41] = 0;
                        handled = true;
                    } else {
                        int cell = menuData2[40];
                        int value = menuData2[10 + menuData2[0]];
                        cellValues[cell][0] = value;
                        menuData2[55] = cell;
                        loadRecord(value);
                        for (int col = 1; col <= 7; col++) {
                            cellValues[cell][col] = bufferValues[col];
                        }
                        // The deadline is set to 2.5 s from now.
                        deadline = now() + 2500L;
                        // The slot's price is taken from menuData2[20 + index], which is the same
                        // table that screen 31 checks before allowing entry.
                        cheatDelay += -menuData2[20 + menuData2[0]];
                        saveRecord();
                        loadFrame(30, 0);
                        handled = true;
                    }
                }
            }
        }
        if (screen == 31 && key > 0) {
            redrawFlag = 1;
            if (menuData2[1] == 0) {
                if (key == 4) {
                    menuData2[0]--;
                }
                if (key == 8) {
                    menuData2[0]++;
                }
                // Adding 5 makes -1 wrap to 4, which keeps the index in 0..4.
                menuData2[0] = (menuData2[0] + 5) % 5;
                loadRecord(menuData2[10 + menuData2[0]]);
                menuData2[40] = 0;
                if (bufferValues[1] > 0) {
                    menuData2[40] = 1;
                }
                if (key == 16 || key == 64) {
                    int need = menuData2[20 + menuData2[0]];
                    if (need > 0) {
                        // If the balance is too low, the state goes to 2 instead, and the next key
                        // press simply returns to 0.
                        if (cheatDelay >= need) {
                            menuData2[1] = 1;
                            menuData2[2] = 1;
                        } else {
                            menuData2[1] = 2;
                        }
                    }
                    handled = true;
                }
            } else if (menuData2[1] == 2) {
                menuData2[1] = 0;
                handled = true;
            } else if (menuData2[1] == 1) {
                if (key == 1) {
                    menuData2[2]--;
                }
                if (key == 2) {
                    menuData2[2]++;
                }
                menuData2[2] &= 1;
                if (key == 32) {
                    menuData2[1] = 0;
                    handled = true;
                }
                if ((key == 16 || key == 64) && menuData2[2] == 0) {
                    menuData2[1] = 0;
                    handled = true;
                }
            }
        }
        if (screen == 24) {
            if (screenState[100] == 0) {
                if (key == 4 && menuData2[0] > 0) {
                    menuData2[0]--;
                }
                if (key == 8 && menuData2[0] < 6) {
                    menuData2[0]++;
                }
                if (key == 2 || key == 1) {
                    int ch = menuData2[menuData2[0] + 1];
                    loadRecord(ch);
                    int wantZero = bufferValues[1] == 0 ? 1 : 0;
                    int pos;
                    // This finds the position of the current code among the 16 entries at
                    // charOffset. If the code is absent, pos ends at 16, and the modulo below
                    // folds that back into range.
                    for (pos = 0; pos < 16 && (dataBuffer[charOffset + pos] & 0xff) != ch; pos++) {}
                    for (int tries = 0; tries < 16; tries++) {
                        if (key == 1) {
                            pos--;
                        }
                        if (key == 2) {
                            pos++;
                        }
                        pos = (pos + 16) % 16;
                        int code = dataBuffer[charOffset + pos] & 0xff;
                        loadRecord(code);
                        // A candidate is accepted only when its bufferValues[1] is zero exactly
                        // when the current entry's was. This keeps the replacement in the same
                        // category.
                        if ((wantZero == 0 || bufferValues[1] == 0) && (wantZero != 0 || bufferValues[1] != 0)) {
                            int found;
                            // The candidate is rejected if any of slots 1..7 already holds it.
                            // That keeps the seven codes distinct.
                            for (found = 1; found <= 7 && menuData2[found] != code; found++) {}
                            if (found > 7) {
                                menuData2[menuData2[0] + 1] = code;
                                break;
                            }
                        }
                    }
                }
                if (key != 0) {
                    // Any key press pushes the deadline to 1 s from now.
                    deadline = now() + 1000L;
                    redrawFlag = 1;
                }
                if (key == 16 || key == 64) {
                    screenState[100] = 1;
                    handled = true;
                }
            } else {
                if (key == 2 || key == 1) {
                    screenState[100] = 1 + (screenState[100] & 1);
                }
                if (key == 32) {
                    screenState[100] = 0;
                    handled = true;
                }
                if (key == 16 || key == 64) {
                    if (screenState[100] == 2) {
                        handled = true;
                    }
                    screenState[100] = 0;
                }
            }
        }
        if (screen == 21 && key != 0) {
            // nameBuffer[0] holds the length, and the letters sit at indices 1..length. The length
            // stays within 1..8, so the index stays within 1..8 of the 12-byte buffer.
            if (key == 1 && nameBuffer[0] > 1) {
                nameBuffer[nameBuffer[0] + 2 - 1] = 0;
                nameBuffer[0]--;
            }
            if (key == 2 && nameBuffer[0] < 8) {
                nameBuffer[0]++;
                // A newly added letter starts at 'A'. The keys cycle through 'A'..'Z', wrapping at
                // both ends.
                nameBuffer[nameBuffer[0] + 2 - 1] = 65;
            }
            if (key == 8) {
                nameBuffer[nameBuffer[0] + 2 - 1]--;
                if (nameBuffer[nameBuffer[0] + 2 - 1] < 65) {
                    nameBuffer[nameBuffer[0] + 2 - 1] = 90;
                }
            }
            if (key == 4) {
                nameBuffer[nameBuffer[0] + 2 - 1]++;
                if (nameBuffer[nameBuffer[0] + 2 - 1] > 90) {
                    nameBuffer[nameBuffer[0] + 2 - 1] = 65;
                }
            }
            redrawFlag = 1;
        }
        if (screen == 23) {
            if (key == 4 && screenState[0] > 0) {
                screenState[0]--;
            }
            if (key == 8 && screenState[0] < 7) {
                screenState[0]++;
            }
        }
        if ((screen == 33 || screen == 35) && key > 0) {
            if (key == 4 && screenState[149] == 3) {
                screenState[149] = 2;
            }
            if (key == 8 && screenState[149] == 2) {
                screenState[149] = 3;
            }
            if (key == 2 || key == 1) {
                int id = choiceTable[0][screenState[149]];
                int idx;
                for (idx = 0; idx < 8 && cellValues[idx][0] != id; idx++) {}
                // The search walks at most seven entries, looking for an id that is not already
                // held by slot 2 or slot 3.
                for (int n = 0; n < 7; n++) {
                    id = cellValues[idx][0];
                    if (id != choiceTable[0][2] && id != choiceTable[0][3]) {
                        break;
                    }
                    idx++;
                    if (key == 1) {
                        idx -= 2;
                    }
                    // After the +1, key 1 subtracts 2, which gives a net step of -1. The formula
                    // then maps the result into 1..6. For example, 7 becomes (12 % 6) + 1 = 1, and
                    // 0 becomes (5 % 6) + 1 = 6.
                    idx = (idx + 5) % 6 + 1;
                }
                choiceTable[0][screenState[149]] = id;
            }
            screenState[148] = choiceTable[0][screenState[149]];
            redrawFlag = 1;
        }
        if (screen == 15 && (key == 1 || key == 2)) {
            do {
                if (key == 1) {
                    screenState[focusIndex]--;
                } else {
                    screenState[focusIndex]++;
                }
                screenState[focusIndex] = (screenState[focusIndex] + 16) % 16;
            } while (screenState[focusIndex] == screenState[focusIndex + 1 & 1]);
            redrawFlag = 1;
            handled = true;
        }
        // The slot is accepted only when its index is within columns.
        if (screen == 25 && key > 0 && (key == 16 || key == 64) && screenState[0] <= columns) {
            onEvent(25, 3);
            loadFrame(26, 0);
            redrawFlag = 1;
            handled = true;
        }
        if ((screen == 16 || screen == 17) && key > 0) {
            int bank = 0;
            if (screen == 17) {
                bank = 1;
            }
            if (key == 2 || key == 1) {
                int cur = choiceTable[bank][screenState[149]];
                // Each bank covers 16 consecutive codes starting at bankOffsets[bank] * 16.
                int lo = bankOffsets[bank] * 16;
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
                    loadRecord(cur);
                    // Slot 0 only takes codes whose bufferValues[1] is 0, and the other slots only
                    // take codes where it is non-zero.
                    if (screenState[149] == 0 && bufferValues[1] != 0) {
                        ok = 0;
                    }
                    if (screenState[149] > 0 && bufferValues[1] == 0) {
                        ok = 0;
                    }
                    // Duplicates are checked only against slots 1..3, and the check stops at the
                    // first negative entry. Slot 0 is never compared.
                    for (int m = 1; m < 4 && choiceTable[bank][m] >= 0; m++) {
                        if (choiceTable[bank][m] == cur) {
                            dup = 1;
                        }
                    }
                } while (dup != 0 || ok == 0);
                choiceTable[bank][screenState[149]] = cur;
                screenState[148] = cur;
                redrawFlag = 1;
                // This returns right away so the focus-move keys below are not applied to the same
                // key press.
                return true;
            }
            if (key == 4) {
                screenState[149]--;
                if (screenState[149] < 0) {
                    screenState[149] = 0;
                }
                screenState[148] = choiceTable[bank][screenState[149]];
                redrawFlag = 1;
                handled = true;
            }
            if (key == 8 && screenState[149] < 3) {
                screenState[149]++;
                screenState[148] = choiceTable[bank][screenState[149]];
                redrawFlag = 1;
                handled = true;
            }
        }
        return handled;
    }

    private static void paintScreen(Graphics graphics, int phase) {
        graphics.setClip(0, 0, 240, 320);
        int x = cameraPos[2] - fontAscents[2] + 8;
        int pad;
        if (52 > x) {
            pad = 0;
        } else {
            x -= 52;
        }
        scrollTarget = 52;
    }
}
