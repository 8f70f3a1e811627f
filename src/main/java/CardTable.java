import javax.microedition.lcdui.Graphics;

public final class CardTable {

    public static final int[] designPalettes = { 604307918, 0, 0, 0, 0,
            0, 0 };
    public static final int[] buttonFramePalettes = { 0, 604373467, 604373468, 604373469 };
    public static final int[] backIds = { 570753482, 0,
            0, 0, 0, 0, 0 };
    public static final int[] backFlipIds = { 570753483, 0, 0,
            0, 0, 0, 0 };
    public static final int[] counts = { 0, 0, 0, 0 };

    public static boolean ready;
    public static boolean finished;
    public static int stage;

    public static int designCount;
    public static int stageCount;
    public static int designInUse;
    public static Object primaryFont;
    public static Object backupFont;
    public static Object labelFont;
    public static Object textFont;
    public static Sprite headerLeft;
    public static Sprite headerRight;
    public static Sprite barBack;
    public static Sprite barFill;
    public static int barMid;
    public static int barLower;
    public static int barWidth;
    public static Sprite barCap;
    public static Sprite[] designPreviews;
    public static Sprite[] suitIcons;
    public static Sprite[] cardFaces;
    public static Sprite[] dimmedFaces;
    public static Sprite redPipFlip;
    public static Sprite blackPipFlip;
    public static Sprite redCourtFlip;
    public static Sprite blackCourtFlip;
    public static Sprite[] backImages;
    public static Sprite[] backFlipImages;
    public static Sprite[] pointerImages;
    public static Sprite[] dropFrames;
    public static Sprite[] scrollLeftArrows;
    public static Sprite[] scrollRightArrows;
    public static Sprite[] gameSoftKeyImages;
    public static Sprite[] rankBottom;
    public static Sprite[] headerBar;
    public static Sprite[] footerBar;
    public static Sprite[] panelBar;
    public static Sprite softKeyImage;
    public static Sprite[] frameEdges;
    public static Sprite logoImage;
    public static Sprite dividerImage;
    public static Sprite extraImage;
    public static Sprite backgroundImage;
    public static Sprite splashImage;
    public static Sprite splashTitle;
    public static Sprite[] frameCorners;
    public static Sprite tabImage;
    public static Sprite cursorImage;
    public static Sprite selectorImage;
    public static Sprite messageCorner;
    public static Sprite[] yesButtonFrames;
    public static Sprite[] noButtonFrames;
    public static Sprite[] singleButtonFrames;
    public static Sprite menuImage;
    public static Sprite rightButton;
    public static Sprite leftButton;
    public static Sprite rightButtonLit;
    public static Sprite leftButtonLit;
    public static Sprite panelImage;
    public static Sprite tierHigh;
    public static Sprite tierMid;
    public static Sprite tierLow;
    public static boolean musicStarted;
    public static int pendingMusic;
    public static String messageText;
    public static String titleText;
    public static String helpText;
    public static String okText;
    public static String cancelText;

    public static int dropFrameWidth = 0;

    // Each method does nothing unless its key matches the entry in SplashCanvas.table.
    public static int guardKey9 = 26452;
    public static int guardKey12 = 61420;
    public static int guardKey10 = 24729;
    public static int guardKey11 = 45255;
    public static int guardKey13 = 31093;
    public static int guardKey8 = 61076;

    static {
        designInUse = -1;
        yesButtonFrames = new Sprite[buttonFramePalettes.length];
        noButtonFrames = new Sprite[buttonFramePalettes.length];
        singleButtonFrames = new Sprite[buttonFramePalettes.length];
        dropFrameWidth = 0;
        // trailing zero level ids are not counted as slots
        int length = designPalettes.length;
        while (true) {
            designCount = length;
            if (designCount <= 1 || designPalettes[designCount - 1] != 0) {
                break;
            }
            length = designCount - 1;
        }
        stageCount = 6 + designCount * 3;
        backImages = new Sprite[designCount];
        backFlipImages = new Sprite[designCount];
        pointerImages = new Sprite[designCount];
        dropFrames = new Sprite[designCount];
        scrollLeftArrows = new Sprite[designCount];
        scrollRightArrows = new Sprite[designCount];
        gameSoftKeyImages = new Sprite[designCount];
        rankBottom = new Sprite[designCount];
        headerBar = new Sprite[designCount];
        footerBar = new Sprite[designCount];
        panelBar = new Sprite[designCount];
    }

    public static void loadAssets() {
        if (guardKey11 != SplashCanvas.table[11]) {
            return;
        }
        CardGame.setDefaultBank(CardGame.readIntFromString("\u0000\u0008", 0));
        CardGame.registerId(621347241);
        CardGame.registerId(587334060);
        CardGame.registerId(621347297);
        CardGame.registerId(0);
        CardGame.registerId(621347245);
        loadPalette();
        CardGame.flushRegistered();

        messageText = new String(CardGame.getChars(1644102042));
        titleText = new String(CardGame.getChars(1644102045));
        helpText = new String(CardGame.getChars(1644102046));
        okText = new String(CardGame.getChars(1644102043));
        cancelText = new String(CardGame.getChars(1644102044));
        softKeyImage = CardGame.loadImage(587334060);
        CardGame.loadFont(587268578);
        primaryFont = CardGame.loadImage(570491363);
        backupFont = primaryFont;
        textFont = CardGame.loadPalettedImage(570491363,
                604045796);
        labelFont = textFont;

        loadHeaderImages();
        final int barHeight = Math.max(
                CardGame.getTopOffset() + 4
                        + 1,
                softKeyImage.height + 1);
        CardGame.visibleRows = (CardGame.screenHeight - barHeight * 2 + 3)
                / CardGame.getItemHeight()
                + 0;
        CardGame.visibleRows -= 0;
        loadLayouts();
        CardGame.releaseLoaded();
        System.gc();
    }

    private static void loadHeaderImages() {
        if (guardKey11 != SplashCanvas.table[11]) {
            return;
        }
        headerLeft = CardGame.loadImage(570622383);
        headerRight = CardGame.loadImage(570622382);
        barBack = CardGame.loadImage(33554864);
    }

    public static void releaseHeaders() {
        if (guardKey9 != SplashCanvas.table[9]) {
            return;
        }
        headerLeft = null;
        headerRight = null;
        barBack = null;
        System.gc();
    }

    public static void ensureAssets() {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        if (ready) {
            return;
        }
        loadPalette();
        CardGame.flushRegistered();
        loadLayouts();
        CardGame.releaseLoaded();
        System.gc();
    }

    private static void loadPalette() {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        CardGame.registerId(621347279);
        CardGame.registerId(621347294);
    }

    private static void loadLayouts() {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        menuImage = CardGame.loadImage(570819024);
        logoImage = CardGame.loadImage(570819025);
        backgroundImage = CardGame.loadImage(570819026);
        splashTitle = CardGame.loadImage(570819027);
        frameEdges = CardGame.splitImageGrid(CardGame.loadImage(570819028),
                5, 1);
        tabImage = CardGame.loadImage(570819029);
        cursorImage = CardGame.loadImage(570819030);
        messageCorner = CardGame.loadImage(570819031);
        for (int i = 0; i < CardTable.buttonFramePalettes.length; i++) {
            if ((i == 0) || (CardTable.buttonFramePalettes[i] != 0)) {
                yesButtonFrames[i] = CardGame.loadPalettedImage(
                        570819033,
                        CardTable.buttonFramePalettes[i]);
                noButtonFrames[i] = CardGame.loadPalettedImage(
                        570819034, CardTable.buttonFramePalettes[i]);
                singleButtonFrames[i] = CardGame.loadPalettedImage(570819032,
                        CardTable.buttonFramePalettes[i]);
            }
        }
        splashImage = CardGame.loadImage(570884575);
        dividerImage = CardGame.loadImage(570884576);
        ready = true;
    }

    /**
     * Loads one group of resources per call.
     *
     * @return true once all groups are loaded
     */
    public static boolean loadNextStage() {
        if (guardKey10 != SplashCanvas.table[10]) {
            return false;
        }
        if (!finished) {
            switch (stage) {
                case 0:
                    CardGame.registerId(621347249);
                    CardGame.registerId(587334060);
                    CardGame.registerId(570753484);
                    CardGame.registerId(570753485);
                    CardGame.flushRegistered();
                    break;
                case 1:
                    suitIcons = CardGame
                            .splitImageGrid(CardGame.loadImage(570687936), 4, 1);
                    frameCorners = CardGame.splitImageGrid(
                            CardGame.loadImage(570687944), 5, 1);
                    rightButton = CardGame.loadImage(570687937);
                    leftButton = CardGame.loadImage(570687939);
                    rightButtonLit = CardGame.loadPalettedImage(
                            570687937, 604242372);
                    leftButtonLit = CardGame.loadPalettedImage(570687939,
                            604242372);
                    panelImage = CardGame.loadImage(570687938);
                    break;
                case 2:
                    cardFaces = CardGame
                            .splitImage(CardGame.loadImage(570687925), 25, 36);
                    break;
                case 3:
                    dimmedFaces = CardGame.splitImage(CardGame.loadPalettedImage(
                            570687925, 604242358), 25, 36);
                    break;
                case 4:
                    blackPipFlip = CardGame.loadImage(570687929);
                    blackCourtFlip = CardGame.loadImage(570687931);
                    redPipFlip = CardGame.loadImage(570687930);
                    redCourtFlip = CardGame.loadImage(570687932);
                    tierHigh = CardGame.loadImage(570687922);
                    tierMid = CardGame.loadImage(570687923);
                    tierLow = CardGame.loadImage(570687924);
                    barFill = CardGame.loadImage(570753484);
                    barWidth = CardTable.barFill.width;
                    barMid = CardTable.barFill.height / 3;
                    barLower = CardTable.barFill.height * 2 / 3;
                    barCap = CardGame.loadImage(570753485);
                    break;
                default:
                    int slot;
                    if ((slot = stage - 5) < designCount) {
                        pointerImages[slot] = CardGame.loadPalettedImage(
                                570687928, designPalettes[slot]);
                        dropFrames[slot] = CardGame
                                .loadPalettedImage(
                                        570687927, designPalettes[slot]);
                        scrollLeftArrows[slot] = CardGame
                                .loadPalettedImage(
                                        570687941, designPalettes[slot]);
                        scrollRightArrows[slot] = CardGame.loadPalettedImage(
                                570687942, designPalettes[slot]);
                        gameSoftKeyImages[slot] = CardGame.loadPalettedImage(
                                587334060, designPalettes[slot]);
                        rankBottom[slot] = CardGame.loadPalettedImage(
                                570687943, designPalettes[slot]);
                        headerBar[slot] = CardGame.loadPalettedImage(
                                570687933, designPalettes[slot]);
                        footerBar[slot] = CardGame.loadPalettedImage(
                                570687934, designPalettes[slot]);
                        panelBar[slot] = CardGame.loadPalettedImage(
                                570687935, designPalettes[slot]);
                        break;
                    }
                    int parity;
                    int pair;
                    parity = (slot -= designCount) % 2;
                    if ((pair = slot / 2) == designCount) {
                        System.gc();
                        finished = true;
                        break;
                    }
                    if (parity == 0) {
                        if (pair == 0) {
                            CardGame.releaseLoaded();
                            System.gc();
                        }
                        CardGame.registerId(backIds[pair]);
                        CardGame.registerId(backFlipIds[pair]);
                        CardGame.flushRegistered();
                        backImages[pair] = CardGame
                                .loadImage(backIds[pair]);
                        backFlipImages[pair] = CardGame
                                .loadImage(backFlipIds[pair]);
                        break;
                    }
                    CardGame.releaseLoaded();
                    break;
            }
            ++stage;
        }

        if (dropFrames[0] != null) {
            CardTable.dropFrameWidth = dropFrames[0].width;
        }
        return finished;
    }

    /**
     * @param card -1 = draw nothing
     */
    public static void drawFace(final Graphics g, final int x, final int y,
            final int card) {
        if (guardKey9 != SplashCanvas.table[9]) {
            return;
        }
        if (card == -1) {
            return;
        }
        CardTable.cardFaces[card].paint(g, x, y);
    }

    /**
     * @param card     -1 = back side of card
     * @param timeToGo  time until card will be face-up
     * @param totalTime total duration of card flip
     */
    public static void drawFlippingCard(final Graphics g, final int x, final int y,
            final int card,
            final int timeToGo, final int totalTime) {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        final int flipStep = timeToGo * 6 / totalTime - 1;
        if (flipStep < 0) {
            CardTable.drawCardBack(g, x, y);
            return;
        }
        if (flipStep >= 4) {
            CardTable.drawFace(g, x, y, card);
            return;
        }
        final int frame = flipStep % 2;
        int shownCard = card;
        if (flipStep < 2) {
            shownCard = -1;
        }
        Sprite sprite = CardTable.backFlipImages[CardTable.designInUse];
        if (shownCard != -1) {
            final boolean court = shownCard % 13 >= 10;
            if (shownCard / 13 % 2 == 0) {
                sprite = court ? CardTable.blackCourtFlip : CardTable.blackPipFlip;
            } else {
                sprite = court ? CardTable.redCourtFlip : CardTable.redPipFlip;
            }
        }
        final int width = sprite.width / 2;
        final int height = sprite.height;

        sprite.paintRegion(g, frame * width, 0, width, height, x + (25 - width) / 2,
                y + (36 - height) / 2, 20);
    }

    /**
     * @param card -1 = draw nothing
     */
    public static void drawDimmedFace(final Graphics g, final int x, final int y,
            final int card) {
        if (guardKey8 != SplashCanvas.table[8]) {
            return;
        }
        if (card == -1) {
            return;
        }
        CardTable.dimmedFaces[card].paint(g, x, y);
    }

    public static void drawCardBack(final Graphics g, final int x,
            final int y) {
        if (guardKey12 != SplashCanvas.table[12]) {
            return;
        }
        CardTable.backImages[CardTable.designInUse].paint(g,
                x, y);
    }

    public static void drawDesignBack(final Graphics g, final int x,
            final int y,
            final int design) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        CardTable.backImages[design].paint(g, x, y);
    }

    public static void drawDropFrame(final Graphics g, final int x,
            final int y) {
        if (guardKey12 != SplashCanvas.table[12]) {
            return;
        }
        CardTable.dropFrames[CardTable.designInUse].paint(
                g,
                x + 12,
                y + 18, 3);
    }

    public static void drawPointer(final Graphics g, final int x, final int y) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        pointerImages[designInUse].paint(
                g, x - CardTable.pointerImages[0].width / 2, y, 0x24);
    }

    public static void drawSelector(final Graphics g, final int x,
            final int y,
            final int design) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        final Sprite sprite = CardTable.designPreviews[design];
        CardTable.selectorImage.paint(g, x, y);
        sprite.paint(g, x + 1, y + 1);
    }

    public static void drawBoard(final Graphics g) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        CardGame.fillScreen(g, 4423844);
        CardTable.barFill.paint(g, 0,
                CardGame.screenHeight - barLower);
        CardTable.barFill.paintRegion(g, 0, barLower, barWidth,
                barMid, barWidth,
                CardGame.screenHeight - barMid, 20);
        CardTable.barCap.paint(
                g,
                CardGame.barLength,
                CardGame.boardY, 3);
    }

    /**
     * @return stack image for the given count (null when at most one is left)
     */
    public static Sprite pickTier(final int pickupsLeft) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return null;
        }
        if (pickupsLeft <= 1) {
            return null;
        }
        if (pickupsLeft <= 11) {
            return tierLow;
        }
        if (pickupsLeft <= 24) {
            return tierMid;
        }
        return tierHigh;
    }

    public static void drawStack(final Graphics g, final int x, final int y,
            final int pickupsLeft) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        CardTable.drawCardBack(g, x, y);
        Sprite tier;
        if ((tier = pickTier(pickupsLeft)) != null) {
            tier.paint(g, x, y + 36 - 3);
        }
    }

    public static void drawScrollLeft(final Graphics g, int x,
            final int y) {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        x = Math.max(1, x - CardTable.scrollLeftArrows[0].width + 1);
        CardTable.scrollLeftArrows[designInUse].paint(
                g, x, y, 6);
    }

    public static void drawScrollRight(final Graphics g, int x, final int y) {
        if (guardKey11 != SplashCanvas.table[11]) {
            return;
        }
        x = Math.min(x, CardGame.screenWidth - 1 - CardTable.scrollRightArrows[0].width);
        CardTable.scrollRightArrows[designInUse].paint(g, x, y, 6);
    }

    public static void drawRankBottom(final Graphics g, final int x, final int y) {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        CardTable.rankBottom[designInUse].paint(g, x, y, 36);
    }

    private static void drawCenteredText(final Graphics g, final char[] text, final int x, final int y,
            final int anchor) {
        if (guardKey11 != SplashCanvas.table[11]) {
            return;
        }
        CardGame.drawTextWithAlign(g, CardTable.textFont, text,
                x,
                y - CardGame.getTopOffset() / 2, anchor);
    }

    public static void drawBanner(final Graphics g, final boolean bottom, final int leftValue, final int rightValue) {
        if (guardKey9 != SplashCanvas.table[9]) {
            return;
        }
        int y;
        final Sprite sprite = CardTable.panelBar[CardTable.designInUse];
        final int bw = sprite.width;
        final int bh = sprite.height;
        if (bottom) {
            y = CardGame.screenHeight - 1 - bh;
        } else {
            y = 1;
        }
        final int border = 8;
        final int middle = bw - border * 2;
        int textWidth = (middle - 7) / 2;
        if (leftValue == -1) {
            int x;
            x = (CardGame.screenWidth - textWidth) / 2 - border;
            sprite.paintRegion(g, 0, 0, border + textWidth, bh, x,
                    y, 20);
            sprite.paintRegion(g, bw - border, 0, border, bh,
                    x + border + textWidth, y, 20);

            CardTable.drawCenteredText(
                    g,
                    CardGame.intToChars(rightValue),
                    CardGame.barLength, y + bh / 2, 17);
            return;
        }
        final int x = (CardGame.screenWidth - bw) / 2;
        sprite.paint(g, x, y);
        final int cy = y + bh / 2;
        CardTable.drawCenteredText(
                g,
                CardGame.intToChars(leftValue), x + border
                        + textWidth / 2,
                cy, 17);
        CardTable.drawCenteredText(
                g,
                CardGame.intToChars(rightValue), x + bw - border
                        - textWidth / 2,
                cy, 17);
    }

    public static void drawTitle(final Graphics g, final int number) {
        if (guardKey11 != SplashCanvas.table[11]) {
            return;
        }
        int y = CardGame.cellTop[4] + 36 + 0;
        CardTable.headerBar[designInUse].paint(g, 0, y, 36);
        y -= CardTable.headerBar[0].height / 2;

        CardTable.drawCenteredText(g, CardGame.intToChars(number), 22, y, 17);
    }

    /**
     * @param card suit * 13 + number (both 0-based)
     */
    public static void drawSuitedCard(final Graphics g, final int card) {
        if (guardKey8 != SplashCanvas.table[8]) {
            return;
        }
        int y = CardGame.cellTop[4] + 36 - CardTable.headerBar[0].height - 1 + 0;
        CardTable.footerBar[designInUse].paint(g, 0, y, 36);
        y -= CardTable.headerBar[0].height / 2;

        final int suit = card / 13;
        int rank;
        int x;
        if ((rank = card % 13) == 9) {
            x = 22 + CardGame.charAdvance('0') / 2;
        } else {
            x = 22;
        }
        CardTable.drawCenteredText(g, CardGame.rankChars(rank),
                x,
                y, 24);
        CardTable.suitIcons[suit].paint(g, x + 1, y, 6);
    }

    public static void drawBackground(final Graphics g) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        g.setColor(16448250);
        g.fillRect(0, 0, CardGame.screenWidth, CardGame.screenHeight);
        CardTable.backgroundImage.paint(
                g, 0,
                CardGame.boardY, 6);
    }

    public static void drawFooter(final Graphics g) {
        if (guardKey11 != SplashCanvas.table[11]) {
            return;
        }
        CardTable.logoImage.paint(g,
                CardGame.screenWidth,
                CardGame.screenHeight - 2 - CardTable.softKeyImage.height, 40);
    }

    public static void drawSplash(final Graphics g,
            final char[] splashText) {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        g.setColor(16448250);
        g.fillRect(0, 0, CardGame.screenWidth, CardGame.screenHeight);
        final int sh = CardTable.splashImage.height;
        CardTable.splashImage.paint(g, 0, 0);
        final int barY = (sh + CardGame.getTopOffset() + CardGame.getLineGap() - 2 - 2) / 2;
        int titleX = (CardGame.screenWidth - CardTable.splashTitle.width) / 2;
        final int dividerX = CardGame.barLength;
        final int dividerY = (CardGame.screenHeight + sh) / 2;
        CardTable.dividerImage.paint(g,
                dividerX,
                dividerY, 3);
        CardTable.splashTitle.paint(g, titleX, barY);
        g.setColor(10726073);
        g.fillRect(0, barY, titleX, 2);
        g.setColor(12633037);
        g.fillRect(0, barY + 2 + 1, titleX, 1);
        CardGame.ignoreCase = true;
        CardGame.drawTextWithAlign(g, CardTable.primaryFont,
                splashText,
                6, sh,
                20);
        CardGame.ignoreCase = false;

    }

    /**
     * @param text text to display in the message box
     */
    public static void drawMessageBox(final Graphics g,
            final char[] text) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        if (text == null) {
            return;
        }
        CardGame.ignoreCase = true;
        final int frameY = 0;
        final int cornerWidth = CardTable.messageCorner.width;
        final int barHeight = CardGame.getTopOffset() + 4;
        final int textWidth = CardGame.measureText(text);
        final int boxWidth = textWidth + 4 * 3 + cornerWidth;
        g.setColor(5791880);
        g.fillRect(0, 0, boxWidth - cornerWidth, barHeight);
        g.fillRect(boxWidth - cornerWidth, 0, cornerWidth, barHeight
                - CardTable.messageCorner.height);
        CardTable.messageCorner.paint(g, boxWidth,
                barHeight, 40);
        CardGame.drawTextWithAlign(g, CardTable.textFont,
                text, 0 + 4 * 3 / 2,
                frameY + 2, 20);

        CardGame.ignoreCase = false;
    }

    public static void drawButtonPair(final Graphics g, int y,
            final int lit) {
        if (guardKey8 != SplashCanvas.table[8]) {
            return;
        }
        if (y + CardTable.panelImage.height > CardGame.cellTop[4]) {
            y = CardGame.cellTop[4] - CardTable.panelImage.height;
        }
        Sprite left = ((lit & 1) != 0) ? leftButtonLit : leftButton;
        Sprite right = ((lit & 2) != 0) ? rightButtonLit : rightButton;
        final int paneX = (CardGame.screenWidth - panelImage.width) / 2;
        final int iconY = y + (CardTable.panelImage.height - right.height) / 2;
        left.paint(g, paneX + 9,
                iconY, 0x18);
        right.paint(g,
                paneX + CardTable.panelImage.width - 9, iconY);
        CardTable.panelImage.paint(g, paneX, y);
    }

    public static void drawFrame(final Graphics g, final int x, final int y, final int width, int height,
            final char[] title) {
        if (guardKey8 != SplashCanvas.table[8]) {
            return;
        }
        final boolean selected = (CardGame.appState == 2) ||
                (CardGame.isReady() && (CardGame.movesLeft == 0));

        final Sprite[] corners = selected ? CardTable.frameCorners : CardTable.frameEdges;
        final int cornerWidth = corners[0].width, cornerHeight = corners[0].height;
        if (height % 2 == 0) {
            ++height;
        }

        corners[title != null ? 4 : 0].paint(g, x, y);
        corners[1].paint(g, x + width
                - cornerWidth, y,
                20);
        corners[2].paint(g, x, y + height - 0, 0x24);
        corners[3].paint(g,
                x + width - cornerWidth,
                y + height - 0, 0x24);

        g.setColor(selected ? 4263220 : 8819122);
        g.fillRect(x + cornerWidth, y, width - cornerWidth * 2, 1);
        g.fillRect(x, y + cornerHeight, 1, height - cornerHeight * 2);
        g.setColor(selected ? 2885176 : 5791880);
        g.fillRect(x + cornerWidth, y + height - 2, width - cornerWidth * 2, 2);
        g.fillRect(x + width - 2, y + cornerHeight, 2, height - cornerHeight * 2);

        if (selected) {
            g.setColor(16119545);
            g.fillRect(x + cornerWidth, y + 1, width - cornerWidth * 2, cornerHeight - 1);
            g.fillRect(x + 1, y + cornerHeight, width - 1 - 2, height - cornerHeight * 2);
            g.fillRect(x + cornerWidth, y + height - cornerHeight, width - cornerWidth * 2,
                    cornerHeight - 2);
            g.setColor(14802911);
        } else {
            g.setColor(14607340);
        }
        // stripes on every second row, narrower beside the corners
        for (int i = y + 1 + 1; i < (y + height - 2); i += 2) {
            if (i >= (y + cornerHeight) && i < (y + height - cornerHeight)) {
                g.fillRect(x + 1, i, width - 1 - 2, 1);
            } else {
                g.fillRect(x + cornerWidth, i, width - cornerWidth * 2, 1);
            }
        }

        // draw title
        if (title != null) {
            final int titleWidth = CardTable.tabImage.width,
                    titleHeight = CardTable.tabImage.height;
            final int titleX = CardGame.measureText(title) + cornerWidth * 2
                    + titleWidth / 2;
            final int titleY = 1 + CardGame.getTopOffset()
                    + 4;
            final int th = 1;
            final int cstart = Math.max(0, titleHeight - (titleY - th));
            final int ctiles = titleHeight - cstart;
            g.setColor(11318216);
            // left border
            g.fillRect(x + 1, y + cornerHeight, cornerWidth
                    - 1,
                    titleY - cornerHeight);
            // top border
            g.fillRect(x + cornerWidth, y + th, titleX - cornerWidth - titleWidth, titleY - th);
            // area above the tab image
            g.fillRect(x + titleX - titleWidth, y + th, titleWidth, titleY - th - ctiles);

            // tab image closing the title bar
            CardTable.tabImage.paintRegion(g, 0, cstart,
                    titleWidth, ctiles,
                    x + titleX - titleWidth,
                    y + titleY - ctiles, 20);

            CardGame.drawText(g, CardTable.textFont,
                    title, x + cornerWidth, y + th + 2);
        }

    }

    public static void drawStatusBar(final Graphics g) {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        CardTable.drawFooter(g);
    }

    /**
     * steps forward and back through the images, 250 ms per image
     */
    public static void drawAnimatedFrame(final Graphics g,
            final Sprite[] images,
            final int x, final int y,
            final int anchor, final int time) {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        int frame;
        if (((frame = (time / 250) % (CardTable.buttonFramePalettes.length * 2 - 2))) >= CardTable.buttonFramePalettes.length) {
            frame = CardTable.buttonFramePalettes.length * 2 - 2 - frame;
        }
        images[frame].paint(g, x, y + 2, anchor);
    }

    public static Object getFont(final int which) {

        if (guardKey12 != SplashCanvas.table[12]) {
            return null;
        }

        switch (which) {
            case 0:
                return CardTable.primaryFont;
            case 1:
                return CardTable.backupFont;
            case 2:
                return CardTable.labelFont;
            default:
                return CardTable.textFont;
        }
    }

    // Font and outward offset of a results-page arrow for each 100 ms after a page turn; the
    // first entry is the arrow at rest.
    private static final String arrowSteps = "\0\3\2\1";

    public static void drawArrows(final Graphics g, final int arrows) {
        if (guardKey13 != SplashCanvas.table[13]) {
            return;
        }
        final int boardBottom = CardGame.screenHeight - 1;
        CardTable.menuImage.paint(
                g,
                CardGame.barLength,
                boardBottom, 33);
        final int arrowY = boardBottom - (CardTable.menuImage.height
                + CardGame.getTopOffset()) / 2;
        Object font;
        final int backIdx, nextIdx;
        if ((arrows <= -arrowSteps.length()) || (arrows >= arrowSteps.length())) {
            backIdx = 0;
            nextIdx = 0;
        } else {
            backIdx = Math.max(0, -arrows);
            nextIdx = Math.max(0, arrows);
        }
        font = CardTable.getFont(arrowSteps.charAt(backIdx));
        CardGame.drawChar(
                g,
                font,
                '<',
                (CardGame.screenWidth -
                        CardTable.menuImage.width) / 2 - 2 -
                        arrowSteps.charAt(backIdx),
                arrowY, 24);
        font = CardTable.getFont(arrowSteps.charAt(nextIdx));
        CardGame.drawChar(
                g,
                font,
                '>',
                (CardGame.screenWidth +
                        CardTable.menuImage.width + 1) / 2 - 1 +
                        2 + arrowSteps.charAt(nextIdx),
                arrowY, 20);
    }

    /**
     * schedules a music track for {@link #playPending}; 0 is ignored
     */
    public static void setPendingMusic(final int value) {
        if (guardKey9 != SplashCanvas.table[9]) {
            return;
        }
        if (value == 0) {
            return;
        }
        CardTable.pendingMusic = value;
    }

    /**
     * @param music track id; if it is 0, no music will play
     */
    public static void playMusic(final int music) {
        if (guardKey12 != SplashCanvas.table[12]) {
            return;
        }
        CardTable.pendingMusic = 0;
        if (music == 0) {
            return;
        }
        if (CardTable.musicStarted) {
            AudioPlayer.releaseAll();
        }
        AudioPlayer.play(music, 1);
        CardTable.musicStarted = true;
    }

    /**
     * plays the music track previously scheduled by
     * {@link #setPendingMusic}, if any
     */
    public static void playPending() {
        if (guardKey9 != SplashCanvas.table[9]) {
            return;
        }
        CardTable.playMusic(CardTable.pendingMusic);
    }

    public static void stopMusic() {
        if (guardKey10 != SplashCanvas.table[10]) {
            return;
        }
        CardTable.pendingMusic = 0;
        AudioPlayer.stop();
    }
}
