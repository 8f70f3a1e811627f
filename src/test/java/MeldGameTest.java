import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Meld game. Card = suit + rank (0 ace); columns 0 opponent, 1 stock, 2 discards, 3 melds, 4 hand. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MeldGameTest {
	/**
	 * ID plus an entry number is a string id for getChars. A card is its suit offset plus its
	 * rank, with rank 0 the ace.
	 */
	static final int ID = 1644101632, SPADES = 0, HEARTS = 13, CLUBS = 26, DIAMONDS = 39;
	static final int UP = Emulator.UP, DOWN = Emulator.DOWN, LEFT = Emulator.LEFT, RIGHT = Emulator.RIGHT, FIRE = Emulator.FIRE;

	@BeforeClass
	public static void start() throws Exception {
		HashMap<String, String> jad = new HashMap<String, String>();
		jad.put("Glu-Cheats-Enable", "true"); // the fixed deal of test d
		Emulator.start(jad);
		Emulator.toMainMenu();
	}

	static void key(int key) throws Exception { Emulator.key(key); }
	static void until(String what, Emulator.Condition c) throws Exception { Emulator.waitFor(what, 15000, c); }
	static Object get(String f) throws Exception { return Emulator.get("CardGame", f); }
	static int num(String f) throws Exception { return Emulator.getInt(f); }
	static boolean flag(String f) throws Exception { return (Boolean) get(f); }
	static void set(String f, Object v) throws Exception { Emulator.set("CardGame", f, v); }
	static Object call(String m, Object... a) throws Exception { return Emulator.call("CardGame", m, a); }
	static int[] ints(int... cards) { return cards; }
	static int[] counts() throws Exception { return (int[]) get("cardCounts"); }
	static int[][] table() throws Exception { return (int[][]) get("cardTable"); }
	/**
	 * Copies the live prefix of a column; unlike the knock test's pile, holes are kept.
	 */
	static int[] cards(int col) throws Exception { return Arrays.copyOf(table()[col], counts()[col]); }
	static int cursor(int col) throws Exception { return ((int[]) get("columnCursors"))[col]; }
	static String text(Object o) throws Exception {
		return Emulator.text(o instanceof String ? get((String) o) : o);
	}
	static String string(int entry) throws Exception { return text(call("getChars", ID + entry)); }

	static void put(int col, int[] cards) throws Exception {
		System.arraycopy(cards, 0, table()[col], 0, cards.length);
		counts()[col] = cards.length;
		// For column 3 the cards also become meld 0, spanning all of them.
		if (col == 3) ((int[]) get("cardOffsets"))[1] = cards.length;
		if (col == 3) set("meldCount", 1);
	}
	static boolean valid(int[] group, int extra) throws Exception {
		put(3, group);
		// An extra of -1 checks the group as it stands.
		return (Boolean) call("isValidSequence", 0, extra);
	}
	static boolean take(int from, int col) throws Exception { return (Boolean) call("tryMoveCards", from, col); }
	static void meldRules() throws Exception {
		set("aceRules", 3);
		set("lowCardPoints", 0);
		// Runs after aceRules and lowCardPoints are set, so the values follow them.
		call("initRankValues");
	}

	@Test
	public void a1_setsAndRunsAceHighOrLow() throws Exception {
		set("playerTurn", false);
		int[] set = ints(SPADES + 4, HEARTS + 4, CLUBS + 4), run = ints(CLUBS + 3, CLUBS + 4, CLUBS + 5);
		assertTrue(valid(set, DIAMONDS + 4));
		assertFalse(valid(set, DIAMONDS + 5));
		assertTrue(valid(run, CLUBS + 6));
		assertTrue(valid(run, CLUBS + 2));
		assertFalse(valid(run, SPADES + 6));
		assertFalse(valid(run, CLUBS + 7));
		assertTrue("ace low", valid(ints(HEARTS + 1, HEARTS + 2), HEARTS));
		assertTrue("ace high", valid(ints(DIAMONDS + 11, DIAMONDS + 12), DIAMONDS));
		assertFalse("no wrap", valid(ints(DIAMONDS + 12, DIAMONDS), DIAMONDS + 1));
		assertFalse("no wrap", valid(ints(DIAMONDS, DIAMONDS + 1), DIAMONDS + 12));
		assertFalse("a laid gap", valid(ints(CLUBS + 3, CLUBS + 4, CLUBS + 6), -1));
		set("playerTurn", true); // the player starts a meld only with a hand that can finish it
		put(4, ints(SPADES + 7, HEARTS + 7));
		assertFalse(valid(ints(), SPADES + 7));
		put(4, set);
		assertTrue(valid(ints(), SPADES + 7));
		set("playerTurn", false);
	}

	@Test
	public void a2_discardsTakenOnlyToMeldTheBottomCard() throws Exception {
		meldRules();
		set("knockLimit", 10); // the knock limit a knock game leaves behind
		put(3, ints());
		put(4, ints(HEARTS + 6, DIAMONDS + 6, SPADES + 7, SPADES + 9));
		put(2, ints(SPADES + 8, CLUBS + 6));
		assertTrue("a set", take(1, 4));
		assertTrue("a run, with the card above", take(0, 4));
		put(2, ints(CLUBS + 6, DIAMONDS + 12));
		assertFalse("a king melds with nothing", take(1, 4));
		put(4, ints(CLUBS + 1, CLUBS + 2, DIAMONDS + 11, DIAMONDS + 12));
		put(2, ints(CLUBS, DIAMONDS));
		assertTrue("ace low run", take(0, 4));
		assertTrue("ace high run", take(1, 4));
		assertEquals("hand unchanged", 4, counts()[4]);
	}

	static int[] score(int mode, int... points) throws Exception {
		set("gameMode", mode);
		String[] scores = {"meldRedScore", "meldBlackScore", "meldRedTotal", "meldBlackTotal"};
		// The order is red score, black score, red total, black total.
		for (int i = 0; i < 4; i++) set(scores[i], points[i]);
		set("ended", false);
		call("scoreRound");
		return ints(num("meldRedScore"), num("meldBlackScore"), num("meldRedTotal"), num("meldBlackTotal"));
	}

	@Test
	public void a3_handScoringPerVariant() throws Exception {
		meldRules();
		put(4, ints(SPADES, HEARTS + 9)); // ace 15 + ten 10
		put(0, ints(DIAMONDS + 4));
		// Variant 2: red 60 - 25 = 35, total 135; black 30 - 5 (the five of diamonds) = 25, total
		// 505, which ends the game.
		assertArrayEquals("variant 2: melds less hand", ints(35, 25, 135, 505), score(0, 60, 30, 100, 480));
		assertTrue("500 ends the game", flag("ended"));
		assertFalse("the opponent won", flag("meldRedWonGame"));
		assertTrue("won the hand", flag("redWonHand"));
		call("buildMeldRowText", 2); // rows: winner, hand results, your hand, opponent's hand
		assertEquals(string(389) + "`60~" + string(390) + "`25~" + string(395) + "`35", text("textBuffer"));
		// Variant 3: red 10 + 5 = 15, black 40 + 25 = 65, on totals starting at 0.
		assertArrayEquals("variant 3: melds plus the other hand", ints(15, 65, 15, 65), score(1, 10, 40, 0, 0));
		assertFalse(flag("ended"));
		assertFalse(flag("redWonHand"));
	}

	/** The hand once nothing moves (moving cards leave holes; keys are dropped meanwhile). */
	static int[] hand() throws Exception {
		until("the table to settle", () -> {
			int f = 0;
			for (int x : (int[]) get("cellFlags")) f |= x;
			// A cell with any 0x1c0 bit set is still moving.
			return num("queuedMoveCount") == 0 && num("scrollIndex") == num("prevScrollIndex") && (f & 0x1c0) == 0;
		});
		return cards(4);
	}

	static void keyWhenSettled(int key) throws Exception {
		hand();
		key(key);
	}

	static void choose(int entry) throws Exception {
		int i = 0;
		while (i < num("itemCount") && !Emulator.item(i).equals(string(entry))) i++;
		assertTrue(string(entry), i < num("itemCount"));
		while (num("cursorSlot") != i) key(DOWN);
		key(FIRE);
	}

	/** In game → pause → main menu (yes: quit the game). */
	static void mainMenu() throws Exception {
		myTurn();
		key(Emulator.BACK);
		Emulator.waitForScreen(3);
		choose(275);
		Emulator.waitForScreen(7);
		key(LEFT);
		key(FIRE);
		Emulator.waitForScreen(1);
	}

	/** Main menu → new game (yes: replace the saved game) → the variant's options. */
	static void newGame(int name, int options) throws Exception {
		choose(278);
		until("screen 5 or 10", () -> Emulator.screen() == 5 || Emulator.screen() == 10);
		if (Emulator.screen() == 10) {
			key(LEFT);
			key(FIRE);
		}
		Emulator.waitForScreen(5);
		choose(name);
		Emulator.waitForScreen(options);
	}

	static boolean myTurn() throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// appState 1 on screen 35 is the results: no more turns.
			if (num("appState") == 1 && Emulator.screen() == 35) return false;
			if (flag("panelVisible")) key(FIRE); // the first-hand tip
			else if (num("appState") == 2 && num("phase") > 0 && num("phase") < 3 && flag("playerTurn")
					&& num("queuedMoveCount") == 0 && !flag("handSorting") && num("pendingMoves") == 0) return true;
		}
		// Sixty seconds without a turn fail the test.
		throw new AssertionError("no turn for the player");
	}

	static void pickHand(int card) throws Exception {
		// At most three DOWN presses reach the hand, column 4.
		for (int i = 0; i < 3 && num("activeColumn") != 4; i++) keyWhenSettled(DOWN);
		for (int i = 0; i < 30 && table()[4][cursor(4)] != card; i++) keyWhenSettled(RIGHT);
		assertEquals(card, table()[4][cursor(4)]);
	}

	static void discard(int card) throws Exception { pickHand(card); keyWhenSettled(DOWN); keyWhenSettled(FIRE); }

	static void lay(int card, int g) throws Exception {
		pickHand(card);
		keyWhenSettled(UP);
		// A cursorIndex equal to meldCount starts a new meld.
		for (int i = 0; i < 30 && num("cursorIndex") != g; i++) keyWhenSettled(num("cursorIndex") < g ? RIGHT : LEFT);
		assertEquals(g, num("cursorIndex"));
		keyWhenSettled(FIRE);
	}

	/** Three cards of h (with card w, unless -1) that make a set or an ace-less run. */
	static int[] findMeld(int[] h, int w) {
		for (int i = 0; i < h.length; i++) for (int j = i + 1; j < h.length; j++) for (int l = j + 1; l < h.length; l++) {
			int[] m = ints(h[i], h[j], h[l]);
			Arrays.sort(m);
			// A set needs three equal ranks. A run needs one suit, consecutive cards and no ace
			// first; after sorting an ace can only be first, so no run holds an ace.
			if ((m[0] % 13 == m[2] % 13 && m[1] % 13 == m[2] % 13 || m[0] / 13 == m[2] / 13 && m[0] % 13 != 0 && m[1] == m[0] + 1 && m[2] == m[1] + 1)
					&& (w == -1 || w == m[0] || w == m[1] || w == m[2])) return m;
		}
		return null;
	}

	/** A table meld (with card: one that takes it, without: one that does not), or -1. */
	static int meld(int card, boolean fits) throws Exception {
		for (int g = 0; g < num("meldCount"); g++)
			if ((Integer) call("spanLength", g) >= 3 && (Boolean) call("isValidSequence", g, card) == fits) return g;
		return -1;
	}

	/**
	 * Ace 15, ten to king 10, two to nine their face value, or level points each when
	 * lowCardPoints is set. With level 5 a seven scores 5.
	 */
	static int value(int card, int level) { int r = card % 13; return r == 0 ? 15 : r >= 9 ? 10 : level == 0 ? r + 1 : level; }

	/** Plays to the results or until stop: takes a discard that melds or draws; melds, lays off, discards. */
	static int playHand(Emulator.Condition stop) throws Exception {
		int level = num("lowCardPoints"), points = 0;
		boolean scrolled = false;
		while (myTurn()) {
			if (num("phase") == 1) {
				// h keeps one spare slot for the discard being tried.
				int[] pile = cards(2), h = Arrays.copyOf(cards(4), counts()[4] + 1);
				int take = -1;
				// The first discard from index 0 that melds with the hand is taken; otherwise the
				// player draws from the stock.
				for (int i = 0; i < pile.length && take == -1; i++) {
					h[h.length - 1] = pile[i];
					if (findMeld(h, pile[i]) != null) take = i;
				}
				for (int i = 0; i < 60 && (take == -1 ? num("activeColumn") != 1 : num("activeColumn") != 2 || cursor(2) != take); i++)
					keyWhenSettled(LEFT);
				keyWhenSettled(FIRE);
				// The hand reaches h.length on a draw; appState 1 means the hand ended.
				until("a card drawn", () -> counts()[4] >= h.length || num("appState") == 1);
				continue;
			}
			// stop is tried once the card is drawn, before any meld is laid.
			if (stop.holds()) break;
			int drawn = num("drawnCard");
			// The first meld must hold the drawn card; later ones need not.
			for (int[] m; counts()[4] >= 3 && (m = findMeld(hand(), drawn)) != null; drawn = -1) {
				int g = num("meldCount");
				for (int c : m) {
					lay(c, g);
					points += value(c, level);
				}
			}
			for (int c : hand())
				if (counts()[4] > 1 && c % 13 != 0 && meld(c, true) != -1) {
					lay(c, meld(c, true));
					points += value(c, level);
					break;
				}
			int at = num("scrollIndex");
			// Scrolling is tested once, when the melds first outgrow the visible spans: '1' steps
			// back, '3' forward.
			if (!scrolled && (scrolled = num("meldCount") > num("visibleSpans"))) {
				keyWhenSettled(at > 0 ? '1' : '3');
				assertEquals("'1'/'3' scroll the melds", at + (at > 0 ? -1 : 1), num("scrollIndex"));
			}
			// The last card of the hand is discarded.
			if (hand().length > 0) discard(hand()[counts()[4] - 1]);
		}
		return points;
	}

	/** The results against the hands: laid points less the hand left. */
	static void checkScore(int laid) throws Exception {
		int left = 0;
		for (int c : cards(4)) left += value(c, num("lowCardPoints"));
		assertEquals("your hand score", laid - left, num("meldRedScore"));
		for (int i = 0; i < num("rowCount") && num("rowTitleId") != ID + 378; i++) key(RIGHT);
		assertEquals(string(389) + "`" + laid + "~" + string(390) + "`" + left + "~" + string(395) + "`" + (laid - left), text("textBuffer"));
		// The total does not go below 0 when the hand scores negative.
		assertEquals("first hand's total", Math.max(0, laid - left), num("meldRedTotal"));
	}

	static void dealt() throws Exception {
		// A deal is done when both hands hold 13 cards.
		until("a deal", () -> num("appState") == 2 && counts()[4] == 13 && counts()[0] == 13);
		assertTrue(myTurn());
		assertEquals(0, num("meldRedScore"));
	}

	@Test
	public void b_quickGamePlayedToTheResults() throws Exception {
		set("random", new java.util.Random(1));
		choose(277);
		Emulator.waitForScreen(6);
		choose(274);
		until("the quick game", () -> num("appState") == 2);
		assertEquals(2, num("gameMode"));
		myTurn();
		int order = num("cardOrder");
		keyWhenSettled('*');
		// '*' flips cardOrder between 0 and 1.
		assertEquals("'*' re-sorts", 1 - order, num("cardOrder"));
		int laid = playHand(() -> false);
		assertEquals(3, num("rowCount"));
		assertTrue("one hand ends the game", flag("ended"));
		checkScore(laid);
		key(FIRE); // a new quick game
		until("the deal moving", () -> num("queuedMoveCount") == 27);
		assertEquals("the stock's range of moving cards", 25, ((int[]) get("columnStarts"))[1]);
		assertEquals(-27, ((int[]) get("columnHidden"))[1]);
		dealt();
	}

	static void refused(int entry) throws Exception {
		until("a message", () -> flag("panelVisible"));
		assertEquals(string(259), text("panelTitle"));
		// Spaces and the '~' line breaks are removed, since wrapping changes both.
		assertEquals(string(entry).replace(" ", ""), text("wrappedText").replaceAll("[~ ]", ""));
		key(FIRE);
		until("the message closed", () -> !flag("panelVisible"));
	}

	@Test
	public void c_illegalLayOffRefusedAndTakenBack() throws Exception {
		playHand(() -> {
			int[] h = cards(4);
			int card = h[0], meld = meld(card, false);
			// Acts only when some meld refuses the first hand card, the hand holds three or more
			// cards and drawnCard is -1.
			if (meld == -1 || h.length < 3 || num("drawnCard") != -1) return false;
			keyWhenSettled('9');
			refused(303); // nothing laid this turn to take back
			int laid = counts()[3], melds = num("meldCount");
			lay(card, meld);
			refused(304); // the card does not fit that meld
			lay(card, melds); // a new meld of one card
			until("the card laid", () -> counts()[3] == laid + 1);
			discard(h[1]);
			refused(308); // melds not complete: no discard
			keyWhenSettled('9');
			// '9' takes back the card laid this turn, so the hand is full again.
			until("the card taken back", () -> counts()[3] == laid && counts()[4] == h.length);
			assertEquals(melds, num("meldCount"));
			return true;
		});
		assertEquals("stopped on the player's turn", 2, num("appState"));
	}

	@Test
	public void d_fullGamesFromTheirOptionsToTheNextHand() throws Exception {
		mainMenu();
		newGame(272, 28); // variant 2: hard, cards 5 points
		for (int key : ints(RIGHT, RIGHT, DOWN, RIGHT)) key(key);
		assertEquals(2, num("skillLevel"));
		assertEquals(5, num("lowCardPoints"));
		key(FIRE);
		until("variant 2", () -> num("appState") == 2);
		assertEquals(0, num("gameMode"));
		assertEquals(5, call("cardValue", SPADES + 6, false));
		mainMenu();
		choose(417); // the cheats: Deal < Fixed >
		Emulator.waitForScreen(20);
		// FIRE on the first row switches Deal to Fixed.
		key(FIRE);
		assertTrue(Emulator.item(0).endsWith("< " + string(419) + " >"));
		key(Emulator.BACK);
		Emulator.waitForScreen(1);
		newGame(273, 29); // variant 3, low cards 5 points
		key(DOWN);
		key(RIGHT);
		assertEquals(5, num("lowCardPoints"));
		key(FIRE);
		until("variant 3", () -> num("appState") == 2);
		assertEquals(1, num("gameMode"));
		// The fixed deal gives you a whole suit: draw, lay it as one run from the ace up, discard the card drawn.
		assertTrue(myTurn());
		int[] suit = hand();
		Arrays.sort(suit);
		assertEquals(13, suit.length);
		// Thirteen cards from suit[0] to suit[0] + 12 are one whole suit.
		assertEquals(suit[0] + 12, suit[12]);
		for (int i = 0; i < 60 && num("activeColumn") != 1; i++) keyWhenSettled(LEFT);
		keyWhenSettled(FIRE);
		until("a card drawn", () -> counts()[4] == 14);
		assertTrue(myTurn());
		int drawn = -1;
		// The drawn card is the only one outside that range.
		for (int c : hand()) if (c < suit[0] || c > suit[12]) drawn = c;
		int g = num("meldCount");
		for (int c : suit) lay(c, g);
		discard(drawn);
		// Laying all thirteen cards and discarding ends the hand.
		assertFalse(myTurn());
		for (int i = 0; i < num("rowCount") && num("rowTitleId") != ID + 378; i++) key(RIGHT);
		// 85 + 95 = 180; variant 3 adds the two.
		assertEquals(string(389) + "`85~" + string(391) + "`95~" + string(395) + "`180", text("textBuffer"));
		assertEquals(3, num("rowCount"));
		assertFalse(flag("ended"));
		int total = num("meldRedTotal"), theirs = num("meldBlackTotal");
		assertEquals(180, total);
		key(FIRE); // the next hand
		dealt();
		assertEquals("totals carried", total, num("meldRedTotal"));
		assertEquals(theirs, num("meldBlackTotal"));
	}
}
