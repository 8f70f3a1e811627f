import java.util.Random;
import javax.microedition.lcdui.Graphics;

public final class CardGame {

    public static Picture splash;
    public static int cursorX;
    public static int levelY;
    public static int elapsedSeconds;
    public static int screenHeight;
    public static int screenWidth;
    public static int centerY;
    public static int centerX;
    public static char[] dateString;
    public static String nextScreenName;
    public static String scoreLabel;
    public static boolean autoMove2;
    public static int timerValue;
    public static boolean demoTriggered;
    public static int loadStep;
    public static boolean loadPaused;
    public static int[] scoreTable;
    public static int[] rowOffsets;
    public static int[] columnOffsets;
    public static int[] handSizes;
    public static boolean showScroller;
    public static int wrappedLineCount;
    public static int visibleTextLines;
    public static int textScroll;
    public static int textScrollMax;
    public static int textTop;
    public static int textBottom;
    public static char[] wrapBuffer;
    public static char[] bufferA;
    public static char[] bufferB;
    public static char[] bufferC;
    public static char[] bufferD;
    public static int[] bufferLengths;
    public static int balance;
    public static int screenId;
    public static int highlightedItem;
    public static int shopItem;
    public static int titleTextId;
    public static char[][] menuLabels;
    public static int menuLabelWidth;
    public static int visibleRows;
    public static int firstRow;
    public static int menuTimer;
    public static boolean painted;
    public static boolean fadingOut;
    public static int itemCount;
    public static int keysDown;
    private static int textAreaHeight;
    public static int currentPlayer;
    public static int currentCard;
    public static int cardCount;
    public static int pileCount;
    public static int bestCardCount;
    public static int bestPileCount;
    public static int bestRestCount;
    public static int candidateCount;
    public static int goalCard;
    public static int bestScore;
    public static int difficulty;
    public static int[] runStarts;
    public static int[] runLengths;
    public static int[] pileMasks;
    public static int[] pileRanks;
    public static int[] candidateCards;
    public static int[] candidateValues;
    public static int[] candidateSources;
    public static int[] openCards;
    public static int[] bestRunStarts;
    public static int[] bestRunLengths;
    public static int[] bestPileMasks;
    public static int[] bestPileRanks;
    public static int[] bestCandidateCards;
    public static int[] bestCandidateValues;
    public static int[] bestCandidateSources;
    public static int[] candidates;
    public static int[] moveCards;
    public static int[] moveIndexA;
    public static int[] moveIndexB;
    public static int[] rankCounts;
    public static int[] rankBudget;
    public static boolean[] cardSeen;
    public static int[] candidateScores;
    public static int[] cardValues;
    public static Random random;
    private static byte[] scratchBytes;
    public static int scrollerTitleId;
    public static boolean complete;
    public static byte[][] cardFlags;
    public static int[] cardCounts;
    public static int tamperKey0 = 60565;
    public static int tamperKey1 = 56639;
    public static int tamperKey2 = 53923;
    public static int tamperKey3 = 37593;
    public static int tamperKey4 = 39147;
    public static int tamperKey5 = 42221;

    public static int getItemHeight() {
        if (tamperKey1 != TamperGuard.keys[1])
            return 0;

        return getTopOffset() + 3;
    }

    // Fills a triangle one row at a time; the sign of aSpan picks the direction.
    private static void fillDiamond(Graphics aGraphics, int aX, int aY, int aSpan, int darkColor)
    {
        if (tamperKey5 != TamperGuard.keys[5])
            return;

        int aWidth = 0;
        int aHeight = aSpan;
        int innerColor = darkColor;
        aGraphics.setColor(innerColor);
        while (aHeight != 0) {
            aGraphics.fillRect(aX - aWidth, aY, aWidth * 2 + 1, 1);
            aWidth++;
            if (aHeight > 0) {
                aHeight--;
                aY++;
            } else {
                aHeight++;
                aY--;
            }
        }
    }

    private static void paintMenu(Graphics G) {
        if (tamperKey4 != TamperGuard.keys[4])
            return;

        painted = true;
        switch (screenId) {
            case 0:
                return;
            case 100:
                CardTable.drawBackground(G);
                return;
            case 103:
                fillScreen(G, 0);
                CardTable.headerLeft.draw(G, centerX, centerY, 3);
                return;
            case 104:
                fillScreen(G, 10790584);
                CardTable.headerRight.draw(G, centerX, centerY, 3);
                return;

            case 105:
                paintCards(G);
                return;

            default: {
                if ((screenId == 35) && 
                        showScroller) {
                    CardTable.drawTitledBackground(G, getChars(scrollerTitleId));

                    paintColumns(G, true);

                    int progress = 0;
                    if ((keysDown & 0x40) != 0)
                        progress = -1 - menuTimer / 100;
                    else
                        if ((keysDown & 0x20) != 0)
                            progress = 1 + menuTimer / 100;

                    CardTable.drawScrollArrows(G, progress);
                } else {
                    CardTable.drawBackground(G);
                    CardTable.drawMessageBox(G, getChars(titleTextId));
                }

                paintSprite(G, CardTable.menuWrapTile);

                if (isReady()) {
                    int oldValue = centerX;
                    int aBarMaxUp = screenWidth - oldValue;
                    int lw = CardTable.transitionY.width;
                    int lh = CardTable.transitionY.height;

                    CardTable.transitionY.draw(G, screenWidth, 0, 0x18);

                    drawTextWithAlign(G, CardTable.textFont, formatGroupedNumber(balance),
                            screenWidth - 1,
                            0, 0x18);

                    int aThumbY = lh - 1;

                    aThumbY -= getTopOffset() * 3 / 2;
                    aThumbY -= CardTable.transitionCounter[0].height;

                    CardTable.drawSelector(G,
                            screenWidth - 1 - CardTable.transitionCounter[0].width - 3,
                            aThumbY, shopItem);

                    CardTable.drawCardAt(G,
                            aBarMaxUp + 1,
                            aThumbY - 18, shopItem);

                    if (isUnlocked(shopItem)) {
                        drawTextWithAlign(G, CardTable.textFont,
                                getChars((CardTable.index == shopItem)
                                        ? 1644101947 : 1644101948),
                                aBarMaxUp + lw / 2,
                                lh - 1, 0x21);
                    } else {
                        drawTextWithAlign(G, CardTable.textFont,
                                getChars(1644101949), aBarMaxUp + 1,
                                lh - 1, 0x24);
                        drawTextWithAlign(G, CardTable.textFont,
                                formatGroupedNumber(getCost(shopItem)),
                                screenWidth - 1,
                                lh - 1, 0x28);
                    }

                } else {
                    if (screenId == 5) {
                        CardTable.drawStatusBar(G);
                    } else {
                        if (screenId != 35) {
                            CardTable.drawFooter(G);
                        }
                    }
                }

                int aMenuHeight = getItemHeight();
                int aStripeTop
                        = (screenHeight - ((aMenuHeight * Math.min(visibleRows, itemCount))
                                        - 3))
                        / 2;

                if (itemCount > 0) {
                    int aLimit = 24 + menuLabelWidth + 8;
                    int aX
                            = scoreRect(0, aLimit,
                                    menuTimer,
                                    500);

                    int aYY = aStripeTop + (aMenuHeight - 3) / 2
                            - CardTable.cursorImage.height / 2
                            + ((highlightedItem - firstRow) * aMenuHeight);

                    if (aX
                            - CardTable.cursorImage.width > 0) {
                        G.setColor(11370376);
                        G.fillRect(
                                0,
                                aYY,
                                (aX - CardTable.cursorImage.width) + 1,
                                CardTable.cursorImage.height);
                    }

                    if (aX
                            > 0) {
                        CardTable.cursorImage.draw(G, aX, aYY, 24);
                    }

                    if (firstRow
                            > 0) {
                        fillDiamond(G, 12,
                                (aStripeTop - aMenuHeight),
                                getTopOffset() - 0,
                                (highlightedItem == firstRow - 0) ? 16448250
                                        : 5791880);
                    }

                    if ((firstRow
                            + visibleRows) < itemCount) {
                        fillDiamond(G, 12,
                                aStripeTop + (aMenuHeight * (visibleRows - 1))
                                        + getTopOffset() - 1 + aMenuHeight,
                                -getTopOffset() + 0,
                                (highlightedItem == (firstRow
                                                + visibleRows - 1 + 0)) ? 16448250
                                                : 5791880);
                    }

                    int aEnd = Math.min(itemCount, visibleRows + firstRow);
                    for (int aRow = firstRow; aRow < aEnd; aRow++) {
                        int aFI = 0;
                        if (aRow == highlightedItem) {
                            aFI = aX * 4 / aLimit;
                        } else if (fadingOut) {
                            if (aX >= aLimit) {
                                fadingOut = false;
                            } else {
                                aFI = 3 - aX * 4 / aLimit;
                            }
                        }

                        drawText(G, CardTable.getFont(aFI),
                                menuLabels[aRow],
                                24,
                                aStripeTop);
                        aStripeTop += aMenuHeight;
                    }
                }
                return;
            }
        }
    }

    private static void resetSelection() {
        if (tamperKey2 != TamperGuard.keys[2])
            return;

        reloadAll();
        menuTimer = 500;
        fadingOut = false;
    }

    private static void prepareBuffer(int i) {
        if (tamperKey0 != TamperGuard.keys[0])
            return;

        int aTalkLen = screenWidth - 12 - 6 - 2 - 3;

        switch (i) {
            case 0:
                textAreaHeight = screenHeight - 91;
                visibleTextLines = (textAreaHeight + getLineSpacing())
                        / getAscent() - 2;
                bufferA = new char[2500 + 1];
                loadText(getChars(1644102034), aTalkLen);
                System.arraycopy(wrapBuffer, 0, bufferA, 0,
                        2500 + 1);
                break;

            case 1:
                bufferB = new char[2500 + 1];
                loadText(getChars(1644102035), aTalkLen);
                System.arraycopy(wrapBuffer, 0, bufferB, 0,
                        2500 + 1);
                break;

            case 2:
                bufferC = new char[2500 + 1];
                loadText(getChars(1644102036), aTalkLen);
                System.arraycopy(wrapBuffer, 0, bufferC, 0, 2500 + 1);
                break;

            case 3:
                bufferD = new char[2500 + 1];
                loadText(getChars(1644102037), aTalkLen);
                System.arraycopy(wrapBuffer, 0, bufferD, 0,
                        2500 + 1);
                break;

            default:
                break;
        }
        bufferLengths[i] = wrappedLineCount;
    }

    private static void updateTurn() {
        if (tamperKey3 != TamperGuard.keys[3])
            return;

        if (loadPaused) {
            return;
        }

        int textId;
        switch (loadStep) {
            case 0:
                loadResources();
                break;

            case 10:
                CardTable.releaseHeaders();
                break;

            case 30:
                if ((isDemoMode())
                        && (countEmptyPiles() <= 0)) {
                    complete = true;
                }
                break;

            case 40:
            case 50:
            case 60:
            case 70:
                if (demoTriggered) {
                }
                break;

            case 80:
                getChars(1644101907);
                getChars(1644101908);
                getChars(1644101910);
                getChars(1644101909);
                getChars(1644101912);
                getChars(1644101911);
                getChars(1644101921);
                getChars(0);
                getChars(1644101913);
                getChars(1644102049);
                getChars(1644101923);
                getChars(1644102049);
                textId = 1644101914;
                getChars(textId);
                break;

            case 90:
                getChars(1644102047);
                getChars(1644101915);
                getChars(1644101916);
                getChars(1644101917);
                getChars(1644101918);
                getChars(1644101931);
                getChars(1644101919);
                getChars(1644101920);
                getChars(1644101922);
                getChars(1644101924);
                getChars(1644101925);
                textId = 1644101926;
                getChars(textId);
                break;

            case 100:
                getChars(1644101902);
                getChars(1644101903);
                getChars(1644101904);
                getChars(1644101905);
                getChars(1644101906);
                getChars(1644101894);
                getChars(1644101895);
                getChars(1644101897);
                getChars(1644101898);
                getChars(1644101899);
                getChars(1644101900);
                textId = 1644101901;
                getChars(textId);
                break;

            default:
                break;
        }

        loadStep += 10;
    }

    private static void allocateHandArrays() {
        if (tamperKey3 != TamperGuard.keys[3])
            return;

        runStarts = new int[4 * 4 + 1];
        runLengths = new int[4 * 4 + 1];
        pileMasks = new int[13];
        pileRanks = new int[13];
        candidateCards = new int[4 * 7];
        candidateValues = new int[4 * 7];
        candidateSources = new int[4 * 7];
        openCards = new int[4 * 13];
        bestRunStarts = new int[4 * 4 + 1];
        bestRunLengths = new int[4 * 4 + 1];
        bestPileMasks = new int[13];
        bestPileRanks = new int[13];
        bestCandidateCards = new int[4 * 7];
        bestCandidateValues = new int[4 * 7];
        bestCandidateSources = new int[4 * 7];
        candidates = new int[4 * 13];
        moveCards = new int[4 * 13];
        moveIndexA = new int[4 * 13];
        moveIndexB = new int[4 * 13];
        rankCounts = new int[13];
        rankBudget = new int[4];
        cardSeen = new boolean[4 * 13];
        candidateScores = new int[4 * 13];
        cardValues = new int[4 * 13];
    }

    private static void analyzeHand(int aPlayer, int aWantCard, int aFlags) {
        if (tamperKey2 != TamperGuard.keys[2])
            return;

        currentPlayer = aPlayer;
        currentCard = aWantCard;
        cardCount = 0;
        pileCount = 0;
        bestCardCount = 0;
        bestPileCount = 0;
        bestRestCount = 0;
        goalCard = 0;
        candidateCount = 0;

        if ((autoMove2)
                && ((aFlags & (1 << 0)) != 0)) {
            for (int n = cardCounts[aPlayer]; --n >= 0;) {
                cardFlags[aPlayer][n] = (1 << 0) | (1 << 1)
                        | (1 << 2);
            }
        }

        int aAbove = -1;

        if ((aFlags & (1 << 1)) != 0) {
            aAbove = aWantCard;
        }

        // Collect ranks held in at least three suits (counting the wanted card).
        for (int aRank = 0; aRank < 13; aRank++) {
            int aMask
                    = 0;
            int aCand
                    = 0;

            for (int s = 4; --s >= 0;) {
                int aNeed
                        = (s * 13) + aRank;

                if ((aNeed == aWantCard) || (findCardIndex(aPlayer, aNeed) != -1)) {
                    aCand++;
                    aMask |= (1 << s);
                }
            }

            if (aCand >= 3) {
                pileRanks[pileCount] = aRank;
                pileMasks[pileCount] = aMask;
                pileCount++;
            }
        }

        // Collect runs of three or more cards per suit; difficulty bits decide how the ace wraps.
        for (int aSuit = 0; aSuit < 4; aSuit++) {
            int aStart
                    = 0;
            int aEnd
                    = 13;

            if ((difficulty & 0x01) == 0) {
                aStart++;
            }

            if ((difficulty & 0x02) != 0) {
                aEnd++;

                if ((difficulty & 0x04) != 0) {
                    aEnd++;
                }
            }

            int aScan
                    = aStart;

            for (int aCount = aStart; aCount <= aEnd; aCount++) {
                int aNeed
                        = (aSuit * 13) + (aCount % 13);

                if ((aCount == aEnd)
                        || ((findCardIndex(aPlayer, aNeed) == -1)
                                && (aNeed != aWantCard))) {
                    int aRun
                            = aCount - aScan;

                    if (aRun >= 3) {
                        for (int aPix = 0; aPix < pileCount; aPix++) {
                            if ((pileMasks[aPix] & (1 << aSuit)) != 0) {
                                int aValue
                                        = pileRanks[aPix];

                                int aStartRank
                                        = (aScan % 13);
                                int aEndRank
                                        = ((aStartRank + aRun) - 1) % 13;

                                boolean aBreakStuff = aStartRank <= aEndRank
                                        ? ((aValue >= aStartRank) && (aValue <= aEndRank))
                                        : ((aValue >= aStartRank) || (aValue <= aEndRank));

                                if (aBreakStuff) {
                                    int aMoveCard
                                            = (aSuit * 13)
                                            + aValue;

                                    moveCards[goalCard] = aMoveCard;
                                    moveIndexA[goalCard] = aPix;
                                    moveIndexB[goalCard] = cardCount;
                                    goalCard
                                            = goalCard + 1;
                                }
                            }
                        }

                        runStarts[cardCount] = (aSuit * 13) + aScan;
                        runLengths[cardCount] = aRun;
                        cardCount = cardCount + 1;
                    }

                    aScan = aCount + 1;
                }
            }
        }

        bestScore
                = Integer.MIN_VALUE;

        for (int aItem = 13; --aItem >= 0;) {
            rankCounts[aItem] = 0;
        }

        for (int aItem = 4; --aItem >= 0;) {
            rankBudget[aItem] = 0;
        }

        for (int aItem = 0; aItem < pileCount; aItem++) {
            rankCounts[pileRanks[aItem]] = ""
                    .charAt(pileMasks[aItem]);
        }

        for (int aItem = 0; aItem < cardCount; aItem++) {
            rankBudget[runStarts[aItem] / 13] = Math
                    .max(0, ((runStarts[aItem] + runLengths[aItem]) % 13) - runLengths[aItem]);
        }
        drawCardAt(0, aAbove);

        if ((autoMove2)
                && ((aFlags & (1 << 0)) != 0)) {
            byte[] aCardF = cardFlags[aPlayer];

            for (int aPix = 0; aPix < bestPileCount; aPix++) {
                int aPiRank
                        = bestPileRanks[aPix];

                for (int aSuit = 0; aSuit < 4; aSuit++) {
                    if ((bestPileMasks[aPix] & (1 << aSuit)) != 0) {
                        aCardF[findCardIndex(aPlayer, (aSuit * 13) + aPiRank)] = 1 << 1;
                    }
                }
            }

            for (int aPix = 0; aPix < bestCardCount; aPix++) {
                int aSuit
                        = bestRunStarts[aPix] / 13;
                int aStartRank
                        = (bestRunStarts[aPix] % 13);
                int aRunLen
                        = bestRunLengths[aPix];
                int aRank
                        = aStartRank;

                for (int aRun = aRunLen; --aRun >= 0;) {
                    aCardF[findCardIndex(aPlayer, (aSuit * 13) + aRank)] = 1 << 0;
                    aRank = (aRank + 1) % 13;
                }
            }

            for (int aPix = 0; aPix < bestRestCount; aPix++) {
                aCardF[findCardIndex(aPlayer, bestCandidateCards[aPix])] = 0;
            }

            for (int aSuit = 0; aSuit < candidateCount; aSuit++) {
                aCardF[findCardIndex(aPlayer, candidates[aSuit])] = 1 << 2;
            }
        }
    }

    private static boolean hasRankInSuit(int card, int rank, int suits) {
        if (tamperKey2 != TamperGuard.keys[2])
            return false;

        if ((card % 13)
                == rank) {
            if ((suits & (1 << (card / 13)))
                    != 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInCyclicRange(int card, int start, int length) {
        if (tamperKey3 != TamperGuard.keys[3])
            return false;

        if ((length > 0) && ((card / 13)
                == (start / 13))) {
            int aStartRank
                    = (start % 13);
            int aEndRank
                    = ((start + length) - 1) % 13;
            int aCardRank
                    = (card % 13);

            if (aStartRank < aEndRank) {
                if ((aCardRank < aStartRank)
                        || (aCardRank > aEndRank)) {
                    return false;
                }
            } else if ((aCardRank < aStartRank)
                    && (aCardRank > aEndRank)) {
                return false;
            }
            return true;
        }

        return false;
    }

}
