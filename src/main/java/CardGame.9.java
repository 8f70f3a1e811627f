import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CardGame {
	public static GameScreen gs;
	public static int level;
	public static int resetNeeded;
	public static int frameCount;
	private static boolean moveConfirmed;
	public static boolean gameRunning;
	public static int screen_height;
	public static int screen_width;
	public static int GAP;
	public static char[] titleChars;
	public static char[] footerChars;
	public static String versionText;
	public static int demoTimeLimit;
	public static boolean autoMove2;
	public static boolean soundEnabled;
	public static int keyCode;
	public static int keyPressed;
	public static int keyReleased;
	public static int flagBits;
	public static int pointerX;
	public static int pointerY;
	public static int pointerState;
	public static boolean redrawAll;
	public static boolean repaintNeeded;
	public static boolean redrawBoard;
	public static boolean redrawStatus;
	public static boolean redrawMenu;
	public static boolean redrawSoftKeys;
	public static String leftSoftKeyText;
	public static int[] softKeyIds;
	public static String rightSoftKeyText;
	public static int menuIndex;
	public static int menuTop;
	public static boolean animating2;
	public static char[] menuText;
	public static int textX;
	public static int textY;
	public static int textWidth;
	public static int textHeight;
	public static int textLineCount;
	public static int textScroll;
	public static int textPage;
	public static int textPageCount;
	public static int bonus;
	public static int bonusCount;
	public static int chipTotal;
	private static int[] textLineStarts;
	private static int[] textLineEnds;
	private static int[] textLineWidths;
	private static boolean textDirty;
	public static int boardX;
	public static int boardY;
	public static int cardWidth;
	public static int cardHeight;
	public static int cardGap;
	public static int columnGap;
	public static int rowGap;
	public static int handY;
	public static int stockX;
	public static int runCount;
	public static int setCount;
	public static int candidateCount;
	public static int[] runStarts;
	public static int[] runLengths;
	public static int[] setMasks;
	public static int[] setRanks;
	public static int[] candidates;
	public static char[] keyMapText;
	public static Sprite[] sprites;
	private static byte[] saveBuffer;
	public static int phase;
	public static int gameType;
	public static boolean flagE;
	public static boolean doubled;
	public static int displayX;
	public static int blackScore;
	public static int redTotal;
	public static int blackTotal;
	public static int redDisplay;
	public static int blackDisplay;
	public static int bonus2;
	public static int redRuns;
	public static int blackRuns;
	public static int redWins;
	public static int blackWins;
	public static int recentStart;
	public static int timer;
	public static boolean redTurn;
	public static int redPoints;
	public static int redHand;
	public static int redBonus;
	public static int redExtra;
	public static int stepBonus;
	public static int waitBonus;
	public static int roundScore;
	public static int suitedCard;
	public static boolean ended;
	public static boolean doubleAvailable;
	public static int betIndex;
	public static int betStep;
	public static int betLevel;
	public static int betAmount;
	public static boolean autoPlay;
	public static boolean firstOpen;
	public static int cursorIndex2;
	public static int rowCount;
	public static int optionValue;
	public static boolean loaded;
	public static int shownTips;
	public static int debugCode;
	public static long elapsedMillis;
	public static boolean gameEnded;
	public static String statusText;
	private static String[] debugLines;
	private static int debugLineIndex;
	private static Font debugFont;
	public static int activeColumn;
	public static boolean menuOpen;
	public static int[] pileCounts;
	public static int[] cellTop;
	public static int[] cellFlags;
	public static int[] cellCounters;
	public static int bestPileCount;
	public static int hintPending;
	public static int moveId;
	public static boolean flashing;
	public static int[] savedCandidates;
	// Integrity keys: each method does nothing unless its key matches the entry in Guard.keys.
	public static int guardKey0 = 60565;
	public static int guardKey2 = 53923;
	public static int guardKey3 = 37593;
	public static int guardKey4 = 39147;
	public static int guardKey5 = 42221;
	public static int guardKey6 = 27031;
	public static int guardKey7 = 9911;

	// Extends the runs and sets with free cards and returns the points of the cards added.
	private static int collectAvailableCards() {
		if (guardKey3 != Guard.keys[3]) {
			return 0;
		}
		int total = 0;
		for (int run = 0; run < runCount; run++) {
			if (runLengths[run] > 0) {
				// Cards are numbered suit * 13 + rank, so rank 0 is the lowest card of a suit and
				// 12 the highest; the checks on rank keep an extension from crossing into the next
				// suit.
				int rank = runStarts[run] % 13;
				int lastRank = rank + runLengths[run] - 1;
				int below = runStarts[run] - 1;
				if (rank > 0 && isCardFree(below)) {
					total += cardValue(below, false);
					runStarts[run]--;
					runLengths[run]++;
					if (rank > 1 && isCardFree(below - 1)) {
						total += cardValue(below - 1, false);
						runStarts[run]--;
						runLengths[run]++;
					}
				}
				// This is computed after any downward extension, because runStarts and runLengths
				// may already have changed above.
				int above = runStarts[run] + runLengths[run];
				if (lastRank < 12 && isCardFree(above)) {
					total += cardValue(above, false);
					runLengths[run]++;
					if (lastRank < 11 && isCardFree(above + 1)) {
						total += cardValue(above + 1, false);
						runLengths[run]++;
					}
				}
			}
		}
		for (int set = 0; set < setCount; set++) {
			if (setMasks[set] > 0) {
				for (int suit = 0; suit < 4; suit++) {
					// The suit bit in setMasks tells whether the set already holds that card, so a
					// card is never added twice.
					int card = suit * 13 + setRanks[set];
					if ((setMasks[set] & 1 << suit) == 0 && isCardFree(card)) {
						total += cardValue(card, false);
						setMasks[set] |= 1 << suit;
					}
				}
			}
		}
		return total;
	}

	private static void advancePhase(int delta) {
		if (guardKey5 != Guard.keys[5]) {
			return;
		}
		timer += delta;
		switch (phase) {
			case 0:
				initPiles();
				phase = 1;
				return;
			case 7:
				if ((flagBits & 0x10) == 0 && timer < 1000) {
					break;
				}
				if (gameType == 3) {
					autoFinish();
				}
				phase = 8;
				return;
			case 8:
				finishRound();
				return;
			default:
				if (pileCounts[1] == 0 && phase == 5) {
					setEndPhase();
					return;
				}
				if (menuOpen) {
					handleInput();
					return;
				}
				handleAi();
				break;
		}
	}

	private static void updateMenuState() {
		if (guardKey2 != Guard.keys[2]) {
			return;
		}
		if (phase == 6 && !menuOpen) {
			repaintNeeded = true;
		}

		if (phase < 6) {
			menuOpen = !menuOpen;
			if (phase != 0 && menuOpen && gameType != 2 && gameType != 3) {
				firstOpen = true;
			}
		}

		if (menuOpen) {
			repaintNeeded = false;
			if (hintPending == 0) {
				int column;
				int cell;
				switch (phase) {
					case 1:
						column = 2;
						cell = -1;
						break;
					case 5:
						column = 1;
						cell = -1;
						break;
					case 6:
						column = 4;
						cell = 0;
						break;
					default:
						return;
				}

				setActiveColumn(column, cell);
			}
		} else {
			setActiveColumn(-1, -1);
		}
	}

	private static void paintTable(Graphics graphics) {
		if (guardKey0 != Guard.keys[0]) {
			return;
		}
		CardTable.drawBoard(graphics);
		paintHeader(graphics, flagE);
		if (menuOpen && (cellFlags[4] & 0xc0) == 0 && (phase == 1 || phase == 3 || phase == 2)) {
			int state = 0;
			if (phase == 1 || timer / 100 % 2 == 1) {
				if (activeColumn == 5) {
					state = 2;
				}

				if (activeColumn == 2) {
					state |= 1;
				}
			}

			CardTable.drawButtonPair(graphics, cellTop[2] + 36 + 8, state);
		}

		if (phase != 0 && phase != 7 && phase != 8) {
			CardTable.drawTitle(graphics, bestPileCount);
			if (gameType == 1) {
				CardTable.drawSuitedCard(graphics, suitedCard);
			}
		}

		if (gameType != 2 && gameType != 3 && phase != 8) {
			CardTable.drawBanner(graphics, false, -1, blackTotal);
			CardTable.drawBanner(graphics, true, -1, redTotal);
		}
	}

	private static void setEndPhase() {
		if (guardKey3 != Guard.keys[3]) {
			return;
		}
		cellFlags[0] |= 1;
		phase = 8;
	}

	/**
	 * Ends a hand: scores both players, lets the defender's cards be laid off onto the knocker's
	 * melds, adds bonuses, and decides whether the game is over.
	 */
	private static void settleRound(boolean redKnocked) {
		if (guardKey7 != Guard.keys[7]) {
			return;
		}
		phase = 7;
		timer = 0;
		cellCounters[2] = 0;
		cellFlags[2] |= 0x100;
		cellCounters[1] = 0;
		cellFlags[1] |= 0x100;
		cellFlags[0] |= 1;
		// The hand is scored twice and the results are used in a fixed order: defender first, its
		// leftovers saved to savedCandidates, then knocker. Scoring the knocker overwrites
		// candidates, so the copy must be made before that call.
		int defenderPoints = scoreCandidates(redKnocked ? 0 : 4);
		moveId = 5;
		int defenderLayout = calcMoveScore(0, !redKnocked);
		// recentStart holds how many defender cards were saved, and the two layoutTileRun calls
		// below use it to split savedCandidates. It is cleared before the lay-off and set again
		// from candidateCount afterwards.
		recentStart = candidateCount;
		System.arraycopy(candidates, 0, savedCandidates, 0, candidateCount);
		int knockerPoints = scoreCandidates(redKnocked ? 4 : 0);
		redPoints = redKnocked ? knockerPoints : defenderPoints;
		redHand = redKnocked ? defenderPoints : knockerPoints;
		redBonus = 0;
		redExtra = 0;
		stepBonus = 0;
		waitBonus = 0;
		// moveId goes to 0 only while the knocker's cards are laid out, then goes back to the
		// value 5 set above, before the defender's cards are laid out.
		int savedMoveId = moveId;
		moveId = 0;
		layoutTileRun(calcMoveScore(0, redKnocked), redKnocked, candidates, 0, candidateCount);
		candidateCount = recentStart;
		recentStart = 0;
		// Cards are laid off only when the knocker has points left; if the knocker scored 0, the
		// defender keeps the full count.
		if (knockerPoints != 0) {
			int laidOff = collectAvailableCards();
			defenderPoints -= laidOff;
			if (redKnocked) {
				redExtra = laidOff;
			} else {
				redBonus = laidOff;
			}
		}

		moveId = savedMoveId;
		// The defender's cards are laid out in two passes: the cards first saved, then the rest of
		// candidates after lay-off, with the second pass starting at the offset the first one
		// returns.
		int offset = layoutTileRun(defenderLayout, !redKnocked, savedCandidates, 0, recentStart);
		layoutTileRun(offset, !redKnocked, savedCandidates, recentStart, candidateCount - recentStart);
		applyBonus();
		// The difference is taken after lay-off. For example, knocker 8 and defender 20 with 5
		// laid off gives |8 - 15| = 7.
		int difference = Math.abs(knockerPoints - defenderPoints);
		redTurn = redKnocked;
		if (knockerPoints == 0) {
			stepBonus = 25;
			if (gameType == 1) {
				if (redKnocked) {
					redRuns += 2;
				} else {
					blackRuns += 2;
				}
			}
		} else if (defenderPoints == 0) {
			redTurn = !redKnocked;
			stepBonus = 25;
			if (gameType == 1) {
				if (redKnocked) {
					blackRuns += 3;
				} else {
					redRuns += 3;
				}
			}
		} else if (knockerPoints != 0 && defenderPoints <= knockerPoints) {
			redTurn = !redKnocked;
			if (gameType == 1) {
				waitBonus = 20;
				if (redKnocked) {
					blackRuns++;
				} else {
					redRuns++;
				}
			} else {
				waitBonus = 25;
			}
		}

		int roundPoints = difference + stepBonus + waitBonus;
		if (redTurn) {
			displayX += roundPoints;
			redRuns++;
			redWins++;
		} else {
			blackScore += roundPoints;
			blackRuns++;
			blackWins++;
		}

		// Doubling is applied to the running per-player scores (displayX and blackScore) before
		// they are added to the totals, so each total gets the doubled amount.
		if (doubled) {
			displayX *= 2;
			blackScore *= 2;
		}

		redTotal += displayX;
		blackTotal += blackScore;
		redDisplay = redTotal;
		blackDisplay = blackTotal;
		// Game types 2 and 3 end after every hand. Otherwise the game ends once the winner's total
		// reaches 150 in type 1 or betAmount in other types.
		if (gameType == 2 || gameType == 3 || (redTurn ? redTotal : blackTotal) >= (gameType == 1 ? 150 : betAmount)) {
			ended = true;
			if (gameType != 2 && gameType != 3) {
				int redFinal = redTotal;
				int blackFinal = blackTotal;
				if (redTurn) {
					redFinal += 100;
				} else {
					blackFinal += 100;
				}

				// The final tally adds 100 for the game winner and 25 for each run counted. For
				// example, red winning with total 160 and 3 runs gives 160 + 100 + 75 = 335.
				redFinal += redRuns * 25;
				blackFinal += blackRuns * 25;
				redDisplay = redFinal;
				blackDisplay = blackFinal;
				bonus2 = 0;
				// If either side ends the game at 0, bonus2 gets the winner's final score, which
				// counts twice in roundScore.
				if (redFinal == 0 || blackFinal == 0) {
					bonus2 = redTurn ? redFinal : blackFinal;
				}

				roundScore = 0;
				if (redTurn) {
					roundScore = Math.max(0, redFinal - blackFinal) + bonus2;
				}

				if (redTurn) {
					bonusCount++;
					bonus += roundScore;
				} else {
					chipTotal++;
				}

				enableDemoFlag();
			}
		}

		menuOpen = false;
	}

	/**
	 * There are 2 result rows, plus 3 game-summary rows once a game in types other than 2 and 3
	 * has ended; this count has to match the row cases in getHelpCode, getFooterCode and
	 * buildStatusText.
	 */
	private static int getRowCount() {
		if (guardKey4 != Guard.keys[4]) {
			return 0;
		}
		int rows = 2;
		if (ended && gameType != 2 && gameType != 3) {
			rows += 3;
		}

		return rows;
	}

	private static int getHelpCode(int row) {
		if (guardKey4 != Guard.keys[4]) {
			return 0;
		}
		// Rows are numbered from the end, so step 1 is always the last row, whether there are 2
		// rows or 5.
		int step = getRowCount() - row;
		switch (step) {
			case 1:
				return 7;
			case 2:
				return 6;
			default:
				return -1;
		}
	}

	private static int getFooterCode(int row) {
		if (guardKey4 != Guard.keys[4]) {
			return 0;
		}
		int step = getRowCount() - row;
		switch (step) {
			case 1:
				return 1644102020;
			case 2:
				return 1644102019;
			case 3:
				return 1644102013;
			case 4:
				return 1644102012;
			case 5:
				return 1644102001;
			default:
				return 0;
		}
	}

	/**
	 * Builds the text for one result row. A backtick joins a label to its value, a tilde starts a
	 * new item and a vertical bar starts a new group. Step 1 is black's hand, step 2 red's, steps
	 * 3 and 4 the black and red game summaries, and step 5 the winner's heading.
	 */
	private static void buildStatusText(int row) {
		if (guardKey5 != Guard.keys[5]) {
			return;
		}
		resetTextBuffer();
		int step = getRowCount() - row;
		switch (step) {
			case 1:
				appendNumber(1644102022);
				appendChar('`');
				appendInt(redHand);
				if (redExtra > 0) {
					appendChar('~');
					appendNumber(1644102024);
					appendChar('`');
					appendInt(redExtra);
				}

				if (!redTurn) {
					if (stepBonus > 0) {
						appendChar('~');
						appendNumber(1644102025);
						appendChar('`');
						appendInt(stepBonus);
					}

					if (waitBonus > 0) {
						appendChar('~');
						appendNumber(1644102026);
						appendChar('`');
						appendInt(waitBonus);
					}
				}

				appendChar('~');
				appendNumber(1644102027);
				appendChar('`');
				// The shown net is the hand count minus what was laid off, plus the bonuses, but
				// only when this side won the hand.
				appendInt(redHand - redExtra + (redTurn ? 0 : stepBonus + waitBonus));
				appendChar('|');
				appendNumber(1644102028);
				appendChar('`');
				appendInt(blackScore);
				if (gameType != 2 && gameType != 3) {
					appendChar('~');
					appendNumber(1644102029);
					appendChar('`');
					appendInt(blackTotal);
					appendChar('|');
					appendNumber(1644102030);
					appendChar('`');
					appendInt(blackWins);
				}
				break;
			case 2:
				appendNumber(1644102022);
				appendChar('`');
				appendInt(redPoints);
				if (redBonus > 0) {
					appendChar('~');
					appendNumber(1644102024);
					appendChar('`');
					appendInt(redBonus);
				}

				if (redTurn) {
					if (stepBonus > 0) {
						appendChar('~');
						appendNumber(1644102025);
						appendChar('`');
						appendInt(stepBonus);
					}

					if (waitBonus > 0) {
						appendChar('~');
						appendNumber(1644102026);
						appendChar('`');
						appendInt(waitBonus);
					}
				}

				appendChar('~');
				appendNumber(1644102027);
				appendChar('`');
				appendInt(redPoints - redBonus + (redTurn ? stepBonus + waitBonus : 0));
				appendChar('|');
				appendNumber(1644102028);
				appendChar('`');
				appendInt(displayX);
				if (gameType != 2 && gameType != 3) {
					appendChar('~');
					appendNumber(1644102029);
					appendChar('`');
					appendInt(redTotal);
					appendChar('|');
					appendNumber(1644102030);
					appendChar('`');
					appendInt(redWins);
				}
				break;
			case 3:
				appendNumber(1644102014);
				appendChar('`');
				appendInt(blackTotal);
				if (!redTurn) {
					appendChar('~');
					appendNumber(1644102015);
					appendChar('`');
					appendInt(100);
				}

				appendChar('~');
				appendNumber(1644102016);
				appendChar('`');
				appendInt(blackRuns * 25);
				appendChar('~');
				appendNumber(1644102017);
				appendChar('`');
				appendInt(blackWins);
				appendChar('~');
				appendNumber(1644102018);
				appendChar('`');
				appendInt(blackDisplay);
				break;
			case 4:
				appendNumber(1644102014);
				appendChar('`');
				appendInt(redTotal);
				if (redTurn) {
					appendChar('~');
					appendNumber(1644102015);
					appendChar('`');
					appendInt(100);
				}

				appendChar('~');
				appendNumber(1644102016);
				appendChar('`');
				appendInt(redRuns * 25);
				appendChar('~');
				appendNumber(1644102017);
				appendChar('`');
				appendInt(redWins);
				appendChar('~');
				appendNumber(1644102018);
				appendChar('`');
				appendInt(redDisplay);
				break;
			case 5:
				appendChar('^');
				appendNumber(redTurn ? 1644102002 : 1644102003);
				appendChar('!');
				if (redTurn) {
					return;
				}
				return;
			default:
				return;
		}
	}

	private static void finishRound() {
		if (guardKey5 != Guard.keys[5]) {
			return;
		}
		beginRound(redTurn);
	}

	private static void resetFlashing() {
		if (guardKey7 != Guard.keys[7]) {
			return;
		}
		flashing = false;
		selectPile(0);
		pushState(3);
		advanceTimer(1);
	}

	private static int scoreCandidates(int player) {
		if (guardKey5 != Guard.keys[5]) {
			return 0;
		}
		int total = 0;
		analyzeHand(player, -1, 0);
		for (int index = 0; index < candidateCount; ++index) {
			total += cardValue(candidates[index], false);
		}

		return total;
	}

	private static void resetScores() {
		if (guardKey5 != Guard.keys[5]) {
			return;
		}
		doubleAvailable = false;
		ended = true;
		betStep = 0;
		betLevel = 0;
		betAmount = 100;
		shownTips = 0;
		debugCode = 0;
	}

	/**
	 * Fields must be read in the exact order writeProgress writes them. The per-game data exists
	 * only while a game is unfinished, and its layout depends on the kind of bet chosen by
	 * betIndex.
	 */
	private static void readProgress(DataInputStream dataInputStream) throws IOException {
		if (guardKey7 != Guard.keys[7]) {
			return;
		}
		ended = dataInputStream.readBoolean();
		doubleAvailable = !ended;
		// Stored as a byte and a short, so values outside those ranges will not survive a save and
		// load.
		betStep = dataInputStream.readByte();
		betLevel = dataInputStream.readByte();
		betAmount = dataInputStream.readShort();
		shownTips = dataInputStream.readShort();
		if (!ended) {
			betIndex = dataInputStream.readByte();
			if (isSingleBet()) {
				readCardData(dataInputStream);
			}

			if (isMultiBet()) {
				readState(dataInputStream);
			}

			// Flags are reset before readState2 reads its data, so that the loaded values are not
			// overwritten.
			resetFlags();
			readState2(dataInputStream);
		}
	}

	private static void writeProgress(DataOutputStream dataOutputStream) throws IOException {
		if (guardKey2 != Guard.keys[2]) {
			return;
		}
		dataOutputStream.writeBoolean(ended);
		dataOutputStream.writeByte(betStep);
		dataOutputStream.writeByte(betLevel);
		dataOutputStream.writeShort(betAmount);
		dataOutputStream.writeShort(shownTips);
		doubleAvailable = !ended;
		if (!ended) {
			dataOutputStream.writeByte(betIndex);
			if (isSingleBet()) {
				writeCardData(dataOutputStream);
			}

			if (isMultiBet()) {
				writeState(dataOutputStream);
			}

			writeState2(dataOutputStream);
		}
	}

	private static void prepareLayout() {
		if (guardKey6 != Guard.keys[6]) {
			return;
		}
		if (isSingleBet()) {
			buildLayout();
		}

		if (isMultiBet()) {
			saveProgress();
		}
	}

	private static void setBetMode(int mode) {
		if (guardKey6 != Guard.keys[6]) {
			return;
		}
		betIndex = mode;
		ended = false;
		firstOpen = false;
		clearTempState();
		int state = -1;
		switch (betIndex) {
			case 0:
				setupTable(0);
				break;
			case 1:
				setupTable(1);
				break;
			case 2:
				state = 0;
				break;
			case 3:
				state = 1;
				break;
			case 4:
				state = 2;
				break;
			case 5:
				setupTable(2);
				break;
			case 6:
				showPileHint(6);
				setupTable(3);
				break;
			case 7:
				showPileHint(7);
				state = 3;
		}

		if (state != -1) {
			initState(state);
		}
	}

	/**
	 * isSingleBet and isMultiBet cover disjoint sets of betIndex values. When neither matches,
	 * nothing is loaded, painted or advanced for that part.
	 */
	private static boolean isSingleBet() {
		if (guardKey7 != Guard.keys[7]) {
			return false;
		}
		return betIndex == 0 || betIndex == 1 || betIndex == 5 || betIndex == 6;
	}

	private static boolean isMultiBet() {
		if (guardKey3 != Guard.keys[3]) {
			return false;
		}
		return betIndex == 2 || betIndex == 3 || betIndex == 4 || betIndex == 7;
	}

	private static boolean isSpecialBet() {
		if (guardKey4 != Guard.keys[4]) {
			return false;
		}
		return betIndex == 6 || betIndex == 7;
	}

	private static void updateFrame(int frameDelta) {
		if (guardKey7 != Guard.keys[7]) {
			return;
		}
		// The demo time limit is checked only when not in a special bet and while gameRunning is
		// false; a limit of 0 or less never ends the game.
		if (isDemoMode() && !isSpecialBet() && !gameRunning) {
			elapsedMillis += (long) frameDelta;
			if (elapsedMillis > demoTimeLimit && demoTimeLimit > 0) {
				gameEnded = true;
			}

			if (gameEnded) {
				gameEnded = true;
				pushState(109);
				advanceTimer(1);
				return;
			}
		}

		if (isSpecialBet() && hasAnyMove()) {
			autoFinish();
		} else if (!advanceTime(frameDelta)) {
			if (loaded) {
				loaded = false;
			}

			if (firstOpen) {
				firstOpen = false;
				enableDemoFlag();
			}

			// Each betIndex shows its intro message only once, marked by its bit in shownTips.
			// Game play only moves forward on frames when no message is shown.
			if ((shownTips & 1 << betIndex) == 0) {
				shownTips |= 1 << betIndex;
				char[] title;
				int messageId;
				switch (betIndex) {
					case 0:
					case 1:
					case 5:
						title = getChars(1644101926);
						messageId = 1644101941;
						showMessage(title, getChars(messageId));
						break;
					case 2:
					case 3:
					case 4:
						title = getChars(1644101926);
						messageId = 1644101942;
						showMessage(title, getChars(messageId));
						break;
					default:
						break;
				}
			} else {
				if (isSingleBet()) {
					advancePhase(frameDelta);
				}

				if (isMultiBet()) {
					handleDrag(frameDelta);
				}
			}
		}

		if (autoMove2 && (flagBits & 0x100000) != 0) {
			autoPlay = !autoPlay;
		}

		if ((flagBits & 0x2200000) != 0 && !animating2) {
			if (isSingleBet()) {
				resetFlashing();
			}

			if (isMultiBet()) {
				resetDeck();
			}
		}

	}

	private static void paintGame(Graphics graphics) {
		if (guardKey7 != Guard.keys[7]) {
			return;
		}
		if (isSingleBet()) {
			paintTable(graphics);
		}

		if (isMultiBet()) {
			paintColumns(graphics);
		}

		paintSprite(graphics, CardTable.rankLarge[CardTable.index]);
	}

	private static void beginRound(boolean redWon) {
		if (guardKey2 != Guard.keys[2]) {
			return;
		}
		cursorIndex2 = 0;
		if (isSingleBet()) {
			rowCount = getRowCount();
		} else {
			rowCount = countSlots();
		}

		pushState(35);
		advanceTimer(1);
		selectPile(0);
		if (redWon) {
			debugCode = !ended ? 184549872 : 184549871;
		} else {
			debugCode = !ended ? 184549870 : 184549869;
		}

	}

	private static void updateOptions() {
		if (guardKey3 != Guard.keys[3]) {
			return;
		}
		for (int cell = 0; cell < 8; ++cell) {
			cellFlags[cell] |= 0x400;
		}

		int helpCell;
		// The help cell is shown only for single bets. Every cell first gets flag 0x400 set, and
		// then only the help cell has it cleared (-1025 is ~0x400).
		if ((helpCell = isSingleBet() ? getHelpCode(cursorIndex2) : -1) != -1) {
			cellFlags[helpCell] &= -1025;
			cellTop[helpCell] = (CardTable.splashImage.height) * 3 / 8 - 18;
		}

		optionValue = (isSingleBet() ? getFooterCode(cursorIndex2) : codeForSlots(cursorIndex2));
		if (isSingleBet()) {
			buildStatusText(cursorIndex2);
		} else {
			buildSlotStatusText(cursorIndex2);
		}

		showKeyMap(keyMapText);
	}

	public static String getStatusText() {
		if (guardKey5 != Guard.keys[5]) {
			return null;
		}
		return statusText;
	}


	public static void logDebug(String message, boolean flush) {
		if (guardKey3 != Guard.keys[3]) {
			return;
		}
		if (message == null) {
			message = "(null)";
		}

		System.out.println("DEBUG> " + message);
		int length;
		if (debugLines == null) {
			// The ring buffer holds as many lines as fit on the screen. When it is full, new lines
			// overwrite the oldest ones.
			debugLines = new String[screen_height / (debugFont.getHeight() + 2)];
		}

		// Each pass takes the longest prefix that fits within screen_width - 4. If not even one
		// character fits, the length is 0 and the loop never ends.
		while (message.length() > 0) {
			for (length = 0; length < message.length() && debugFont.stringWidth(message.substring(0, length + 1)) < screen_width - 4; ++length) {
			}

			debugLines[debugLineIndex] = message.substring(0, length);
			debugLineIndex = (debugLineIndex + 1) % debugLines.length;
			message = message.substring(length);
		}

		if (flush) {
			flushDebug();
		}

	}
}
