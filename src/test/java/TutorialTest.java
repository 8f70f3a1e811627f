import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu, Tutorials (screen 32), one scripted hand of each game kind. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    static final int SELECT = Emulator.FIRE;
    /** The entries of the two tutorials' titles in src/main/data/strings.txt. */
    static final int GIN = 270, R500 = 272;
    static final Map<Integer, String> STRINGS = new HashMap<>();

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(new HashMap<>());
        Emulator.toMainMenu();
    }

    static boolean panel() throws Exception {
        return (Boolean) Emulator.get("CardGame", "panelVisible") && (Boolean) Emulator.get("CardGame", "panelModal");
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

    /** An entry of src/main/data/strings.txt: a continuation line is joined with one space (none after ~ or |). */
    static String string(int entry) throws Exception {
        if (STRINGS.isEmpty()) {
            int last = -1;
            for (String line : Files.readAllLines(Paths.get("src/main/data/strings.txt"))) {
                if (line.startsWith(" ") && !line.trim().isEmpty()) {
                    String text = STRINGS.get(last);
                    STRINGS.put(last, text + (text.endsWith("~") || text.endsWith("|") ? "" : " ") + line.trim());
                } else if (!line.startsWith("#") && line.contains("=")) {
                    last = Integer.parseInt(line.substring(0, line.indexOf('=')).trim());
                    STRINGS.put(last, line.substring(line.indexOf('=') + 1).trim());
                }
            }
        }
        return STRINGS.get(entry);
    }

    /** Waits for the next step panel, checks its title and text as drawn, and closes it with Select. */
    static void step(int title, int entry) throws Exception {
        Emulator.waitFor("step text " + entry, 20000, TutorialTest::panel);
        assertEquals(string(title), Emulator.text(Emulator.get("CardGame", "panelTitle")));
        assertEquals(string(entry).replace("|", "  "), Emulator.text(Emulator.get("CardGame", "wrappedText")).replace('~', ' '));
        until(SELECT, () -> !panel());
    }

    /** Presses a key until the condition holds (a key is lost while cards are moving). */
    static void until(int key, Emulator.Condition c) throws Exception {
        for (int n = 0; !c.holds(); n++) {
            assertTrue("key " + key + " had no effect", n < 50);
            Emulator.key(key);
            for (int t = 0; t < 5 && !c.holds(); t++) {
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
        int at = Emulator.getInt("scriptPos");
        until(key, () -> Emulator.getInt("scriptPos") != at);
    }

    /** A key the step does not ask for: refused with the step's text again, nothing moves. */
    static void refused(int key) throws Exception {
        int at = Emulator.getInt("scriptPos"), shown = Emulator.getInt("stepIndex"), phase = Emulator.getInt("phase");
        until(key, TutorialTest::panel);
        assertEquals(at, Emulator.getInt("scriptPos"));
        assertEquals(shown, Emulator.getInt("stepIndex"));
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
        Emulator.waitFor("tutorial " + bet, 5000, () -> Emulator.getInt("appState") == 2 && Emulator.getInt("gameKind") == bet);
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
