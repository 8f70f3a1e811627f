import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * Demo mode and the extra menu item, with the users' demo .jad (3 starts, level limit
 * 1, a link item). One emulator: the tests run in order and the starts go on from one test to the
 * next (Emulator.relaunch starts the game again with the record stores kept).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest {
    /** The URLs the game asked the device to open (MicroEmulator reports each platformRequest). */
    static final List<String> requested = new Vector<>();
    /**
     * The Glu- properties sent to the emulator, read back by tests to know expected labels and
     * URLs.
     */
    static final Map<String, String> jad = new HashMap<>();

    @BeforeClass
    public static void start() throws Exception {
        // MicroEmulator reports each platformRequest as a message, and the URL is whatever follows
        // "URL: ".
        Message.addListener((level, title, text, t) -> {
            if (text != null && text.contains("following URL: ")) {
                requested.add(text.substring(text.indexOf("URL: ") + 5));
            }
        });
        // The Glu- properties of the users' demo .jad, with a short time limit for the test.
        for (String line : Files.readAllLines(Paths.get("src/main/jad/card-game-demo.jad"))) {
            if (line.startsWith("Glu-")) {
                jad.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
            }
        }
        // Replaces the .jad limit so the time-limit test ends within seconds.
        jad.put("Glu-Demo-Time-Limit", "3000");
        Emulator.start(jad);
        Emulator.toMainMenu();
    }

    /** Starts left, as stored in record store "1". */
    static int startsLeft() throws Exception {
        // The first byte of record 1 in store "1".
        return ((byte[]) Emulator.call("CardGame", "readRecord", 1, 1))[0];
    }

    static int itemIndex(String label) throws Exception {
        for (int i = 0; i < Emulator.getInt("itemCount"); i++) {
            if (Emulator.item(i).equals(label)) {
                return i;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** The action of a menu item: above 1000, the screen it opens + 1000. */
    static int action(String label) throws Exception {
        // itemActions is indexed by menu position, not by label.
        return ((int[]) Emulator.get("CardGame", "itemActions"))[itemIndex(label)];
    }

    static void choose(String label) throws Exception {
        int i = itemIndex(label);
        // Presses DOWN at most 20 times, then presses FIRE even if the cursor never reached the
        // item.
        for (int n = 0; n < 20 && Emulator.getInt("cursorSlot") != i; n++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
    }

    /** Yes on a Yes/No panel, which opens on No. */
    static void yes() throws Exception {
        // The panel opens on No, so LEFT moves to Yes.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
    }

    static void assertEndsRequesting(String url) throws Exception {
        // Captured before waiting, because the current MIDlet changes when the game ends.
        final Object game = Emulator.midlet();
        Emulator.waitFor("the MIDlet to end", 10000, () -> MIDletBridge.getCurrentMIDlet() != game);
        Emulator.waitFor("the URL request", 10000, () -> requested.contains(url));
    }

    @Test
    public void a_levelLimitLeadsToNotInDemoThenUpsell() throws Exception {
        // This launch has already counted, so 3 starts become 2.
        assertEquals("first of 3 starts", 2, startsLeft());
        assertEquals(jad.get("Glu-Demo-Menu"), Emulator.item(0));
        // Action 1110 opens screen 110.
        assertEquals(1110, action(jad.get("Glu-Demo-Menu")));
        choose("New Game");
        Emulator.waitForScreen(111);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(110);
        Emulator.key(Emulator.BACK);
        Emulator.waitForScreen(1);
        assertEquals(1006, action("Quick Game"));
    }

    @Test
    public void b_extraItemOpensLinkOrText() throws Exception {
        choose(jad.get("Glu-Extra-Menu"));
        Emulator.waitForScreen(101);
        yes();
        assertEndsRequesting(jad.get("Glu-Extra-URL"));

        Map<String, String> text = new HashMap<>();
        text.put("Glu-Extra-Type", "text");
        // Only Glu-Extra-Type changes. The other properties and the record stores are kept.
        Emulator.relaunch(text);
        Emulator.toMainMenu();
        assertEquals("second start", 1, startsLeft());
        choose(jad.get("Glu-Extra-Menu"));
        Emulator.waitForScreen(102);
        assertEquals(jad.get("Glu-Extra-Text"), new String((char[]) Emulator.get("CardGame", "extraText")));
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(1);
    }

    @Test
    public void c_timeLimitEndsPlayThenUpsellOpensUrl() throws Exception {
        choose("Quick Game");
        Emulator.waitForScreen(6);
        Emulator.key(Emulator.FIRE);
        // FIRE is pressed on each poll while the tip panel shows, until screen 109 appears.
        Emulator.waitFor("the time limit", 30000, () -> {
            if (Emulator.screen() == 109) {
                return true;
            }
            if (Emulator.getInt("appState") == 2 && (Boolean) Emulator.get("CardGame", "panelVisible")) {
                Emulator.key(Emulator.FIRE); // closes the first-play tip; no time counts under it
            }
            return false;
        });
        assertTrue((Long) Emulator.get("CardGame", "elapsedMillis") > 3000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(110);
        yes();
        assertEndsRequesting(jad.get("Glu-Demo-URL"));
    }

    @Test
    public void d_startsCountDownAndAtZeroMenuLeadsTo109() throws Exception {
        Emulator.relaunch(new HashMap<>());
        Emulator.toMainMenu();
        // With no starts left, Quick Game still opens screen 6 in this run.
        assertEquals("third start", 0, startsLeft());
        assertEquals(1006, action("Quick Game"));
        choose("Exit");
        Emulator.waitForScreen(2);
        // Confirming Exit ends the MIDlet, which relaunch waits for.
        yes();

        Emulator.relaunch(new HashMap<>());
        Emulator.toMainMenu();
        // From the next launch at zero starts, menu items lead to screens 109 and 111.
        assertEquals(1109, action("Tutorials"));
        assertEquals(1111, action("New Game"));
        assertEquals("a spent count stays spent (no wrap to 127)", 0, startsLeft());
        choose("Quick Game");
        Emulator.waitForScreen(109);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(110);
    }
}
