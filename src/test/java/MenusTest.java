import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Menus: sound, help, statistics, reset data, cheats, diagnostics, exit; then a new start showing text ids. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    /**
     * Tests run in name order and share one MIDlet: each starts and ends on the main menu (screen
     * 1), so a test that fails midway can strand the ones after it. z2 ends the MIDlet, which is
     * why z3 comes last and relaunches.
     */
    static final int FIRE = Emulator.FIRE, BACK = Emulator.BACK;

    @BeforeClass
    public static void start() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        // These properties are set once for the whole class, so the cheat tests (e1 to e3) and f1
        // run with them.
        p.put("Glu-Cheats-Enable", "true");
        p.put("Glu-Debug-Enable", "true");
        p.put("Glu-Slow-Handset", "true");
        Emulator.start(p);
        // Screen 106 opens on No. The LEFT below makes it Yes, and a1 relies on that answer to
        // find sound on.
        Emulator.waitForScreen(106);
        Emulator.key(Emulator.LEFT); // from the default "No" to "Yes"
        Emulator.toMainMenu();
    }

    /** Moves the cursor down to the item with this action and selects it. */
    static void choose(int action) throws Exception {
        int[] actions = (int[]) Emulator.get("CardGame", "itemActions");
        // k only counts presses. The cursor wraps, so itemCount checks visit every item whatever
        // slot it starts on. itemCount is read again each round, while itemActions is read once
        // and indexed by the cursor slot.
        for (int k = 0; k < Emulator.getInt("itemCount"); k++, Emulator.key(Emulator.DOWN)) {
            if (actions[Emulator.getInt("cursorSlot")] == action) {
                Emulator.key(FIRE);
                return;
            }
        }
        // By now itemCount DOWN presses have been sent, so the cursor is back where it started.
        fail("no item with action " + action + " on screen " + Emulator.screen());
    }

    static void open(int action, int screen) throws Exception {
        choose(action);
        Emulator.waitForScreen(screen);
    }

    static void back(int screen) throws Exception {
        Emulator.key(BACK);
        Emulator.waitForScreen(screen);
    }

    /** The wrapped text of the open dialog or text screen. */
    static String text() throws Exception {
        return Emulator.text(Emulator.get("CardGame", "wrappedText"));
    }

    static String chars(int id) throws Exception {
        return new String((char[]) Emulator.call("CardGame", "getChars", id));
    }

    static Player player() throws Exception {
        return (Player) Emulator.get("AudioPlayer", "currentPlayer");
    }

    static boolean sound() throws Exception {
        return (Boolean) Emulator.get("AudioPlayer", "enabled");
    }

    static boolean soundIs(boolean on) throws Exception {
        // Both the flag and the label on the first item must match.
        return sound() == on && Emulator.item(0).endsWith("< " + chars(on ? 1644101892 : 1644101893) + " >");
    }

    @Test
    public void a1_soundOnOffFromTheOptions() throws Exception {
        assertTrue("Yes on screen 106", sound());
        open(1004, 4);
        assertTrue(soundIs(true));
        Emulator.key(FIRE);
        // Turning sound off clears the current player, not just its playback.
        Emulator.waitFor("sound off", 3000, () -> soundIs(false));
        assertNull(player());
        Emulator.key(FIRE);
        Emulator.waitFor("sound on and its sample playing", 3000, () -> soundIs(true) && player() != null);
        // Kept so the next toggle can be checked on this same player after the field is cleared.
        Player sample = player();
        assertEquals(Player.STARTED, sample.getState());
        Emulator.key(FIRE);
        Emulator.waitFor("sound off", 3000, () -> soundIs(false));
        assertNotEquals("a playing track stops", Player.STARTED, sample.getState());
        Emulator.key(FIRE);
        // Sound is left on because a2 plays tracks and expects a player.
        Emulator.waitFor("sound on", 3000, () -> soundIs(true));
        back(1);
    }

    @Test
    public void a2_oneTrackAtATimeAndNoneWithSoundOff() throws Exception {
        Emulator.call("CardTable", "playMusic", 184549864);
        Player first = player();
        assertEquals(Player.STARTED, first.getState());
        // A second track replaces the current player, and the first one must no longer be started.
        Emulator.call("CardTable", "playMusic", 184549865);
        assertEquals(Player.STARTED, player().getState());
        assertNotEquals("the older track is stopped", Player.STARTED, first.getState());
        Player second = player();
        Emulator.call("CardTable", "stopMusic");
        assertNotEquals(Player.STARTED, second.getState());
        assertNull(player());
        // enabled is restored at the end so the later tests keep sound.
        Emulator.set("AudioPlayer", "enabled", false);
        Emulator.call("CardTable", "playMusic", 184549866);
        assertNull("nothing played with sound off", player());
        Emulator.set("AudioPlayer", "enabled", true);
    }

    @Test
    public void b1_helpControlsRulesAndAbout() throws Exception {
        open(1013, 13);
        open(1018, 18);
        // A prefix check, because the screen holds the wrapped form of this text.
        assertEquals(chars(1644101945).substring(0, 10), text().substring(0, 10));
        back(13);
        open(1017, 17);
        assertEquals(5, Emulator.getInt("itemCount"));
        open(1021, 21);
        // Glu-Slow-Handset: the text was wrapped at loading time; the screen copies it in.
        assertEquals(((int[]) Emulator.get("CardGame", "rulesLineCounts"))[0], Emulator.getInt("wrappedLines"));
        assertTrue(text().startsWith("^" + chars(1644101902) + "~"));
        int pages = Emulator.getInt("panelLastPage");
        assertTrue("a long text scrolls", pages > 0);
        // One DOWN more than there are page steps. The page must stop at the last one rather than
        // wrap to 0.
        for (int i = 0; i <= pages; i++) Emulator.key(Emulator.DOWN);
        assertEquals(pages, Emulator.getInt("panelPage"));
        Emulator.key(Emulator.UP);
        assertEquals(pages - 1, Emulator.getInt("panelPage"));
        back(17);
        open(1025, 25);
        assertTrue(text().length() > 20);
        back(17);
        back(13);
        open(1014, 14);
        assertTrue(text().contains(chars(1644101943) + " 1.0.0"));
        back(13);
        back(1);
    }

    @Test
    public void c1_statisticsShowTheSavedWinsAndLosses() throws Exception {
        Emulator.set("CardGame", "gamesWon", 7);
        Emulator.set("CardGame", "gamesLost", 4);
        // Written, cleared in memory, then loaded. The screen can only show 7 and 4 if they came
        // back from the save.
        Emulator.call("CardGame", "writeSaveData");
        Emulator.set("CardGame", "gamesWon", 0);
        Emulator.set("CardGame", "gamesLost", 0);
        Emulator.call("CardGame", "loadSaveData");
        open(1008, 8);
        assertEquals(chars(1644102031) + "`7~" + chars(1644102032) + "`4", text());
        back(1);
    }

    @Test
    public void d1_resetData() throws Exception {
        Emulator.set("CardGame", "gamesWon", 5);
        Emulator.set("CardGame", "gamesLost", 3);
        open(1004, 4);
        open(1011, 11);
        // Declining keeps the statistics, which is checked right after.
        Emulator.key(FIRE); // "No" is the default
        Emulator.waitForScreen(4);
        assertEquals(5, Emulator.getInt("gamesWon"));
        open(1011, 11);
        Emulator.key(Emulator.LEFT);
        Emulator.key(FIRE);
        Emulator.waitForScreen(12);
        assertEquals(chars(1644101932), text().replace('~', ' '));
        assertEquals(0, Emulator.getInt("gamesWon"));
        assertEquals(0, Emulator.getInt("gamesLost"));
        // The loop writes the reset's save later. Once the request clears, the 9 put in memory
        // must be replaced by the saved 0.
        Emulator.waitFor("the save", 3000, () -> !(Boolean) Emulator.get("CardGame", "saveRequested"));
        Emulator.set("CardGame", "gamesWon", 9);
        Emulator.call("CardGame", "loadSaveData");
        assertEquals("saved", 0, Emulator.getInt("gamesWon"));
        // Closes the confirmation (screen 12) and goes back to the options.
        Emulator.key(FIRE);
        Emulator.waitForScreen(4);
        back(1);
    }

    @Test
    public void e1_cheatSettings() throws Exception {
        open(1020, 20);
        assertTrue(Emulator.item(0).endsWith("< " + chars(1644102050) + " >"));
        Emulator.key(FIRE);
        Emulator.waitFor("fixed deal", 3000, () -> Emulator.getInt("gameVariant") == 1
                && Emulator.item(0).endsWith("< " + chars(1644102051) + " >"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.RIGHT);
        // RIGHT on the second item changes it without Select.
        Emulator.waitFor("second setting", 3000, () -> (Boolean) Emulator.get("CardGame", "aiKnockDisabled")
                && Emulator.item(1).endsWith("< " + chars(1644102054) + " >"));
        // RIGHT again on the second item, then Select on the first, put the settings back. Only
        // the deal is checked.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.UP);
        Emulator.key(FIRE);
        Emulator.waitFor("settings back", 3000, () -> Emulator.getInt("gameVariant") == 0);
        back(1);
    }

    /** Deal < Random > or < Fixed > in the cheats menu (its first item; Select toggles it). */
    static void deal(int label) throws Exception {
        open(1020, 20);
        // Select toggles the deal, so it is pressed only when the label differs. Calling this
        // twice with the same label changes nothing.
        if (!Emulator.item(0).endsWith("< " + chars(label) + " >")) {
            Emulator.key(FIRE);
        }
        Emulator.waitFor("the deal setting", 3000, () -> Emulator.item(0).endsWith("< " + chars(label) + " >"));
        back(1);
    }

    /** A quick knock game from the main menu, dealt, with its first-play tip recorded and closed. */
    static void quickGame() throws Exception {
        open(1006, 6);
        choose(6);
        // Fetched once, so the wait sees the deal only while the game fills this same array in
        // place.
        int[] counts = (int[]) Emulator.get("CardGame", "cardCounts");
        Emulator.waitFor("the deal", 10000, () -> {
            // Any open panel is closed on each poll, the first-play tip included.
            if ((Boolean) Emulator.get("CardGame", "panelVisible")) Emulator.key(FIRE); // the first-play tip
            // Done when the game has focus (appState 2), play has started, both hands hold 10
            // cards, tip bit 5 is recorded and no panel is left open.
            return Emulator.getInt("appState") == 2 && Emulator.getInt("phase") > 0 && counts[4] == 10 && counts[0] == 10
                    && (Emulator.getInt("shownTips") & 1 << 5) != 0 && !(Boolean) Emulator.get("CardGame", "panelVisible");
        });
    }

    /** Back in a game, then Quit on the pause menu and Yes: the main menu. */
    static void quit() throws Exception {
        Emulator.key(BACK);
        Emulator.waitForScreen(3);
        open(1007, 7);
        // The confirmation opens on No, so LEFT moves to Yes.
        Emulator.key(Emulator.LEFT);
        Emulator.key(FIRE);
        Emulator.waitForScreen(1);
    }

    /** Both hands of a quick knock game, sorted. */
    static String quickGameHands() throws Exception {
        quickGame();
        int[][] table = (int[][]) Emulator.get("CardGame", "cardTable");
        // Only the first 10 entries form a hand. Sorting makes the comparison independent of card
        // order.
        int[] mine = Arrays.copyOf(table[4], 10), theirs = Arrays.copyOf(table[0], 10);
        Arrays.sort(mine);
        Arrays.sort(theirs);
        // Quits before returning so the next game starts from the main menu.
        quit();
        return Arrays.toString(mine) + Arrays.toString(theirs);
    }

    @Test
    public void e2_fixedDealGivesTheSameHandsInEachGame() throws Exception {
        deal(1644102051);
        String fixed = quickGameHands();
        assertEquals(fixed, quickGameHands());
        deal(1644102050);
        assertNotEquals(fixed, quickGameHands());
    }

    @Test
    public void e3_zeroTogglesAutoPlayInAGame() throws Exception {
        quickGame();
        Emulator.key('0');
        Emulator.waitFor("auto-play on", 3000, () -> (Boolean) Emulator.get("CardGame", "autoPlay"));
        // Pressed twice so that later games start without auto-play.
        Emulator.key('0');
        Emulator.waitFor("auto-play off", 3000, () -> !(Boolean) Emulator.get("CardGame", "autoPlay"));
        quit();
    }

    @Test
    public void f1_loopExceptionShowsTheErrorScreen() throws Exception {
        Object actions = Emulator.get("CardGame", "itemActions");
        Emulator.set("CardGame", "itemActions", null); // the next Select throws in the loop
        Emulator.key(FIRE);
        Emulator.waitForScreen(113);
        // Restored before anything else selects, so choose works again after the error screen.
        Emulator.set("CardGame", "itemActions", actions);
        // Wrapping may put ~ markers inside the class name, so they are removed first.
        assertTrue(text().replace("~", "").startsWith("java.lang.NullPointerException"));
        Emulator.key(FIRE);
        Emulator.waitForScreen(1);
    }

    @Test
    public void z1_noOnTheExitDialogReturns() throws Exception {
        Emulator.key(BACK);
        Emulator.waitForScreen(2);
        Emulator.key(FIRE); // "No" is the default
        Emulator.waitForScreen(1);
        // The same MIDlet instance is still current: No neither ended nor replaced it.
        assertSame(Emulator.midlet(), MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void z2_exitEndsTheMidlet() throws Exception {
        open(1, 2);
        Emulator.key(Emulator.LEFT);
        Emulator.key(FIRE);
        Emulator.waitFor("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet());
        // After the MIDlet ends, appState is left at 3.
        assertEquals(3, Emulator.getInt("appState"));
    }

    @Test
    public void z3_localisationTestShowsTextIds() throws Exception {
        // A relaunch is needed because z2 ended the MIDlet. With this property the menu shows text
        // ids instead of texts.
        Emulator.relaunch(Collections.singletonMap("Glu-Test-Localisation", "true"));
        Emulator.toMainMenu();
        assertEquals("1644101909", Emulator.item(0));
    }
}
