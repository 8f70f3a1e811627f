import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CardGame {

	public static GameScreen screen;
	public static int level;
	public static int delay;
	public static int speed;
	public static Display display;
	public static int screenHeight;
	public static int screenWidth;
	public static Thread gameThread;
	public static String demoType;
	public static char[] glyphCodes;
	public static char[] glyphIndexes;
	public static char[] glyphTable;
	public static String fontName;
	public static boolean paused2;
	public static int flagBits;
	public static int animStep;
	public static int[] pixelBuffer;
	public static String footerText;
	public static int[] cardWidths;
	public static int cursorX2;
	public static int cursorY;
	public static boolean animating2;
	public static int focusTimer;
	public static int lastProgress;
	public static int lives;
	public static int bonus;
	public static int cursorX;
	private static int[] auxTable;
	public static int difficulty2;
	public static byte[] saveData;
	public static int drawX;
	public static int drawY;
	public static int centerX;
	public static int centerY;
	public static int animFrame;
	public static int offsetX;
	public static int offsetY;
	public static Sprite[] sprites;
	public static Sprite currentImage;
	public static int menuState;
	private static int fontAscent;
	private static int fontDescent;
	private static int fontLeading;
	private static int fontSpacing;
	private static int glyphCount;
	private static int[] sortedChars;
	private static int[] charIndexes;
	private static short[] glyphX;
	private static short[] glyphY;
	private static byte[] glyphWidth;
	private static byte[] glyphHeight;
	private static byte[] glyphOffsetX;
	private static byte[] glyphOffsetY;
	private static byte[] byteTable;
	private static byte[] extraWidth;
	private static byte[] extraAdvance;
	public static char[] charBuffer2;
	public static boolean ignoreCase;
	public static int dataField1;
	public static int gameMode;
	public static boolean flagA;
	public static int dataField2;
	public static int dataField3;
	public static int dataField4;
	public static int dataField5;
	public static int dataField6;
	public static int dataField7;
	public static int dataField8;
	public static boolean firstOpen;
	public static boolean loaded;
	private static Font debugFont;
	public static boolean menuOpen;
	public static int[][] cardTable;
	public static byte[][] cardFlags;
	public static int[] cellTop;
	public static int[] cardOffsets;
	public static int checkKey0 = 60565;
	public static int checkKey1 = 56639;
	public static int checkKey2 = 53923;
	public static int checkKey3 = 37593;
	public static int checkKey4 = 39147;
	public static int checkKey5 = 42221;
	public static int checkKey6 = 27031;
	public static int checkKey7 = 9911;
	
	/**
	 * Recursive quicksort over ints[left..right] that orders elements only by their bits under the
	 * mask, using the first element as pivot; elements whose masked bits are equal keep no
	 * guaranteed order.
	 */
	private static void sortByMask(int[] ints, int left, int right, int remainder) {
		if(CardGame.checkKey6 != SplashCanvas.keys[6])
			return;
		int m = left, n = right;
		if (right - left < 1 ) { return; }
			int k = ints[left] & remainder;
			while (n > m) {
				while (((ints[m] & remainder) <= k) && (m <= right) && (n > m)) {m++; }
				while (((ints[n] & remainder) > k)  && (n >= left)  && (n >= m)) {n--; }
				if (n > m) { int q = ints[m]; ints[m] = ints[n]; ints[n] = q; }
			}
			// Puts the pivot into its final slot n, so the two recursive calls exclude it and each
			// range shrinks.
			int q = ints[left]; ints[left] = ints[n]; ints[n] = q;
			sortByMask(ints, left, n-1, remainder);
			sortByMask(ints, n+1, right, remainder);
	}
	
	// sine values for 0..90 degrees, stored as unsigned bytes scaled to 0..255
	private static void initSineTable() {
		if(CardGame.checkKey5 != SplashCanvas.keys[5])
			return;
		saveData = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74,
      79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106,
      -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49,
      -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13,
      -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
	}

	private static int sin(int i) {
		if(CardGame.checkKey2 != SplashCanvas.keys[2])
			return 0;
		boolean negative = false;
        boolean flag1 = false;
        if(i < 0)
        {
            i = -i;
            flag1 = true;
        }
        // Reduces the angle into 0..359 by repeated subtraction, so a very large angle costs one
        // loop pass per full turn.
        for(; i >= 360; i -= 360) { }
        if(i > 180)
        {
            i = 360 - i;
            negative = true;
        }
        if(i > 90 && i <= 180)
            i = 180 - i;
        int j;
        // (i * 90) / 90 leaves i unchanged; at exactly 90 degrees the table has no entry and the
        // peak 256 is used instead, so the result spans -1024..1024 after the final shift.
        if((j = (i * 90) / 90) < 90)
        {
            // Builds the table lazily on first use; it lives in saveData, so anything that
            // reassigns saveData changes every later sin and cos result.
            if(saveData == null)
                initSineTable();
            // Table bytes above 127 are stored negative, so they must be read back as unsigned;
            // for example -128 becomes 128.
            j = toUnsigned(saveData[j]);
        } else
        {
            j = 256;
        }
        if(negative)
            j *= -1;
        if(flag1)
            j *= -1;
		// Scales the 0..256 range by 4, so sin(90) returns 1024 and sin(270) returns -1024.
		return j << 2;
	}

	private static int cos(int i) {
		if(CardGame.checkKey6 != SplashCanvas.keys[6])
			return 0;
		// Cosine is the sine shifted by 90 degrees, so cos(0) equals sin(90), which is 1024.
		return sin(i + 90);
	}

	private static int toUnsigned(byte byte0) {
		if(CardGame.checkKey1 != SplashCanvas.keys[1])
			return 0;
		int ret = byte0;
        if(byte0 < 0)
            ret += 256;
        return ret;
	}

	private static boolean isFinished() {
		if(CardGame.checkKey5 != SplashCanvas.keys[5])
			return false;
		return menuState == 4;
	}

	private static void initMenu() {
		if(CardGame.checkKey7 != SplashCanvas.keys[7])
			return;
		int i = 0;
        int j = CardTable.headerLeft.height;
        sprites = new Sprite[3];
        sprites[0] = new Sprite(CardTable.headerLeft, 0, i, 60, j);
        sprites[1] = new Sprite(CardTable.headerLeft, 0, i, 79, j);
        sprites[2] = CardTable.headerLeft;
        menuState = 0;
        animFrame = 0;
        centerX = (screenWidth + CardTable.headerLeft.width) >> 1;
        centerY = (screenHeight - j) / 2;
        offsetX = (screenWidth - CardTable.headerLeft.width) / 2;
        offsetY = centerY;
	}

	private static void updateMenu(int i) {
		if(CardGame.checkKey0 != SplashCanvas.keys[0])
			return;
		boolean flag = flagBits != 0;
        drawX = offsetX;
        drawY = offsetY;
        switch(menuState)
        {
        case 0:
            // Each step's elapsed time is capped at 200 so that one long frame cannot skip the
            // intro animation.
            animFrame += Math.min(i, 200);
            if(flag)
            {
                setState(3);
                break;
            }
            if(animFrame > 1500)
            {
                setState(1);
                break;
            }
            // k runs from -250 to 249 within each 500-unit cycle, so drawY traces a parabola that
            // is centerY at k = ±250 and 0 at k = 0: a bounce.
            int k = animFrame % 500 - 250;
            drawY = (centerY * (k * k)) / 62500;
            drawX = (screenWidth - centerX) + (centerX * (1500 - animFrame)) / 1500;
            currentImage = sprites[0];
            break;

        case 1: // '\001'
            if(flag)
            {
                setState(3);
                break;
            }
            if(tickTimer(1, i))
                animFrame++;
            if(animFrame < sprites.length)
            {
                currentImage = sprites[animFrame];
                break;
            }
            setState(2);
            break;

        case 2: // '\002'
            if(flag || tickTimer(1, i))
                setState(3);
            break;

        case 3: // '\003'
            if(flag || tickTimer(1, i))
            {
                AudioPlayer.stop();
                menuState = 4;
                break;
            }
            animFrame += i;
            break;
        }
	}

	private static void paintCards(Graphics graphics) {
		if(CardGame.checkKey0 != SplashCanvas.keys[0])
			return;
		fillScreen(graphics, 0);
        switch(menuState)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
            if(currentImage != null)
            {
                currentImage.draw(graphics, drawX, drawY);
                setClipToScreen(graphics);
            }
            break;

        case 3: // '\003'
            int tmp = 0;
            CardTable.headerLeft.draw(graphics, offsetX, offsetY, tmp);
            // The line thickness grows with the elapsed time; each of the 10 bands is drawn tmp
            // pixels tall, starting at 1.
            tmp = ((CardTable.headerLeft.height * animFrame * 4) / 1000) / 10 / 3 + 1;
            for(int l = 0; l < 10; l++)
            {
                int i1 = CardTable.headerLeft.width;
                int j1 = drawY + (CardTable.headerLeft.height * l) / 10;
                for(int k1 = 0; k1 < tmp; k1++)
                {
                    graphics.drawLine(drawX, j1 + k1, drawX + i1, j1 + k1);
                }

            }

            break;
        }
	}

	private static void setState(int i) {
		if(CardGame.checkKey4 != SplashCanvas.keys[4])
			return;
		menuState = i;
        switch(i)
        {
        case 1: // '\001'
            animFrame = 0;
            drawX = offsetX;
            drawY = offsetY;
            clearCellFlag(1, 250);
            break;

        case 2: // '\002'
            currentImage = CardTable.headerLeft;
            setCellFlag(1, 800);
            break;

        case 3: // '\003'
            animFrame = 0;
            setCellFlag(1, 1000);
            break;
        }
	}

	private static int[] readIntArray(DataInput datainput, int i) throws IOException {
		if(CardGame.checkKey2 != SplashCanvas.keys[2])
			return null;
		int ai[] = new int[i];
        for(int j = 0; j < i; j++)
            ai[j] = datainput.readInt();

        return ai;
	}

	public static Sprite loadImage(int i) {
        if(CardGame.checkKey7 != SplashCanvas.keys[7])
            return null;
        if(i == 0)
            return null;
        return new Sprite(loadBytesCached(i));
    }

    public static Sprite loadMaskedImage(int i, int j) {
    	if(CardGame.checkKey3 != SplashCanvas.keys[3])
            return null;
        if(i == 0)
            return null;
        if(j == 0)
            return new Sprite(loadBytesCached(i));
        byte abyte0[] = loadBytesCached(i);
        byte abyte1[] = loadBytesCached(j);
        // Holds the bytes of the first resource that the splice overwrites; the second resource
        // must fit within the first from offset 41, or arraycopy throws.
        byte abyte2[] = new byte[abyte1.length];
        // Splices the second resource into the first at byte offset 41 just long enough to build
        // the sprite, then restores the saved bytes, so the buffer held by loadBytesCached keeps
        // its original contents for later calls.
        System.arraycopy(abyte0, 41, abyte2, 0, abyte1.length);
        System.arraycopy(abyte1, 0, abyte0, 41, abyte1.length);
        Sprite image = new Sprite(abyte0);
        System.arraycopy(abyte2, 0, abyte0, 41, abyte1.length);
        return image;
    }

    private static Sprite cropImage(Sprite sprite, int tmp, int i1, int j1, int k1) {
    	if(CardGame.checkKey1 != SplashCanvas.keys[1])
            return null;
        // Cell origins are relative to the sprite's own x and y, so cropping a sprite that is
        // itself a region still selects from the right place.
        int l1 = tmp * j1 + sprite.x;
        int i2 = i1 * k1 + sprite.y;
        return new Sprite(sprite, l1, i2, j1, k1);
    }

    public static Sprite[] splitImage(Sprite sprite, int i, int j) {
    	if(CardGame.checkKey4 != SplashCanvas.keys[4])
            return null;
        // Converts a column and row count into cell sizes; splitImageGrid then divides again, so
        // the arguments given there act as counts, not sizes.
        int k = sprite.width / i;
        int i1 = sprite.height / j;
        return splitImageGrid(sprite, k, i1);
    }

    public static Sprite[] splitImageGrid(Sprite sprite, int i, int j) {
    	if(CardGame.checkKey7 != SplashCanvas.keys[7])
            return null;
        int k = sprite.width / i;
        int i1 = sprite.height / j;
        // Cells are stored row by row: index row * columns + column.
        Sprite asprite[] = new Sprite[j * i];
        for(int j1 = 0; j1 < j; j1++)
        {
            for(int k1 = 0; k1 < i; k1++)
                asprite[(j1 * i) + k1] = cropImage(sprite, k1, j1, k, i1);

        }

        return asprite;
    }

    public static void loadFont(int i) {
    	if(CardGame.checkKey0 != SplashCanvas.keys[0])
    		return;
    	try
        {
            DataInputStream datainputstream = new DataInputStream(openStream(i));
            // Four header bytes are read and discarded so that the stream is positioned at the
            // metric fields.
            datainputstream.readUnsignedByte();
            datainputstream.readUnsignedByte();
            datainputstream.readUnsignedByte();
            datainputstream.readUnsignedByte();
            fontAscent = datainputstream.readUnsignedByte();
            fontDescent = datainputstream.readUnsignedByte();
            fontSpacing = datainputstream.readByte();
            datainputstream.readByte();
            // j counts drawable glyphs and k counts spacing-only entries; both lists in the file
            // must be sorted by character for the merge below to yield a sorted table.
            int j = datainputstream.readUnsignedShort();
            int k = datainputstream.readUnsignedShort();
            glyphCount = j + k;
            sortedChars = new int[glyphCount];
            charIndexes = new int[glyphCount];
            char ac[] = new char[j];
            glyphX = new short[j];
            glyphY = new short[j];
            glyphWidth = new byte[j];
            glyphHeight = new byte[j];
            glyphOffsetX = new byte[j];
            glyphOffsetY = new byte[j];
            byteTable = new byte[j];
            char ac1[] = new char[k];
            extraWidth = new byte[k];
            extraAdvance = new byte[k];
            for(int i1 = 0; i1 < j; i1++)
            {
                ac[i1] = datainputstream.readChar();
                glyphX[i1] = datainputstream.readShort();
                glyphY[i1] = datainputstream.readShort();
                glyphWidth[i1] = datainputstream.readByte();
                glyphHeight[i1] = datainputstream.readByte();
                glyphOffsetX[i1] = datainputstream.readByte();
                glyphOffsetY[i1] = datainputstream.readByte();
                byteTable[i1] = datainputstream.readByte();
                // Each glyph record has one trailing padding byte that is skipped.
                datainputstream.readByte();
            }

            for(int j1 = 0; j1 < k; j1++)
            {
                ac1[j1] = datainputstream.readChar();
                extraWidth[j1] = datainputstream.readByte();
                extraAdvance[j1] = datainputstream.readByte();
            }

            // merge both sorted character lists; positive index = glyph, negative = spacing-only entry
            int k1 = 0;
            int l1 = 0;
            int i2 = 0;
            while(k1 < glyphCount) 
            	if(i2 == k || l1 < j && ac[l1] < ac1[i2])
                {
                    // Stores the index plus one so that zero remains free to mean "not found" in
                    // lookupCharIndex.
                    charIndexes[k1] = l1 + 1;
                    sortedChars[k1++] = ac[l1++];
                } else
                {
                    charIndexes[k1] = -i2 - 1;
                    sortedChars[k1++] = ac1[i2++];
                }
        }
        catch(Exception exception) { }
	}

	private static int lookupCharIndex(char c) {
		if(CardGame.checkKey0 != SplashCanvas.keys[0])
			return 0;
		// A character absent from the table maps to 0, which measures as zero width and draws
		// nothing.
		int i = binarySearchMasked(sortedChars, c, -1, glyphCount - 1);
        if(i >= 0)
            return charIndexes[i];
        else
            return 0;
	}

	public static int getAscent() {
		if(CardGame.checkKey4 != SplashCanvas.keys[4])
			return 0;
		// Returns fontDescent despite the method name, and getTopOffset returns fontAscent;
		// callers depend on this pairing.
		return fontDescent;
	}

	public static int getTopOffset() {
		if(CardGame.checkKey7 != SplashCanvas.keys[7])
			return 0;
		return fontAscent;
	}

	private static int getLineHeight() {
		if(CardGame.checkKey6 != SplashCanvas.keys[6])
			return 0;
		return fontDescent - fontAscent;
	}

	public static int charAdvance(char c) {
		if(CardGame.checkKey7 != SplashCanvas.keys[7])
			return 0;
		if(ignoreCase)
        	c = Character.toLowerCase(c);
        // Control character 1 is invisible and zero-width, and 2 is a one-pixel spacer;
        // drawTextInternal treats them the same way, so measured and drawn widths match.
        if(c == 1)
            return 0;
        if(c == 2)
            return 1;
        int i = 0;
        int j = lookupCharIndex(c);
        if(j > 0)
            i = byteTable[j - 1] + fontSpacing;
        else
        if(j < 0)
            i = extraAdvance[-1 - j];
        return i;
	}

	private static int measureChars(char[] ac, int i, int j) {
		if(CardGame.checkKey3 != SplashCanvas.keys[3])
			return 0;
		int k = 0;
        int l = i + j;
        for(int i1 = i; i1 < l; i1++)
        {
            char c;
            // A zero character ends the text early, so a partially filled buffer measures only up
            // to its terminator.
            if((c = ac[i1]) == 0)
                break;
            k += charAdvance(c);
        }

        return k;
	}

	public static int measureText(char[] ac) {
		if(CardGame.checkKey3 != SplashCanvas.keys[3])
			return 0;
		return measureChars(ac, 0, ac.length);
	}

	public static void drawChar(Graphics g, Object attachment, char c, int i, int j, int k) {
		if(CardGame.checkKey3 != SplashCanvas.keys[3])
			return;
		// Reuses one shared buffer, so drawChar is not reentrant; charBuffer2 must already be
		// allocated with at least one element.
		charBuffer2[0] = c;
        drawTextInternal(g, attachment, charBuffer2, 0, 1, i, j, k);
	}

	public static void drawText(Graphics g, Object attachment, char[] ac, int i, int j) {
		if(CardGame.checkKey0 != SplashCanvas.keys[0])
			return;
		drawTextInternal(g, attachment, ac, 0, charArrayLength(ac), i, j, 20);
	}

	public static void drawTextWithAlign(Graphics g, Object attachment, char[] ac, int i, int j, int k) {
		if(CardGame.checkKey2 != SplashCanvas.keys[2])
			return;
		drawTextInternal(g, attachment, ac, 0, charArrayLength(ac), i, j, k);
	}

	private static void drawTextInternal(Graphics g, Object attachment, char[] ac, int startIdx, int len, int x, int y, int anchor) {
		if(CardGame.checkKey5 != SplashCanvas.keys[5])
			return;
		int i2 = y + fontLeading;
		// Anchor bit 1 centres the text horizontally, bit 8 right-aligns it, and bit 0x20 moves
		// the baseline up by fontDescent; drawText passes 20, which sets none of these, so the
		// text starts at x.
		if((anchor & 1) != 0)
			x -= measureChars(ac, startIdx, len) / 2;
        if((anchor & 8) != 0)
        	x -= measureChars(ac, startIdx, len);
        if((anchor & 0x20) != 0)
        	i2 -= fontDescent;
        int l = startIdx + len;
        for(int j2 = startIdx; j2 < l; j2++)
        {
            char c;
            if((c = ac[j2]) == 0)
                break;
            if(c == 1)
                continue;
            if(c == 2)
            {
                x++;
                continue;
            }
            if(ignoreCase)
            	c = Character.toLowerCase(c);
            int k = lookupCharIndex(c);
            if(k > 0)
            {
                k--;
                byte byte0 = glyphOffsetX[k];
                byte byte1 = glyphOffsetY[k];
                ((Sprite) attachment).drawRegion(g, glyphX[k], glyphY[k], glyphWidth[k], glyphHeight[k], x + byte0, i2 + byte1, 20);
                x += byteTable[k] + fontSpacing;
                continue;
            }
            if(k < 0)
            {
                k = -1 - k;
                x += extraAdvance[k];
            }
        }

	}
	
	private static void readState(DataInputStream datainputstream) throws IOException {
		if(CardGame.checkKey1 != SplashCanvas.keys[1])
			return;
		// initState runs first so that the stored mode resets the table, and the remaining fields
		// then overwrite the defaults that it set.
		initState(datainputstream.readByte());
        dataField1 = datainputstream.readByte();
        flagA = datainputstream.readBoolean();
        dataField2 = datainputstream.readByte();
        dataField5 = datainputstream.readShort();
        dataField6 = datainputstream.readShort();
        dataField7 = datainputstream.readShort();
        dataField8 = datainputstream.readShort();
	}
	
	/**
	 * Field order and widths must match readState exactly: byte, byte, boolean, byte, then four
	 * shorts; dataField3 and dataField4 are not stored.
	 */
	private static void writeState(DataOutputStream dataoutputstream) throws IOException {
		if(CardGame.checkKey3 != SplashCanvas.keys[3])
			return;
        dataoutputstream.writeByte(gameMode);
        dataoutputstream.writeByte(dataField1);
        dataoutputstream.writeBoolean(flagA);
        dataoutputstream.writeByte(dataField2);
        dataoutputstream.writeShort(dataField5);
        dataoutputstream.writeShort(dataField6);
        dataoutputstream.writeShort(dataField7);
        dataoutputstream.writeShort(dataField8);
    }

	private static void initState(int i) {
		if(CardGame.checkKey6 != SplashCanvas.keys[6])
			return;
		difficulty2 = 3;
        gameMode = i;
        // The flag is set here and then inverted inside saveProgress, so the menu opens when the
        // mode is not 3 and pile 2 is not empty.
        flagA = gameMode == 3 || getPileSize(2) == 0;
        dataField7 = 0;
        dataField8 = 0;
        initRankValues();
        saveProgress();
    }

    private static void saveProgress() {
    	if(CardGame.checkKey2 != SplashCanvas.keys[2])
			return;
        deal(gameMode != 3 ? null : footerText);
        dataField1 = 0;
        flagA = !flagA;
        menuOpen = flagA;
        dataField3 = 0;
        dataField4 = 0;
        dataField5 = 0;
        dataField6 = 0;
        setSlot(4, 1, screenHeight - 2 - 9 - 36, screenWidth - 2, 36, 15);
        setSlot(0, 1, 11, screenWidth - 2, 36, 6);
        // Slot 1 uses cellTop[0], which the setSlot call for slot 0 just before it must have
        // filled, and slot 3 needs slots 1 and 4; this call order is required.
        setSlot(1, 4, cellTop[0] + 36 + 8, 25, 36, 48);
        setSlot(2, 33, cellTop[1], screenWidth - 12 - 25, 36, 35);
        int k = cellTop[1] + 36 + 8;
        setSlot(3, 1, k, screenWidth - 2, cellTop[4] - 1 - k, 1);
        for(int i = 0; i < 13; i++)
        {
            placeCard(1, -1, 4, i, 0);
            placeCard(1, -1, 0, i, 1);
        }

        placeCard(1, -1, 2, 0, 1);
        applyBonus();
        toggleMenu();
        if(gameMode != 2 && gameMode != 3)
            firstOpen = true;
        CardTable.stopMusic();
        loaded = true;
    }

    private static int findSlot(int card, int col) {
		if(CardGame.checkKey3 != SplashCanvas.keys[3])
			return 0;
		int k = cardOffsets[col];
        int l;
        if((l = spanLength(col)) == 0)
            return k;
        int i1 = k + l;
        label0:
        {
            // With a rank match on the first card, a two-card run of mixed colours may be
            // reordered so the second card shares the colour of the new card, and the new card
            // then goes at the start.
            if(card % 13 != cardTable[3][k] % 13)
                break label0;
            int j = cardTable[3][k];
            int i = cardTable[3][k + 1];
            if(l != 2 || sameColor(j, i))
                return i1;
            if(sameColor(card, i))
            {
                cardTable[3][k] = i;
                cardTable[3][k + 1] = j;
            }
            return k;
        }
        // Otherwise the card is appended only when it is one rank above the last card, wrapping
        // from rank 12 to 0 through modulo 13.
        if(card % 13 == (cardTable[3][i1 - 1] + 1) % 13)
            return i1;
        else
            return k;
	}
}
