import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Automatic save, Continue after a new start, pause and resume. A new
 * start is restart: the MIDlet closed as a phone closes it, then a new one with fresh classes on
 * the same record stores (Emulator.relaunch).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /**
     * Fields compared before and after a new start in every game. kind adds the fields of the game
     * being played.
     */
    static final String[] STATE = {"gameKind", "phase", "playerTurn", "activeColumn", "cursorIndex", "meldCount",
        "targetScore", "skillLevel", "chipTotal", "gamesWon", "gamesLost"};
    static final String[] KNOCK = {"gameType", "redTotal", "blackTotal", "redWins", "blackWins", "knockLimit"};
    static final String[] MELD = {"gameMode", "meldRedScore", "meldBlackScore", "meldRedTotal", "meldBlackTotal"};
    /**
     * Each test sets this before tableState is used.
     */
    static String[] kind;

    static void restart(HashMap<String, String> jad) throws Exception {
        Emulator.close();
        // null starts with no .jad properties.
        Emulator.relaunch(jad == null ? new HashMap<>() : jad);
    }

    @BeforeClass
    public static void start() throws Throwable {
        Emulator.start(new HashMap<>());
        Emulator.toMainMenu();
    }

    static boolean is(String field) throws Exception {
        return (Boolean) Emulator.get("CardGame", field);
    }

    /** Cards and cursors of every slot, then the turn, cursors, scores, settings and statistics. */
    static String tableState() throws Exception {
        StringBuilder b = new StringBuilder();
        int[][] cards = (int[][]) Emulator.get("CardGame", "cardTable");
        int[] n = (int[]) Emulator.get("CardGame", "cardCounts");
        int[] cursor = (int[]) Emulator.get("CardGame", "columnCursors");
        // All 8 slots are included. Only the first n[j] entries of a slot are its cards.
        for (int j = 0; j < 8; j++) {
            b.append(Arrays.toString(Arrays.copyOf(cards[j], n[j]))).append('@').append(cursor[j]).append(' ');
        }
        for (String f : STATE) {
            b.append(f).append('=').append(Emulator.get("CardGame", f)).append(' ');
        }
        for (String f : kind) {
            b.append(f).append('=').append(Emulator.get("CardGame", f)).append(' ');
        }
        return b.toString();
    }

    /** Yes on a Yes/No screen (the panel opens on No). */
    static void yes(int screen) throws Throwable {
        Emulator.waitForScreen(screen);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
    }

    static void waitForGame() throws Exception {
        Emulator.waitFor("the game", 15000, () -> Emulator.getInt("appState") == 2);
    }

    /** Plays (messages away, take or draw, discard) until the player's turn starts at the given phase a second time. */
    static void playToTurn(int turnPhase, boolean meld) throws Throwable {
        int turns = 0;
        boolean wasMine = false;
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            // The 90-second limit ends the run, and the message dumps the state to show where play
            // stopped.
            assertTrue("play goes on: " + tableState() + " focus " + Emulator.getInt("appState") + " screen " + Emulator.screen()
                    + " message " + is("panelVisible"), System.currentTimeMillis() < end);
            int phase = Emulator.getInt("phase");
            boolean mine = is("playerTurn") && Emulator.getInt("appState") == 2;
            // Counts turn starts (mine becoming true) at this phase. Waiting for the second one
            // means at least one full turn was played first.
            if (mine && !wasMine && phase == turnPhase && ++turns == 2) {
                break;
            }
            wasMine = mine;
            if (is("panelVisible")) {
                Emulator.key(Emulator.FIRE);
            } else if (mine && phase == (meld ? 2 : 6)) {
                Emulator.key(meld && Emulator.getInt("activeColumn") != 2 ? Emulator.DOWN : Emulator.LEFT);
                Emulator.key(Emulator.FIRE);
            } else if (mine && meld && phase == 1 && Emulator.getInt("activeColumn") != 1) {
                // In the meld game the take or draw is made from column 1.
                Emulator.key(Emulator.RIGHT);
            } else if (mine && phase != 0) {
                Emulator.key(Emulator.FIRE);
            }
            Thread.sleep(100);
        }
        // the turn start's save request is written by the loop once the cards are still
        Emulator.waitFor("the save", 15000, () -> !is("autosavePending") && !is("saveRequested"));
        still();
    }

    static void still() throws Exception {
        // An array lets the lambda keep the previous snapshot. The table counts as still when two
        // reads 300 ms apart agree.
        String[] last = {""};
        Emulator.waitFor("a still table", 15000, () -> {
            String now = tableState();
            boolean still = now.equals(last[0]);
            last[0] = now;
            Thread.sleep(300);
            return still;
        });
    }

    /** Starts variant item of the New game screen, answering screen 10 first if a game is saved. */
    static void newGame(int item, int optionsScreen) throws Throwable {
        // With a saved game, Continue is added on top, so New Game sits one row lower and screen
        // 10 asks before the save is overwritten.
        boolean saved = Emulator.item(0).equals("Continue");
        Emulator.key(Emulator.DOWN);
        if (saved) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        if (saved) {
            yes(10);
        }
        Emulator.waitForScreen(5);
        for (int i = 0; i < item; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(optionsScreen);
        Emulator.key(Emulator.FIRE);
        waitForGame();
    }

    /** Closes and opens the MIDlet, then Continue → Yes; returns the table state found. */
    static String restartAndContinue(HashMap<String, String> jad) throws Throwable {
        restart(jad);
        Emulator.toMainMenu();
        assertEquals("Continue", Emulator.item(0));
        Emulator.key(Emulator.FIRE);
        yes(9);
        waitForGame();
        Thread.sleep(300);
        return tableState();
    }

    /**
     * Takes field name and value pairs. An odd count throws on the missing value.
     */
    static void scores(String... fieldValues) throws Exception {
        for (int i = 0; i < fieldValues.length; i += 2) {
            Emulator.set("CardGame", fieldValues[i], Integer.valueOf(fieldValues[i + 1]));
        }
    }

    @Test
    public void a_knockGameIsSavedAndContinuedAfterANewStart() throws Throwable {
        kind = KNOCK;
        newGame(0, 26);
        // totals and statistics as if from earlier hands
        scores("redTotal", "37", "blackTotal", "52", "redWins", "1", "chipTotal", "120", "gamesWon", "2", "gamesLost", "3");
        playToTurn(5, false);
        String left = tableState();
        // Continue must restore exactly what was left: cards, cursors, scores and statistics.
        assertEquals(left, restartAndContinue(null));
        // Play goes on from the restored turn, and a draw takes the hand to 11 cards.
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the draw", 5000, () -> Emulator.getInt("phase") == 6 && ((int[]) Emulator.get("CardGame", "cardCounts"))[4] == 11);
    }

    @Test
    public void b_meldGameOverTheSavedOneIsSavedAndContinued() throws Throwable {
        // a_ left the knock game running, and its save stays until a new game replaces it.
        Emulator.key(Emulator.BACK);
        Emulator.waitFor("pause menu", 5000, () -> Emulator.screen() == 3);
        // UP from the first item wraps to the last, which leads to the quit confirmation (screen
        // 7).
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        yes(7);
        Emulator.waitForScreen(1);
        kind = MELD;
        newGame(2, 28);
        scores("meldRedTotal", "145", "meldBlackTotal", "230");
        playToTurn(1, true);
        String left = tableState();
        assertEquals(left, restartAndContinue(null));
        if (Emulator.getInt("activeColumn") != 1) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the draw", 5000, () -> Emulator.getInt("phase") == 2);
    }

    static void canvas(String method) throws Throwable {
        Object screen = Emulator.get("CardGame", "screen");
        // publicLookup reaches only public members, so the method must be a public no-argument
        // void one.
        java.lang.invoke.MethodHandles.publicLookup().findVirtual(screen.getClass(), method,
                java.lang.invoke.MethodType.methodType(void.class)).invoke(screen);
    }

    /** Resume on the pause menu (its first item) and the game goes on with the same table state. */
    static void resume(String left) throws Throwable {
        Emulator.waitForScreen(3);
        assertEquals("Resume", Emulator.item(0));
        Emulator.key(Emulator.FIRE);
        waitForGame();
        Thread.sleep(300);
        assertEquals(left, tableState());
    }

    @Test
    public void c_backOpensThePauseMenuResumeReturnsAndQuitGoesToTheMainMenu() throws Throwable {
        still();
        String left = tableState();
        Emulator.key(Emulator.BACK);
        resume(left);
        Emulator.key(Emulator.BACK);
        Emulator.waitForScreen(3);
        assertEquals("Main Menu", Emulator.item(3));
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        yes(7);
        Emulator.waitForScreen(1);
        assertEquals(1, Emulator.getInt("appState"));
    }

    @Test
    public void d_phoneInterruptionPausesTheLoopAndResumeGoesOn() throws Throwable {
        // c_ left the main menu with Continue as its first item.
        Emulator.key(Emulator.FIRE);
        yes(9);
        waitForGame();
        playToTurn(1, true);
        String left = tableState();
        for (int i = 0; i < 2; i++) {
            // Read each round, because the loop of the first round has ended and a new thread runs
            // it after resuming.
            Thread loop = (Thread) Emulator.get("CardGame", "loopThread");
            if (i == 0) {
                canvas("hideNotify");
            } else {
                Emulator.access().pauseApp();
            }
            // The loop thread must end within 5 s and leave loopSuspended set.
            loop.join(5000);
            assertFalse("the loop stops", loop.isAlive());
            assertTrue(is("loopSuspended"));
            if (i == 0) {
                canvas("showNotify");
            } else {
                Emulator.access().startApp();
            }
            assertFalse(is("loopSuspended"));
            // After either interruption the game comes back on the pause menu with the table
            // unchanged.
            resume(left);
        }
    }

    @Test
    public void e_ignoreNotifyAndIdleThresholdFromTheJad() throws Throwable {
        HashMap<String, String> jad = new HashMap<>();
        jad.put("Glu-Ignore-Notify", "true");
        jad.put("Glu-Idle-Threshold", "20000");
        String left = restartAndContinue(jad);
        // With ignoreNotify, hideNotify neither stops the loop nor takes focus from the game.
        assertTrue(is("ignoreNotify"));
        Thread loop = (Thread) Emulator.get("CardGame", "loopThread");
        canvas("hideNotify");
        Thread.sleep(300);
        assertTrue(loop.isAlive());
        assertFalse(is("loopSuspended"));
        assertEquals(2, Emulator.getInt("appState"));
        // a frame that comes long after the last one, as after the phone suspended the MIDlet
        Emulator.set("CardGame", "lastFrameTime", System.currentTimeMillis() - 60000);
        // 60 s is past the 20000 ms threshold set above, so the pause menu is expected.
        resume(left);
    }

    @Test
    public void f_aDamagedRecordIsDroppedAndTheDataReset() throws Throwable {
        // in the pause menu no save is written while the record is changed
        Emulator.key(Emulator.BACK);
        Emulator.waitForScreen(3);
        byte[] record = (byte[]) Emulator.call("CardGame", "readRecord", 0, 1);
        // One changed byte is enough for the next start to drop the saved game and reset
        // statistics, tips and targetScore (back to 100).
        record[0] = 13;
        Emulator.call("CardGame", "writeRecord", 0, 1, record);
        restart(null);
        Emulator.toMainMenu();
        assertEquals("Quick Game", Emulator.item(0));
        for (String f : new String[] {"chipTotal", "gamesWon", "gamesLost", "shownTips"}) {
            assertEquals(f, 0, Emulator.getInt(f));
        }
        assertEquals(100, Emulator.getInt("targetScore"));
        // a record cut short: the store is deleted at load, and the next start begins afresh
        Emulator.call("CardGame", "writeRecord", 0, 1, new byte[] {14, 0, 0});
        restart(null);
        // After the short record, the start shows the sound question (screen 106) again.
        Emulator.waitForScreen(106);
        Emulator.key(Emulator.FIRE);
        Emulator.skipIntro();
        // The store is deleted during the start, so the test waits for it instead of checking at
        // once.
        Emulator.waitFor("the record dropped", 15000, () -> !(Boolean) Emulator.call("CardGame", "hasRecords", 0));
        restart(null);
        Emulator.toMainMenu();
        // With no record left there is no Continue.
        assertEquals("Quick Game", Emulator.item(0));
    }
}
