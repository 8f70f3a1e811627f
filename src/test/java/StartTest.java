import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start behind the splash to the main menu, and the menu keys with their .jad settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Negative key codes passed through the .jad. With the soft keys reversed, the right one
     * selects and the left one goes back.
     */
    static final int LEFT_SOFT = -21, RIGHT_SOFT = -22, BACK = -23;

    @BeforeClass
    public static void start() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("Glu-Softkey-Reverse", "true");
        p.put("Glu-Left-Key-Code", "" + LEFT_SOFT);
        p.put("Glu-Right-Key-Code", "" + RIGHT_SOFT);
        p.put("Glu-Back-Key-Code", "" + BACK);
        Emulator.start(p);
    }

    @Test
    public void a_startShowsTheSoundQuestionIntroLogosLoadingAndMainMenu() throws Exception {
        Emulator.waitForScreen(106);
        List<Integer> seen = new ArrayList<>();
        seen.add(106);
        Emulator.key(Emulator.FIRE);
        long end = System.currentTimeMillis() + 30000;
        // Polls every 5 ms and records each screen change once. A screen shown for less than one
        // poll could be missed.
        while (Emulator.screen() != 1 && System.currentTimeMillis() < end) {
            int s = Emulator.screen();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            Thread.sleep(5);
        }
        // Added so that after a timeout the screen reached is shown.
        seen.add(Emulator.screen());
        assertEquals("[106, 105, 104, 103, 100, 1]", seen.toString());
        assertEquals(1, Emulator.getInt("appState"));
        String[] items = {"Quick Game", "New Game", "Statistics", "Tutorials", "Options", "Help", "Exit"};
        Emulator.waitFor("the main menu's items", 5000, () -> Emulator.getInt("itemCount") == items.length);
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], Emulator.item(i));
        }
    }

    @Test
    public void b_upAndDownWrapSelectOpensAndBackReturnsWithTheJadKeys() throws Exception {
        Emulator.waitForScreen(1);
        int items = Emulator.getInt("itemCount");
        Emulator.key(Emulator.UP);
        // UP from the first item wraps to the last. '8' from there wraps back to 0.
        assertEquals(items - 1, Emulator.getInt("cursorSlot"));
        Emulator.key('8');
        assertEquals(0, Emulator.getInt("cursorSlot"));
        // Reversed soft keys: the right one selects, the left one goes back.
        Emulator.key(RIGHT_SOFT);
        Emulator.waitForScreen(6);
        Emulator.key(LEFT_SOFT);
        Emulator.waitForScreen(1);
        Emulator.key(Emulator.DOWN);
        // '5' selects like FIRE, and here item 1 opens screen 5.
        Emulator.key('5');
        Emulator.waitForScreen(5);
        Emulator.key(BACK);
        Emulator.waitForScreen(1);
        // Back returns to the main menu with the cursor still on item 1.
        assertEquals(1, Emulator.getInt("cursorSlot"));
    }

    @Test
    public void c_leftAndRightChangeAValueAndItsLabel() throws Exception {
        Emulator.waitForScreen(1);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(26);
        int target = Emulator.getInt("targetScore");
        int slot = Emulator.getInt("cursorSlot");
        String label = Emulator.item(slot);
        // The target score is expected on the row below the first cursor slot.
        Emulator.key(Emulator.DOWN);
        int row = Emulator.getInt("cursorSlot");
        Emulator.key(Emulator.RIGHT);
        // RIGHT cycles 100, 200, 300: 100 % 300 + 100 = 200, 200 gives 300, and 300 % 300 + 100 =
        // 100.
        assertEquals(target % 300 + 100, Emulator.getInt("targetScore"));
        assertTrue(Emulator.item(row), Emulator.item(row).contains("< " + Emulator.getInt("targetScore") + " >"));
        assertEquals(row, Emulator.getInt("cursorSlot"));
        Emulator.key(Emulator.LEFT);
        assertEquals(target, Emulator.getInt("targetScore"));
        // LEFT undoes the step, and the other row's label is unchanged.
        assertEquals(label, Emulator.item(slot));
    }
}
