import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The knock game: its rules, and variants 5 (quick game), 0 and 1 played with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KnockGameTest {
    static final int LEFT = Emulator.LEFT, RIGHT = Emulator.RIGHT, DOWN = Emulator.DOWN, FIRE = Emulator.FIRE, BACK = Emulator.BACK;
    /**
     * Set by playHand when its own knock ends the hand; checkResults reads it to tell the knocker
     * from the defender.
     */
    static boolean iKnocked;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(new HashMap<String, String>());
        Emulator.toMainMenu();
    }

    static void key(int... codes) throws Exception { for (int c : codes) Emulator.key(c); }
    static void waitFor(String what, Emulator.Condition c) throws Exception { Emulator.waitFor(what, 30000, c); }
    static void screen(int id) throws Exception { Emulator.waitForScreen(id); }
    static Object field(String name) throws Exception { return Emulator.get("CardGame", name); }
    static void set(String name, Object value) throws Exception { Emulator.set("CardGame", name, value); }
    static Object call(String name, Object... args) throws Exception { return Emulator.call("CardGame", name, args); }
    static int get(String name) throws Exception { return Emulator.getInt(name); }
    static boolean is(String name) throws Exception { return (Boolean) field(name); }
    static String fields(String... names) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String n : names) b.append(b.length() > 0 ? " " : "").append(field(n));
        return b.toString();
    }

    static int[] pile(int p) throws Exception {
        int[] t = ((int[][]) field("cardTable"))[p];
        // Only the first cardCounts[p] slots are live, and negative entries among them are
        // skipped, so the result holds only the cards in the pile.
        return Arrays.stream(t, 0, ((int[]) field("cardCounts"))[p]).filter(c -> c >= 0).toArray();
    }

    /**
     * Rank is card % 13 with 0 the ace: ace 1, two to ten their face value, jack to king 10. Card
     * 25 has rank 12, so it is worth 10.
     */
    static int value(int card) { return Math.min(10, card % 13 + 1); }

    /** Least deadwood of a hand (a bit per card): sets of a rank, runs in a suit, ace low. */
    static int deadwood(long hand) {
        // Recursion on the lowest card c: it is either deadwood or the first card of a set or a
        // run. An empty hand scores 0.
        if (hand == 0) return 0;
        int c = Long.numberOfTrailingZeros(hand), rank = c % 13, suit = c / 13;
        // Same-rank cards of lower suits and lower ranks of this suit have lower bits and were
        // already handled, so only higher ones can join c.
        long rest = hand & ~(1L << c), same = 0, run = 0;
        int best = value(c) + deadwood(rest);
        for (int s = suit + 1; s < 4; s++) same |= rest & 1L << (s * 13 + rank);
        // Every subset of two or more of the other same-rank cards is tried. From four of a kind,
        // a set of three can then leave one card free for a run.
        for (long sub = same; sub != 0; sub = (sub - 1) & same)
            if (Long.bitCount(sub) >= 2) best = Math.min(best, deadwood(rest & ~sub));
        // Runs grow upward from c in its suit without gaps and stop at the king, so the ace is
        // only ever low. Every length from three cards up is tried.
        for (int r = rank + 1; r < 13 && (rest >> (suit * 13 + r) & 1) != 0; r++) {
            run |= 1L << (suit * 13 + r);
            if (r - rank >= 2) best = Math.min(best, deadwood(rest & ~run));
        }
        return best;
    }

    /**
     * Duplicate cards collapse into one bit.
     */
    static long mask(int... cards) { return Arrays.stream(cards).mapToLong(c -> 1L << c).reduce(0, (a, b) -> a | b); }

    /** {least deadwood after a discard other than keep, index of the card} */
    static int[] bestDiscard(int[] hand, int keep) {
        // 999 is above the deadwood of any hand, so the first eligible card always replaces the
        // start and the -1 index is never read. If every card equals keep, {999, -1} comes back.
        int[] best = {999, -1};
        for (int i = 0; i < hand.length; i++) {
            int dw = deadwood(mask(hand) & ~(1L << hand[i]));
            // Among equal deadwood, the card of higher value is dropped.
            if (hand[i] != keep && (dw < best[0] || dw == best[0] && value(hand[i]) > value(hand[best[1]]))) best = new int[] {dw, i};
        }
        return best;
    }

    static String chars(Object text) { return Emulator.text(text); }

    static String text(int id) throws Exception { return chars(call("getChars", id)); }

    static void choose(String label) throws Exception {
        // At most twelve DOWN presses; the assert then fails if the label was not reached.
        for (int n = 0; n < 12 && !Emulator.item(get("cursorSlot")).startsWith(label); n++) key(DOWN);
        assertTrue(label, Emulator.item(get("cursorSlot")).startsWith(label));
        key(FIRE);
    }

    /** Waits for your turn, cards settled, tips closed; false once the hand is over. */
    static boolean myTurn() throws Exception {
        // Phase 7 and above means the hand is over; the player acts in phases 1, 5 and 6.
        waitFor("a turn", () -> get("phase") >= 7 || is("panelVisible")
            || is("playerTurn") && (get("phase") == 1 || get("phase") == 5 || get("phase") == 6));
        waitFor("the cards to settle", () -> {
            // A cell with any of the 0x1c0 bits set is still moving.
            for (int f : (int[]) field("cellFlags")) if ((f & 0x1c0) != 0) return false;
            return get("queuedMoveCount") == 0 && get("scrollIndex") == get("prevScrollIndex");
        });
        // An open panel is closed with FIRE and the wait starts again; once phase 7 is reached the
        // result is false.
        if (!is("panelVisible")) return get("phase") < 7;
        key(FIRE);
        return myTurn();
    }

    /** Plays to the results (or a turn that may not knock): take what helps, discard the worst, knock. */
    static void playHand(boolean stopAtBadKnock) throws Exception {
        iKnocked = false;
        while (myTurn()) {
            int phase = get("phase"), limit = get("knockLimit");
            // In phase 1 the choice concerns pile 5; later it concerns the top of the discards in
            // pile 2.
            int[] hand = pile(4), up = pile(phase == 1 ? 5 : 2);
            if (phase != 6) {
                int[] with = Arrays.copyOf(hand, hand.length + 1);
                // With no up card the slot gets 0, but take is then false.
                with[hand.length] = up.length > 0 ? up[up.length - 1] : 0;
                // Takes only if the best discard, other than the taken card itself, leaves less
                // deadwood than the hand has now.
                boolean take = up.length > 0 && bestDiscard(with, with[hand.length])[0] < deadwood(mask(hand));
                // The keys swap between phases: in phase 1 LEFT takes, in phase 5 RIGHT does.
                key(take == (phase == 1) ? LEFT : RIGHT);
            } else {
                // The card just taken may not be discarded again.
                int[] best = bestDiscard(hand, get("takenDiscard"));
                // Returns on this turn, before any key, so e_ can try the refused knock.
                if (best[0] > limit && stopAtBadKnock) return;
                if (best[0] <= limit) {
                    key('9');
                    waitFor("the knock", () -> get("phase") >= 7 || is("panelVisible"));
                    // The assignment is meant: phase 7 or more after '9' means this knock ended
                    // the hand.
                    if (iKnocked = get("phase") >= 7) break;
                    // Otherwise a panel opened; it is closed and the discard goes on.
                    key(FIRE);
                }
                // At most eleven RIGHT presses, one for each card of an eleven-card hand.
                for (int n = 0; n < 11 && ((int[]) field("columnCursors"))[4] != best[1]; n++) key(RIGHT);
            }
            key(FIRE);
            // Waits for the key to take effect, so the next myTurn does not act on the old state.
            waitFor("the move", () -> get("phase") != phase || !is("playerTurn") || is("panelVisible"));
        }
        screen(35);
        // Slot 6 is empty only for a drawn hand. With stopAtBadKnock, the caller handles the
        // results screen itself.
        if (pile(6).length > 0 || stopAtBadKnock) return;
        key(FIRE); // the stock ran out: a drawn hand, play the next
        // Ten cards in your hand mark the next deal.
        waitFor("the next deal", () -> get("appState") == 2 && pile(4).length == 10);
        playHand(false);
    }

    /** Pages the results; checks them against the hands laid out in slots 6 (yours) and 7. */
    static Map<Integer, Map<String, Integer>> checkResults(int redTotal, int blackTotal) throws Exception {
        Map<Integer, Map<String, Integer>> pages = new HashMap<>();
        int rows = get("rowCount");
        // Items are split at '~' or '|' and read "label`number"; each page is keyed by its row
        // title id.
        for (int i = 0; i < rows; i++) {
            Map<String, Integer> page = new HashMap<>();
            for (String item : chars(field("textBuffer")).split("[~|]"))
                if (item.contains("`")) page.put(item.split("`")[0], Integer.parseInt(item.split("`")[1]));
            pages.put(get("rowTitleId"), page);
            key(RIGHT);
        }
        // After rows RIGHT presses the pages have come round to 0; one LEFT wraps to the last
        // page.
        assertEquals(0, get("resultPage"));
        key(LEFT);
        assertEquals(rows - 1, get("resultPage"));

        assertEquals(20, pile(6).length + pile(7).length);
        int red = deadwood(mask(pile(6))), black = deadwood(mask(pile(7))), type = get("gameType");
        Map<String, Integer> you = pages.get(1644102019), opp = pages.get(1644102020);
        assertEquals(red + " " + black, you.get("Deadwood") + " " + opp.get("Deadwood"));
        // k is the knocker's deadwood, d the defender's.
        int k = iKnocked ? red : black, d = iKnocked ? black : red;
        assertTrue(k + " above the limit", k <= get("knockLimit"));
        int laidOff = (iKnocked ? opp : you).getOrDefault("Laid off", 0);
        // Gin always wins. Otherwise the knocker needs strictly less than the defender's deadwood
        // after lay-offs; a tie is an undercut.
        boolean knockerWins = k == 0 || d - laidOff > k;
        // Gin scores d + 25 with no lay-off. Otherwise the difference scores, plus 25 on an
        // undercut, or 20 in game type 1 when the defender still has deadwood left. From a2: k 8,
        // d 21, 20 laid off gives 1 < 8, so the defender scores 7 + 25 = 32.
        int points = k == 0 ? d + 25 : Math.abs(d - laidOff - k) + (knockerWins ? 0 : type == 1 && d > laidOff ? 20 : 25);
        if (is("doubled")) points *= 2;
        boolean redWins = knockerWins == iKnocked;
        int r = redWins ? points : 0, b = points - r;
        assertEquals(r + " " + b, you.get("Points") + " " + opp.get("Points"));
        // Totals are not checked in game type 2.
        if (type != 2) assertEquals((redTotal + r) + " " + (blackTotal + b), you.get("Total") + " " + opp.get("Total"));
        return pages;
    }

    static void dealHands(int[] red, int[] black) throws Exception {
        int[][] t = (int[][]) field("cardTable");
        int[] n = (int[]) field("cardCounts");
        // Every count is zeroed, so all piles other than the two hands are empty.
        Arrays.fill(n, 0);
        System.arraycopy(red, 0, t[4], 0, n[4] = red.length);
        System.arraycopy(black, 0, t[0], 0, n[0] = black.length);
        for (String f : new String[] {"meldCount", "lowCardPoints", "redScore", "blackScore"}) set(f, 0);
        set("aceRules", 1); // the knock game: ace low
        set("knockLimit", 10); // the knock limit
        // Runs after aceRules is set, so the rank values follow it.
        call("initRankValues");
        call("clearMoves");
    }

    @Test
    public void a1_meldSearchFindsSetsRunsAndAceLow() throws Exception {
        // A-2-3 of suit 0 is a run, Q-K-A of suit 1 is not; the 7 of suit 0 does more in the set than in 5-6-7.
        dealHands(new int[] {0, 1, 2, 4, 5, 6, 19, 32, 24, 25, 13}, new int[0]);
        // Deadwood is the 5 and 6 of suit 0 (cards 4, 5) and the queen, king and ace of suit 1
        // (24, 25, 13): five cards, 32 points. Cards 6, 19 and 32 form the set.
        assertEquals(5 + 6 + 10 + 10 + 1, call("scoreDeadwood", 4));
        assertEquals(5, get("deadwoodCount"));
    }

    @Test
    public void a2_knockScoringGinUndercutAndLayOff() throws Exception {
        set("gameType", 2);
        // Gin: 34 + 25, no lay-off (the jack of suit 1 would fit the run).
        dealHands(new int[] {0, 1, 2, 3, 16, 29, 19, 20, 21, 22}, new int[] {12, 38, 51, 43, 44, 45, 23, 30, 8, 35});
        call("settleRound", true);
        assertEquals("0 34 0 59", fields("redDeadwood", "blackDeadwood", "blackLaidOff", "redScore"));
        // Knock with 8: 4, 6, 10 laid off on the set and both ends of the run; 1 kept: undercut 8 - 1 + 25.
        dealHands(new int[] {0, 1, 2, 3, 16, 29, 19, 20, 21, 7}, new int[] {12, 38, 51, 30, 31, 32, 42, 18, 22, 13});
        call("settleRound", true);
        assertEquals("8 21 20 0 32", fields("redDeadwood", "blackDeadwood", "blackLaidOff", "redScore", "blackScore"));
    }

    @Test
    public void b_quickGamePlaysOneHandToTheResults() throws Exception {
        choose("Quick Game");
        screen(6);
        choose("Gin Rummy");
        waitFor("the game", () -> get("appState") == 2);
        assertEquals(5, get("gameKind"));
        playHand(false);
        assertEquals(2, get("rowCount"));
        checkResults(0, 0);
        assertTrue(is("ended"));
        key(BACK);
        screen(1);
        assertEquals(1, get("appState"));
    }

    /** New Game, the variant, keys on its options screen (the values shown must stay), Select; returns the upcard. */
    static int newGame(String variant, int optionsScreen, int[] keys, String... values) throws Exception {
        choose("New Game");
        // When screen 10 shows first, LEFT then FIRE answers it.
        waitFor("screen 5 or 10", () -> Emulator.screen() == 5 || Emulator.screen() == 10);
        if (Emulator.screen() == 10) key(LEFT, FIRE);
        screen(5);
        choose(variant);
        screen(optionsScreen);
        key(keys);
        // Gives the options screen time to show what the keys set before the rows are read.
        Thread.sleep(500);
        for (int i = 0; i < values.length; i++) assertTrue(Emulator.item(i), Emulator.item(i).endsWith("< " + values[i] + " >"));
        key(FIRE);
        waitFor("the game", () -> get("appState") == 2);
        // The upcard is read before the deal can move cards.
        int up = pile(5)[0];
        waitFor("the deal", () -> get("phase") > 0 || is("panelVisible"));
        if (is("panelVisible")) key(FIRE); // the first-play tip
        waitFor("the deal", () -> get("phase") > 0);
        return up;
    }

    @Test
    public void c_ginRummyStartsWithItsOptionsAndEndsAtTheTarget() throws Exception {
        newGame("Gin Rummy", 26, new int[] {RIGHT, DOWN, RIGHT}, "Medium", "200");
        assertEquals("0 1 200 10", fields("gameKind", "skillLevel", "targetScore", "knockLimit"));
        // Whoever wins this hand reaches the target of 200.
        for (String f : new String[] {"redTotal", "blackTotal"}) set(f, 199);
        int wins = get("gamesWon"), losses = get("gamesLost"), chips = get("chipTotal");
        playHand(false);
        assertTrue(is("ended"));
        assertEquals(5, get("rowCount"));
        Map<Integer, Map<String, Integer>> pages = checkResults(199, 199);
        boolean redWon = pages.get(1644102019).get("Points") > 0;
        int[] finals = new int[2];
        for (int i = 0; i < 2; i++) { // your game, the opponent's game: total + 100 to the winner + 25 a hand won
            Map<String, Integer> p = pages.get(1644102012 + i);
            assertEquals(p.get("Game total") + (redWon == (i == 0) ? 100 : 0) + 25 * p.get("Hands won"), finals[i] = p.get("Final score"));
        }
        int w = redWon ? 1 : 0;
        // Chips grow only on a win, by the lead over the opponent's final score, and never by less
        // than 0.
        assertEquals((wins + w) + " " + (losses + 1 - w) + " " + (chips + w * Math.max(0, finals[0] - finals[1])),
            fields("gamesWon", "gamesLost", "chipTotal"));
        // Select starts a new game of the same variant.
        key(FIRE);
        waitFor("a new deal", () -> get("appState") == 2 && get("phase") > 0);
        assertEquals("0 false 0 0", fields("gameKind", "ended", "redTotal", "blackTotal"));
        key(BACK);
        screen(3);
        choose("Main Menu");
        screen(7);
        key(LEFT, FIRE);
        screen(1);
    }

    @Test
    public void d_oklahomaStartsWithItsOptionsAndDealsTheNextHand() throws Exception {
        int up = newGame("Oklahoma Gin", 27, new int[] {LEFT}, "Hard");
        assertEquals(up, get("oklahomaUpcard"));
        // The knock limit is the upcard's value.
        assertEquals("1 2 " + value(up), fields("gameKind", "skillLevel", "knockLimit"));
        // The game is doubled exactly when the upcard is of suit 0.
        assertEquals(up / 13 == 0, is("doubled"));
        // The suit card shows the upcard's rank label.
        for (int r : new int[] {0, 9, 12}) assertEquals("A 10 K".split(" ")[r / 5], chars(call("rankChars", r)));
        playHand(false);
        checkResults(0, 0);
        // A hand that ended the game leaves no next hand to deal.
        if (is("ended")) return;
        int red = get("redTotal"), black = get("blackTotal");
        // Select plays the next hand; the totals stay.
        key(FIRE);
        // 52 cards less two hands of 10 and one upcard leave 31 in the stock.
        waitFor("the next deal", () -> get("appState") == 2 && pile(4).length == 10 && pile(1).length == 31);
        assertEquals(red + " " + black + " " + value(get("oklahomaUpcard")), fields("redTotal", "blackTotal", "knockLimit"));
    }

    @Test
    public void e_illegalKnockIsRefusedWithItsMessage() throws Exception {
        // In the game d_ left (or, once over, a new one).
        for (playHand(true); get("phase") != 6; playHand(true)) {
            // playHand(true) returned at the results, not on a refused-knock turn, so Select deals
            // on.
            key(FIRE);
            waitFor("the next deal", () -> get("appState") == 2 && pile(4).length == 10);
        }
        key('9');
        waitFor("the message", () -> is("panelVisible"));
        assertEquals(text(1644101891), chars(field("panelTitle")));
        assertEquals(text(1644101938), chars(field("wrappedText")).replace('~', ' '));
        // The refused knock leaves phase 6 with all eleven cards.
        assertEquals("6 11", get("phase") + " " + pile(4).length);
        key(FIRE);
        waitFor("the message to close", () -> !is("panelVisible"));
        assertEquals(6, get("phase"));
    }
}
