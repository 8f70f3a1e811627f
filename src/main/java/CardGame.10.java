import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class CardGame
{
	public static GameScreen screen;

	public static int level;
	public static int speed;
	public static int screenWidth;

    public static boolean autoMove2;
	public static boolean repaintNeeded;
    public static boolean drawThree;
	public static int[] bestScores;
    
	public static  boolean paused4;
    public static  boolean animating2;
    public static  int cursorPos;
	
	private static int[] columnX; 
	private static int[] capacities;
	private static int[] columnWidths;
	private static int[] rowOffsets;
	private static int[] cardStates;
	public static int defaultOption;
	
    public static Random random;
    private static byte[] buffer;
    
    public static boolean autoPlay;

	private static int[] sortKeys;		// Temporary sort buffer

	public static int cardOrder;
    public static int emptyTile;
    public static int activeColumn;
    public static boolean menuOpen;
    public static int[][] cardTable;	// Cards stacked in each slot
    public static byte[][] cardFlags;
	public static int[] cardCounts;		// Number of cards stacked in each slot
	public static int[] columnTimers;
    public static int[] cellTop;
    public static int[] columnLimits;
    public static int[] slotHeight;
    public static int[] cellFlags;
    public static int[] cellCounters;
    public static boolean[] cardTaken;
    public static int[] columnStarts;
    public static int[] columnHidden;
    
    public static int[] columnCursors;
	public static int[] columnSaved;
    public static int hoverCard;
    public static int[] moveFrom;
    public static int[] moveFromPos;
    public static int[] moveTo;
    public static int[] moveToPos;
    public static int[] moveX;
    public static int[] moveY;
    public static int[] moveEndX;
    public static int[] moveEndY;
    public static int[] moveDelay;	// Start delay of each queued move
    public static boolean hasSelection;
    public static boolean collapsing;
	public static boolean autoFinish;
	public static int lastScoreDelta;
    public static int hintPending;
    public static int moveId;
    public static int animSpeed;
    public static int animEnd;
    public static int lastDrawn;
    public static boolean flashing;
    public static int cursorIndex;
    public static int scrollIndex;
    public static int lastTickCount;
    public static int scrollDelta;
    public static int handCount;
    public static int[] cardOffsets;
	public static int dragColumn;
    public static int pileSpacing;
    public static int gameVariant;
	public static int[] cardWeights;

        // Each method below runs only while its key matches the one in SplashCanvas.checkKeys.
        public static int checkKey0 = 60565;
        public static int checkKey1 = 56639;
        public static int checkKey2 = 53923;
        public static int checkKey3 = 37593;
        public static int checkKey4 = 39147;
        public static int checkKey5 = 42221;
        public static int checkKey6 = 27031;
        public static int checkKey7 = 9911;

	/**
	 * Allocates the card and move tables.
	 */
	private static void initArrays()
	{
        // Every method below returns at once, or returns 0, unless its check key equals the
        // matching SplashCanvas entry.
        if(checkKey0 != SplashCanvas.checkKeys[0])
			return;
            
		sortKeys = new int[52];
        cardTable = new int[8][52];
		cardCounts = new int[8];
		columnTimers = new int[8];
        cellTop = new int[8];
        columnLimits = new int[8];
        slotHeight = new int[8];
        cellFlags = new int[8];
        cellCounters = new int[8];
        cardTaken = new boolean[52];
        columnStarts = new int[8];
        columnHidden = new int[8];
        
		columnCursors = new int[8];
		columnSaved = new int[8];
		moveFrom = new int[52];
        moveFromPos = new int[52];
        moveTo = new int[52];
        moveToPos = new int[52];
        moveX = new int[52];
		moveY = new int[52];
		moveEndX = new int[52];
		moveEndY = new int[52];
		moveDelay = new int[52];
        
        cardOffsets = new int[19];
		cardWeights = new int[52];
	}
    
    /**
	 * Reads the game state written by writeState2.
	 */
	
    private static void readState2(DataInputStream d1)
			throws IOException
	{
        if(checkKey3 != SplashCanvas.checkKeys[3])
			return;
            
		// The fields must be read in exactly the order writeState2 writes them.
		cardOrder = d1.readByte();
        emptyTile = d1.readByte();
        activeColumn = d1.readByte();
        menuOpen = d1.readBoolean();
        
        int j = 0;
		int i1 = 0;
		for(; j < 8; j++)
		{
			cardCounts[j] = d1.readByte();
			for(i1 = 0; i1 < cardCounts[j]; i1++)
				cardTable[j][i1] = d1.readByte();

			// A restored column starts with its saved cursor equal to its live cursor.
			columnSaved[j] = columnCursors[j] = d1.readByte();
		}

        
        for(j = 0; j < 52; j++)
			cardTaken[j] = d1.readBoolean();

        // scrollIndex is cleared so scrollToCursor works out the view from zero. Copying it into
        // lastTickCount afterwards means the restored view does not animate a scroll.
        scrollIndex = 0;
		scrollToCursor(d1.readByte());
        lastTickCount = scrollIndex;
        
        handCount = d1.readByte();
		// handCount+1 offsets are stored, including the closing one. cardOffsets holds 19 entries,
		// so handCount must stay at 18 or less.
		for(j = 0; j <= handCount; j++)
			cardOffsets[j] = d1.readByte();
            
		dragColumn = d1.readByte();
    }
	
	/**
	 * Writes the current game state.
	 */
	private static void writeState2(DataOutputStream d1)
			throws IOException
	{
        if(checkKey7 != SplashCanvas.checkKeys[7])
			return;
            
		d1.writeByte(cardOrder);
        d1.writeByte(emptyTile);
        d1.writeByte(activeColumn);
        d1.writeBoolean(menuOpen);
        
        int j = 0;
		int k = 0;
		for(; j < 8; j++)
		{
			d1.writeByte(cardCounts[j]);
			for(k = 0; k < cardCounts[j]; k++)
				d1.writeByte(cardTable[j][k]);

			d1.writeByte(columnCursors[j]);
		}
        
        for(j = 0; j < 52; j++)
			d1.writeBoolean(cardTaken[j]);

		// cursorIndex is stored here, and readState2 passes it back through scrollToCursor.
		d1.writeByte(cursorIndex);
        d1.writeByte(handCount);
		for(j = 0; j <= handCount; j++)
			d1.writeByte(cardOffsets[j]);
            
		d1.writeByte(dragColumn);
	}
    
    // Clears the queued moves.
	
    private static void resetFlags()
	{
        if(checkKey1 != SplashCanvas.checkKeys[1])
			return;
            
        hintPending = 0;
		hasSelection = false;
		collapsing = false;
        moveId = 0;
        for(int j = 0; j < 8; j++)
			columnHidden[j] = 0;

    }
	
	/*	Deals a new game.  If s is given, its characters are card numbers that fix the order of the deal. */
	private static void deal(String s)
	{
        if(checkKey2 != SplashCanvas.checkKeys[2])
			return;
            
		if (autoMove2 && cardFlags == null) {
			cardFlags = new byte[8][52];
		}
		
        resetFlags();
        emptyTile = -1;
        autoFinish = false;
		lastScoreDelta = 0;
        for(int i = 0; i < 8; i++)
		{
			cardCounts[i] = 0;
			columnCursors[i] = -1;
			columnSaved[i] = -1;
            cellCounters[i] = 0;
		}

        dragColumn = -1;
        cursorIndex = scrollIndex = lastTickCount = handCount = 0;
        cardOffsets[0] = 0;
        
		cardOrder = 1;
		cardCounts[1] = 52;
		activeColumn = -1;
		pileSpacing = 0;
        lastDrawn = -1;
		
        for(int i = 0; i < 52; i++)
		{
			cardTable[1][i] = i;
			// Random keys are masked to 16 bits so they always stay below the fixed keys above.
			sortKeys[i] = random.nextInt() & 0xffff;
            cardTaken[i] = false;
		}
        if(s != null)
		{
			for(int i = 0; i < s.length(); i++)
				sortKeys[s.charAt(i)] = 0x10000 + s.length() - i;
		} 
		else if(autoMove2)
		{
			switch(gameVariant)
			{
			case 1:
				for(int i = 0; i < 13; i++)
				{
					// Variant 1 gives cards 13, 16, ..., 49 the even keys and cards 0..12 the odd
					// keys just above them. The tail of the deal therefore alternates card 13,
					// card 0, card 16, card 1, and so on.
					sortKeys[13 + i * 3] = 0x10000 + i * 2;
					sortKeys[i] = 0x10001 + i * 2;
				}
				break;
            default:
                break;
			}
		}
		// The shuffle is a sort of slot 1 by sortKeys; cardTable[1] starts as 0..51 in order.
		mergeSort(1, 0, 51);
	}
	
	// Sets the position, size and flags of slot i; slot 3 is fitted to whole 30-pixel spans.
	private static void setSlot(int i, int j, int k, int l, int i1, int j1)
	{
        if(checkKey4 != SplashCanvas.checkKeys[4])
			return;
            
		if(i == 3)
		{
			// Slot 3 is cut to whole 30-pixel spans with 5 pixels of margin and centred. For l =
			// 200: pileSpacing = (200-25)/30 = 5, width = 5*30-5 = 145, and x moves right by
			// (200-145)/2 = 27.
			pileSpacing = (l - 5 - 20) / 30;
			int k1 = pileSpacing * 30 - 5;
			j += (l - k1) / 2;
			l = k1;
		}
        columnTimers[i] = j;
        cellTop[i] = k;
        columnLimits[i] = l;
        slotHeight[i] = i1;
        cellFlags[i] = j1;
    }

    // Queues a card move and applies it at once.
	
    private static void applyMove(int from, int fromPos, int to, int toPos, int flags)
	{
        if(checkKey4 != SplashCanvas.checkKeys[4])
			return;
        placeCard(from, fromPos, to, toPos, flags);
        applyBonus();
    }
    
    private static void placeCard(int from, int fromPos, int to, int toPos, int flags)
	{
        if(checkKey0 != SplashCanvas.checkKeys[0])
			return;
            
		emptyTile = -1;
        // With from == -1, fromPos holds a card number. The search replaces it with the slot and
        // index of that card, and setting j to 7 ends the outer loop after the match.
        if(from == -1)
			label0:
        for(int j = 0; j < 8; j++)
			{
            for(int i1 = 0; i1 < cardCounts[j]; i1++)
            if(cardTable[j][i1] == fromPos)
			{
                from = j;
                fromPos = i1;
                j = 7;
				continue label0;
			}

		}
		// fromPos == -1 means the top card of the slot, skipping any card already queued to move
		// from it.
		if(fromPos == -1)
		{
            boolean flag;
			fromPos = cardCounts[from];
            do
			{
                flag = false;
                fromPos--;
                for(int k = 0; k < hintPending; k++)
                if(moveFrom[k] == from && moveFromPos[k] == fromPos)
				{
                    flag = true;
					break;
				}

            }
            while(flag);
		}
        if(fromPos != -1)
		{
            int j1 = cardTable[from][fromPos];
            // Flag 4 records the moved card in emptyTile, flag 2 inserts it in rank order, flag 1
            // marks it taken and flag 8 sets autoFinish.
            emptyTile = (flags & 4) != 0 ? j1 : -1;
            if((flags & 2) != 0)
				toPos = findInsertIndex(to, j1);
            else if(toPos == -1)
				toPos = cardCounts[to];
            if((flags & 1) != 0)
				cardTaken[j1] = true;
            moveFrom[hintPending] = from;
			moveFromPos[hintPending] = fromPos;
			moveTo[hintPending] = to;
			moveToPos[hintPending] = toPos;
            moveX[hintPending] = cardX(from, fromPos);
            moveY[hintPending] = cardY(from, fromPos);
            // Each queued move starts 100 ms after the one before. The last of n moves starts at
            // (n-1)*100 and ends 500 later.
            moveDelay[hintPending] = moveId++ * 100;
            autoFinish = (flags & 8) != 0;
			hintPending++;
		}
    }

    // Applies the queued moves to the card table.
	
	private static void applyBonus()
	{
        if(checkKey1 != SplashCanvas.checkKeys[1])
			return;
            
        if(hintPending == 0)
			return;
            
        int t = hintPending - 1;
        // The final move decides the active column, except when it lands in slot 3.
        if(moveTo[t] != 3)
			setActiveColumn(moveTo[t], moveToPos[t]);
        cellCounters[moveTo[t]] = 0;
        for(int j = 0; j < hintPending; j++)
		{
            int k = moveFrom[j];
			int k1 = moveFromPos[j];
			int j2 = moveTo[j];
			int l2 = moveToPos[j];
            if(j2 == 3)
			{
                // A card moving into slot 3 grows the span under the cursor. At the last span a
                // new boundary is added; otherwise every later boundary shifts up by one.
                if(cursorIndex == handCount)
					cardOffsets[++handCount] = cardOffsets[cursorIndex] + 1;
                else
                    for(int i3 = cursorIndex + 1; i3 <= handCount; i3++)
						cardOffsets[i3]++;

            }
            // If the target index already holds a card, the entries above it shift up to make
            // room. Otherwise the slot is padded with -1 up to that index.
            if(cardCounts[j2] > l2 && cardTable[j2][l2] != -1)
			{
                for(int l = cardCounts[j2]; l > l2; l--)
					cardTable[j2][l] = cardTable[j2][l - 1];

                cardCounts[j2]++;
			} 
			else
			{
                while(l2 >= cardCounts[j2])
					cardTable[j2][cardCounts[j2]++] = -1;
                    
            }
            cardTable[j2][l2] = cardTable[k][k1];
			// The source entry becomes -1 rather than being removed, so indices of other queued
			// moves stay valid.
			cardTable[k][k1] = -1;
            // Unless the source slot has flag 2, trailing -1 entries are trimmed. In slot 3 the
            // last span boundary is clamped to the new count, and an empty final span is dropped.
            if((cellFlags[k] & 2) == 0)
				while(cardCounts[k] > 0 && cardTable[k][cardCounts[k] - 1] == -1)
				{
					cardCounts[k]--;
					if(k == 3)
					{
						if(cardOffsets[handCount] > cardCounts[k])
							cardOffsets[handCount] = cardCounts[k];
						if(spanLength(handCount - 1) == 0)
							handCount--;
					}
				}
            if(columnHidden[k] == 0)
			{
                columnStarts[k] = k1;
				columnHidden[k] = -1;
			} 
			else
			{
                int i2 = Math.min(l2, columnStarts[j2]);
                int j3 = Math.max(l2 + 1, columnStarts[j2] - columnHidden[j2]);
                columnStarts[j2] = i2;
				columnHidden[j2] = i2 - j3;
			}
            // columnStarts and columnHidden track the range of indices touched in the target slot.
            // A 0 count starts a new range of length 1; otherwise the range is widened to cover
            // l2.
            if(columnHidden[j2] == 0)
			{
                columnStarts[j2] = l2;
                columnHidden[j2] = 1;
			} 
			else
			{
                int j2_ = Math.min(l2, columnStarts[j2]);
                int k3 = Math.max(l2 + 1, columnStarts[j2] + columnHidden[j2]);
                columnStarts[j2] = j2_;
				columnHidden[j2] = k3 - j2_;
			}
		}

        // End positions are taken only after the table changes, so they reflect the new layout.
        updateMoveGeometry();
        animSpeed = 0;
		repaintNeeded = false;
        if(autoMove2 && autoPlay)
		{
            analyzeHand(4, -1, 1);
			analyzeHand(0, -1, 1);
		}
    }

	// Computes the target positions and the end time of the queued moves.
	
    private static void updateMoveGeometry()
	{
        if(checkKey0 != SplashCanvas.checkKeys[0])
			return;
            
        animEnd = 0;
        for(int j = 0; j < hintPending; j++)
		{
            int k = moveTo[j];
			int l = moveToPos[j];
            moveEndX[j] = cardX(k, l);
            moveEndY[j] = cardY(k, l);
            // animEnd is the latest start delay plus the 500 ms move time.
            animEnd = Math.max(animEnd, moveDelay[j] + 500);
        }

    }
	
	// Rank/suit sort keys
	
    private static int rankSuitKey(int i)
	{
        if(checkKey3 != SplashCanvas.checkKeys[3])
			return 0;
            
        switch(cardOrder)
		{
        case 0:
            return i;

        case 1:
            // Order 1 is rank-major: card i has rank i%13 and group i/13. Card 14 gives 1*4+1 = 5
            // and card 1 gives 4.
            return i % 13 * 4 + i / 13;
        }
        return 0;
    }

    private static int findInsertIndex(int column, int key)
	{
        if(checkKey5 != SplashCanvas.checkKeys[5])
			return 0;
            
        int j = 0;
		int k = cardCounts[column];
		int keyRank = rankSuitKey(key);
        for(; j < k && rankSuitKey(cardTable[column][j]) < keyRank; j++) { }
		return j;
    }

    private static void sortFoundation()
	{
        if(checkKey6 != SplashCanvas.checkKeys[6])
			return;
            
		hoverCard = -1;
		
        cellCounters[0] = 0;
        // Sets flag bits 128 and 1 on slot 0 before sorting it by rank keys.
        cellFlags[0] |= 129;
        for(int l = 0; l < cardCounts[0]; l++)
			sortKeys[l] = rankSuitKey(cardTable[0][l]);

        mergeSort(0, 0, cardCounts[0] - 1);
        flashing = true;
    }

    private static void initPiles()
	{
        if(checkKey3 != SplashCanvas.checkKeys[3])
			return;
            
        if(columnCursors[4] != -1)
		{
            hoverCard = cardTable[4][columnCursors[4]];
            columnSaved[4] = columnCursors[4];
            columnCursors[4] = -1;
            // A negative counter delays the lift animation of the deselected card by 500.
            cellCounters[4] = -500;
		} 
		else
		{
            hoverCard = -1;
            cellCounters[4] = 0;
		}
        cellFlags[4] |= 64;
        for(int i1 = 0; i1 < cardCounts[4]; i1++)
			sortKeys[i1] = rankSuitKey(cardTable[4][i1]);

		flashing = true;
		CardTable.playMusic(184549867);
    }
	
	private static void mergeSort(int column, int i, int j)
	{
        if(checkKey5 != SplashCanvas.checkKeys[5])
			return;
            
		int i_ = i;
		int j_ = j;
		
        int[] cards = cardTable[column];
		if(i_ < j_)
		{
            int k2 = (i_ + j_) / 2;
			mergeSort(column, i_, k2);
			mergeSort(column, k2 + 1, j_);
            int k = k2;
            // This merge works in place. A right-hand element that is not smaller is moved down by
            // shifting the block before it, so the cost can grow with the square of the range.
            // Cards and keys move together.
            for(int l = k2 + 1; i_ <= k && l <= j_;)
			{
                if(sortKeys[i_] < sortKeys[l])
				{
					i_++;
				} 
				else
				{
                    int i1 = sortKeys[l];
					int j1 = cards[l];
                    for(int k1 = l - 1; k1 >= i_; k1--)
					{
						sortKeys[k1 + 1] = sortKeys[k1];
						cards[k1 + 1] = cards[k1];
					}

					sortKeys[i_] = i1;
					cards[i_] = j1;
					i_++;
					k++;
					l++;
				}
			}

		}
        if(autoMove2 && autoPlay)
		{
            analyzeHand(4, -1, 1);
			analyzeHand(0, -1, 1);
		}
    }

    // Compute the span that this card is on.

    private static int spanIndexOf(int cardIndex) {
        if (checkKey5 != SplashCanvas.checkKeys[5]) {
            return 0;
        }

        int i = 0;
        // Span i covers card indices from cardOffsets[i] up to cardOffsets[i+1]; cards past the
        // last boundary count as the last span.
        while (i < handCount && cardIndex >= cardOffsets[i + 1]) {
            i++;
        }
        return i;
    }

    // Return the number of cards in a span

    private static int spanLength(int i) {
        if (checkKey4 != SplashCanvas.checkKeys[4]) {
            return 0;
        }

        // Spans at or after handCount are empty.
        if (i >= handCount) {
            return 0;
        }
        return cardOffsets[i + 1] - cardOffsets[i];
    }

    /**
	 * Scroll the slot 3 view to make a particular span visible.  Scrolling
	 * changes the location of where a card is drawn, so it changes the user
	 * interface, even though it does not change the model (logical interface)
	 * per se.
	 */
	private static void scrollToCursor(int cursor)
	{
        if(checkKey4 != SplashCanvas.checkKeys[4])
			return;
            
        lastTickCount = scrollIndex;
        // The view keeps the cursor within pileSpacing visible spans, scrolling by the smallest
        // amount needed.
        if(cursor < scrollIndex)
			scrollIndex = cursor;
        if(cursor >= scrollIndex + pileSpacing)
			scrollIndex = cursor - pileSpacing + 1;
		scrollDelta = 0;
        cursorIndex = cursor;
    }

    // return x location for specified card

    private static int cardX(int column, int position)
	{
        if(checkKey2 != SplashCanvas.checkKeys[2])
			return 0;
            
        int i = columnTimers[column];
        if(column == 3)
		{
            int l = spanIndexOf(position) - scrollIndex;
			// During a scroll, an offset eased by scoreRect over 500 ms is added: 30 pixels for
			// each span scrolled.
			if(scrollIndex != lastTickCount)
			{
                int i1 = 0;
                i1 = scoreRect(30 * (scrollIndex - lastTickCount), 0, scrollDelta, 500);
                i += i1;
            }
            return i + l * 30;
        }
        
        boolean cardFaceUp = (cellFlags[column] & 2) != 0;
        int k = 25;
        if(cardFaceUp)
		{
            // Fanned slots need 25 pixels plus 8 per extra card. Slot 2 is shrunk so it ends 8
            // pixels before the CardTable.w_xsize area at the screen edge.
            k += (cardCounts[column] - 1) * 8;
            if(column == 2 && CardTable.w_xsize > 0)
            if(columnTimers[column] + k - 25 + CardTable.w_xsize + 8 > screenWidth)
				k = screenWidth - (8 + CardTable.w_xsize + columnTimers[column] - 25);
        }
        k = Math.min(k, columnLimits[column]);
        boolean flag2 = (cellFlags[column] & 4) != 0;
        if(flag2)
			i += (columnLimits[column] - k) / 2;
        if(cardFaceUp && cardCounts[column] > 0)
		{
            if(cardCounts[column] > 1)
				i += ((k - 25) * position) / (cardCounts[column] - 1);
            // A value of -1 means cards left a range in this slot, and 1 means cards arrived.
            // Cards below the range edge stay put unless the slot is centred.
            if(columnHidden[column] == -1)
			{
                if(position < columnStarts[column])
				{
                    if(flag2)
						i += scoreRect(0, 4, animSpeed, animEnd);
                    else
						return i;
                } 
				else
				{
					i -= scoreRect(0, 4, animSpeed, animEnd);
				}   
            }
			 else if(columnHidden[column] == 1)
            if(position < columnStarts[column])
			{
                if(flag2)
					i += scoreRect(4, 0, animSpeed, animEnd);
                else
					return i;
            } 
			else
			{
				i -= scoreRect(4, 0, animSpeed, animEnd);
			}
        }
        return i;
    }

    // return y location for specified card

    private static int cardY(int column, int card)
	{
        if(checkKey1 != SplashCanvas.checkKeys[1])
			return 0;
        
        int i = slotHeight[column];
        if(column == 3)
		{
            int j = spanIndexOf(card);
			int l = spanLength(j);
            if(l > 1)
			{
                // Within a span, the first card lies flat, the second drops 8 pixels and later
                // ones drop by a step. The depth is capped by the height of slot 3.
                int i1 = Math.min(card - cardOffsets[j], 2 + ((cellTop[3] - 24) + 1) / 2);
                if(i1 >= 1)
				{
                    i += 8;
                    if(i1 >= 2)
					{
                        // The step shares the spare height among l-2 cards and is clamped to
                        // between 2 and 8 pixels.
                        int j1 = Math.max(2, Math.min(8, (cellTop[3] - 36 - 8) / (l - 2)));
						i += j1 * (i1 - 1);
                    }
                }
            }
        } 
        else
		{
            if((cellFlags[column] & 0x10) != 0)
            {
                Sprite glyph = CardTable.pickTier(cardCounts[column]);
                if(glyph != null)
					i -= glyph.height - 3;
            }
            // With flag 8, the cursor card rises 11 pixels and the previously saved card drops
            // back, both over 500 ms.
            if((cellFlags[column] & 8) != 0)
                if(card == columnCursors[column])
					i -= scoreRect(0, 11, cellCounters[column] + 500, 500);
                else
                    if(card == columnSaved[column])
						i -= scoreRect(11, 0, cellCounters[column] + 500, 500);
        }
        return i;
    }

}
