import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// UI/state controller: maintains UI state, loads/saves record-store data, and sets up player parameters.
class MenuRenderer {
    private static int screen;
    private static ByteReader game;
    private static int bankIndex;
    private static int byteOffset;
    private static int[] indexBuffer;
    private static int[][] choiceTable = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}};

    private static int columns = 2;
    private static int lastChoice = 0;
    private static int cheatDelay;
    private static long deadline;
    private static int animTick = 0;

    public static int menuChoice = -1;
    public static int lineLimit;
    public static int[] flags = new int[8];
    private static int counter;
    private static int focusIndex;
    private static boolean initialized2;
    private static int[] levels = new int[10];
    private static int[] cardStates = new int[10];
    private static int currentValue;

    private static byte[][] pageData = new byte[10][28];
    private static int activeSlot = 0;
    private static byte[] currentSlot = pageData[activeSlot];
    private static int tableBase;
    public static int[] clockValues = new int[]{0, 5, 5, 0};
    private static int lastItem = 0;

    public static byte[] menuData;
    public static int[] menuData2;
    private static int pendingAdvance = 0;

    private static byte[] dataBuffer;

    public static int[] itemIcons;
    private static int gridBase;
    public static int redrawFlag;

    private static int charOffset;

    private static int[] bankOffsets = new int[]{0, 0};
    private static int count;

    public static boolean[] cheatToggles = new boolean[]{false, false, false, false, false};

    public static byte[][] dataBlocks;

    public static byte[] nameBuffer = new byte[12];
    private static int[][] cellValues = new int[8][8];

    private static int[] cursorPos = new int[10];

    static byte[] colorMask = new byte[]{0, 0, 0};

    private static int[] bufferValues = new int[32];

    /**
     * Fills the two sides' four layouts each, using bufferValues from loadEntry for that column's
     * choice.
     */
    private static void initLayouts() {
        int layoutIdx = 0;
        for (int clock = 0; clock <= 1; clock++) {
            for (int column = 0; column < 4; column++) {
                loadEntry(choiceTable[clock][column]);
                int[] layout = MenuRenderer.game.playerStats[clock][column];
                for (int opt = 0; opt < 75; opt++) {
                    layout[opt] = 0;
                }

                // Side 0 moves up and side 1 moves down by 30 per step of clockValues[0] away from
                // 2.
                int h = clockValues[0];
                // Example: bufferValues[3] = 50 and clockValues[0] = 5 give 220 + 65 = 285, then
                // 195 for side 0 and 375 for side 1.
                int currentY = 220 + bufferValues[3] * 130 / 100;
                if (clock == 0) {
                    currentY -= (h - 2) * 30;
                } else {
                    currentY += (h - 2) * 30;
                }
                if (MenuRenderer.cheatToggles[3]) {
                    if (clock == 1 && column != 0) {
                        // The divisions below need currentY to stay nonzero; this sets it to 2.
                        currentY = 2;
                    }
                }
                layout[41] = currentY;
                // Fixed-point reciprocal with 32768 as one; 195 gives 168.
                layout[38] = 32768 / currentY;
                layout[54] = currentY + 80;
                layout[55] = 32768 / (currentY + 80);
                // Example: bufferValues[4] = 100 gives 1000.
                layout[43] = 500 + bufferValues[4] * 500 / 100;

                layout[0x2C] = bufferValues[5];
                layout[0x2E] = bufferValues[6];
                layout[0x2D] = bufferValues[7];
                // Must follow the write of layout[0x2B] above; 1000 gives 750.
                layout[0x2A] = (layout[0x2B] * 3) >> 2;

                // first byte holds the length, second the entry id
                System.arraycopy(dataBuffer, bufferValues[9],
                        MenuRenderer.game.playerData[layoutIdx], 1, bufferValues[8]);
                // Length is cast to a byte, so only counts up to 255 fit in this field.
                MenuRenderer.game.playerData[layoutIdx][0] = (byte) (bufferValues[8] & 0xFF);

                MenuRenderer.game.playerData[layoutIdx][1] = (byte) choiceTable[clock][column];
                flags[layoutIdx] = choiceTable[clock][column];

                // Set on every pass; the last toggle decides the final value.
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
            // Opened without create, so a first run with no store ends in the not-found handler
            // and returns 0.
            recordStore = RecordStore.openRecordStore("rmsData", false);
            byte[] buf = new byte[1024];
            RecordEnumeration rms_enumerate = recordStore.enumerateRecords(null, null, false);
            int rms_record_id = rms_enumerate.nextRecordId();
            // Only the first enumerated record is read; saveRecord keeps the store to that single
            // record.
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
            menuChoice = readInt(buf, cursor);
            // Stored choice must fall in 0..4; anything else falls back to 0.
            if (menuChoice < 0 || menuChoice >= 0x05) {
                menuChoice = 0;
            }

            cursor += 4;
            animTick = readInt(buf, cursor);
            cursor += 4;

            // From here the read order and field widths must match saveRecord exactly, or every
            // later field shifts.
            for (i = 0; i < 12; i++) {
                nameBuffer[i] = buf[cursor++];
            }

            for (i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    cellValues[i][j] = readInt(buf, cursor);
                    cursor += 4;
                }
            }

            for (i = 0; i < 10; i++) {
                levels[i] = readInt(buf, cursor);
                // Reads the same offset a second time and discards the result; only one int per
                // level is consumed.
                readInt(buf, cursor);
                cursor += 4;
            }

            for (i = 0; i < 10; i++) {
                cursorPos[i] = readInt(buf, cursor);
                cursor += 4;
            }

            for (i = 0; i < 10; i++) {
                int j;
                for (j = 0; j < 28; j++) {
                    pageData[i][j] = buf[cursor++];
                }
            }

            for (i = 0; i < 10; i++) {
                cardStates[i] = readInt(buf, cursor);
                cursor += 4;
            }

            columns = readInt(buf, cursor);
            cursor += 4;

            cheatDelay = readInt(buf, cursor);
            cursor += 4;

            lastChoice = readInt(buf, cursor);
            cursor += 4;

            // Used directly as an index into pageData, which holds 10 slots.
            activeSlot = readInt(buf, cursor);
            currentSlot = pageData[activeSlot];
            cursor += 4;

            for (i = 0; i < 4; i++) {
                clockValues[i] = readInt(buf, cursor);
                cursor += 4;
            }

            // Last field; music is on only when the stored value is exactly 1.
            MusicPlayer.setMusicEnabled(readInt(buf, cursor) == 1);
        } catch (RecordStoreNotFoundException e3) {
        } catch (Exception e2) {
        }
        // Returns 1 whenever the store was opened, even if reading stopped early on an exception;
        // fields read before that point keep their loaded values.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e22) {
            }
            return 1;
        }
        return 0;
    }

    /**
     * Writes all progress as one fixed 1024-byte record. The used layout is 716 bytes: 3 ints, 12
     * name bytes, 64 cell ints, 10+10 ints, 280 page bytes, 10 ints, 4 ints, 4 clock ints and the
     * music int.
     */
    private static void saveRecord() {
        RecordStore recordStore = null;
        System.gc();
        byte[] buffer = new byte[1024];
        try {
            // Deleting first leaves exactly one record after addRecord, which is what loadRecord
            // expects.
            RecordStore.deleteRecordStore("rmsData");
        } catch (Exception e) {
        }

        int cursor = 0;
        // Format version checked by loadRecord; change both sides together if the layout changes.
        writeInt(buffer, cursor, 0x14);
        cursor += 4;
        writeInt(buffer, cursor, menuChoice);
        cursor += 4;

        writeInt(buffer, cursor, animTick);
        cursor += 4;

        for (int i = 0; i < 12; i++) {
            buffer[cursor++] = nameBuffer[i];
        }

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                writeInt(buffer, cursor, cellValues[i][j]);
                cursor += 4;
            }
        }

        for (int i = 0; i < 10; i++) {
            writeInt(buffer, cursor, levels[i]);
            cursor += 4;
        }

        for (int i = 0; i < 10; i++) {
            writeInt(buffer, cursor, cursorPos[i]);
            cursor += 4;
        }

        for (int i = 0; i < 10; i++) {
            int j;
            for (j = 0; j < 28; j++) {
                buffer[cursor++] = pageData[i][j];
            }
        }

        for (int i = 0; i < 10; i++) {
            writeInt(buffer, cursor, cardStates[i]);
            cursor += 4;
        }

        writeInt(buffer, cursor, columns);
        cursor += 4;

        writeInt(buffer, cursor, cheatDelay);
        cursor += 4;

        writeInt(buffer, cursor, lastChoice);
        cursor += 4;

        writeInt(buffer, cursor, activeSlot);
        cursor += 4;

        for (int i = 0; i < 4; i++) {
            writeInt(buffer, cursor, clockValues[i]);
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
     * Phase 5 only raises redraw requests; phase 2 prepares indexBuffer and menuData2 before a
     * screen opens; phase 3 reads back what the player picked.
     */
    private static void onEvent(int event, int phase) {
        int i;

        if (phase == 5) {
            // A zero deadline means no timer is pending.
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
            if (event == 1 && initialized2) {
                count--;
            }

            if ((event == 2 || event == 3) && menuChoice != -1) {
                focusIndex = menuChoice;
            }

            if (event == 8) {
                lineLimit = 0;
                bankOffsets[0] = 0;
                bankOffsets[1] = 1;
            }

            if (event == 15) {
                // Hands the current pair to the screen; phase 3 of the same event stores the
                // edited pair back.
                indexBuffer[0] = bankOffsets[0];
                indexBuffer[1] = bankOffsets[1];
                lineLimit = 1;
            }

            if (event == 16) {
                indexBuffer[148] = choiceTable[0][0];
            }

            if (event == 17) {
                indexBuffer[148] = choiceTable[1][0];
            }

            if (event == 19) {
                indexBuffer[0] = lastItem;
            }

            if (event == 4) {
                for (i = 0; i < 4; i++) {
                    indexBuffer[i] = clockValues[i];
                }
            }

            if (event == 1) {
                indexBuffer[2] = MusicPlayer.isMusicEnabled() ? 1 : 0;
            }

            if (event == 33) {
                lineLimit = 18;

                choiceTable[0][0] = cellValues[0][0];
                choiceTable[0][1] = -1;
                choiceTable[0][2] = cellValues[1][0];
                choiceTable[0][3] = cellValues[2][0];

                // Preselects entry 2 of side 0; entry 1 is left empty as -1.
                indexBuffer[149] = 2;
                indexBuffer[148] = choiceTable[0][indexBuffer[149]];

                for (i = 0; i < 4; i++) {
                    // Each slot owns 7 entries of 6 bytes, so slot*42 + cursorPos*6 picks the
                    // entry and +2 skips to its four ids.
                    choiceTable[1][i] = ByteReader.readId(dataBuffer, tableBase + (activeSlot
                            * 7 * 6) + (cursorPos[activeSlot] * 6) + 2 + i);
                }
            }

            if (event == 35) {
                lineLimit = 34;
                choiceTable[0][0] = cellValues[0][0];
                choiceTable[0][1] = -1;
                choiceTable[0][2] = cellValues[1][0];
                choiceTable[0][3] = cellValues[2][0];

                indexBuffer[149] = 2;
                indexBuffer[148] = choiceTable[0][indexBuffer[149]];

                // A fresh deal happens only while this slot has no progress and the previous
                // screen offset was 0x1A.
                if ((cardStates[activeSlot] == 0)
                        && byteOffset == 0x1A) {
                    for (i = 0; i < 28; i++) {
                        // Seven entries of slot s sit at tableBase + s*42 + n*6, each 6 bytes
                        // long, with ids starting at byte 2.
                        currentSlot[i] = 0;
                    }

                    // shuffle the seven entries of this slot
                    int base = 7 * activeSlot;
                    byte[] order = new byte[]{-1, -1, -1, -1, -1, -1, -1};
                    for (i = 0; i < 7; i++) {
                        for (; ; ) {
                            // Masking to 0..7 and taking %7 yields 0..6; the loop retries until a
                            // free position is hit, so each of the seven values base..base+6 lands
                            // once.
                            int nxt = (ResourceUtil.nextRandom() & 7) % 7;
                            if (order[nxt] == -1) {
                                order[nxt] = (byte) (i + base);
                                break;
                            }
                        }
                    }

                    // The seven shuffled values go to bytes 1, 4, 5, 8, 9, 12 and 13; phase 3 of
                    // event 41 fills the bytes between them.
                    currentSlot[0] = -2;
                    currentSlot[1] = order[0];
                    currentSlot[4] = order[1];
                    currentSlot[5] = order[2];
                    currentSlot[8] = order[3];
                    currentSlot[9] = order[4];
                    currentSlot[12] = order[5];
                    currentSlot[13] = order[6];
                }

                int state = cardStates[activeSlot];
                // Progress state 0, 1 or 2 selects which byte of the slot holds the current sprite
                // index.
                int[] stateOffsets = new int[]{1, 17, 25};

                int spriteIdx = currentSlot[stateOffsets[state]];
                int dataPos = tableBase + (spriteIdx * 6);
                dataPos += 2;

                for (i = 0; i < 4; i++) {
                    choiceTable[1][i] = ByteReader.readId(dataBuffer, dataPos + i);
                }
            }

            if ((event == 22) || (event == 29)) {
                indexBuffer[0] = 1;

                if (event == 29) {
                    currentValue = 0;
                    indexBuffer[15] = 0;
                }

                for (i = 0; i < 5; i++) {
                    indexBuffer[1 + i] = cellValues[7][3 + i];

                    if (event == 22) {
                        cellValues[7][3 + i] = 0;
                    }
                }
            }

            if (event == 23) {
                indexBuffer[0] = lastChoice;
            }

            if (event == 31) {
                int pos = gridBase + (activeSlot * 5 * 4);

                for (i = 0; i < menuData2.length; i++) {
                    menuData2[i] = -1;
                }

                menuData2[0] = 0;
                menuData2[3] = 5;
                menuData2[1] = 0;
                menuData2[2] = 0;

                int found = 0;
                for (i = 0; i < 5; i++) {
                    int itemId = ByteReader.readId(dataBuffer, pos + 0);
                    // The stored amount is halved; 30 becomes 15.
                    int cost = ByteReader.readAmount(dataBuffer, pos + 2) / 2;
                    for (int current = 0; current < 7; current++) {
                        // An item already held in the first seven cells is shown with cost -1 and
                        // lowers the available count from 5.
                        if (cellValues[current][0] == itemId) {
                            cost = -1;
                            menuData2[3]--;
                            break;
                        }
                    }
                    menuData2[10 + i] = itemId;
                    menuData2[20 + i] = cost;
                    if (cost != -1) {
                        // Keeps the cost of the last item still for sale; 0 means none was found.
                        found = cost;
                    }
                    pos += 4;
                }

                menuData2[40] = 0;
                menuData2[0x29] = 0;
                menuData2[42] = 1;

                for (i = 0; i < 8; i++) {
                    menuData2[43 + i] = cellValues[i][0];
                }

                int slotIndex = lookupOffset(bankIndex, 2) + 10;
                if (found == 0) {
                    menuData[slotIndex] = 5;
                } else {
                    menuData[slotIndex] = 49;
                }
            }

            if (event == 30) {
                menuData2[40] = -1;
                menuData2[0x29] = 0;
                menuData2[1] = 1;

                for (i = 0; i < 8; i++) {
                    menuData2[43 + i] = cellValues[i][0];
                }
            }

            if (event == 24) {
                int[] offsets = new int[]{1, 2, 4, 6};
                int[] taken = new int[]{0, 0, 0, 0};
                int[] limits = new int[]{1, 2, 2, 2};

                int filled = 0;
                for (i = 0; i < 7; i++) {
                    if (cellValues[i][0] > 0) {
                        filled++;
                    }
                }

                if (filled > 0) {
                    for (i = 0; i < 7; i++) {
                        menuData2[1 + i] = cellValues[i][0];
                    }
                } else {
                    menuData2[0] = 0;

                    for (i = 0; i < 16; i++) {
                        // With all cells empty, a starting set is drawn from 16 ids, with up to 1,
                        // 2, 2 and 2 per category placed at offsets 1, 2, 4 and 6.
                        int spriteId = ((int) dataBuffer[charOffset + i]) & 255;
                        loadEntry(spriteId);
                        int index = bufferValues[1];
                        if (taken[index] < limits[index]) {
                            menuData2[offsets[index] + taken[index]] = spriteId;
                            taken[index]++;
                        }
                    }
                }

                menuData2[8] = -1;

                indexBuffer[100] = 0;
            }

            if (event == 26) {
                if (byteOffset == 0x1A) {
                    focusIndex = 2;
                }

                if (lineLimit == 34) {
                    focusIndex = 2;
                }
            }

            if (event == 25) {
                if (pendingAdvance == 1) {
                    pendingAdvance = 0;
                    // Three-second timer checked in phase 5 to request a redraw.
                    deadline = (now() + 3000);
                    activeSlot = columns;
                }

                lineLimit = 2;
                indexBuffer[0] = activeSlot;
            }

            if (event == 0x28) {
                MenuRenderer.game.status = 4;
            }
        }

        if (phase == 3) {
            if (event == 25) {
                activeSlot = (byte) indexBuffer[0];
                currentSlot = pageData[activeSlot];
            }

            if (event == 23) {
                lastChoice = indexBuffer[0];
            }

            if (event == 19) {
                lastItem = indexBuffer[0];
            }

            if (event == 0x28) {
                if ((lineLimit == 18) || (lineLimit == 34)) {
                    screen = 41;
                    byteOffset = 0;

                    // Only clockValues[1] below 5 costs points; 3 gives a penalty of 2, so
                    // itemIcons[0] = 8 scores (8 - 2) * 10 = 60.
                    int delta = clockValues[1] - 5;
                    int penalty = delta < 0 ? -delta : 0;
                    menuData2[100] = itemIcons[0];
                    menuData2[101] = ((itemIcons[0] - penalty) * 10);
                    menuData2[102] = itemIcons[4];
                    menuData2[103] = (itemIcons[4] * 7);
                    menuData2[104] = itemIcons[6];
                    menuData2[105] = (itemIcons[6] * 4);
                    menuData2[106] = itemIcons[10];
                    menuData2[107] = (itemIcons[10] * 50);
                    int best = 0;
                    if (itemIcons[0] > itemIcons[1]) {
                        best = 1;
                    }
                    menuData2[108] = best;
                    menuData2[109] = (best * 300);

                    // Total is the sum of the five weighted parts; event 41 adds it to cheatDelay
                    // and saves.
                    menuData2[110] = menuData2[101] + menuData2[103]
                            + menuData2[105] + menuData2[107]
                            + menuData2[109];
                }
            }

            if (event == 38) {
                for (i = 0; i < 10; i++) {
                    if (cardStates[i] != 3) {
                        break;
                    }
                }
                // The index reaches 10 only when every card state is 3.
                if (i == 10) {
                    screen = 39;
                }
            }

            if (event == 41) {
                // A nonzero result at index 108 counts as a win; otherwise card progress of a 34
                // screen drops back to 0.
                if (menuData2[108] > 0) {
                    if (lineLimit == 18) {
                        // Entry position wraps within the slot's 7 entries, while the level stops
                        // at 7.
                        cursorPos[activeSlot] = (cursorPos[activeSlot] + 1) % 7;
                        if (levels[activeSlot] < 7) {
                            levels[activeSlot]++;
                        }
                    }

                    if (lineLimit == 34) {
                        if (cardStates[activeSlot] == 0) {
                            // The shuffled pairs at 4/5, 8/9 and 12/13 are ordered into colorMask
                            // and written to the next progress bytes.
                            currentSlot[16] = -2;
                            currentSlot[2] = (byte) itemIcons[0];
                            currentSlot[3] = (byte) itemIcons[1];
                            chooseOrder(currentSlot[4], currentSlot[5]);
                            currentSlot[17] = colorMask[0];
                            currentSlot[6] = colorMask[1];
                            currentSlot[7] = colorMask[2];

                            chooseOrder(currentSlot[8], currentSlot[9]);
                            currentSlot[20] = colorMask[0];
                            currentSlot[10] = colorMask[1];
                            currentSlot[11] = colorMask[2];

                            chooseOrder(currentSlot[12], currentSlot[13]);
                            currentSlot[21] = colorMask[0];
                            currentSlot[14] = colorMask[1];
                            currentSlot[15] = colorMask[2];
                        }
                        if (cardStates[activeSlot] == 1) {
                            currentSlot[24] = -2;
                            currentSlot[18] = (byte) itemIcons[0];
                            currentSlot[19] = (byte) itemIcons[1];
                            chooseOrder(currentSlot[20], currentSlot[21]);
                            currentSlot[25] = colorMask[0];
                            currentSlot[22] = colorMask[1];
                            currentSlot[23] = colorMask[2];
                        }
                        if (cardStates[activeSlot] == 2) {
                            currentSlot[26] = (byte) itemIcons[0];
                            currentSlot[27] = (byte) itemIcons[1];
                        }

                        // State stops at 3, the finished value tested by event 38.
                        if (cardStates[activeSlot] < 3) {
                            cardStates[activeSlot]++;
                        }

                        if (cardStates[activeSlot] == 3) {
                            // Finishing a slot unlocks the next one up to 9, and event 25 jumps to
                            // it.
                            if (columns < 9) {
                                columns++;
                                pendingAdvance = 1;
                            }

                            screen = 38;
                        }
                    }
                } else {
                    if (lineLimit == 34) {
                        cardStates[activeSlot] = 0;
                    }
                }

                cheatDelay = (cheatDelay + menuData2[110]);

                // Progress is written at once after each result, so it survives a quit.
                saveRecord();
            }

            if ((event == 15) || (event == 16)) {
                if (event == 15) {
                    bankOffsets[0] = indexBuffer[0];
                    bankOffsets[1] = indexBuffer[1];
                }

                int id = 0;
                int current = 0;

                if (event == 16) {
                    id = 1;
                }

                for (i = 0; i < 4; i++) {
                    // Picks, for each category i, the first entry from bank*16 onward whose
                    // category is at least i.
                    current = (bankOffsets[id] * 16);
                    loadEntry(current);

                    while (bufferValues[1] < i) {
                        current++;
                        loadEntry(current);
                    }

                    choiceTable[id][i] = current;
                }
            }

            if ((event == 8) && (animTick == 0) && (screen == 25)) {
                screen = 21;
                currentValue = 0;
                resetState();
            }
        }
    }

}
