import javax.microedition.lcdui.Graphics;

public final class Game {
    public static GameScreen screen;
    public static int delay;
    public static int speed;
    public static int screenWidth;
    public static boolean autoMove2;
    public static String gameTitle;
    public static int pageOffset;
    public static int bestScore2;
    public static int flagBits;
    public static int scrollOffset;
    public static boolean repaintNeeded;
    public static int[] cardIndexes;
    public static int[] cardWidths;
    public static int cursorX2;
    public static int lastCardIndex;
    public static int[] bestScores;
    public static int[] columnY;
    public static boolean animating2;
    public static boolean soundOn;
    public static int cursorPos;
    public static int moveCount;
    public static int chipTotal;
    public static int cursorX;
    public static int bonusCount;
    public static int pendingRows;
    private static int[] rowOffsets;
    private static int[] cardStates;
    public static int bestCardCount;
    public static int bestPileCount;
    public static int bestRestCount;
    public static int candidateCount;
    public static int[] bestRunStarts;
    public static int[] bestRunLengths;
    public static int[] bestPileMasks;
    public static int[] bestPileRanks;
    public static int[] bestCandidateCards;
    public static int[] bestCandidateValues;
    public static int[] bestCandidateSources;
    public static int[] candidates;
    public static int[] candidateScores;
    private static boolean[] cardLocked;
    public static byte[] saveData;
    public static Sprite[] sprites;
    public static int phase;
    public static int gameMode;
    public static boolean altBoardStyle;
    public static int drawnCard;
    public static int pendingMoves;
    public static int sourcePile;
    public static int moveType;
    public static int laidCount;
    public static int dropTarget;
    public static int playerPoints;
    public static int opponentPoints;
    public static int playerTotal;
    public static int opponentTotal;
    public static int idleTicks;
    public static boolean dragging;
    public static boolean autoMove;
    public static int betStep;
    public static boolean firstOpen;
    public static long elapsedMillis;
    public static int cardOrder;
    public static int activeColumn;
    public static boolean menuOpen;
    public static int[][] cardTable;
    public static int[] cardCounts;
    public static int[] columnTimers;
    public static int[] cellTop;
    public static boolean[] cardTaken;
    public static int[] columnCursors;
    public static int hintPending;
    public static boolean flashing;
    public static int cursorIndex;
    public static int scrollIndex;
    public static int lastTickCount;
    public static int scrollDelta;
    public static int handCount;
    public static int[] cardOffsets;
    public static int dragColumn;
    public static int pileSpacing;
    public static int[] cardWeights;
    public static int checkKey1;
    public static int checkKey2;
    public static int checkKey3;
    public static int checkKey4;
    public static int checkKey5;
    public static int checkKey6;
    public static int checkKey7;

    private static void processInput() {
        if (checkKey4 != SplashCanvas.checkKeys[4]) {
            return;
        }
        if (gameMode == 3) {
            autoFinish();
        }

        if ((flagBits & 0x200) != 0 && cardCounts[4] > 1) {
            cardOrder = cardOrder == 0 ? 1 : 0;
            initPiles();
            clearTempState();
        }

        if (phase == 1 || phase == 2) {
            if ((flagBits & 0x80000) != 0) {
                if (scrollIndex > 0) {
                    scrollDelta = 0;
                    --scrollIndex;
                }
            } else if ((flagBits & 0x20000) != 0) {
                int maxScroll = handCount - pileSpacing + ((activeColumn == 3) ? 1 : 0);
                if (scrollIndex < maxScroll) {
                    scrollDelta = 0;
                    ++scrollIndex;
                }
            }
        }

        switch (phase) {
            case 1: {
                switch (activeColumn) {
                    case 1:
                        if ((flagBits & 0x40) != 0) {
                            setActiveColumn(2, cardCounts[2] - 1);
                        } else if ((flagBits & 0x20) != 0) {
                            setActiveColumn(2, 0);
                        }
                        break;
                    case 2:
                        if ((flagBits & 0x40) != 0) {
                            if (columnCursors[2] > 0) {
                                setActiveColumn(2, columnCursors[2] - 1);
                            } else {
                                setActiveColumn(1, -1);
                            }
                        } else if ((flagBits & 0x20) != 0) {
                            if (columnCursors[2] < cardCounts[2] - 1) {
                                setActiveColumn(2, columnCursors[2] + 1);
                            } else {
                                setActiveColumn(1, -1);
                            }
                        }
                        break;
                }

                if ((flagBits & 0x10) != 0) {
                    if (activeColumn == 1) {
                        if (cardCounts[1] == 0) {
                            endGame();
                        } else {
                            drawnCard = -1;
                            phase = 2;
                            applyMove(1, -1, 4, 0, 2);
                            CardTable.playMusic(184549866);
                            toggleMenu();
                        }
                    } else if (tryMoveCards(columnCursors[2], 4)) {
                        drawnCard = cardTable[2][columnCursors[2]];
                        phase = 2;
                        sourcePile = 2;
                        moveType = 4;
                        pendingMoves = cardCounts[2] - columnCursors[2];
                        toggleMenu();
                    } else {
                        showMessage(getChars(1644101891), getChars(1644101934));
                        CardTable.playMusic(184549868);
                    }
                }
                break;
            }
            case 2: {
                if ((flagBits & 0x800) != 0) {
                    // undo the last card laid this turn
                    if (laidCount > 0) {
                        int goodCard = cardWeights[--laidCount];
                        int cardIdx = findCardIndex(3, goodCard);
                        int tmpGroup;
                        for (tmpGroup = 0; cardIdx >= cardOffsets[tmpGroup + 1]; ++tmpGroup) {
                        }
                        playerPoints -= sumGroupTiles(tmpGroup, goodCard);
                        applyMove(3, cardIdx, 4, 0, 2);
                        CardTable.playMusic(184549866);
                        dragColumn = -1;
                    } else {
                        showMessage(getChars(1644101891), getChars(1644101935));
                        CardTable.playMusic(184549868);
                    }
                } else if ((flagBits & 0x10) != 0) {
                    switch (activeColumn) {
                        case 2: {
                            if (allPilesReady()) {
                                drawnCard = -1;
                                applyMove(4, columnCursors[4], 2, -1, 1);
                                CardTable.playMusic(184549865);
                                columnCursors[4] = -1;
                                phase = 1;
                                toggleMenu();
                            } else {
                                if (drawnCard != -1) {
                                    if (findCardIndex(3, drawnCard) == -1) {
                                        showMessage(getChars(1644101891), getChars(1644101937));
                                    } else {
                                        showMessage(getChars(1644101891), getChars(1644101940));
                                    }
                                } else {
                                    showMessage(getChars(1644101891), getChars(1644101940));
                                }
                                CardTable.playMusic(184549868);
                            }
                            break;
                        }
                        case 3: {
                            int intCurId = columnCursors[4];
                            int goodCard = cardTable[4][intCurId];
                            int slot = findSlot(goodCard, cursorIndex);
                            if (isValidSequence(cursorIndex, goodCard)) {
                                if (columnCursors[4] >= cardCounts[4] - 1) {
                                    columnCursors[4] = 0;
                                }
                                scrollToCursor(cursorIndex);
                                applyMove(4, intCurId, 3, slot, 1);
                                CardTable.playMusic(184549865);
                                cardWeights[laidCount++] = goodCard;
                                playerPoints += sumGroupTiles(cursorIndex, goodCard);
                            } else {
                                showMessage(getChars(1644101891), getChars(1644101936));
                                CardTable.playMusic(184549868);
                            }
                            break;
                        }
                        default: {
                            showMessage(getChars(1644101891), getChars(1644101939));
                            CardTable.playMusic(184549868);
                            break;
                        }
                    }
                } else if ((flagBits & 0x180) != 0) {
                    boolean reverse = (flagBits & 0x100) != 0;
                    int newActive = -1;
                    switch (activeColumn) {
                        case 2: {
                            newActive = reverse ? 4 : 3;
                            break;
                        }
                        case 3: {
                            newActive = reverse ? 2 : 4;
                            break;
                        }
                        case 4: {
                            newActive = reverse ? 3 : 2;
                            break;
                        }
                    }
                    if (newActive == 3) {
                        int tmpI = 0;
                        int currentCard = cardTable[4][columnCursors[4]];
                        while (tmpI < handCount) {
                            if (isValidSequence(tmpI, currentCard)) {
                                break;
                            }
                            ++tmpI;
                        }
                        if (tmpI >= countVisibleRows()) {
                            tmpI = 0;
                        }
                        scrollToCursor(tmpI);
                    } else if (handCount >= pileSpacing && scrollIndex > handCount - pileSpacing) {
                        scrollIndex = handCount - pileSpacing;
                        scrollDelta = 0;
                    }
                    activeColumn = newActive;
                    dragColumn = newActive == 4 ? -1 : 4;
                } else {
                    int direction = 0;
                    if ((flagBits & 0x40) != 0) {
                        --direction;
                    }
                    if ((flagBits & 0x20) != 0) {
                        ++direction;
                    }
                    if (direction != 0 && cardCounts[activeColumn] > 1) {
                        if (activeColumn == 3) {
                            int nrows = countVisibleRows();
                            scrollToCursor(Math.min(Math.max(0, cursorIndex + direction), nrows - 1));
                        } else {
                            setActiveColumn(activeColumn, (columnCursors[activeColumn] + direction + cardCounts[activeColumn]) % cardCounts[activeColumn]);
                        }
                    }
                }
            }
        }
    }

    private static int pickHint(int col) {
        if (checkKey5 != SplashCanvas.checkKeys[5]) {
            return 0;
        }
        int base = evaluateMove(col, 0, -1);
        int i;
        for (i = 0; i < 52; ++i) {
            candidateScores[i] = -1000;
        }
        for (i = 0; i < cardCounts[col]; ++i) {
            candidateScores[cardTable[col][i]] = 0;
        }
        for (i = 0; i < 52; ++i) {
            if (!cardTaken[i] && evaluateMove(col, 0, i) <= base) {
                for (int j = 0; j < candidateCount; ++j) {
                    ++candidateScores[candidates[j]];
                }
            }
        }
        analyzeHand(col, -1, 0);
        if (betStep == 2) {
            int bestPts = Integer.MAX_VALUE;
            for (i = 0; i < candidateCount; ++i) {
                bestPts = Math.min(bestPts, bestScoreForCard(candidates[i]));
            }
            for (i = candidateCount - 1; i >= 0; --i) {
                if (bestScoreForCard(candidates[i]) != bestPts) {
                    --candidateCount;
                    for (int j = i; j < candidateCount; ++j) {
                        candidates[j] = candidates[j + 1];
                    }
                }
            }
        }
        int bestI = -1;
        int bestE = Integer.MIN_VALUE;
        for (i = 0; i < candidateCount; ++i) {
            int testE = candidateScores[candidates[i]];
            if (testE > bestE) {
                bestI = i;
                bestE = testE;
            }
        }
        if (bestI != -1) {
            return candidates[bestI];
        }
        for (i = 0; i < bestPileCount; ++i) {
            if (bestPileMasks[i] == 15) {
                return bestPileRanks[i];
            }
        }
        for (i = 0; i < bestCardCount; ++i) {
            if (bestRunLengths[i] > 3) {
                return bestRunStarts[i] + bestRunLengths[i] - 1;
            }
        }
        return -1;
    }

    private static void handleSelect() {
        if (checkKey1 != SplashCanvas.checkKeys[1]) {
            return;
        }
        int requiredCard = -1;
        int tmpRequiredPile = -1;
        int destPile;
        if (gameMode == 3) {
            destPile = countFoundation();
            requiredCard = destPile >> 8;
            tmpRequiredPile = destPile & 0xFF;
        }
        switch (phase) {
            case 1: {
                destPile = -1;
                if (requiredCard == -1) {
                    int count = cardCounts[2];
                    for (int i = 0; i < count; ++i) {
                        if (tryMoveCards(i, 0)) {
                            destPile = i;
                            break;
                        }
                    }
                } else if (requiredCard == 2) {
                    destPile = findCardIndex(2, tmpRequiredPile);
                }

                drawnCard = -1;
                phase = 2;
                if (destPile == -1) {
                    if (cardCounts[1] == 0) {
                        endGame();
                    } else {
                        applyMove(1, -1, 0, 0, 1);
                        CardTable.playMusic(184549866);
                    }
                } else {
                    if (gameMode != 3) {
                        drawnCard = cardTable[2][destPile];
                    }
                    sourcePile = 2;
                    moveType = 0;
                    pendingMoves = cardCounts[2] - destPile;
                    autoMove = true;
                }
                break;
            }
            case 2: {
                destPile = -1;
                dropTarget = -1;
                pendingMoves = 0;
                sourcePile = 0;
                moveType = 3;
                autoMove = false;
                if (requiredCard == -1) {
                    analyzeHand(0, drawnCard, 2);
                    int i;
                    if (bestPileCount > 0) {
                        i = bestPileRanks[0];
                        int pvals = bestPileMasks[0];
                        // one bit per suit in the set
                        for (int j = 0; j < 4; ++j) {
                            if ((pvals & 1 << j) != 0) {
                                cardWeights[pendingMoves++] = j * 13 + i;
                            }
                        }
                    }
                    if (pendingMoves == 0 && bestCardCount > 0) {
                        i = bestRunStarts[0] / 13;
                        int currentVal = bestRunStarts[0] % 13;
                        int length = bestRunLengths[0];
                        while (length-- > 0) {
                            cardWeights[pendingMoves++] = i * 13 + currentVal;
                            currentVal = (currentVal + 1) % 13;
                        }
                    }
                    if (pendingMoves == 0 && bestRestCount > 0) {
                        cardWeights[pendingMoves++] = bestCandidateCards[0];
                        dropTarget = bestCandidateSources[0];
                    }
                    for (i = 0; i < pendingMoves; ++i) {
                        if (cardWeights[i] == drawnCard) {
                            drawnCard = -1;
                        }
                    }
                    dragging = true;
                } else if (requiredCard == 3) {
                    cardWeights[pendingMoves++] = tmpRequiredPile;
                    if (cursorX2 < handCount) {
                        dropTarget = cursorX2;
                    }
                } else {
                    destPile = tmpRequiredPile;
                }

                if (pendingMoves == 0) {
                    dragging = false;
                    repaintNeeded = true;
                    flushDebug();
                    if (destPile == -1) {
                        destPile = pickHint(0);
                    }
                    applyMove(0, findCardIndex(0, destPile), 2, -1, 0);
                    CardTable.playMusic(184549865);
                    phase = 1;
                }
            }
        }

        toggleMenu();
    }

    private static void handleDrag(int delta) {
        if (checkKey2 != SplashCanvas.checkKeys[2]) {
            return;
        }
        idleTicks += delta;
        if (pendingMoves > 0) {
            --pendingMoves;
            if (moveType == 3) {
                int cardIdx = -1;
                for (int i = 0; i < cardCounts[sourcePile]; ++i) {
                    if (cardTable[sourcePile][i] == cardWeights[0]) {
                        cardIdx = i;
                    }
                }
                int card = cardTable[sourcePile][cardIdx];
                int pile = dropTarget;
                int slot;
                if (pile == -1) {
                    pile = handCount;
                    slot = cardCounts[3];
                } else {
                    slot = findSlot(card, pile);
                }
                scrollToCursor(pile);
                // wait until scrolling has reached the target group
                if (scrollIndex != lastTickCount) {
                    ++pendingMoves;
                    return;
                }
                dropTarget = pile;
                for (int i = 0; i < pendingMoves; ++i) {
                    cardWeights[i] = cardWeights[i + 1];
                }
                applyMove(sourcePile, cardIdx, 3, slot, 0);
                CardTable.playMusic(184549865);
                opponentPoints += sumGroupTiles(dropTarget, card);
            } else {
                applyMove(sourcePile, -1, moveType, 0, 2);
                CardTable.playMusic(184549866);
            }
            return;
        }
        switch (phase) {
            case 0: {
                initPiles();
                phase = 1;
                return;
            }
            case 3: {
                if ((flagBits & 0x10) != 0 || idleTicks >= 1000) {
                    if (gameMode == 3) {
                        autoFinish();
                    }
                    phase = 4;
                    return;
                }
                break;
            }
            case 4: {
                finishRound();
                return;
            }
            default: {
                if (allPilesReady() && (cardCounts[4] == 0 || cardCounts[0] == 0)) {
                    endGame();
                    return;
                }
                if (menuOpen) {
                    processInput();
                    return;
                }
                handleSelect();
                break;
            }
        }
    }

    private static void toggleMenu() {
        if (checkKey6 != SplashCanvas.checkKeys[6]) {
            return;
        }
        dragColumn = -1;
        laidCount = 0;
        if (phase == 2 && !menuOpen) {
            repaintNeeded = true;
        }
        if (phase < 2) {
            menuOpen = !menuOpen;
            if (phase != 0 && menuOpen && gameMode != 2 && gameMode != 3) {
                firstOpen = true;
            }
        }
        if (menuOpen) {
            repaintNeeded = false;
            if (hintPending != 0) {
                return;
            }
            switch (phase) {
                case 1: {
                    setActiveColumn(1, -1);
                    break;
                }
                case 2: {
                    setActiveColumn(4, 0);
                    break;
                }
            }
        } else {
            setActiveColumn(-1, -1);
        }
    }

    private static void paintGame(Graphics g) {
        if (checkKey1 != SplashCanvas.checkKeys[1]) {
            return;
        }
        CardTable.drawBoard(g);
        paintBoard(g, altBoardStyle);
        if (phase != 4) {
            if (gameMode != 2 && gameMode != 3) {
                CardTable.drawBanner(g, false, opponentPoints, opponentTotal);
                CardTable.drawBanner(g, true, playerPoints, playerTotal);
            } else {
                CardTable.drawBanner(g, false, -1, opponentPoints);
                CardTable.drawBanner(g, true, -1, playerPoints);
            }
        }
        if (cardCounts[1] == 0) {
            char[] text = getChars(1644101950);
            int textWidth = measureText(text) + 2;
            int paddedWidth = Math.max(25, textWidth);
            int startX = columnTimers[1] + (25 - paddedWidth) / 2;
            int startY = cellTop[1];

            g.setColor(16448250);
            g.fillRect(startX + 1, startY, paddedWidth - 2, 35);
            g.fillRect(startX, startY + 1, 1, 33);
            g.fillRect(startX + paddedWidth - 1, startY + 1, 1, 33);

            g.setColor(14342874);
            for (int i = 1; i < 35; i += 2) {
                g.fillRect(startX, startY + i, paddedWidth, 1);
            }

            drawTextWithAlign(g, CardTable.primaryFont, getChars(1644101950), startX + 1 + (paddedWidth - textWidth) / 2,
                    startY + (35 - getTopOffset()) / 2, 20);

            if (menuOpen && activeColumn == 1) {
                CardTable.drawStackCard(g, startX + paddedWidth / 2, startY);
            }
        }

        if (dragColumn != -1) {
            int startX = -1;
            int startY = -1;
            if (activeColumn == 3) {
                int selLen = spanLength(cursorIndex);
                startX = cardX(3, cardOffsets[cursorIndex]);
                startY = selLen == 0 ? cellTop[3] : cardY(3, cardOffsets[cursorIndex] + selLen - 1) + 8;
            } else if (activeColumn != -1) {
                int top = cardCounts[activeColumn];
                startY = cardY(activeColumn, 0);
                startX = top == 0 ? columnTimers[activeColumn] : cardX(activeColumn, top - 1) + 8;
            }
            if (startX != -1 && startY != -1 && !flashing && startX >= 0 && startX <= screenWidth - 25) {
                CardTable.drawCurrentSlot(g, startX, startY);
            }
        }
    }

    private static boolean tryMoveCards(int fromIdx, int toCol) {
        if (checkKey7 != SplashCanvas.checkKeys[7]) {
            return false;
        }
        int oldLen = cardCounts[2];
        int selLen = oldLen - fromIdx;
        int selBase = cardTable[2][fromIdx];
        // temporarily append the selected cards to the target column for analysis
        cardCounts[toCol] += selLen;
        for (int i = 1; i <= selLen; ++i) {
            cardTable[toCol][cardCounts[toCol] - i] = cardTable[2][oldLen - i];
        }
        analyzeHand(toCol, selBase, 2);
        cardCounts[toCol] -= selLen;
        boolean okay = bestCardCount > 0 || bestPileCount > 0 || bestRestCount > 0;
        if (okay && toCol == 0 && betStep != 1) {
            int tmp = 0;
            int i;
            for (i = 0; i < selLen; ++i) {
                tmp -= cardValue(cardTable[toCol][cardCounts[toCol] + i], false);
            }
            for (i = 0; i < bestCardCount; ++i) {
                int jMax = bestRunLengths[i];
                for (int j = 0; j < jMax; ++j) {
                    if (betStep == 2 || getPileSize(3) != 0) {
                        tmp += cardValue(bestRunStarts[i] + j, false);
                        tmp += cardValue(bestRunStarts[i] + j, j == 0);
                    }
                }
            }
            for (i = 0; i < bestPileCount; ++i) {
                if (betStep == 2 || getPileSize(3) != 0) {
                    tmp += cardValue(bestPileRanks[i], false) * "".charAt(bestPileMasks[i]) * 2;
                }
            }
            for (i = 0; i < bestRestCount; ++i) {
                if (betStep == 2 || getPileSize(3) != 0) {
                    tmp += cardValue(bestCandidateCards[i], false);
                    tmp += bestCandidateValues[i];
                }
            }
            if (tmp < 0) {
                okay = false;
            }
        }
        return okay;
    }

    private static boolean isValidSequence(int col, int extra) {
        if (checkKey1 != SplashCanvas.checkKeys[1]) {
            return false;
        }
        int fromStart = cardOffsets[col];
        int selLen = spanLength(col);
        int selEnd = fromStart + selLen;
        if (extra != -1) {
            ++selLen;
            if (menuOpen && cardCounts[4] - 1 + selLen < 3) {
                return false;
            }
        }
        if (selLen == 1) {
            return true;
        }
        if (selLen > 13) {
            return false;
        }
        // same rank throughout: a set
        boolean isSet = true;
        int srcCard = extra == -1 ? cardTable[3][fromStart] : extra;
        int destCard = srcCard % 13;
        for (int i = fromStart; i < selEnd; ++i) {
            if (cardTable[3][i] % 13 != destCard) {
                isSet = false;
                break;
            }
        }
        if (isSet) {
            return true;
        }
        // otherwise it has to be a run in one suit
        srcCard = extra == -1 ? cardTable[3][fromStart] : extra;
        destCard = srcCard / 13;
        int nextCard = cardTable[3][fromStart] % 13;
        if (extra != -1 && (extra % 13 != 12 || selLen < 3)
                && extra % 13 == (nextCard + 13 - 1) % 13) {
            extra = -1;
        }
        for (int i = fromStart; i < selEnd; ++i) {
            if (nextCard == 14 || cardTable[3][i] / 13 != destCard || cardTable[3][i] % 13 != nextCard % 13) {
                return false;
            }
            ++nextCard;
        }
        return extra == -1 || nextCard != 14 && extra % 13 == nextCard % 13;
    }

    private static boolean allPilesReady() {
        if (checkKey3 != SplashCanvas.checkKeys[3]) {
            return false;
        }
        if (drawnCard != -1 && findCardIndex(3, drawnCard) == -1) {
            return false;
        }
        for (int i = 0; i < handCount; ++i) {
            if (cardOffsets[i + 1] - cardOffsets[i] < 3) {
                return false;
            }
        }
        return true;
    }

    private static void endGame() {
        if (checkKey7 != SplashCanvas.checkKeys[7]) {
            return;
        }
        phase = 3;
        idleTicks = 0;
        sortFoundation();
        menuOpen = false;
    }

    static {
        checkKey1 = 56639;
        checkKey2 = 53923;
        checkKey3 = 37593;
        checkKey4 = 39147;
        checkKey5 = 42221;
        checkKey6 = 27031;
        checkKey7 = 9911;
    }
}
