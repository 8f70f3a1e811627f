import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CardGame {

	public static GameScreen screen;

	public static int level;

	public static int delay;

	public static int speed;

	public static int screenHeight;

	public static int screenWidth;

	public static String carrierId;

	private static Command exitCommand;

	public static int moveCount2;

	public static int hintCount;

	public static int inputState;

	public static int[] cardIndexes;

	public static int[] pixelBuffer;

	public static int[] handSizes;

	public static int[] columnY;

	public static boolean animating2;

	public static int focusTimer;

	public static int blinkTimer;

	public static int[] bufferLengths;

	public static int currentPlayer;

	public static int currentCard;

	public static int cardCount;

	public static int pileCount;

	public static int bestCardCount;

	public static int bestPileCount;

	public static int bestCandidateCount;

	public static int candidateCount;

	public static int goalCard;

	public static int bestScore;

	public static int difficulty2;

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

	public static int[] cardValues;

	private static boolean[] cardLocked;

	private static int[] timerRemaining;

	private static int[] timerReset;

	public static int textLength;

	public static char[] numberBuffer;

	public static char[] formatBuffer;

	public static char[] keyMapText;

	public static Random random;

	public static byte[] saveData;

	public static Sprite[] sprites;

	public static Sprite currentImage;

	private static short[] glyphX;

	private static short[] glyphY;

	private static byte[] byteTable;

	public static int betLevel;

	private static String[] debugLines;

	public static int emptyTile;

	public static int[][] cardTable;

	public static int handCount;

	public static int[] cardOffsets;

	public static int guard0 = 60565;

	public static int guard1 = 56639;

	public static int guard2 = 53923;

	public static int guard3 = 37593;

	public static int guard4 = 39147;

	public static int guard5 = 42221;

	public static int guard6 = 27031;

	public static int guard7 = 9911;

	// Recursive search over the move list: once every move has been tried, the current
	// arrangement is scored and kept when it beats the best one found so far.
	private static void drawCardAt(int index, int card) {
		if (guard6 != Guard.VALUES[6]) {
			return;
		}
		if (index == goalCard) {
			int currentScore = 0;
			for (int i = 0; i < cardCount; i++) {
				int start = runStarts[i];
				int oldLength = start + runLengths[i];
				for (int j = start; j < oldLength; j++) {
					currentScore += cardValue(j, (j == start));
				}
			}
			for (int i = 0; i < pileCount; i++) {
				currentScore += ((cardValue(pileRanks[i],
					false)) * "".charAt(pileMasks[i]));
			}
			for (int i = 0; i < 52; i++) {
				cardSeen[i] = false;
			}
			for (int i = 0; i < cardCount; i++) {
				int loc = runStarts[i];
				int len = runLengths[i];
				while ((len--) > 0) {
					cardSeen[loc++] = true;
					if ((loc % 13) == 0) {
						loc -= 13;
					}
				}
			}
			for (int i = 0; i < pileCount; i++) {
				for (int j = 0; j < 4; j++) {
					if ((pileMasks[i] & (1 << j)) != 0) {
						int t = (j * 13) + pileRanks[i];
						cardSeen[t] = true;
					}
				}
			}
			int remainingCount = 0;
			for (int rank = 12; rank >= 0; rank--) {
				for (int suit = 0; suit < 4; suit++) {
					int c = (suit * 13) + rank;
					if (((findCardIndex(currentPlayer, c) != -1) || (c == currentCard))
						&& !(cardSeen[c])) {
						openCards[remainingCount++] = c;
					}
				}
			}
			int valueCount = 0;
			for (int value = 0; value < handCount; value++) {
				if ((hasEqualRankRun(value))
					&& ((cardTable[3][cardOffsets[value]])
					% 13) == 0) {
					for (int i = 0; i < remainingCount; i++) {
						int rankToCheck = openCards[i];
						if ((rankToCheck % 13) == 0) {
							candidateCards[valueCount] = rankToCheck;
							currentScore += (candidateValues[valueCount] = cardValue(
								rankToCheck, false));
							candidateSources[valueCount++] = value;
							openCards[i] = openCards[--remainingCount];
						}
					}
				}
			}
			for (int value = 0; value < handCount; value++) {
				if (hasDifferentRankRun(value)) {
					int remainingSpanLength = spanLength(value);
					int startOldCardValue = (cardTable[3][cardOffsets[value]])
						/ 13;
					int oldCardMod = (cardTable[3][cardOffsets[value]])
						% 13;
					int loopForwardCount = ((oldCardMod + remainingSpanLength)
						- 1) % 13;
					int currentSpanStartValue;
					// extend the run upwards in the same suit
					boolean foundKingNextCard = true;
					while (foundKingNextCard && (loopForwardCount != 0)) {
						foundKingNextCard = false;
						currentSpanStartValue = (loopForwardCount + 1) % 13;
						for (int i = 0; i < remainingCount; i++) {
							int rankToCheck = openCards[i];
							if (((rankToCheck / 13) == startOldCardValue)
								&& ((rankToCheck % 13) == currentSpanStartValue)) {
								candidateCards[valueCount] = rankToCheck;
								candidateValues[valueCount] = cardValue(
									rankToCheck, false);
								candidateSources[valueCount++] = value;
								openCards[i] = openCards[--remainingCount];
								loopForwardCount = (loopForwardCount + 1) % 13;
								foundKingNextCard = true;
								break;
							}
						}
					}
					// extend the run downwards in the same suit
					boolean foundAceNextCard = true;
					while (foundAceNextCard && (oldCardMod != 0)) {
						foundAceNextCard = false;
						currentSpanStartValue = ((oldCardMod
							+ 13) - 1) % 13;
						for (int i = 0; i < remainingCount; i++) {
							int rankToCheck = openCards[i];
							if (((rankToCheck / 13) == startOldCardValue)
								&& ((rankToCheck % 13) == currentSpanStartValue)) {
								candidateCards[valueCount] = rankToCheck;
								candidateValues[valueCount] = cardValues[rankToCheck];
								candidateSources[valueCount++] = value;
								openCards[i] = openCards[--remainingCount];
								oldCardMod = (currentSpanStartValue = (((oldCardMod
									+ 13) - 1) % 13));
								foundAceNextCard = true;
								break;
							}
						}
					}
				}
			}
			for (int value = 0; value < handCount; value++) {
				if (hasEqualRankRun(value)) {
					int rankToCheck = (cardTable[3][cardOffsets[value]])
						% 13;
					for (int i = 0; i < remainingCount; i++) {
						int k = openCards[i];
						if ((k % 13) == rankToCheck) {
							candidateCards[valueCount] = k;
							candidateValues[valueCount] = (cardValue(k,
								false));
							candidateSources[valueCount++] = value;
							openCards[i] = openCards[--remainingCount];
						}
					}
				}
			}
			for (int i = 0; i < valueCount; i++) {
				currentScore += (candidateValues[i]);
			}
			int difficultyOnly = 0;
			for (int i = 0; i < cardCount; i++) {
				difficultyOnly |= (runStarts[i] / 13);
			}
			currentScore = (currentScore << 3) + "".charAt(difficultyOnly);
			boolean validCard;
			if ((validCard = (card == -1)) == false) {
				for (int ii = 0; ii < cardCount; ii++) {
					if ((isInCyclicRange(card, runStarts[ii],
						runLengths[ii]))) {
						validCard = true;
					}
				}
				for (int ii = 0; ii < pileCount; ii++) {
					if ((hasRankInSuit(card, pileRanks[ii],
						pileMasks[ii]))) {
						validCard = true;
					}
				}
				for (int i = 0; i < valueCount; i++) {
					if ((candidateCards[i]) == card) {
						validCard = true;
					}
				}
			}
			if (validCard && (currentScore > bestScore)) {
				bestScore = currentScore;
				bestCardCount = cardCount;
				bestPileCount = pileCount;
				candidateCount = remainingCount;
				bestCandidateCount = valueCount;
				System.arraycopy(runStarts, 0, bestRunStarts, 0, 17);
				System.arraycopy(runLengths, 0, bestRunLengths, 0, 17);
				System.arraycopy(pileMasks, 0, bestPileMasks, 0, 104 >> 3);
				System.arraycopy(pileRanks, 0, bestPileRanks, 0, 104 >> 3);
				System.arraycopy(candidateValues, 0, bestCandidateValues, 0, 224 >> 3);
				System.arraycopy(candidateCards, 0, bestCandidateCards, 0, 224 >> 3);
				System.arraycopy(candidateSources, 0, bestCandidateSources, 0, 224 >> 3);
				System.arraycopy(openCards, 0, candidates, 0, 416 >> 3);
			}
			return;
		}
		if (((pileMasks[moveIndexA[index]]) != 0)
			&& ((rankBudget[(moveCards[index]) / 13])
			<= ((moveCards[index]) % 13))) {
			int tempArrayA = rankBudget[(moveCards[index]) / 13];
			rankBudget[(moveCards[index]) / 13]
				= ((moveCards[index]) % 13) + 1;
			rankCounts[(moveCards[index]) % 13] -= 3;
			int i = moveIndexB[index];
			int starti = runStarts[i];
			int lengthi = runLengths[i];
			int num2 = cardCount;
			if (lengthi > 0) {
				int stpos;
				int rlen, llen;
				stpos = (starti) % 13;
				rlen = (((moveCards[index]) % 13) + 13)
					- stpos;
				rlen = rlen % 13;
				llen = ((stpos + lengthi)
					- ((moveCards[index]) % 13))
					- 1;
				llen = llen % 13;
				// split the run around the moved card, keeping only parts of at least three cards
				if (llen >= 3) {
					if (rlen >= 3) {
						runStarts[cardCount] = runStarts[i];
						runLengths[cardCount] = rlen;
						cardCount++;
					}
					runStarts[i] = (moveCards[index]) + 1;
					runLengths[i] = llen;
				} else if (rlen >= 3) {
					runLengths[i] = rlen;
				} else {
					runLengths[i] = 0;
				}
			}
			drawCardAt(index + 1, card);
			runStarts[i] = starti;
			runLengths[i] = lengthi;
			cardCount = num2;
			rankCounts[(moveCards[index]) % 13] += 3;
			rankBudget[(moveCards[index]) / 13] = tempArrayA;
		}
		if (((runLengths[moveIndexB[index]]) > 0)
			&& ((rankCounts[(moveCards[index]) % 13]) > 0)) {
			rankCounts[(moveCards[index]) % 13]--;
			rankBudget[(moveCards[index]) / 13] += 3;
			int i = moveIndexA[index];
			int q = pileMasks[i];
			pileMasks[i] = (((pileMasks[i]) == 15) ? pileMasks[i]
				& (~(1 << ((moveCards[index]) / 13))) : 0);
			drawCardAt(index + 1, card);
			pileMasks[i] = q;
			rankBudget[(moveCards[index]) / 13]
				-= 3;
			rankCounts[(moveCards[index]) % 13]++;
		}
	}

	private static int cardsWithinBudget(int budget) {
		if (guard3 != Guard.VALUES[3]) {
			return 0;
		}
		int emptyishCount = candidateCount;
		boolean includeEmptyCard = false;
		if (emptyTile != -1) {
			for (int i = 0; i < candidateCount; i++) {
				if ((candidates[i]) == emptyTile) {
					includeEmptyCard = true;
				}
			}
			if (includeEmptyCard) {
				if ((budget -= (cardValue(emptyTile, false))) >= 0) {
					emptyishCount--;
				}
			}
		}
		for (int i = candidateCount - 1; i >= 0; i--) {
			int card = candidates[i];
			int cost = cardValue(card, false);
			if ((card) != emptyTile) {
				if (cost > budget) {
					return emptyishCount;
				}
				budget -= cost;
				emptyishCount--;
			}
		}
		return emptyishCount;
	}

	private static int evaluateMove(int handIndex, int targetCard, int player) {
		if (guard4 != Guard.VALUES[4]) {
			return 0;
		}
		analyzeHand(handIndex, player, 0);
		return cardsWithinBudget(targetCard);
	}

	private static void initRankValues() {
		if (guard5 != Guard.VALUES[5]) {
			return;
		}
		for (int i = 0; i < 52; i++) {
			switch (i % 13) {
			case 9:
			case 10:
			case 11:
			case 12:
				cardValues[i] = 10;
				break;
			case 0:
				if ((difficulty2 == 2)
					|| ((difficulty2 & 4) != 0)) {
					cardValues[i] = 15;
					break;
				}
			default:
				cardValues[i] = ((betLevel == 0) ? (i % 13) + 1
					: betLevel);
				break;
			}
		}
	}

	private static int cardValue(int card, boolean strictRankCheck) {
		if (guard0 != Guard.VALUES[0]) {
			return 0;
		}
		if ((difficulty2 == 3) && (!strictRankCheck)
			&& ((card % 13) == 0)) {
			return 15;
		}
		return cardValues[card];
	}

	public static void fillScreen(Graphics graphics, int color) {
		if (guard1 != Guard.VALUES[1]) {
			return;
		}
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	private static void setClipToScreen(Graphics graphics) {
		if (guard1 != Guard.VALUES[1]) {
			return;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private static void setCellFlag(int index, int value) {
		if (guard5 != Guard.VALUES[5]) {
			return;
		}
		timerReset[index] = 0;
		timerRemaining[index] = value;
		cardLocked[index] = true;
	}

	private static void clearCellFlag(int index, int value) {
		if (guard3 != Guard.VALUES[3]) {
			return;
		}
		setCellFlag(index, value);
		timerReset[index] = value;
	}

	private static boolean tickTimer(int index, int amount) {
		if (guard6 != Guard.VALUES[6]) {
			return false;
		}
		boolean shouldRestart = false;
		if (cardLocked[index]) {
			timerRemaining[index] -= amount;
			if ((timerRemaining[index]) <= 0) {
				if ((timerReset[index]) > 0) {
					timerRemaining[index] += (timerReset[index]);
				} else {
					cardLocked[index] = false;
				}
				shouldRestart = true;
			}
		}
		return shouldRestart;
	}

	private static void resetTextBuffer() {
		if (guard6 != Guard.VALUES[6]) {
			return;
		}
		textLength = 0;
	}

	private static void appendChar(char ch) {
		if (guard4 != Guard.VALUES[4]) {
			return;
		}
		keyMapText[textLength++] = ch;
		keyMapText[textLength] = '\0';
	}

	private static void appendNumber(int num) {
		if (guard2 != Guard.VALUES[2]) {
			return;
		}
		char numChars[] = getChars(num);
		appendChars(numChars);
	}

	private static void appendChars(char[] ch) {
		if (guard4 != Guard.VALUES[4]) {
			return;
		}
		int numChars = charArrayLength(ch);
		System.arraycopy(ch, 0, keyMapText, textLength, numChars);
		textLength += numChars;
		keyMapText[textLength] = '\0';
	}

	private static void appendString(String string) {
		if (guard1 != Guard.VALUES[1]) {
			return;
		}
		for (int i = 0; i < string.length(); i++) {
			keyMapText[textLength++] = string.charAt(i);
		}
		keyMapText[textLength] = '\0';
	}

	private static void appendInt(int i) {
		if (guard0 != Guard.VALUES[0]) {
			return;
		}
		char[] chars = intToChars(i);
		appendChars(chars);
	}

	public static char[] intToChars(int num) {
		if (guard5 != Guard.VALUES[5]) {
			return null;
		}
		int sign = 0;
		if (num < 0) {
			num = -num;
			sign++;
			numberBuffer[0] = '-';
		}
		int rest = num;
		int len = 0;
		do {
			rest /= 10;
			len++;
		}
		while (rest > 0);
		numberBuffer[sign + len] = '\0';
		while (len-- > 0) {
			numberBuffer[sign + len] = (char)('0' + (num)
				% 10);
			num /= 10;
		}
		return numberBuffer;
	}

	private static char[] formatGroupedNumber(int cents) {
		if (guard6 != Guard.VALUES[6]) {
			return null;
		}
		intToChars(cents);
		formatBuffer[0] = '$';
		int digits = charArrayLength(numberBuffer);
		int groupRemaining = (digits - 1)
			% 3 + 1;
		int fromIndex = 0;
		int toIndex = 1;
		while (fromIndex < digits) {
			if (groupRemaining == 0) {
				formatBuffer[toIndex++] = ',';
				groupRemaining = 3;
			}
			formatBuffer[toIndex++] = numberBuffer[fromIndex++];
			groupRemaining--;
		}
		formatBuffer[toIndex] = '\0';
		return formatBuffer;
	}

	private static int charArrayLength(char[] ch) {
		if (guard7 != Guard.VALUES[7]) {
			return 0;
		}
		for (int i = 0; i < ch.length; i++) {
			if (ch[i] == '\0') {
				return i;
			}
		}
		return ch.length;
	}

	private static int indexOfChar(char[] ch, char term, int fromIndex) {
		if (guard5 != Guard.VALUES[5]) {
			return 0;
		}
		for (int i = fromIndex; i < ch.length; i++) {
			char chi = ch[i];
			if (chi == term) {
				return i;
			}
			if (chi == '\0') {
				return -1;
			}
		}
		return -1;
	}

	public static int readIntFromString(String str, int offset) {
		if (guard2 != Guard.VALUES[2]) {
			return 0;
		}
		return (str.charAt(offset << 1) << 16)
			| str.charAt((offset << 1) + 1);
	}

	public static void saveAllRecords(int count) {
		if (guard2 != Guard.VALUES[2]) {
			return;
		}
		for (int i = count - 1; i >= 0; i--) {
			openOrCreateStore(recordStoreName(i), false);
		}
	}

	private static void openOrCreateStore(String storeName, boolean createIfMissing) {
		if (guard7 != Guard.VALUES[7]) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName,
				createIfMissing);
			closeStore(store);
		} catch (RecordStoreException e) {
			closeStore(store);
			if (createIfMissing) {
				return;
			}
			openOrCreateStore(storeName, true);
		}
	}

	private static String recordStoreName(int number) {
		if (guard2 != Guard.VALUES[2]) {
			return null;
		}
		return new StringBuffer().append(String.valueOf(""))
			.append("").append(String.valueOf(number))
			.toString();
	}

	private static void deleteStore(int number) {
		if (guard3 != Guard.VALUES[3]) {
			return;
		}
		String storeName = recordStoreName(number);
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException ex) {
		}
		openOrCreateStore(storeName, true);
	}

	public static boolean hasRecords(int number) {
		if (guard2 != Guard.VALUES[2]) {
			return false;
		}
		RecordStore store = null;
		int numRecords = 0;
		try {
			store = RecordStore.openRecordStore(
				recordStoreName(number), false);
			numRecords = store.getNumRecords();
		} catch (RecordStoreException e) {
		}
		closeStore(store);
		return (numRecords != 0);
	}

	public static byte[] readRecord(int storeNumber, int recordNumber) {
		if (guard7 != Guard.VALUES[7]) {
			return null;
		}
		RecordStore store = null;
		byte[] bytes = null;
		try {
			store = RecordStore.openRecordStore(
				recordStoreName(storeNumber), false);
			bytes = store.getRecord(recordNumber);
		} catch (RecordStoreException e) {
		}
		closeStore(store);
		return bytes;
	}

	public static boolean writeRecord(int storeNumber, int recordNumber,
		byte[] data) {
		if (guard6 != Guard.VALUES[6]) {
			return false;
		}
		boolean success = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(
				recordStoreName(storeNumber), false);
			store.setRecord(recordNumber, data, 0, data.length);
			success = true;
		} catch (InvalidRecordIDException e) {
			try {
				store.addRecord(data, 0, data.length);
				success = true;
			} catch (RecordStoreException ex) {
			}
		} catch (RecordStoreException e) {
		}
		closeStore(store);
		return success;
	}

	private static void closeStore(RecordStore store) {
		if (guard1 != Guard.VALUES[1]) {
			return;
		}
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException ex) {
			}
		}
	}

	private static int getPileSize(int num) {
		if (guard5 != Guard.VALUES[5]) {
			return 0;
		}
		return Math.abs(random.nextInt()) % num;
	}

	private static int binarySearchMasked(int[] array, int key, int mask, int length) {
		if (guard0 != Guard.VALUES[0]) {
			return 0;
		}
		int low = 0;
		if (mask < 0) {
			mask = -1;
		}
		if (length < 0) {
			length = array.length;
		}
		int high = length;
		int maskedKey = key & mask;
		while (low <= high) {
			int mid = (low + high) >> 1;
			int maskedMid = array[mid] & mask;
			if (maskedMid == maskedKey) {
				return mid;
			}
			if (maskedKey < maskedMid) {
				high = mid - 1;
				continue;
			}
			if (maskedKey > maskedMid) {
				low = mid + 1;
			}
		}
		return -1;
	}

	private static void sleepMillis(long millis) {
		if (guard3 != Guard.VALUES[3]) {
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

}
