import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class CardGame {

    public static GameScreen screen;

    public static int focusIndex;
    public static int level;
    public static int waitTimer;
    public static Game_HOYLE3_1P gameInstance;
    public static int idleThreshold;
    public static int delay;
    public static int speed;
    public static boolean ignoreNotify;
    private static boolean paused;
    public static boolean gameRunning;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static int boardY;
    public static int barLength;
    public static Image backBuffer;
    public static long lastTouchTime;
    public static Thread gameThread;
    public static Thread secondaryThread;
    public static char[] labelChars;
    public static char[] hintChars;
    public static char[] glyphTable;
    public static String fontName;
    public static int demoActivationCount;
    public static int counterValue;
    public static int canvasVariance;
    public static int pageOffset;
    public static int bestScore2;
    public static int flagBits;
    public static int scrollOffset;
    private static Command softKeyCommand;
    private static Command exitCommand;
    private static int leftSlot;
    private static int rightSlot;
    public static int moveCount2;
    public static int hintCount;
    public static boolean paused3;
    public static boolean repaintNeeded;
    public static String altRulesText;
    public static boolean canUndo;
    public static boolean animating;
    private static int lastStep;
    public static boolean menuOpen;
    public static int animStep;
    public static String helpText;
    public static int[] cardIndexes;
    public static int[] pixelBuffer;
    public static String altHelpText;
    public static int[] cardWidths;
    public static int[] handSizes;
    public static int targetColumn;
    public static int cursorY;
    public static int lastCardIndex;
    public static String tokenString;
    public static int[] bestScores;
    public static int[] columnY;
    public static boolean paused4;
    public static boolean animating2;
    public static boolean won;
    public static char[] backgroundChars;
    public static boolean hinting;
    public static boolean soundOn;
    public static int bidAmount;
    public static int cardHeight;
    public static int columns;
    public static int cardGap;
    public static int itemWidth;
    public static int fadeLevel;
    public static boolean cursorPos;
    public static int panelHeight;
    public static int focusTimer;
    public static int blinkTimer;
    public static int lastProgress;
    public static int bonus;
    public static int moveCount;
    public static int panelTop;
    public static char[] cardTable2;
    public static int screenState;

    private static boolean[] cardLocked;
    private static short[] glyphY;
    private static byte[] glyphWidth;
    private static String[] debugLines;
    public static int selectedPile;
    public static boolean useAltPile;
    public static int[][] cardTable;
    public static int[] cellFlags;
    public static int[] columnCursors;
    public static int cursorIndex;
    public static int handCount;
    public static int overridePile;

    // Integrity values compared against SplashCanvas.checkValues at the start of each method

    public static int checkKey0 = (61108 - 543);     // = 60565

    public static int checkKey1 = (58041 - 1402);    // = 56639

    public static int checkKey2 = (56700 - 2777);    // = 53923

    public static int checkKey3 = (41585 - 3992);    // = 37593

    public static int checkKey4 = (41770 - 2623);    // = 39147

    public static int checkKey5 = (44827 - 2606);    // = 42221

    public static int checkKey6 = (30818 - 3787);    // = 27031

    public static int checkKey7 = (14994 - 5083);    // = 9911


    public static void gameLoop() {
        if (checkKey3 != SplashCanvas.checkValues[3]) return;
        secondaryThread = Thread.currentThread();
        do {
            try {
                long loopStart = System.currentTimeMillis();
                int elapsed = (int)(loopStart - lastTouchTime + 1);
                lastTouchTime = loopStart;
                if (idleThreshold > 0 && elapsed > idleThreshold) {
                    pauseGame();
                    tick();
                    break;
                }
                // Long gaps reuse the previous step length
                if (elapsed >= 1000) elapsed = lastStep;
                else lastStep = elapsed;
                if (gameRunning) {
                    sleepMillis(50L);
                } else {
                    if (paused3) {
                        paused3 = false;
                        writeSaveData();
                    } else if (waitTimer > 0) {
                        waitTimer -= elapsed;
                    } else {
                        CardTable.playPending();
                        if (level != 0) {
                            focusIndex = level;
                            level = 0;
                            processInput();
                        }
                        if (animating2 && soundOn) {
                            tickInput(elapsed);
                        } else {
                            switch (focusIndex) {
                                case 0:
                                    playSound(106);
                                    advanceTimer(1);
                                    break;
                                case 1:
                                    updateState(elapsed);
                                    break;
                                case 2:
                                    tickState2(elapsed);
                                    break;
                                case 4:
                                    try { Thread.yield(); } catch (Exception e1) {}
                                    break;
                            }
                        }
                        clearTempState();
                    }
                }
                if (focusIndex != 2) {
                    repaintNeeded = false;
                }
                ((Canvas)(Object) screen).repaint();
                paused = true;
                ((Canvas)(Object) screen).serviceRepaints();
                long elapsedLoop = System.currentTimeMillis() - loopStart;
                long sleepTime = Math.max(0L - elapsedLoop, 15L);
                if (repaintNeeded && animating) {
                    sleepMillis(500L);
                } else if (sleepTime > 0L) {
                    sleepMillis(sleepTime);
                }
            } catch (Throwable t) {
                if (canUndo) {
                    altRulesText = t.toString();
                    advanceTimer(1);
                    pushState(113);
                }
                if (!canUndo) gameThread = null;
            }
        } while (gameThread == secondaryThread);
    }

    private static void reportError(String msg) {

        if (checkKey1 != SplashCanvas.checkValues[1]) return;

        GameScreen.showError(gameInstance, msg);

    }

    private static void showResults() {

        if (checkKey2 != SplashCanvas.checkValues[2]) return;

        ((MIDlet)(Object) gameInstance).notifyDestroyed();

    }

    public static boolean isValidMove(int action) {

        if (checkKey6 != SplashCanvas.checkValues[6]) return false;

        Command target = null;
        if (action == delay || action == -delay) {
            target = GameScreen.mirrored ? exitCommand : softKeyCommand;
        } else if (action == speed || action == -speed) {
            target = GameScreen.mirrored ? softKeyCommand : exitCommand;
        } else {
            return false;
        }
        if (target == null || target.getLabel().trim().equals("".trim())) return true;
        onCommand(target);
        return true;
    }

    public static void paintBoard(Graphics g) {
        if (checkKey3 != SplashCanvas.checkValues[3]) return;
        if (!paused) return;

        try {
            Graphics target = (backBuffer != null) ? backBuffer.getGraphics() : g;

            switch (focusIndex) {
                case 1:
                    paintMenu(target);
                    break;
                case 2:
                    paintTitle(target);
                    break;
            }

            if (animating2) {
                paintHud(target);
            }

            char[] overlay = null;

            // Banner text shown across the top of the screen
            if (paused3) {
                overlay = getChars(screenState == 11 ? 1644101888 : 1644102039);
            } else if (repaintNeeded && animating) {
                overlay = getChars(1644102041);
            }
            if (overlay != null) {
                int bannerH = getAscent() + 2;
                target.setColor(0x444444);
                target.fillRect(0, bannerH, screenWidth, 1);
                target.setColor(0x000000);
                target.fillRect(0, 0, screenWidth, bannerH);
                drawTextWithAlign(target, CardTable.textFont, overlay, barLength, 1, 17);
            }
            if (backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, 0);
            }
            paused = false;
        } catch (Exception exc) {
            exc.printStackTrace();
            logDebug(new StringBuffer().append("Ex in Control.paint() (trace=\"").append(getStatusText()).append("\"): ").append(exc.toString()).toString(), true);
            gameThread = null;
        }
    }

    private static void flushDebug() {

        if (checkKey2 != SplashCanvas.checkValues[2]) return;

        paused = true;

        ((Canvas)(Object) screen).repaint();

        ((Canvas)(Object) screen).serviceRepaints();

    }

    public static void pauseGame() {

        if (checkKey5 != SplashCanvas.checkValues[5]) return;

        if (!gameRunning) {
            gameRunning = true;
            if (focusIndex == 2 && !animating2 && !won) {
                pushState(3);
                advanceTimer(1);
            }
            setLoading(true);
            resetScroll();
            if (screenState == 114) menuOpen = true;
            gameThread = null;
        }
    }

    public static void tick() {

        if (checkKey5 != SplashCanvas.checkValues[5]) return;

        if (gameRunning) {
            setLoading(false);
            gameRunning = false;
            if (menuOpen) menuOpen = false;
            resetRound();
        }
    }

    public static void addFlags(int flags) {

        if (checkKey1 != SplashCanvas.checkValues[1]) return;

        flagBits |= flags;
    }

    private static void clearTempState() {

        if (checkKey7 != SplashCanvas.checkValues[7]) return;

        flagBits = 0;
    }

    public static void handleKey(int action) {

        if (checkKey4 != SplashCanvas.checkValues[4]) return;

        if (action != 4194304 && action != 2097152) scrollOffset |= action;
    }

    public static void resetScroll() {
        if (checkKey4 != SplashCanvas.checkValues[4]) return;
        scrollOffset = 0;
    }

    public static void onCommand(Command command) {

        if (checkKey5 != SplashCanvas.checkValues[5]) return;

        if (command != null) {
            int priority = command.getPriority();
            int flags;
            if (priority == moveCount2) {
                flags = 4194304;
            } else if (priority == hintCount) {
                flags = 2097152;
            } else {
                return;
            }
            addFlags(flags);
        }
    }

    private static void paintSprite(Graphics g, SpriteSheet sprite) {

        if (checkKey0 != SplashCanvas.checkValues[0]) return;

        int tw = CardTable.menuImage.frameWidth / 3;
        int th = CardTable.menuImage.frameHeight;
        int rightX = screenWidth - 1 - tw;
        if (leftSlot != -1) {
            sprite.drawFrameSlice(g, leftSlot * tw, 0, tw, th,
                              GameScreen.mirrored ? rightX : 1, screenHeight - 1 - 1,
                              Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightSlot != -1) {
            sprite.drawFrameSlice(g, rightSlot * tw, 0, tw, th,
                              GameScreen.mirrored ? 1 : rightX, screenHeight - 1 - 1,
                              Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    private static void showPileHint(int direction) {

        if (checkKey2 != SplashCanvas.checkValues[2]) return;

        rightSlot = -1;
        leftSlot = -1;
        switch (direction & 0x9) {
            case 0x1: leftSlot = 1; break;
        }
        switch (direction & 0x16) {
            case 0x2: rightSlot = 0; break;
            case 0x4: rightSlot = 2; break;
        }
    }

    private static int chooseWidth() {
        if (checkKey1 != SplashCanvas.checkValues[1]) return 0;

        if (demoActivationCount <= 0) return 1;
        if (hasRecords(1)) {
            byte[] rec = readRecord(1, 1);
            int stored = (int) rec[0];
            animStep = stored;
        } else {
            animStep = demoActivationCount;
        }
        writeRecord(1, 1, new byte[]{ (byte)(animStep - 1) });
        return animStep;
    }

    private static int interpolate(int from, int to, int step, int total) {
        if (checkKey1 != SplashCanvas.checkValues[1]) return 0;

        if (step <= 0) return from;
        if (step >= total) return to;
        int cosVal = cos(180 * step / total);
        return from + ((to - from) * (1024 - cosVal) >> 11);
    }

    private static int scoreRect(int from, int to, int step, int total) {

        if (checkKey4 != SplashCanvas.checkValues[4]) return 0;

        if (step <= 0) return from;
        if (step >= total) return to;
        return to + (from - to) * (total - step) * (total - step) / total / total;
    }

    private static void flushRepaint() {

        if (checkKey2 != SplashCanvas.checkValues[2]) return;

        if (animating) {
            repaintNeeded = true;
            ((Canvas)(Object) screen).repaint();
            paused = true;
            ((Canvas)(Object) screen).serviceRepaints();
            sleepMillis(200L);
            repaintNeeded = false;
        }
    }

    private static void startScript(int script) {

        if (checkKey6 != SplashCanvas.checkValues[6]) return;

        cursorY = 0;
        lastCardIndex = 0;
        switch (script) {
            case 6:
                tokenString = helpText;
                bestScores = cardIndexes;
                columnY = pixelBuffer;
                break;
            case 7:
                tokenString = altHelpText;
                bestScores = cardWidths;
                columnY = handSizes;
                break;
        }
        paused4 = true;
    }

    private static boolean atScriptPause() {

        if (checkKey0 != SplashCanvas.checkValues[0]) return false;

        return tokenString.charAt(cursorY) == '\b';
    }

    private static void stepScript() {

        if (checkKey2 != SplashCanvas.checkValues[2]) return;

        int prevFlags = flagBits;
        flagBits = prevFlags & 0x23003e0;
        char token = tokenString.charAt(cursorY);
        if (paused4) {
            showScriptStep();
            if (token != '\t' && token != '\b') {
                paused4 = false;
            } else {
                cursorY++;
                lastCardIndex++;
            }
            flagBits = 0;
            return;
        }
        if (prevFlags != 0 && flagBits == 0) {
            switch (token) {
                case '\n':
                    if ((prevFlags & 0x800) != 0) {
                        flagBits = 2048;
                        cursorY++;
                        paused4 = true;
                        lastCardIndex++;
                        return;
                    }
                    showScriptStep();
                    return;
                default:
                    if ((prevFlags & 0x10) != 0) {
                        boolean matched = false;
                        int pile = selectedPile;
                        char expected = token;
                        if (overridePile != -1) {
                            pile = overridePile;
                        }
                        if (isSeatRemapped() && expected == '\u0004') {
                            expected = '\u0002';
                        }
                        if (selectedPile == expected) {
                            if (selectedPile == 3) {
                                int row = useAltPile ? 4 : 0;
                                int card = cardTable[row][columnCursors[row]];
                                char cardToken = tokenString.charAt(cursorY + 1);
                                boolean cardMatches = cardToken >= '4' ? card % 13 == cardToken - 52 : card == cardToken;
                                if (cardMatches && cursorIndex == targetColumn && canPlay(targetColumn, card)) {
                                    cursorY += 2;
                                    matched = true;
                                }
                            } else {
                                targetColumn = handCount;
                                if ((cellFlags[pile] & 2) == 0) {
                                    cursorY += 1;
                                    matched = true;
                                } else {
                                    int cursor;
                                    if ((cursor = columnCursors[pile]) != -1 && cardTable[pile][cursor] == tokenString.charAt(cursorY + 1)) {
                                        cursorY += 2;
                                        matched = true;
                                    }
                                }
                            }
                        }
                        if (!matched) {
                            showScriptStep();
                            flagBits = 0;
                            return;
                        }
                        flagBits = 16;
                        if (tokenString.charAt(cursorY) == '\u000b') {
                            cursorY++;
                        } else {
                            paused4 = true;
                            lastCardIndex++;
                        }
                    } else if (flagBits != 0) {
                        showScriptStep();
                    }
                    return;
            }
        }
    }

    private static int readScriptCard() {

        if (checkKey7 != SplashCanvas.checkValues[7]) return 0;

        char token = tokenString.charAt(cursorY++);
        int value = token << 8;
        // Some tokens carry a second character
        if (token == '\u0003' || (cellFlags[token] & 2) != 0) {
            value += tokenString.charAt(cursorY++);
        }
        return value;
    }

    private static void showScriptStep() {

        if (checkKey7 != SplashCanvas.checkValues[7]) return;

        if (animating) {
            won = true;
        }
        flushRepaint();
        showMessage(getChars(bestScores[lastCardIndex]), getChars(columnY[lastCardIndex]));
    }

    private static int appendLineBreak(int pos) {

        if (checkKey1 != SplashCanvas.checkValues[1]) return 0;

        cardTable2[pos++] = '~';
        columns++;
        return pos;
    }

    // Wraps text into cardTable2, separating lines with '~'
    private static void wrapText(char[] text, int maxWidth) {

        if (checkKey1 != SplashCanvas.checkValues[1]) return;

        int index = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int breakPos = 0;
        int length = textLength(text);
        int outPos = 0;
        columns = 0;
        boolean centered = false;
        for (; index < length; index++) {
            char ch;
            switch (ch = text[index]) {
                case '^':
                    centered = true;
                    // falls through
                case ' ':
                case '@':
                case '`':
                    breakPos = index;
                    // falls through
                default:
                    if ((lineWidth += charWidth(ch)) > maxWidth) {
                        int newWidth;
                        if (lineStart == breakPos) {
                            System.arraycopy(text, lineStart, cardTable2, outPos, index - lineStart);
                            outPos = appendLineBreak(outPos + (index - lineStart));
                            if (centered) {
                                cardTable2[outPos++] = '^';
                            }
                            breakPos = index;
                            newWidth = charWidth(ch);
                        } else {
                            System.arraycopy(text, lineStart, cardTable2, outPos, breakPos - lineStart);
                            outPos = appendLineBreak(outPos + (breakPos - lineStart));
                            if (centered) {
                                cardTable2[outPos++] = '^';
                            }
                            if (text[breakPos] == ' ') {
                                breakPos++;
                            }
                            newWidth = charsWidth(text, breakPos, index + 1 - breakPos);
                        }
                        lineWidth = newWidth;
                        lineStart = breakPos;
                    }
                    break;
                case '|':
                case '~':
                    centered = false;
                    lineWidth = 0;
                    System.arraycopy(text, lineStart, cardTable2, outPos, index - lineStart);
                    outPos = appendLineBreak(outPos + (index - lineStart));
                    if (ch == '|') {
                        outPos = appendLineBreak(outPos);
                    }
                    breakPos = lineStart = index + 1;
                    break;
            }
        }
        System.arraycopy(text, lineStart, cardTable2, outPos, length - lineStart);
        int end = appendLineBreak(appendLineBreak(outPos + (length - lineStart)));
        while (end > 0 && cardTable2[end - 1] == '~') {
            end--;
            columns--;
        }
        columns++;
        cardTable2[end] = '\0';
    }

    private static void drawWrappedText(Graphics g, int x, int y, int width, boolean centered, Object font, int skipLines, int maxLines) {

        if (checkKey2 != SplashCanvas.checkValues[2]) return;

        int end = 0;
        int lineHeight = getAscent();
        int length = textLength(cardTable2);
        for (int start = 0; end < length && length > start; start = end + 1) {
            if ((end = indexOf(cardTable2, '~', start)) == -1) {
                end = length;
            }
            if (skipLines > 0) {
                skipLines--;
            } else {
                if (maxLines <= 0) {
                    return;
                }
                maxLines--;
                switch (cardTable2[start]) {
                    case '^':
                        drawChars(g, font, cardTable2, start + 1, end - start - 1, x + width / 2, y, 17);
                        break;
                    case '`':
                        drawChars(g, font, cardTable2, start + 1, end - start - 1, x + width, y, 24);
                        break;
                    default: {
                        int tab = indexOf(cardTable2, '`', start);
                        boolean split = tab != -1 && tab < end;
                        if (split) {
                            end = tab;
                        }
                        int offset = 0;
                        int anchor = 20;
                        if (centered) {
                            offset = width / 2;
                            anchor = 17;
                        }
                        drawChars(g, font, cardTable2, start, end - start, x + offset, y, anchor);
                        // Right-aligned remainder is drawn on the same line
                        if (split) {
                            end--;
                            y -= lineHeight;
                            maxLines++;
                        }
                        break;
                    }
                }
                y += lineHeight;
            }
        }
    }

    private static void resetPanel() {

        if (checkKey2 != SplashCanvas.checkValues[2]) return;

        animating2 = true;
        soundOn = false;
        bidAmount = 0;
        hinting = false;
        backgroundChars = null;
        lastProgress = 500;
        bonus = 0;
        won = false;
    }

    private static void openTextPanel(char[] text) {

        if (checkKey5 != SplashCanvas.checkValues[5]) return;

        resetPanel();
        moveCount = 12;
        panelTop = CardTable.headerImage.frameHeight + 2 + getTitleHeight() + 2 + 2 + 3;
        itemWidth = screenWidth - 18;
        panelHeight = 0;
        cursorPos = false;
        focusTimer = 0;
        int available = screenHeight - panelTop - CardTable.footerImage.frameHeight - 2;
        cardGap = (available + getLineGap()) / getAscent();
        wrapText(text, itemWidth - 2 - 3);
        fadeLevel = cardGap * getAscent() - getLineGap();
        cardHeight = Math.max(0, (columns - 1) / cardGap);
    }

    private static void showMessage(char[] title, char[] body) {

        if (checkKey6 != SplashCanvas.checkValues[6]) return;

        clearTempState();
        showPileHint(1);
        showMessage(title, body, 1);
        soundOn = true;
    }

    private static void showMessage(char[] title, char[] body, int buttons) {

        if (checkKey5 != SplashCanvas.checkValues[5]) return;

        showMessage(title, body, buttons, true);
    }

    private static void showMessage(char[] title, char[] body, int buttons, boolean wrap) {

        if (checkKey6 != SplashCanvas.checkValues[6]) return;

        resetPanel();
        int topMargin = 24;
        int bottomMargin = 24;
        if (blinkTimer != 0) {
            topMargin = blinkTimer;
            bottomMargin = 0;
        }
        int available = screenHeight - 1 - CardTable.menuImage.frameHeight - topMargin - bottomMargin - 6 - 12;
        int reservedLines = 0;
        if (title != null) {
            reservedLines += 2;
        }
        if (buttons != 0) {
            reservedLines += 2;
        }
        cardGap = (available + getLineGap()) / getAscent() - reservedLines;
        hinting = true;
        backgroundChars = title;
        itemWidth = screenWidth - 12 - 6;
        panelHeight = buttons;
        cursorPos = buttons != 0;
        focusTimer = buttons == 2 ? 1 : 0;
        if (wrap) {
            wrapText(body, itemWidth - 2 - 3);
        }
        cardHeight = Math.max(0, (columns - 1) / cardGap);
        fadeLevel = (Math.min(columns, cardGap) + reservedLines) * getAscent() - getLineGap();
        moveCount = 9;
        panelTop = 9 + topMargin + (available - fadeLevel) / 2;
    }

}
