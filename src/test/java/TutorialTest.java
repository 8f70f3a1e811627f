import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job J5: main menu, Tutorials (screen 32), one scripted hand of each game kind. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    static final int SELECT = Emulator.FIRE;
    /** Game ids of the text bank's first tutorial entry (319) and of the two tutorials' titles. */
    static final int TEXT = 1644101632 + 319, GIN = 1644101902, R500 = 1644101904;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(new HashMap<>());
        Emulator.waitForScreen(106);
        Emulator.key(SELECT);
        Emulator.waitForScreen(1);
    }

    static boolean panel() throws Exception {
        return (Boolean) Emulator.get("CardGame", "animating2") && (Boolean) Emulator.get("CardGame", "soundOn");
    }

    static int[] ints(String name) throws Exception {
        return (int[]) Emulator.get("CardGame", name);
    }

    /** Card at the cursor of pile p. */
    static int atCursor(int p) throws Exception {
        return ((int[][]) Emulator.get("CardGame", "cardTable"))[p][ints("columnCursors")[p]];
    }

    /** Whether pile p holds the card. */
    static boolean has(int p, int card) throws Exception {
        int[] row = ((int[][]) Emulator.get("CardGame", "cardTable"))[p];
        for (int i = 0; i < ints("cardCounts")[p]; i++) {
            if (row[i] == card) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the next step text, checks its title and text ids, and closes it with Select. */
    static void step(int title, int entry) throws Exception {
        Emulator.waitFor("step text " + entry, 20000, TutorialTest::panel);
        // Step k of the script; a text-only step has already moved the index on to k + 1.
        int k = entry - (title == GIN ? 319 : 326), i = Emulator.getInt("lastCardIndex");
        assertTrue("step " + k + " shown at " + i, i == k || i == k + 1);
        assertEquals(title, ints("bestScores")[k]);
        assertEquals(TEXT + entry - 319, ints("columnY")[k]);
        until(SELECT, () -> !panel());
    }

    /** Presses a key until the condition holds (a key is lost while cards are moving). */
    static void until(int key, Emulator.Condition c) throws Exception {
        for (int n = 0; !c.holds(); n++) {
            assertTrue("key " + key + " had no effect", n < 15);
            Emulator.key(key);
            for (int t = 0; t < 50 && !c.holds(); t++) {
                Thread.sleep(20);
            }
        }
    }

    /** Moves the cursor of pile p, which the player has chosen, to the card. */
    static void pick(int p, int card) throws Exception {
        until(Emulator.RIGHT, () -> Emulator.getInt("activeColumn") == p && atCursor(p) == card);
    }

    /** The key the step asks for: the script moves on. */
    static void accepted(int key) throws Exception {
        int at = Emulator.getInt("cursorY");
        until(key, () -> Emulator.getInt("cursorY") != at);
    }

    /** A key the step does not ask for: refused with the step's text again, nothing moves. */
    static void refused(int key) throws Exception {
        int at = Emulator.getInt("cursorY"), shown = Emulator.getInt("lastCardIndex"), phase = Emulator.getInt("phase");
        until(key, TutorialTest::panel);
        assertEquals(at, Emulator.getInt("cursorY"));
        assertEquals(shown, Emulator.getInt("lastCardIndex"));
        assertEquals(phase, Emulator.getInt("phase"));
        until(SELECT, () -> !panel());
    }

    static void openTutorial(int item, int bet) throws Exception {
        Emulator.waitForScreen(1);
        until(Emulator.DOWN, () -> "Tutorials".equals(Emulator.item(Emulator.getInt("cursorSlot"))));
        Emulator.key(SELECT);
        Emulator.waitForScreen(32);
        until(Emulator.DOWN, () -> Emulator.getInt("cursorSlot") == item);
        Emulator.key(SELECT);
        Emulator.waitFor("tutorial " + bet, 5000, () -> Emulator.getInt("focusIndex") == 2 && Emulator.getInt("betIndex") == bet);
    }

    /** After the hand: results (screen 35), then the closing step text, then the main menu. */
    static void results(int title, int entry) throws Exception {
        Emulator.waitForScreen(35);
        assertTrue(Emulator.getInt("rowCount") > 0);
        assertTrue((Boolean) Emulator.get("CardGame", "ended"));
        Emulator.key(SELECT);
        step(title, entry);
        Emulator.waitForScreen(1);
    }

    @Test
    public void a_ginRummyTutorialRunsToItsResults() throws Exception {
        openTutorial(0, 6);
        step(GIN, 319);
        step(GIN, 320);                                 // take the upcard (Jack of Hearts)
        assertTrue(has(5, 23));
        until(Emulator.RIGHT, () -> Emulator.getInt("activeColumn") == 5);
        refused(SELECT);                                // passing is refused
        until(Emulator.LEFT, () -> Emulator.getInt("activeColumn") == 2);
        accepted(SELECT);
        step(GIN, 321);                                 // discard the King of Clubs
        pick(4, 11);
        refused(SELECT);                                // another card is refused
        pick(4, 38);
        refused('9');                                   // knocking is not this step
        accepted(SELECT);
        step(GIN, 322);                                 // the computer drew and threw the Queen of Hearts
        assertTrue(has(2, 24) && has(0, 28) && !has(0, 24));   // it drew the 3 of Clubs
        until(Emulator.RIGHT, () -> Emulator.getInt("activeColumn") == 2);
        accepted(SELECT);
        step(GIN, 323);                                 // knock with gin
        refused(SELECT);                                // only 9 is asked for
        accepted('9');
        step(GIN, 324);                                 // both hands shown
        results(GIN, 325);
    }

    /** Lays a hand card on the meld the script asks for (the new one, where the cursor goes). */
    static void meld(int card) throws Exception {
        until(Emulator.DOWN, () -> Emulator.getInt("activeColumn") == 4);
        pick(4, card);
        until(Emulator.UP, () -> Emulator.getInt("activeColumn") == 3);
        assertEquals(Emulator.getInt("targetColumn"), Emulator.getInt("cursorIndex"));
        accepted(SELECT);
    }

    @Test
    public void b_rummy500TutorialRunsToItsResults() throws Exception {
        openTutorial(1, 7);
        step(R500, 326);
        step(R500, 327);                                // draw from the stock
        until(Emulator.RIGHT, () -> Emulator.getInt("activeColumn") == 2);
        refused(SELECT);                                // the discard pile is refused
        until(Emulator.LEFT, () -> Emulator.getInt("activeColumn") == 1);
        accepted(SELECT);
        step(R500, 328);                                // lay 3 to 8 of Hearts
        until(Emulator.DOWN, () -> Emulator.getInt("activeColumn") == 4);
        pick(4, 16);
        until(Emulator.UP, () -> Emulator.getInt("activeColumn") == 3);
        refused(SELECT);                                // the 4 before the 3 is refused
        for (int card = 15; card <= 20; card++) {
            meld(card);
        }
        step(R500, 329);                                // discard the King of Spades
        until(Emulator.DOWN, () -> Emulator.getInt("activeColumn") == 4);
        pick(4, 12);
        until(Emulator.DOWN, () -> Emulator.getInt("activeColumn") == 2);
        accepted(SELECT);
        step(R500, 330);                                // the computer laid three Kings, threw the 10 of Diamonds
        assertTrue(has(3, 12) && has(3, 25) && has(3, 38) && has(2, 48) && !has(0, 48));
        pick(2, 48);
        accepted(SELECT);
        step(R500, 331);                                // lay 4 to 10 of Diamonds
        for (int card = 42; card <= 48; card++) {
            meld(card);
        }
        step(R500, 332);                                // go out with the Queen of Clubs
        until(Emulator.DOWN, () -> Emulator.getInt("activeColumn") == 4);
        pick(4, 37);
        until(Emulator.DOWN, () -> Emulator.getInt("activeColumn") == 2);
        accepted(SELECT);
        step(R500, 333);                                // the hand is over
        assertEquals(0, ints("cardCounts")[4]);
        assertEquals(16, ints("cardCounts")[3]);
        results(R500, 334);
    }
}
