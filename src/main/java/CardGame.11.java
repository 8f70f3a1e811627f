import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class CardGame
{
    public static GameView view;
    public static int delay;
    public static int speed;
    public static int gameState;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean autoMove2;
    private static Command command;
    public static boolean paused3;
    public static boolean repaintNeeded;
    public static int[] bestScores;
    public static int[] columnY;
    public static boolean animating2;
    public static boolean won;
    public static boolean hinting;
    public static boolean soundOn;
    public static int[] bufferLengths;
    private static int[] auxValues;
    private static int[] auxIndices;
    public static int[] columnSpacing;
    public static int[] columnOffsets;
    public static int candidateCount;
    public static int difficulty2;
    public static int[] candidates;
    public static Sprite[] sprites;
    private static byte[] rawData;
    private static byte[] rawFlags;
    private static byte[] rawValues;
    public static boolean dragging;
    public static boolean autoMove;
    public static boolean autoPlay;
    public static char[] charBuffer3;
    public static String labelText;
    public static int activeColumn;
    public static boolean menuOpen;
    public static int[][] cardTable;
    public static byte[][] cardFlags;
    public static int[] cardCounts;
    public static int[] columnTimers;
    public static int[] cellTop;
    public static int[] columnLimits;
    public static int[] cellFlags;
    public static int[] cellCounters;
    public static boolean[] cardTaken;
    public static int[] columnStarts;
    public static int[] columnHidden;
    public static int[] columnCursors;
    public static int[] columnSaved;
    public static int hoverCard;
    public static int[] moveFrom;
    public static int[] moveTo;
    public static int[] moveToPos;
    public static int[] moveX;
    public static int[] moveY;
    public static int[] moveEndX;
    public static int[] moveEndY;
    public static int[] moveDelay;
    public static boolean hasSelection;
    public static boolean collapsing;
    public static boolean autoFinish;
    public static int lastScoreDelta;
    public static int hintPending;
    public static int animSpeed;
    public static int animEnd;
    public static int highlightX;
    public static int highlightY;
    public static int lastDrawn;
    public static int prevHighlightY;
    public static int targetHighlightX;
    public static int targetHighlightY;
    public static int highlightTime;
    public static boolean flashing;
    public static int scrollIndex;
    public static int lastTickCount;
    public static int scrollDelta;
    public static int handCount;
    public static int[] cardOffsets;
    public static int dragColumn;
    public static int pileSpacing;
    // Compared against SplashCanvas.checkKeys; on a mismatch the methods bail out early.
    public static int checkKey0 = 60565;
    public static int checkKey1 = 56639;
    public static int checkKey2 = 53923;
    public static int checkKey3 = 37593;
    public static int checkKey4 = 39147;
    public static int checkKey5 = 42221;
    public static int checkKey6 = 27031;
    public static int checkKey7 = 9911;

    /**
     * Advances all time-driven state by delta milliseconds and reports whether the frame needs
     * repainting. repaintNeeded is cleared first and only set again when a pending move finishes
     * collapsing while no menu, drag or auto move is active.
     */
    private static boolean advanceTime(int delta)
    {
        if (CardGame.checkKey3 != SplashCanvas.checkKeys[3])
            return false;

        boolean needsRepaint = false;
        repaintNeeded = false;
        highlightTime += delta;
        if (scrollIndex != lastTickCount) {
            needsRepaint = true;
            scrollDelta += delta;
            // Scroll changes count as animating for 500 ms; once that elapses lastTickCount
            // catches up with scrollIndex and the move geometry is recomputed if a move is on
            // screen.
            if (scrollDelta >= 500) {
                lastTickCount = scrollIndex;
                if (hintPending > 0 && hasSelection)
                    updateMoveGeometry();
            }
        }
        for (int i = 0; i < 8; i++) {
            cellCounters[i] += delta;
            if ((cellFlags[i] & 0x40) != 0) {
                needsRepaint = true;
                // The 0x40 phase lasts 150 ms per card, so a column of 4 cards finishes after 600
                // ms; afterwards the column is sorted and moved into the 0x80 phase with a fresh
                // counter.
                if (cellCounters[i] < 150 * cardCounts[i])
                    continue;
                Renderer.playMusic(184549864);
                // -65 is ~0x40 and -129 is ~0x80, so each mask clears just one phase bit and keeps
                // the rest.
                cellFlags[i] &= -65;
                cellFlags[i] |= 0x80;
                mergeSort(i, 0, cardCounts[i] - 1);
                cellCounters[i] = 0;
                continue;
            }
            if ((cellFlags[i] & 0x800) != 0) {
                if (cellCounters[i] < 1000)
                    continue;
                // -2049 is ~0x800; after 1000 ms the column leaves this phase, sets bit 1 and pins
                // its top at 11.
                cellFlags[i] &= -2049;
                cellFlags[i] |= 1;
                cellTop[i] = 11;
                // This resets column 0's counter, not column i's.
                cellCounters[0] = 0;
                continue;
            }
            if ((cellFlags[i] & 0x80) != 0) {
                needsRepaint = true;
                if (cellCounters[i] >= 150 * cardCounts[i]) {
                    Sound.stop();
                    cellFlags[i] &= -129;
                    if (hoverCard != -1) {
                        columnSaved[i] = -1;
                        columnCursors[i] = findCardIndex(i, hoverCard);
                        // A negative counter holds off the next timed step for 500 ms before it
                        // counts up past zero again.
                        cellCounters[i] = -500;
                        targetHighlightX = -1;
                    }
                    flashing = false;
                }
                continue;
            }
            if ((cellFlags[i] & 0x100) == 0)
                continue;
            // Converts elapsed milliseconds into pixels at screenWidth pixels per second, e.g. 50
            // ms on a 176 px screen moves 8 px; the counter is zeroed so each tick is only counted
            // once.
            columnTimers[i] -= cellCounters[i] * screenWidth / 1000;
            cellCounters[i] = 0;
            // The column is emptied once it has scrolled fully past its limit, i.e. when offset
            // plus limit is no longer positive.
            if (columnTimers[i] + columnLimits[i] > 0)
                continue;
            cardCounts[i] = 0;
            cellFlags[i] &= -257;
        }

        if (hintPending > 0) {
            if (hasSelection) {
                // The move clock animSpeed only runs while no scroll is in progress, so a scroll
                // pauses the move animation.
                if (scrollIndex == lastTickCount)
                    animSpeed += delta;
            } else {
                hasSelection = true;
            }
            if (collapsing) {
                resetFlags();
                for (int i = 0; i < 8; i++)
                    if (!isSpecialColumn(i)) {
                        int count = 0;
                        for (int src = 0; src < cardCounts[i]; src++)
                            if (cardTable[i][src] != -1)
                                count++;

                        // Compacts the column in place by dropping -1 holes while keeping order;
                        // count is taken first so src never overtakes dst. For column 3 each
                        // skipped hole also shifts every later cardOffsets entry down by one so
                        // the spans still point at the same cards.
                        int dst = 0;
                        for (int src = 0; src < count; src++) {
                            while (cardTable[i][dst] == -1) {
                                dst++;
                                if (i == 3) {
                                    for (int k = 0; k <= handCount; k++)
                                        if (cardOffsets[k] >= dst)
                                            cardOffsets[k]--;

                                }
                            }
                            cardTable[i][src] = cardTable[i][dst++];
                        }

                        cardCounts[i] = count;
                        if (autoMove2 && autoPlay) {
                            analyzeHand(4, -1, 1);
                            analyzeHand(0, -1, 1);
                        }
                    }

                if (autoFinish) {
                    autoFinish = false;
                    analyzeHand(4, -1, 0);
                    lastScoreDelta = 0;
                    // lastScoreDelta becomes the summed value of the candidates found for column
                    // 4.
                    for (int j = 0; j < candidateCount; j++)
                        lastScoreDelta += cardValue(candidates[j], false);

                }
            } else {
                needsRepaint = true;
                if (animSpeed >= animEnd) {
                    collapsing = true;
                    if (!menuOpen)
                        repaintNeeded = true;
                    if (dragging || autoMove)
                        repaintNeeded = false;
                }
            }
        }
        return needsRepaint;
    }

    /**
     * Paints the columns in two passes: with _far true only the background part (bottom cards, or
     * the single top visible card of ordinary columns), with _far false the cards drawn over the
     * moving cards. Columns with 0x400 are skipped in both.
     */
    private static void paintColumns(Graphics g, boolean _far)
    {
        if (CardGame.checkKey6 != SplashCanvas.checkKeys[6])
            return;
        for (int column = 0; column < 8; column++) {
            int startCard = 0;
            int cardCount = 0;
            if ((cellFlags[column] & 0x400) != 0)
                continue;
            if (column == 3 || (cellFlags[column] & 2) != 0) {
                if (columnHidden[column] != 0) {
                    if (!_far) {
                        startCard = columnStarts[column];
                        if (columnHidden[column] > 0)
                            startCard += columnHidden[column];
                        cardCount = cardCounts[column] - startCard;
                    } else {
                        cardCount = columnStarts[column];
                    }
                } else if (_far == (column != 4))
                    cardCount = cardCounts[column];
            } else if (_far) {
                startCard = cardCounts[column] - 1;
                if (columnHidden[column] > 0) {
                    // Walks down past the hidden range columnStarts..columnStarts+columnHidden so
                    // the shown card is the highest one not hidden; if all are hidden startCard
                    // ends at -1 and nothing is drawn.
                    for (; startCard >= 0 && startCard >= columnStarts[column] && startCard < columnStarts[column] + columnHidden[column]; startCard--);
                }
                if (startCard >= 0)
                    cardCount = 1;
            }
            for (int i = startCard; i < startCard + cardCount; i++) {
                int x = cardX(column, i);
                // Cards whose left edge lies off screen or within 25 px of the right edge are
                // skipped; 25 is taken here as the card width.
                if (x < 0 || x > screenWidth - 25)
                    continue;
                int y = cardY(column, i);
                int topContentHeight = 36;
                if ((cellFlags[column] & 0x10) != 0)
                    topContentHeight += cellTop[column] - y;
                if (dragColumn == -1 && column == activeColumn && (cellFlags[column] & 0x200) == 0 && i == columnCursors[column]) {
                    // The highlight sits midway between this card and the next when cards are
                    // fanned, otherwise 12 px in, about the card's centre.
                    if (i < (startCard + cardCount) - 1 && (cellFlags[column] & 8) == 0) {
                        int nextX = cardX(column, i + 1);
                        highlightX = (x + nextX) / 2 + 1;
                    } else {
                        highlightX = x + 12;
                    }
                    highlightY = (cellFlags[column] & 8) == 0 ? y : cellTop[column] - 11;
                }
                if (cardTable[column][i] == -1)
                    continue;
                if (autoPlay || (cellFlags[column] & 1) != 0) {
                    if (autoPlay) {
                        y += topContentHeight - 36;
                        if ((cellFlags[column] & 0x10) != 0)
                            drawTextWithAlign(g, Renderer.primaryFont, intToChars(cardCounts[column]), x + 12, y - 1, 33);
                    }
                    // Each card starts its flip staggered by its position; the total phase spans
                    // 150 ms per card plus one, matching the timers in advanceTime.
                    int deltaTop = 150 * (cardCounts[column] + 1);
                    if (i != columnCursors[column] && (cellFlags[column] & 0x40) != 0) {
                        int curTop = deltaTop - cellCounters[column] - (deltaTop - 600) * (cardCounts[column] - i) / cardCounts[column];
                        // bounce peaks at 18 px when curTop is 300, halfway through the 600 ms
                        // flip, and is 0 at both ends.
                        int bounce = lerp(0, 18, 300 - Math.abs(300 - curTop), 300);
                        Renderer.drawFannedCard(g, x, y - bounce, cardTable[column][i], curTop, 600);
                    } else if (i != columnCursors[column] && (cellFlags[column] & 0x800) != 0) {
                        int curTop = lerp(y, 11, cellCounters[column], 1000);
                        Renderer.drawFannedCard(g, x, curTop, cardTable[column][i], 0, 600);
                    } else if (i != columnCursors[column] && (cellFlags[column] & 0x80) != 0) {
                        int curTop = deltaTop - cellCounters[column] - (deltaTop - 600) * i / cardCounts[column];
                        int bounce = lerp(0, 18, 300 - Math.abs(300 - curTop), 300);
                        Renderer.drawFannedCard(g, x, y - bounce, cardTable[column][i], 600 - curTop, 600);
                    } else if (dragColumn == -1 || column == activeColumn || ((cellFlags[column] & 8) != 0 && i == columnCursors[column]))
                        Renderer.drawFace(g, x, y, cardTable[column][i]);
                    else
                        Renderer.drawBackCard(g, x, y, cardTable[column][i]);
                    if (autoPlay && (column == 4 || column == 0)) {
                        byte flags = cardFlags[column][i];
                        int color = 0;
                        // Each flag bit adds one colour channel: bit 1 blue, bit 2 green, bit 4
                        // red.
                        if ((flags & 1) != 0)
                            color |= 255;
                        if ((flags & 2) != 0)
                            color |= 65280;
                        if ((flags & 4) != 0)
                            color |= 0xff0000;
                        g.setColor(color);
                        g.fillRect(x + 1, (y + topContentHeight) - 5, 4, 4);
                    }
                } else if ((cellFlags[column] & 0x10) != 0)
                    Renderer.drawRankCard(g, x, y, cardCounts[column]);
                else
                    Renderer.drawCard(g, x, y);
            }

        }

    }

    /**
     * Draws the cards of the pending move. With onlyMovers true, those already arrived or headed
     * to column 6 or 7; otherwise the rest in reverse order so earlier movers end up on top.
     */
    private static void paintMovingCards(Graphics g, boolean onlyMovers)
    {
        if (CardGame.checkKey2 != SplashCanvas.checkKeys[2])
            return;
        for (int i = 0; i < hintPending; i++) {
            int idx = i;
            if (!onlyMovers)
                idx = (hintPending - 1) - i;
            // The condition tests moveTo[i] while the other arrays use idx; the two differ when
            // onlyMovers is false.
            if (onlyMovers == (animSpeed >= moveDelay[idx] + 500 || isSpecialColumn(moveTo[i]))) {
                int x = lerp(moveX[idx], moveEndX[idx], animSpeed - moveDelay[idx], 500);
                int y = lerp(moveY[idx], moveEndY[idx], animSpeed - moveDelay[idx], 500);
                if ((cellFlags[moveFrom[idx]] & 2) != 0 || animSpeed >= moveDelay[idx]) {
                    boolean faceDown = (cellFlags[moveFrom[idx]] & 1) != 0;
                    boolean targetFaceDown = (cellFlags[moveTo[idx]] & 1) != 0;
                    if (onlyMovers)
                        faceDown = targetFaceDown;
                    int card = cardTable[moveTo[idx]][moveToPos[idx]];
                    int flipAmt = animSpeed - moveDelay[idx];
                    // flipAmt of 500 draws the card fully face down, -500 fully face up; a
                    // face-down source going face-up flips over the 500 ms flight.
                    if (autoPlay || (faceDown && targetFaceDown))
                        flipAmt = 500;
                    else if (!faceDown && !targetFaceDown)
                        flipAmt = -500;
                    else if (faceDown && !targetFaceDown)
                        flipAmt = 500 - flipAmt;
                    Renderer.drawFannedCard(g, x, y, card, flipAmt, 500);
                }
            }
        }

    }

    /**
     * Draw order matters: background column parts, arrived movers, in-flight movers, then
     * foreground parts, so moving cards pass between the two layers.
     */
    private static void paintBoard(Graphics g, boolean hasDrag)
    {
        if (CardGame.checkKey5 != SplashCanvas.checkKeys[5])
            return;
        int i = 0;
        highlightX = highlightY = -1;
        paintColumns(g, true);
        paintMovingCards(g, true);
        paintMovingCards(g, false);
        paintColumns(g, false);
        if (cardCounts[3] > 0) {
            int w = 30 * pileSpacing + 5;
            int y = cellTop[3] + 18 + 8;
            if (scrollIndex > 0)
                Renderer.drawRankRow(g, (screenWidth - w) / 2, y);
            if (handCount > scrollIndex + pileSpacing)
                Renderer.drawRankRowRight(g, (screenWidth + w) / 2, y);
        }
        i = hasDrag ? 4 : 0;
        if (cardCounts[i] > 0) {
            boolean empty = true;
            for (int j = 0; j < cardCounts[i]; j++)
                if (cardTable[i][j] != -1) {
                    empty = false;
                    break;
                }

            if (!empty) {
                int x;
                int y;
                if (screenWidth <= 132) {
                    x = screenWidth;
                    // On narrow screens of 132 px or less the marker is placed by panel geometry
                    // instead of next to the last card.
                    x -= (screenWidth >> 1) - (Renderer.panelBar[Renderer.index].width >> 1) >> 1;
                    // The ternary binds first, so without a drag y is the panel height plus 1
                    // rather than 0.
                    y = hasDrag ? screenHeight - 1 : 0 + Renderer.panelBar[Renderer.index].height + 1;
                } else {
                    x = cardX(i, cardCounts[i] - 1) + 25 + 2;
                    y = cellTop[i] + 36 - 2;
                    y -= 0;
                }
                Renderer.drawRankBottom(g, x, y);
            }
        }
        if (menuOpen && !flashing && !animating2)
            paintDebug(g);
    }

    /**
     * Moves the cursor to column, remembering the old column's cursor in columnSaved. index -1
     * selects the top card, or 0 when the column is empty; column -1 clears the selection.
     */
    private static void setActiveColumn(int column, int index)
    {
        if (CardGame.checkKey4 != SplashCanvas.checkKeys[4])
            return;
        if (activeColumn != -1 && columnCursors[activeColumn] != -1) {
            columnSaved[activeColumn] = columnCursors[activeColumn];
            if (activeColumn != column) {
                columnCursors[activeColumn] = -1;
                if ((cellFlags[activeColumn] & 8) != 0)
                    cellCounters[activeColumn] = -500;
            }
        }
        if (activeColumn != column && column != -1)
            columnSaved[column] = -1;
        activeColumn = column;
        if (activeColumn != -1) {
            if (index == -1)
                index = Math.max(0, cardCounts[activeColumn] - 1);
            columnCursors[activeColumn] = index;
            if ((cellFlags[activeColumn] & 8) != 0)
                cellCounters[activeColumn] = -500;
        }
    }

    private static int findCardIndex(int column, int card)
    {
        if (CardGame.checkKey5 != SplashCanvas.checkKeys[5])
            return 0;
        int cardCount = cardCounts[column];
        for (int i = 0; i < cardCount; i++)
            if (cardTable[column][i] == card)
                return i;

        return -1;
    }

    private static int findCardColumn(int card)
    {
        if (CardGame.checkKey0 != SplashCanvas.checkKeys[0])
            return 0;

        for (int column = 0; column < 8; column++) {
            int cardCount = cardCounts[column];

            for (int i = 0; i < cardCount; i++)
                if (cardTable[column][i] == card)
                    return column;

        }

        return -1;
    }

    /**
     * Returns -1 for cards not marked as taken, skipping the table search.
     */
    private static int getCardColumn(int card)
    {
        if (CardGame.checkKey7 != SplashCanvas.checkKeys[7])
            return 0;

        if (cardTaken[card])
            return findCardColumn(card);
        else
            return -1;
    }

    private static boolean hasEqualRankRun(int column)
    {
        if (CardGame.checkKey2 != SplashCanvas.checkKeys[2])
            return false;

        int len;
        // A run counts only when it is at least 3 cards long; card % 13 is the rank, so this asks
        // whether the first and last cards share a rank.
        if ((len = spanLength(column)) < 3 || cardTable[3][cardOffsets[column]] % 13 != cardTable[3][cardOffsets[column] + len - 1] % 13)
            return false;
        else
            return true;
    }

    private static boolean hasDifferentRankRun(int column)
    {
        if (CardGame.checkKey0 != SplashCanvas.checkKeys[0])
            return false;

        int len;
        if ((len = spanLength(column)) < 3 || cardTable[3][cardOffsets[column]] % 13 == cardTable[3][cardOffsets[column] + len - 1] % 13)
            return false;
        else
            return true;
    }

    private static boolean hasAdjacentFour(int card)
    {
        if (CardGame.checkKey2 != SplashCanvas.checkKeys[2])
            return false;
        int rank = card % 13;

        for (int suit = 0; suit < 4; suit++)
            if (getCardColumn(suit * 13 + rank) == 4)
                return true;

        if (rank > 0 && getCardColumn(card - 1) == 4 || rank < 12 && getCardColumn(card + 1) == 4)
            return true;
        else
            return false;
    }

    private static int scoreCard(int r, int suit)
    {
        if (CardGame.checkKey0 != SplashCanvas.checkKeys[0])
            return 0;
        // Adding 13 before the modulo lets r be -1 or 13 and still wrap to a valid rank within the
        // suit.
        int card = suit * 13 + (r + 13) % 13;
        if (cardTaken[card]) {
            int column;
            if ((column = findCardColumn(card)) != 4 && (!isPaused() || column != 2))
                return 0;
            else
                return 100;
        }
        if (hasAdjacentFour(card))
            return 40 + getPileSize(20);
        int count = cardCounts[4];
        int cnt = 0;
        for (int k = 0; k < 52; k++)
            if (!cardTaken[k])
                cnt++;
            else if (findCardColumn(k) == 4)
                count--;

        // Gives the percentage chance the card is still unseen, e.g. 5 free in column 4 among 40
        // untaken cards scores 12. Integer division truncates; cnt of 0 would throw.
        return (100 * count) / cnt;
    }

    private static int bestScoreForCard(int card)
    {
        if (CardGame.checkKey4 != SplashCanvas.checkKeys[4])
            return 0;
        int r = card % 13;
        int suit = card / 13;
        int j = 0;
        int k = 13;
        // Difficulty bits widen the rank window: bit 1 clear forbids rank 0 as a neighbour, bit 2
        // adds rank 13 and bit 4 with it rank 14.
        if ((difficulty2 & 1) == 0)
            j++;
        if ((difficulty2 & 2) != 0) {
            k++;
            if ((difficulty2 & 4) != 0)
                k++;
        }
        int a = r - 2 < j ? 0 : scoreCard(r - 2, suit);
        int b = r - 1 < j ? 0 : scoreCard(r - 1, suit);
        int c = r + 1 >= k ? 0 : scoreCard(r + 1, suit);
        int d = r + 2 >= k ? 0 : scoreCard(r + 2, suit);
        int e = scoreCard(r, (suit + 1) % 4);
        int f = scoreCard(r, (suit + 2) % 4);
        int g = scoreCard(r, (suit + 3) % 4);
        // The best pair among runs of neighbouring ranks and same-rank sets of other suits, each
        // pair averaged.
        int best = (a + b) / 2;
        best = Math.max(best, (b + c) / 2);
        best = Math.max(best, (c + d) / 2);
        best = Math.max(best, (e + f) / 2);
        best = Math.max(best, (e + g) / 2);
        best = Math.max(best, (f + g) / 2);
        return best;
    }

    private static boolean sameColor(int card0, int card1)
    {
        if (CardGame.checkKey3 != SplashCanvas.checkKeys[3])
            return false;
        int suit0;
        boolean redSuit0;
        // Suits 1 and 3 form one colour group; the result is true when both cards fall on the same
        // side.
        if ((redSuit0 = (suit0 = card0 / 13) == 1 || suit0 == 3) == (((suit0 = card1 / 13) == 1 || suit0 == 3)))
            return true;
        else
            return false;
    }

    private static boolean isSpecialColumn(int column)
    {
        if (CardGame.checkKey1 != SplashCanvas.checkKeys[1])
            return false;
        if (column != 6 && column != 7)
            return false;
        else
            return true;
    }

    private static void paintDebug(Graphics g)
    {
        if (CardGame.checkKey7 != SplashCanvas.checkKeys[7])
            return;
        // A new target restarts the 500 ms slide from the previous target; when either end is -1
        // the slide is skipped and the marker jumps.
        if (highlightX != targetHighlightX || highlightY != targetHighlightY) {
            lastDrawn = targetHighlightX;
            prevHighlightY = targetHighlightY;
            targetHighlightX = highlightX;
            targetHighlightY = highlightY;
            highlightTime = 0;
            if (targetHighlightX == -1 || lastDrawn == -1)
                highlightTime = 500;
        }
        int x = lerp(lastDrawn, targetHighlightX, highlightTime, 500);
        int y = lerp(prevHighlightY, targetHighlightY, highlightTime, 500);
        Renderer.drawStackCard(g, x, y);
    }

    /**
     * Returns the shared buffer, overwritten on each call. A 0 char terminates the text; digit 9
     * is drawn as its label char followed by '0'.
     */
    public static char[] digitChars(int digit)
    {
        if (CardGame.checkKey0 != SplashCanvas.checkKeys[0])
            return null;

        charBuffer3[0] = labelText.charAt(digit);
        charBuffer3[1] = 0;
        if (digit == 9) {
            charBuffer3[1] = '0';
            charBuffer3[2] = 0;
        }
        return charBuffer3;
    }

}
