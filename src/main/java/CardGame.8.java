import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CardGame {

    public static GameScreen screen;
    public static int level;
    public static int delay;
    public static int speed;
    private static boolean paused;
    public static int screenHeight;
    public static int screenWidth;
    public static int boardY;
    public static String titleText;
    public static int cursorRow;
    public static int canvasVariance;
    public static String gameTitle;
    public static int pageOffset;
    public static int bestScore2;
    public static int flagBits;
    public static int scrollOffset;
    public static int moveCount2;
    public static int hintCount;
    public static boolean repaintNeeded;
    public static boolean autoMove3;
    public static String altRulesText;
    public static boolean animating;
    public static String menuTitle;
    public static int[] cardIndexes;
    public static int[] columnY;
    public static boolean animating2;
    public static boolean soundOn;
    public static int bidAmount;
    public static int cardHeight;
    public static int focusTimer;
    public static int blinkTimer;
    public static boolean firstOpen;
    public static boolean loaded;
    public static int[] bufferLengths;
    public static int chipTotal;
    public static int cursorX;
    public static int bonusCount;
    public static int roundCount;
    public static int[] columnCursors;
    private static int[] capacities;
    private static int[] cardStates;
    private static boolean isLoadingPaused;
    public static int screenState;
    public static int cellSize;
    public static int dragY;
    public static int bestCardCount;
    public static int bestPileCount;
    public static int candidateCount;
    public static int difficulty2;
    public static int[] bestRunStarts;
    public static int[] bestRunLengths;
    public static int[] bestPileMasks;
    public static int[] bestPileRanks;
    public static int[] candidates;
    public static int[] candidateScores;
    public static byte[] saveData;
    public static Sprite[] sprites;
    private static byte[] glyphOffsetX;
    public static int gameMode;
    public static int dataField5;
    public static int dataField6;
    public static int dataField7;
    public static int dataField8;
    public static int roundGain;
    public static boolean leftWins;
    public static int leftSum;
    public static int rightSum;
    public static int prevX;
    public static int prevY;
    public static int phase;
    public static int gameType;
    public static boolean flagE;
    public static boolean doubled;
    public static int difficulty;
    public static int displayX;
    public static int blackScore;
    public static int redTotal;
    public static int blackTotal;
    public static int redRuns;
    public static int blackRuns;
    public static int redWins;
    public static int blackWins;
    public static int recentStart;
    public static int timer;
    public static int hintIndex;
    public static boolean ended;
    public static int betStep;
    public static int cardOrder;
    public static int emptyTile;
    public static int activeColumn;
    public static boolean menuOpen;
    public static int[][] cardTable;
    public static int[] cardCounts;
    public static int[] columnTimers;
    public static int[] cellFlags;
    public static boolean[] cardTaken;
    public static int lastScoreDelta;
    public static boolean flashing;
    public static int handCount;
    public static int[] cardOffsets;
    public static boolean flipSettingz;
    public static int[] cardWeights;

    // Integrity values; each method returns early when its key differs from SplashCanvas.checkValues.
    public static int checkKey0 = 60565;
    public static int checkKey1 = 56639;
    public static int checkKey2 = 53923;
    public static int checkKey3 = 37593;
    public static int checkKey4 = 39147;
    public static int checkKey5 = 42221;
    public static int checkKey6 = 27031;
    public static int checkKey7 = 9911;

    private static int countSlots() {
        if (checkKey4 != SplashCanvas.checkValues[4]) {
            return 0;
        }

        int count = 3;
        if (ended && gameMode != 2 && gameMode != 3) {
            count++;
        }
        return count;
    }

    private static int codeForSlots(int slot) {
        if (checkKey1 != SplashCanvas.checkValues[1]) {
            return 0;
        }

        int diff;
        switch (diff = countSlots() - slot) {
            case 1:
                return 1644102011;
            case 2:
                return 1644102010;
            case 3:
                return 1644102005;
            case 4:
                return 1644102001;
            default:
                return 0;
        }
    }

    private static void drawSummary(int slot) {
        if (checkKey3 != SplashCanvas.checkValues[3]) {
            return;
        }

        resetTextBuffer();
        int diff;
        switch (diff = countSlots() - slot) {
            case 1:
                appendNumber(1644102021);
                appendChar('`');
                appendInt(prevY);
                appendChar('~');
                appendNumber(gameMode == 1 ? 1644102023 : 1644102022);
                appendChar('`');
                appendInt(gameMode == 1 ? leftSum : rightSum);
                appendChar('~');
                appendNumber(1644102027);
                appendChar('`');
                appendInt(dataField6);
                break;
            case 2:
                appendNumber(1644102021);
                appendChar('`');
                appendInt(prevX);
                appendChar('~');
                appendNumber(gameMode == 1 ? 1644102023 : 1644102022);
                appendChar('`');
                appendInt(gameMode == 1 ? rightSum : leftSum);
                appendChar('~');
                appendNumber(1644102027);
                appendChar('`');
                appendInt(dataField5);
                break;
            case 3:
                appendNumber(dataField5 >= 0 ? 1644102002 : 1644102003);
                appendChar('`');
                appendInt(dataField5 >= 0 ? dataField5 : -dataField5);
                appendChar('~');
                appendNumber(dataField6 >= 0 ? 1644102006 : 1644102007);
                appendChar('`');
                appendInt(dataField6 >= 0 ? dataField6 : -dataField6);
                if (gameMode != 2 && gameMode != 3) {
                    appendChar('~');
                    appendNumber(1644102008);
                    appendChar('`');
                    appendInt(dataField7);
                    appendChar('~');
                    appendNumber(1644102009);
                    appendChar('`');
                    appendInt(dataField8);
                }
                break;
            case 4:
                appendChar('^');
                appendNumber(leftWins ? 1644102002 : 1644102003);
                appendChar('!');
                if (leftWins) {
                    break;
                }
                break;
            default:
                break;
        }
    }

    private static void scoreRound() {
        if (checkKey7 != SplashCanvas.checkValues[7]) {
            return;
        }

        cellFlags[0] |= 0x1;

        leftSum = 0;
        rightSum = 0;

        int i;
        int next;
        for (i = 0; i < cardCounts[4]; i++) {
            leftSum += cardValue(cardTable[4][i], false);
        }
        for (i = 0; i < cardCounts[0]; i++) {
            rightSum += cardValue(cardTable[0][i], false);
        }

        prevX = dataField5;
        prevY = dataField6;

        switch (gameMode) {
            case 0:
            case 2:
            case 3:
                dataField5 = dataField5 - leftSum;
                next = dataField6 - rightSum;
                dataField6 = next;
                break;
            case 1:
                dataField5 = dataField5 + rightSum;
                next = dataField6 + leftSum;
                dataField6 = next;
                break;
            default:
                break;
        }

        dataField7 = Math.max(0, dataField7 + dataField5);
        dataField8 = Math.max(0, dataField8 + dataField6);

        if (gameMode == 2 || gameMode == 3 || dataField7 >= 500 || dataField8 >= 500) {
            ended = true;
        }
        if (ended && gameMode != 2 && gameMode != 3) {
            leftWins = dataField7 >= dataField8;
            roundGain = 0;
            if (leftWins) {
                roundGain = dataField7;
            }
            if (leftWins) {
                cursorX++;
                chipTotal += roundGain;
            } else {
                bonusCount++;
            }
            enableDemoFlag();
        }

        setLeader(dataField5 >= dataField6);
    }

    private static int sumGroupTiles(int group, int filter) {
        if (checkKey0 != SplashCanvas.checkValues[0]) {
            return 0;
        }

        final int span = spanLength(group);
        int start = cardOffsets[group];

        if (span < 3) {
            return 0;
        }

        int sum = 0;

        boolean rankRun = hasDifferentRankRun(group);
        int tile;

        for (int j = 0; j < span; j++) {
            tile = cardTable[3][start + j];
            if (span == 3 || tile == filter) {
                sum += cardValue(tile, rankRun && j == 0);
            }
        }

        return sum;
    }

    private static int countVisibleRows() {
        if (checkKey4 != SplashCanvas.checkValues[4]) {
            return 0;
        }

        int count = handCount + 1;
        if (handCount > 0 && spanLength(handCount - 1) < 3) {
            count--;
        }
        return count;
    }

    private static void resetDeck() {
        if (checkKey2 != SplashCanvas.checkValues[2]) {
            return;
        }

        flashing = false;
        selectPile(0);
        pushState(3);
        advanceTimer(1);
    }

    private static void readCardData(DataInputStream dis) throws IOException {
        if (checkKey0 != SplashCanvas.checkValues[0]) {
            return;
        }

        setupTable(dis.readByte());
        phase = dis.readByte();
        flagE = dis.readBoolean();
        doubled = dis.readBoolean();
        difficulty = dis.readByte();
        redTotal = dis.readShort();
        blackTotal = dis.readShort();
        redRuns = dis.readByte();
        blackRuns = dis.readByte();
        redWins = dis.readByte();
        blackWins = dis.readByte();
        hintIndex = dis.readByte();
        lastScoreDelta = dis.readByte();
    }

    private static void writeCardData(DataOutputStream dos) throws IOException {
        if (checkKey0 != SplashCanvas.checkValues[0]) {
            return;
        }

        dos.writeByte(gameType);
        dos.writeByte(phase);
        dos.writeBoolean(flagE);
        dos.writeBoolean(doubled);
        dos.writeByte(difficulty);
        dos.writeShort(redTotal);
        dos.writeShort(blackTotal);
        dos.writeByte(redRuns);
        dos.writeByte(blackRuns);
        dos.writeByte(redWins);
        dos.writeByte(blackWins);
        dos.writeByte(hintIndex);
        dos.writeByte(lastScoreDelta);
    }

    private static void setupTable(int type) {
        if (checkKey2 != SplashCanvas.checkValues[2]) {
            return;
        }

        difficulty2 = 1;
        gameType = type;
        flagE = gameType == 3 || getPileSize(2) == 0;
        redTotal = 0;
        blackTotal = 0;
        redRuns = 0;
        blackRuns = 0;
        redWins = 0;
        blackWins = 0;
        initRankValues();
        buildLayout();
    }

    private static void buildLayout() {
        if (checkKey1 != SplashCanvas.checkValues[1]) {
            return;
        }

        deal(gameType == 3 ? menuTitle : null);

        phase = 0;
        flagE = !flagE;
        menuOpen = flagE;
        displayX = 0;
        blackScore = 0;

        setSlot(4, 1, screenHeight - 2 - 9 - 36, screenWidth - 2, 36, 15);
        setSlot(0, 1, 11, screenWidth - 2, 36, 6);
        setSlot(1, 8, (screenHeight - 36) / 2, 25, 36, 48);
        setSlot(2, columnTimers[1] + 25 + 8, (screenHeight - 36) / 2, 25, 36, 33);
        setSlot(5, (screenWidth - 25) / 2, (screenHeight - 36) / 2, 25, 36, 513);
        setSlot(6, 1, boardY + 9, screenWidth - 2, 36, 7);
        setSlot(7, 1, boardY - 45, screenWidth - 2, 36, 7);

        doubled = false;
        switch (gameType) {
            case 0:
            case 2:
            case 3:
                difficulty = 5 * 2;
                break;
            case 1:
                hintIndex = cardTable[1][31];
                difficulty = cardValue(hintIndex, false);
                doubled = hintIndex / 13 == 0;
                break;
            default:
                break;
        }

        for (int i = 0; i < 10; i++) {
            placeCard(1, -1, 4, i, 0);
            placeCard(1, -1, 0, i, 1);
        }
        placeCard(1, -1, 5, 0, 9);
        applyBonus();

        updateDisplay();
        setActiveColumn(2, -1);

        if (gameType != 2 && gameType != 3) {
            firstOpen = true;
        }

        CardTable.stopMusic();
        loaded = true;
    }

    private static int pickBestTile(int group, boolean preferSingle) {
        if (checkKey7 != SplashCanvas.checkValues[7]) {
            return 0;
        }

        final int baseScore = evaluateMove(group, difficulty, -1);
        int i;
        int tile;

        for (i = 0; i < 52; i++) {
            candidateScores[i] = -1000;
        }

        for (i = 0; i < cardCounts[group]; i++) {
            if ((tile = cardTable[group][i]) != emptyTile) {
                candidateScores[tile] = 0;
            }
        }

        for (i = 0; i < 52; i++) {
            if (cardTaken[i]) {
                continue;
            }
            if (evaluateMove(group, difficulty, i) <= baseScore) {
                for (int j = 0; j < candidateCount; j++) {
                    candidateScores[candidates[j]]++;
                }
            }
        }

        analyzeHand(group, -1, 0);

        int maxScore = Integer.MIN_VALUE;
        for (i = 0; i < candidateCount; i++) {
            maxScore = Math.max(maxScore, candidateScores[candidates[i]]);
        }
        if (preferSingle) {
            maxScore = 0;
        }
        for (i = candidateCount - 1; i >= 0; i--) {
            if (candidateScores[candidates[i]] < maxScore) {
                candidateCount--;
                for (int j = i; j < candidateCount; j++) {
                    candidates[j] = candidates[j + 1];
                }
            }
        }

        int best = -1;
        if (preferSingle) {
            if (candidateCount > 0) {
                best = 0;
            }
        } else {
            if (betStep != 2) {
                return candidates[0];
            }
            int bestS = Integer.MAX_VALUE;
            for (i = 0; i < candidateCount; i++) {
                int score;
                if ((score = bestScoreForCard(candidates[i])) < bestS) {
                    best = i;
                    bestS = score;
                }
            }
        }
        if (best != -1) {
            return candidates[best];
        }
        for (i = 0; i < bestPileCount; i++) {
            if (bestPileMasks[i] == 15) {
                return bestPileRanks[i];
            }
        }
        for (i = 0; i < bestCardCount; i++) {
            if (bestRunLengths[i] > 3) {
                return (bestRunStarts[i] + bestRunLengths[i] - 1);
            }
        }
        return -1;
    }

    private static int sumTileCounts() {
        if (checkKey4 != SplashCanvas.checkValues[4]) {
            return 0;
        }

        int sum = 0;
        for (int i = 0; i < bestCardCount; i++) {
            sum += bestRunLengths[i];
        }
        return sum;
    }

    private static int sumPileMaskChars() {
        if (checkKey4 != SplashCanvas.checkValues[4]) {
            return 0;
        }

        int sum = 0;
        for (int i = 0; i < bestPileCount; i++) {
            sum += ""
                    .charAt(bestPileMasks[i]);
        }
        return sum;
    }

    private static boolean canPlaceTile(int group, int tile) {
        if (checkKey6 != SplashCanvas.checkValues[6]) {
            return false;
        }

        int baseScore;
        int tileScore;

        if (betStep == 0) {
            if (tile == -1) {
                return false;
            }
            analyzeHand(group, -1, 0);
            final int before = -sumTileCounts();
            final int beforeMaskChars = -sumPileMaskChars();
            analyzeHand(group, tile, 0);
            final int delta = before + sumTileCounts();
            final int deltaMaskChars = beforeMaskChars + sumPileMaskChars();
            return (delta > 0 || deltaMaskChars > 0) && delta >= 0 && deltaMaskChars >= 0 && cardsWithinBudget(difficulty) > 0;
        }

        baseScore = evaluateMove(group, difficulty, -1);
        tileScore = evaluateMove(group, difficulty, tile);
        if (tile != -1 && tileScore <= baseScore && tileScore > 0) {
            return true;
        }
        return false;
    }

    private static void handleInput() {
        if (checkKey0 != SplashCanvas.checkValues[0]) {
            return;
        }

        if (gameType == 3 && phase != 3 && phase != 2) {
            autoFinish();
        }
        if ((flagBits & 0x200) != 0 && cardCounts[4] > 1) {
            cardOrder = cardOrder == 0 ? 1 : 0;
            initPiles();
            clearTempState();
        }

        switch (phase) {
            case 1:
                if ((flagBits & 0x40) != 0 && activeColumn == 5) {
                    setActiveColumn(2, -1);
                }
                if ((flagBits & 0x20) != 0 && activeColumn == 2) {
                    setActiveColumn(5, 0);
                }
                if ((flagBits & 0x10) != 0) {
                    timer = 0;
                    phase = activeColumn == 2 ? 2 : 3;
                    return;
                }
                break;
            case 2:
                if (timer >= 400) {
                    applyMove(5, -1, 4, 0, 14);
                    CardTable.playMusic(184549866);
                    phase = 6;
                    updateDisplay();
                    return;
                }
                break;
            case 3:
                if (timer >= 400) {
                    int next;
                    if (flagE) {
                        applyMove(5, -1, 2, 0, 0);
                        CardTable.playMusic(184549865);
                        next = 4;
                    } else {
                        next = 1;
                    }
                    phase = next;
                    updateDisplay();
                    return;
                }
                break;
            case 4:
                applyMove(1, -1, 4, 0, 10);
                CardTable.playMusic(184549866);
                phase = 6;
                updateDisplay();
                return;
            case 5:
                if ((flagBits & 0x40) != 0 && activeColumn == 2) {
                    setActiveColumn(1, -1);
                }
                if ((flagBits & 0x20) != 0 && activeColumn == 1) {
                    setActiveColumn(2, -1);
                }
                if ((flagBits & 0x10) != 0) {
                    int slot;
                    if (activeColumn == 2) {
                        slot = 2;
                    } else {
                        slot = 1;
                    }
                    applyMove(slot, -1, 4, 0, activeColumn == 2 ? 14 : 10);
                    CardTable.playMusic(184549866);
                    phase = 6;
                    updateDisplay();
                    return;
                }
                break;
            case 6:
                if ((flagBits & 0x40) != 0) {
                    setActiveColumn(4, (columnCursors[4] > 0 ? columnCursors : cardCounts)[4] - 1);
                }
                if ((flagBits & 0x20) != 0) {
                    setActiveColumn(4, columnCursors[4] < cardCounts[4] - 1 ? columnCursors[4] + 1 : 0);
                }
                if ((flagBits & 0x10) != 0) {
                    if (cardTable[4][columnCursors[4]] != emptyTile) {
                        applyMove(4, columnCursors[4], 2, -1, 9);
                        CardTable.playMusic(184549865);
                        phase = 5;
                        updateDisplay();
                    } else {
                        showMessage(getChars(1644101891), getChars(1644101933));
                        CardTable.playMusic(184549868);
                    }
                }
                if ((flagBits & 0x800) != 0) {
                    if (evaluateMove(4, difficulty, -1) <= 1) {
                        if (animating) {
                            repaintNeeded = true;
                            flushDebug();
                        }
                        applyMove(4, findCardIndex(4, pickBestTile(4, true)), 2, -1, 9);
                        CardTable.playMusic(184549865);
                        advanceRound(true);
                        return;
                    }
                    showMessage(getChars(1644101891), getChars(1644101938));
                    CardTable.playMusic(184549868);
                }
                break;
            default:
                break;
        }
    }

    private static void handleAi() {
        if (checkKey6 != SplashCanvas.checkValues[6]) {
            return;
        }

        int kind = -1;
        int choice = -1;

        int next;
        boolean forceZero;
        int card;

        if (gameType == 3) {
            int packed;
            kind = (packed = countFoundation()) >> 8;
            choice = packed & 255;
        }

        card = -1;
        if (cardCounts[5] > 0) {
            card = cardTable[5][0];
        } else if (cardCounts[2] > 0) {
            card = cardTable[2][cardCounts[2] - 1];
        }

        switch (phase) {
            case 1:
                final boolean found = kind == -1 ? canPlaceTile(0, card) : kind == 2;
                if (found) {
                    applyMove(5, -1, 0, 0, 6);
                    CardTable.playMusic(184549866);
                    next = 6;
                    phase = next;
                    break;
                } else {
                    if (flagE == menuOpen) {
                        applyMove(5, -1, 2, 0, 0);
                        CardTable.playMusic(184549865);
                        next = 4;
                        phase = next;
                    }
                    break;
                }
            case 4:
                applyMove(1, -1, 0, 0, 3);
                CardTable.playMusic(184549866);
                next = 6;
                phase = next;
                break;
            case 5:
                final boolean found2 = kind == -1 ? canPlaceTile(0, card) : kind == 2;
                if (found2) {
                    final int slotId = 2;
                    final int column = -1;
                    final int from = 0;
                    final int to = 0;
                    final int steps = 6;
                    applyMove(slotId, column, from, to, steps);
                    CardTable.playMusic(184549866);
                    next = 6;
                    phase = next;
                    break;
                } else {
                    applyMove(1, -1, 0, 0, 3);
                    CardTable.playMusic(184549866);
                    next = 6;
                    phase = next;
                    break;
                }
            case 6:
                forceZero = false;
                if (!flipSettingz) {
                    forceZero = evaluateMove(0, difficulty, -1) <= 1;
                }
                int pick;
                if ((pick = (kind == 0 ? choice : pickBestTile(0, forceZero))) != -1) {
                    applyMove(0, findCardIndex(0, pick), 2, -1, 0);
                    CardTable.playMusic(184549865);
                    if (!forceZero) {
                        next = 5;
                        phase = next;
                    } else {
                        advanceRound(false);
                    }
                }
                break;
            default:
                break;
        }
        updateDisplay();
    }

    private static int calcMoveScore(int cursor, boolean altStyle) {
        if (checkKey2 != SplashCanvas.checkValues[2]) {
            return 0;
        }

        int i;
        for (i = 0; i < bestPileCount; i++) {
            if (bestPileMasks[i] != 0) {
                if (cursor > 0) {
                    cursor += 3;
                }
                for (int bit = 0; bit < 4; bit++) {
                    if ((bestPileMasks[i] & (1 << bit)) == 0) {
                        continue;
                    }
                    placeCard(-1, bestPileRanks[i] + (13 * bit), altStyle ? 6 : 7, cursor++, 0);
                }
            }
        }

        for (i = 0; i < bestCardCount; i++) {
            if (bestRunLengths[i] > 0) {
                if (cursor > 0) {
                    cursor += 3;
                }
                for (int j = 0; j < bestRunLengths[i]; j++) {
                    placeCard(-1, bestRunStarts[i] + j, altStyle ? 6 : 7, cursor++, 0);
                }
            }
        }

        return cursor;
    }

    private static int layoutTileRun(int cursor, boolean altStyle, int[] tiles, int from, int count) {
        if (checkKey5 != SplashCanvas.checkValues[5]) {
            return 0;
        }

        if (count > 0) {
            if (cursor > 0) {
                cursor += 3;
            }
            for (int i = from + count - 1; i >= from; i--) {
                placeCard(-1, tiles[i], altStyle ? 6 : 7, cursor++, 0);
            }
        }
        return cursor;
    }

    private static boolean isCardFaceUp(int tile) {
        if (checkKey0 != SplashCanvas.checkValues[0]) {
            return false;
        }

        int i;
        for (i = recentStart; i < candidateCount; i++) {
            if (cardWeights[i] == tile) {
                for (int j = i; j > recentStart; j--) {
                    cardWeights[j] = cardWeights[j - 1];
                }
                cardWeights[recentStart++] = tile;
                return true;
            }
        }
        return false;
    }

}
