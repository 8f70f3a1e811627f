import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class CardGame {
	public static GameScreen screen;
	public static int selectedPile;
	public static int gameMode;
	public static Game_HOYLE3_1P gameInstance;
	public static int loopModel;
	public static int loopStep;
	public static boolean running;
	public static Display display;
	public static int viewWidth;
	public static int viewHeight;
	public static int lineHeight;
	public static String demoType;
	public static String demoUrl;
	public static char[] charBuffer;
	public static char[] fallbackChars;
	public static char[] labelChars;
	public static char[] hintChars;
	public static char[] glyphChars;
	public static String hintLabel;
	public static char[] glyphCodes;
	public static char[] glyphIndexes;
	public static char[] glyphTable;
	public static String carrierDeviceId;
	public static boolean availableFinish;
	public static int cursorRow;
	public static int demoState;
	public static boolean autoMove2;
	public static int pageOffset;
	public static String gameTitle;
	public static int statsValue;
	public static int bestScore2;
	public static int flagBits;
	public static int scrollOffset;
	private static Command exitCommand;
	public static int moveCount2;
	public static int bonusCount;
	public static boolean autoMove;
	public static boolean restartRequested;
	public static String altRulesText;
	public static boolean animating;
	public static int inputState;
	public static int animStep;
	public static int[] cardIndexes;
	public static int lastCardIndex;
	public static boolean animating2;
	public static char[] backgroundChars;
	public static int bidAmount;
	public static int rowCount;
	public static int columns;
	public static int cardGap;
	public static int itemWidth;
	public static int cardHeight;
	public static boolean loadStarted;
	public static int cursorPos;
	public static int panelHeight;
	public static int focusTimer;
	public static int blinkTimer;
	public static int loadStage;
	public static int lives;
	public static char[] cardTable2;
	public static char[] bufferA;
	public static char[] bufferB;
	public static char[] bufferC;
	public static char[] bufferD;
	public static char[] cardTableDefault;
	public static int[] bufferLengths;
	public static int chipTotal;
	public static int cursorX;
	public static int cursorY;
	public static int screenState;
	public static int previousSelection;
	public static int cursorSlot;
	public static int cellSize;
	public static int dragY;
	public static int dropX;
	public static int lastProgress;
	public static char[][] cardNames;
	public static int maxItemWidth;
	public static int visibleRows;
	public static int firstRow;
	public static int idleTicks2;
	public static boolean loading;
	public static boolean cursorMoved;
	public static int[] columnSpacing;
	public static int defaultOption;
	public static int backOption;
	public static int itemCount;
	public static int[] stateStack;
	public static int[] selectionStack;
	public static int stackDepth;
	public static boolean menuActive;
	public static int savedDestination;
	public static boolean firstEntry;
	public static int keyMask;
	public static char[] keyMapText;
	public static boolean ended;
	public static boolean doubleAvailable;
	public static int betIndex;
	public static int betStep;
	public static int betLevel;
	public static int betAmount;
	public static int cursorIndex2;
	public static int cursorCount;
	public static int debugCode;
	public static boolean gameEnded;
	public static int layoutVariant;
	public static boolean flipSetting;

	// Integrity values; each method runs only while its value matches SplashCanvas.checkKeys
	public static int checkKey1 = 56639;
	public static int checkKey2 = 53923;
	public static int checkKey3 = 37593;
	public static int checkKey4 = 39147;
	public static int checkKey5 = 42221;
	public static int checkKey7 = 9911;

	private static void addText(final int rowId, final int arg) {
		if (checkKey1 != SplashCanvas.checkKeys[1]) {
			return;
		}

		setLineText(getChars(rowId), -1, null, arg);
	}

	private static void addTextChars(final int rowId, final char[] replaceChars, final int arg) {
		if (checkKey7 != SplashCanvas.checkKeys[7]) {
			return;
		}

		setLineText(getChars(rowId), -1, replaceChars, arg);
	}

	private static void addChars(final char[] chars, final int arg) {
		if (checkKey1 != SplashCanvas.checkKeys[1]) {
			return;
		}

		setLineText(chars, chars.length, null, arg);
	}

	// Saves the current state and cursor, then switches to nextStep
	private static void pushState(final int nextStep) {
		if (checkKey1 != SplashCanvas.checkKeys[1]) {
			return;
		}

		// Applies any state queued by an earlier moveCard first, so the screen saved on the stack
		// is the one really shown, not the one it is leaving.
		applyPendingState();

		// No bound check on stackDepth: pushing more screens than stateStack and selectionStack
		// hold throws ArrayIndexOutOfBoundsException.
		stateStack[stackDepth] = screenState;
		selectionStack[stackDepth] = cursorSlot;
		stackDepth++;

		playSound(nextStep);
	}

	private static void popState(final int count) {
		if (checkKey1 != SplashCanvas.checkKeys[1]) {
			return;
		}

		// Removes count - 1 entries here and the last in popOne, so popState(2) drops two saved
		// screens and restores the older one. Passing count below 1 raises stackDepth instead of
		// lowering it.
		stackDepth -= count - 1;
		popOne();
	}

	private static void popOne() {
		if (checkKey3 != SplashCanvas.checkKeys[3]) {
			return;
		}

		animating2 = false;
		// A queued state is applied before popping so the pop restores relative to the latest
		// screen and the queued switch is not lost; the popped entry then overrides it through
		// moveCard.
		applyPendingState();

		// With stackDepth already 0 this reads index -1 and throws; callers pop only after a
		// matching pushState.
		stackDepth--;
		moveCard(stateStack[stackDepth], selectionStack[stackDepth]);
	}

	private static void playSound(final int state) {
		if (checkKey4 != SplashCanvas.checkKeys[4]) {
			return;
		}

		// A new screen always opens with cursor slot 0.
		moveCard(state, 0);
	}

	private static void moveCard(final int state, final int cursor) {
		if (checkKey3 != SplashCanvas.checkKeys[3]) {
			return;
		}

		// Only queues the switch: dragY of 0 means nothing pending, so state 0 can never be
		// queued. applyPendingState copies it into screenState at the next update.
		dragY = state;
		dropX = cursor;
	}

	private static void addMenuTitle() {
		if (checkKey2 != SplashCanvas.checkKeys[2]) {
			return;
		}

		int textId = 1644101897;

		switch (betStep) {
			case 1: { textId = 1644101898; break; }
			case 2: { textId = 1644101899; break; }
			default: break;
		}

		addTextChars(1644101894, getChars(textId), 13);
	}

	private static void addOptionText() {
		if (checkKey7 != SplashCanvas.checkKeys[7]) {
			return;
		}

		int textId = 1644101900;

		switch (betLevel) {
			case 5: { textId = 1644101901; break; }
			default: break;
		}

		addTextChars(1644101895, getChars(textId), 14);
	}

	// Rebuilds the menu items for the current screen state
	private static void drawStatus() {
		if (checkKey3 != SplashCanvas.checkKeys[3]) {
			return;
		}

		// firstEntry stays true until the end of the next updateState, which lets state 36 skip
		// popping on the tick it was built.
		firstEntry = true;
		previousSelection = cursorSlot;
		loading = false;
		itemCount = 0;
		cursorMoved = true;
		idleTicks2 = 0;
		lastProgress = 0;
		menuActive = false;
		defaultOption = 1;
		backOption = 1;
		resetTextBuffer();
		int mode = 3;
		char[] mainChars;
		char[] subChars;
		int flags;

		// States without a case, and those that only set mode, leave the item list empty.
		switch (screenState) {
			case 1: {
				lastProgress = 1644101907;
				if (isDemoMode()) {
					addChars(charBuffer, 1110);
				}
				if (doubleAvailable) {
					addText(1644101908, isDemoMode() && gameEnded ? 1109 : 1009);
				}
				addText(1644101909, isDemoMode() && gameEnded ? 1109 : 1006);
				addText(1644101910, isDemoMode() && demoState == 1 ? 1111 :
						(isDemoMode() && gameEnded ? 1109 : (doubleAvailable ? 1010 : 4)));
				addText(1644101911, 1008);
				addText(1644101921, isDemoMode() && gameEnded ? 1109 : 1032);

				if (glyphCodes != null) {
					addChars(glyphCodes, 1000 + (hintLabel != null ? 101 : 102));
				}
				addText(1644101912, 1004);
				addText(1644101913, 1013);
				if (autoMove2) {
					addText(1644102049, 1020);
				}
				addText(1644101914, 1);
				break;
			}
			case 2:
				addTextPair(getChars(1644101914), getChars(1644101927), 2);
				defaultOption = 2;
				break;
			case 3:
				lastProgress = 1644101915;
				addText(1644101916, 23);
				addText(1644101912, 1033);
				addText(1644101913, 1013);
				addText(1644101907, 1007);
				backOption = 23;
				break;
			case 4:
			case 33:
				lastProgress = 1644101912;
				menuActive = true;
				addTextChars(1644101918, getChars(Sound.enabled ? 1644101892 : 1644101893), 3);
				if (screenState == 4) {
					addText(1644101931, 1011);
				}
				break;
			case 5:
				lastProgress = 1644101910;
				betStep = 0;
				betLevel = 0;
				addText(1644101902, 1026);
				addText(1644101903, 1027);
				addText(1644101904, 1028);
				addText(1644101905, 1029);
				break;
			case 6:
				betStep = 0;
				betLevel = 0;
				lastProgress = 1644101909;
				addText(1644101906, 5);
				addText(1644101902, 6);
				break;
			case 7:
				addTextPair(getChars(1644101919), getChars(1644101928), 2);
				defaultOption = 7;
				break;
			case 8:
				clearText();
				appendNumber(1644102031);
				appendChar('`');
				appendInt(cursorX);
				appendChar('~');
				appendNumber(1644102032);
				appendChar('`');
				appendInt(cursorY);
				mainChars = getChars(1644101911);
				subChars = keyMapText;
				flags = 0;
				addTextPair(mainChars, subChars, flags);
				break;
			case 9:
				addTextPair(getChars(1644101908), getChars(1644101929), 2);
				defaultOption = 8;
				break;
			case 10:
				addTextPair(getChars(1644101889), getChars(1644101930), 2);
				defaultOption = 4;
				break;
			case 11:
				addTextPair(getChars(1644101931), getChars(1644102033), 2);
				defaultOption = 9;
				break;
			case 12:
				mainChars = getChars(1644101890);
				subChars = getChars(1644101932);
				flags = 1;
				addTextPair(mainChars, subChars, flags);
				break;
			case 13:
				lastProgress = 1644101913;
				addText(1644101920, 1018);
				addText(1644101922, 1017);
				addText(1644101923, 1014);
				break;
			case 14:
				appendString("HOYLE Rummy 4in1 PRO");
				appendChar('~');
				appendNumber(1644101943);
				appendChar(' ');
				appendString(gameTitle);
				appendChar('~');
				appendNumber(1644101944);
				appendInt(bestScore2);
				mainChars = getChars(1644101923);
				subChars = keyMapText;
				flags = 0;
				addTextPair(mainChars, subChars, flags);
				break;
			case 16:
				addTextPair(getChars(1644101924), getChars(1644101927), 2);
				defaultOption = 10;
				break;
			case 17:
				lastProgress = 1644101922;
				addText(1644101902, 1021);
				addText(1644101903, 1022);
				addText(1644101904, 1023);
				addText(1644101905, 1024);
				addText(1644101909, 1025);
				break;
			case 18:
				mainChars = getChars(1644101920);
				subChars = getChars(1644101945);
				flags = 0;
				addTextPair(mainChars, subChars, flags);
				break;
			case 20:
				if (autoMove2) {
					lastProgress = 1644102049;
					menuActive = true;
					int iconId = 1644102050;
					switch (layoutVariant) {
						case 1: {
							iconId = 1644102051;
							break;
						}
						default:
							break;
					}
					addTextChars(1644102052, getChars(iconId), 11);
					addTextChars(1644102053, getChars(flipSetting ? 1644102054 : 1644102055), 12);
				}
				break;
			case 21:
				if (animating) {
					columns = bufferLengths[0];
					loadCardTable(getChars(1644101902), cardTableDefault, 0, false);
					// Copies a fixed 2501 chars, so cardTable2 and each of bufferA to bufferD must
					// hold at least that many or arraycopy throws.
					System.arraycopy(bufferA, 0, cardTable2, 0, 2501);
				} else {
					mainChars = getChars(1644101902);
					subChars = getChars(1644102034);
					flags = 0;
					addTextPair(mainChars, subChars, flags);
				}
				break;
			case 22:
				if (animating) {
					columns = bufferLengths[1];
					loadCardTable(getChars(1644101903), cardTableDefault, 0, false);
					System.arraycopy(bufferB, 0, cardTable2, 0, 2501);
				} else {
					mainChars = getChars(1644101903);
					subChars = getChars(1644102035);
					flags = 0;
					addTextPair(mainChars, subChars, flags);
				}
				break;
			case 23:
				if (animating) {
					columns = bufferLengths[2];
					loadCardTable(getChars(1644101904), cardTableDefault, 0, false);
					System.arraycopy(bufferC, 0, cardTable2, 0, 2501);
				} else {
					mainChars = getChars(1644101904);
					subChars = getChars(1644102036);
					flags = 0;
					addTextPair(mainChars, subChars, flags);
				}
				break;
			case 24:
				if (animating) {
					columns = bufferLengths[3];
					loadCardTable(getChars(1644101905), cardTableDefault, 0, false);
					System.arraycopy(bufferD, 0, cardTable2, 0, 2501);
				} else {
					mainChars = getChars(1644101905);
					subChars = getChars(1644102037);
					flags = 0;
					addTextPair(mainChars, subChars, flags);
				}
				break;
			case 25:
				mainChars = getChars(1644101909);
				subChars = getChars(1644101946);
				flags = 0;
				addTextPair(mainChars, subChars, flags);
				break;
			case 26:
				menuActive = true;
				lastProgress = 1644101925;
				betIndex = 0;
				addMenuTitle();
				addTextChars(1644101896, intToChars(betAmount), 15);
				break;
			case 27:
				menuActive = true;
				lastProgress = 1644101925;
				betIndex = 1;
				addMenuTitle();
				break;
			case 28:
				menuActive = true;
				lastProgress = 1644101925;
				betIndex = 2;
				addMenuTitle();
				addOptionText();
				break;
			case 29:
				menuActive = true;
				lastProgress = 1644101925;
				betIndex = 3;
				addMenuTitle();
				addOptionText();
				break;
			case 32:
				lastProgress = 1644101921;
				addText(1644101902, 20);
				addText(1644101904, 21);
				break;
			case 35:
				backOption = 0;
				defaultOption = 0;
				refreshCursor();
				CardTable.setPendingValue(debugCode);
				break;
			case 36:
				autoFinish();
				break;
			case 100:
				addTextPair(getChars(1644102041), getChars(1644102040), 3);
				lives = CardTable.layoutSize;
				loadStarted = true;
				defaultOption = 0;
				backOption = 0;
				mode = 0;
				break;
			case 101:
				addTextPair(glyphCodes, glyphTable, 2);
				defaultOption = -3;
				break;
			case 102:
				mainChars = glyphCodes;
				subChars = glyphIndexes;
				flags = 1;
				addTextPair(mainChars, subChars, flags);
				break;
			// Falls through on purpose so state 105 also sets mode 0 after its extra calls.
			case 105:
				CardTable.setPendingValue(184549862);
				ignoreNotify();
				// fall through
			case 103:
			case 104:
			case 114:
				mode = 0;
				break;
			case 106:
				addTextPair(getChars(1644102047), getChars(1644102048), 2);
				backOption = -2;
				defaultOption = -1;
				mode = 1;
				break;
			case 107:
				lastProgress = 0;
				addText(0, 29);
				addText(0, 26);
				addText(0, 27);
				addText(0, 28);
				break;
			case 108:
				mainChars = getChars(0);
				subChars = Game_HOYLE3_1P.charBuffer;
				flags = 0;
				addTextPair(mainChars, subChars, flags);
				break;
			case 109:
				addTextPair(null, fallbackChars, 0);
				defaultOption = 30;
				break;
			case 110:
				// Throws NullPointerException if demoType is null.
				if (demoType.equals("non-push")) {
					mainChars = charBuffer;
					subChars = hintChars;
					flags = 0;
					addTextPair(mainChars, subChars, flags);
					break;
				}
				addTextPair(charBuffer, labelChars, 2);
				defaultOption = 31;
				break;
			case 111:
				addTextPair(null, glyphChars, 0);
				defaultOption = 30;
				break;
			case 112:
				mode = 1;
				backOption = 0;
				defaultOption = 0;
				mainChars = getChars(1644101908);
				subChars = getChars(0);
				flags = 1;
				addTextPair(mainChars, subChars, flags);
				break;
			case 113:
				mode = 1;
				backOption = 0;
				defaultOption = 0;
				mainChars = getChars(1644101908);
				// altRulesText must be non-null here.
				subChars = altRulesText.toCharArray();
				flags = 1;
				addTextPair(mainChars, subChars, flags);
				break;
			default:
				break;
		}

		// Widest item label, measured after all items are added, so the layout can size to it.
		maxItemWidth = 0;
		for (int slot = 0; slot < itemCount; slot++) {
			maxItemWidth = Math.max(maxItemWidth, measureText(cardNames[slot]));
		}

		selectPile(mode);
		// Wraps an out-of-range cursor: negative goes to the last item, past the end goes to the
		// first. With itemCount 0 both checks leave it at 0.
		if (cursorSlot < 0) {
			cursorSlot = itemCount - 1;
		}
		if (cursorSlot >= itemCount) {
			cursorSlot = 0;
		}
	}

	private static void applyBetChoice() {
		if (checkKey7 != SplashCanvas.checkKeys[7]) {
			return;
		}

		// Drops the two menu screens above the bet screen before moving to the chosen bet state.
		popState(2);
		goToState(betIndex);
		advanceTimer(2);
	}

	private static boolean applyPendingState() {
		if (checkKey1 != SplashCanvas.checkKeys[1]) {
			return false;
		}

		// Returns true only when a switch happened, which tells updateState to rebuild the items
		// through drawStatus.
		if (dragY != 0) {
			screenState = dragY;
			cursorSlot = dropX;
			dragY = 0;
			return true;
		}
		return false;
	}

	private static void reloadAll() {
		if (checkKey5 != SplashCanvas.checkKeys[5]) {
			return;
		}

		initArrays();
		allocateHandArrays();
		loadSaveData();
	}

	private static void updateState(int elapsed) {
		if (checkKey7 != SplashCanvas.checkKeys[7]) {
			return;
		}

		int action = 0;
		int dir = 0;

		idleTicks2 += elapsed;
		// Pending switches are applied before this tick's input, so a key press acts on the new
		// screen's items.
		if (applyPendingState()) {
			drawStatus();
		}
		if (animating2) {
			tickInput(elapsed);
		}
		menu: switch (screenState) {
			case 35:
				if ((flagBits & 0x40) != 0) {
					idleTicks2 = 0;
					keyMask = 64;
					// Adding cursorCount - 1 instead of subtracting 1 keeps the result
					// non-negative, so from 0 it wraps to cursorCount - 1. Needs cursorCount above
					// 0 or the modulo throws ArithmeticException.
					cursorIndex2 = (cursorIndex2 + cursorCount - 1) % cursorCount;
					refreshCursor();
					break;
				}
				if ((flagBits & 0x20) != 0) {
					idleTicks2 = 0;
					keyMask = 32;
					cursorIndex2 = (cursorIndex2 + 1) % cursorCount;
					refreshCursor();
					break;
				}
				// 0x400010 is the select mask and 0x2200000 the back mask, as used in the default
				// branch; both go to state 36 when needsAutoFinish asks for it.
				if ((flagBits & 0x400010) != 0) {
					if (needsAutoFinish()) {
						playSound(36);
						break;
					}
					popOne();
					if (ended) {
						advanceTimer(2);
						autoMove = true;
						break;
					}
					advanceTimer(2);
					restartRequested = true;
					break;
				}
				if ((flagBits & 0x2200000) != 0) {
					if (needsAutoFinish()) {
						playSound(36);
						break;
					}
					popOne();
					if (!ended) {
						advanceTimer(2);
						restartRequested = true;
					}
				}
				break;
			case 36:
				if (!firstEntry) {
					popOne();
				}
				break;
			case 100:
				if (loading) {
					// Runs once when the last load stage finishes; until then only the stage
					// number is copied for display.
					if (CardTable.loadNextStage()) {
						animating2 = false;
						registerId(621347240);
						if (autoMove2) {
							registerId(621347242);
						}
						flushRegistered();
						checkEndgame();
						if (animating) {
							for (int i = 0; i < 4; i++) {
								prepareBuffer(i);
							}
						}
						reloadAll();
						CardTable.releaseHeaders();
						CardTable.setPendingValue(184549863);
						// In demo mode the game is marked ended once countRemaining reaches 0 or
						// less.
						if (isDemoMode() && countRemaining() <= 0) {
							gameEnded = true;
						}
						playSound(1);
					} else {
						loadStage = CardTable.stage;
					}
				}
				break;
			case 103:
				// Waits 2500 ms of idle time unless a key is held, then moves on; any key skips
				// the wait.
				if (idleTicks2 < 2500 && flagBits == 0) {
					break;
				}
				playSound(100);
				break;
			case 104:
				if (idleTicks2 < 2500 && flagBits == 0) {
					break;
				}
				playSound(103);
				break;
			case 105:
				updateMenu(elapsed);
				if (isFinished()) {
					playSound(104);
				}
				break;
			case 112:
				if ((flagBits & 0x400010) != 0) {
					advanceTimer(2);
					autoMove = true;
					popOne();
				}
				break;
			case 113:
				if ((flagBits & 0x400010) != 0) {
					popOne();
				}
				break;
			case 114:
				updateTurn();
				if (inputState >= 100) {
					CardTable.setPendingValue(184549863);
					playSound(1);
				}
				break;
			default: {
				if ((flagBits & 0x100) != 0) {
					if (!animating2 && itemCount > 1) {
						previousSelection = cursorSlot;
						// Same wraparound as above: slot 0 with 4 items moves to slot 3. The
						// itemCount > 1 check keeps the modulo away from zero items and skips
						// moves on a single item.
						cursorSlot = (cursorSlot + itemCount - 1) % itemCount;
						cursorMoved = false;
						idleTicks2 = 0;
					}
				} else if ((flagBits & 0x80) != 0) {
					if (!animating2 && itemCount > 1) {
						previousSelection = cursorSlot;
						cursorSlot = (cursorSlot + 1) % itemCount;
						cursorMoved = false;
						idleTicks2 = 0;
					}
				} else if ((flagBits & 0x400010) != 0) {
					if (itemCount > 0 && !animating2) {
						// With items present the chosen action comes from columnSpacing for the
						// cursor slot; without items, or while animating2, the default or back
						// option is used instead.
						action = columnSpacing[cursorSlot];
					} else {
						action = defaultOption;
						// With cursorPos 2 and panelHeight 1, select acts as back.
						if (cursorPos == 2 && panelHeight == 1) {
							action = backOption;
						}
					}
				} else if ((flagBits & 0x40) != 0 && menuActive) {
					dir = -1;
					action = columnSpacing[cursorSlot];
				} else if ((flagBits & 0x20) != 0 && menuActive) {
					dir = 1;
					action = columnSpacing[cursorSlot];
				} else if ((flagBits & 0x2200000) != 0 && screenState != 106) {
					action = backOption;
				}

				// Scrolls the visible window so the cursor stays inside it: with visibleRows 5 and
				// cursorSlot 7, firstRow becomes 3.
				if (cursorSlot < firstRow) {
					firstRow = cursorSlot;
				}
				if (cursorSlot >= firstRow + visibleRows) {
					firstRow = cursorSlot - visibleRows + 1;
				}

				// actions above 1000 open the screen state (action - 1000)
				if (action > 1000 && dir == 0) {
					pushState(action - 1000);
					break;
				}

				String label;
				switch (action) {
					case -3:
						label = hintLabel;
						break;
					case -2:
						selectPile(0);
						animating2 = false;
						Sound.setEnabled(false);
						playSound(105);
						break menu;
					case -1:
						selectPile(0);
						animating2 = false;
						Sound.setEnabled(true);
						playSound(105);
						break menu;
					// At the bottom of the stack this opens the confirm screen 2 instead of
					// popping an empty stack.
					case 1:
						if (stackDepth == 0) {
							pushState(2);
							break menu;
						}
						popOne();
						break menu;
					case 2:
						advanceTimer(3);
						break menu;
					case 3:
						Sound.enabled = !Sound.enabled;
						if (Sound.enabled) {
							CardTable.setPendingValue(184549868);
						} else {
							CardTable.stopMusic();
						}
						resetSelection();
						break menu;
					case 4:
						if (screenState == 10) {
							popOne();
							ended = true;
							enableDemoFlag();
						}
						pushState(5);
						break menu;
					case 5:
						popOne();
						goToState(4);
						advanceTimer(2);
						break menu;
					case 6:
						popOne();
						goToState(5);
						advanceTimer(2);
						break menu;
					case 7:
						// On screen 7 two levels are dropped, elsewhere one.
						if (screenState == 7) {
							popState(2);
							break menu;
						}
						popOne();
						break menu;
					case 8:
						popOne();
						loadSaveData();
						advanceTimer(2);
						break menu;
					case 9:
						resetSaveData();
						enableDemoFlag();
						playSound(12);
						break menu;
					case 10:
						goToState(betIndex);
						popState(2);
						enableDemoFlag();
						advanceTimer(2);
						break menu;
					case 11:
						if (autoMove2) {
							// Only two layout variants, so this alternates 0 and 1.
							layoutVariant = (layoutVariant + 1) % 2;
							resetSelection();
						}
						break menu;
					case 12:
						if (autoMove2) {
							flipSetting = !flipSetting;
							resetSelection();
						}
						break menu;
					case 13:
						if (dir == 0) {
							applyBetChoice();
							break menu;
						}
						// Adding 3 keeps the value non-negative when dir is -1, so betStep cycles
						// 0, 1, 2 in both directions.
						betStep = (betStep + dir + 3) % 3;
						resetSelection();
						break menu;
					case 14:
						if (dir == 0) {
							applyBetChoice();
							break menu;
						}
						// Toggles betLevel between 0 and 5; other starting values flip to 5 minus
						// themselves.
						betLevel = 5 - betLevel;
						resetSelection();
						break menu;
					case 15:
						if (dir == 0) {
							applyBetChoice();
							break menu;
						}
						// Cycles betAmount through 100, 200, 300 with wraparound. Example: 300
						// with dir 1 gives ((3 - 1 + 1 + 3) % 3 + 1) * 100 = 100; 100 with dir -1
						// gives 300. A value that is not a multiple of 100 is rounded down by the
						// division.
						betAmount = ((betAmount / 100 - 1 + dir + 3) % 3 + 1) * 100;
						resetSelection();
						break menu;
					case 17:
						focusTimer = 0;
						CardTable.index = cellSize;
						popState(2);
						enableDemoFlag();
						break menu;
					case 18:
						unlock(cellSize);
						enableDemoFlag();
						popOne();
						break menu;
					case 19:
						CardTable.index = savedDestination;
						popOne();
						break menu;
					case 20:
						popOne();
						goToState(6);
						advanceTimer(2);
						break menu;
					case 21:
						popOne();
						goToState(7);
						advanceTimer(2);
						break menu;
					case 22:
						// Steps chipTotal by 1000 in the pressed direction and clamps at 0; there
						// is no upper limit.
						chipTotal += dir < 0 ? -1000 : 1000;
						if (chipTotal < 0) {
							chipTotal = 0;
						}
						resetSelection();
						break menu;
					case 23:
						selectPile(0);
						popOne();
						advanceTimer(2);
						break menu;
					case 24:
						focusTimer = 0;
						popOne();
						break menu;
					case 25:
						popState(2);
						break menu;
					case 30:
						popOne();
						pushState(110);
						break menu;
					case 31:
						label = demoUrl;
						break;
					default:
						break menu;
				}
				// Only the -3 and 31 cases reach this; every other case leaves through break menu.
				showMessage(label);
				break;
			}
		}
		// Cleared after every update, so firstEntry is true for exactly one update after a
		// rebuild.
		firstEntry = false;
	}

	public static boolean isReady() {
		if (checkKey3 != SplashCanvas.checkKeys[3]) {
			return false;
		}

		// Always false once the key matches as well.
		return false;
	}
}
