import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.microemu.MIDletBridge;

/**
 * Runs the game in MicroEmulator's headless mode, behind the splash (TestMIDlet), with the
 * given .jad properties. The game's classes are those of the emulator's MIDlet class loader, so
 * they are reached by reflection. One emulator per JVM: surefire forks per test class.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, BACK = -8;

    private static Object midlet;

    /** Starts the emulator once with these .jad properties and waits for the game canvas. */
    public static synchronized void start(Map<String, String> properties) throws Exception {
        // Later calls are ignored, new properties included, so later launches go through relaunch.
        if (midlet != null) {
            return;
        }
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: Card Game, , TestMIDlet\nMIDlet-Name: Card Game\nMIDlet-Vendor: Test\n"
                    + "MIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\n"
                    + "MicroEdition-Configuration: CLDC-1.1\n");
            for (Map.Entry<String, String> e : properties.entrySet()) {
                // Written after the fixed header, one "key: value" line each.
                w.write(e.getKey() + ": " + e.getValue() + "\n");
            }
        }
        String classes = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        final String[] args = {"--propertiesjad", jad.getAbsolutePath(), "--appclasspath", classes, "TestMIDlet"};
        // A daemon thread, so the emulator does not keep the JVM alive after the tests.
        Thread t = new Thread(() -> org.microemu.app.Headless.main(args), "emulator");
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object m = MIDletBridge.getCurrentMIDlet();
            // While midlet is null, get() goes through the current MIDlet's class loader. A
            // non-null CardGame.screen marks the game canvas as ready.
            if (m != null && m.getClass().getName().equals("TestMIDlet") && get("CardGame", "screen") != null) {
                midlet = m;
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game did not start");
    }

    public static Object midlet() {
        return midlet != null ? midlet : MIDletBridge.getCurrentMIDlet();
    }

    public static Class<?> type(String name) throws Exception {
        // Loaded through the MIDlet's class loader, so static fields are those of the running
        // game.
        return Class.forName(name, true, midlet().getClass().getClassLoader());
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object get(String cls, String name) throws Exception {
        // Static fields only, since get() reads with a null instance.
        return field(cls, name).get(null);
    }

    public static int getInt(String name) throws Exception {
        return ((Number) get("CardGame", name)).intValue();
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** Calls a static method of a game class by name (the first with that many arguments). */
    public static Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : type(cls).getDeclaredMethods()) {
            // The first method matching name and argument count wins. getDeclaredMethods returns
            // no fixed order, so overloads of equal arity are ambiguous.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** A key press on the game canvas, released once the game loop has taken it (1 s at most). */
    public static void key(int code) throws Exception {
        Object screen = get("CardGame", "screen");
        screen.getClass().getMethod("keyPressed", int.class).invoke(screen, code);
        // A zero flagBits is taken as the loop having consumed the key. The key is released after
        // 1 s even if it has not.
        for (long end = System.currentTimeMillis() + 1000; getInt("flagBits") != 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(5);
        }
        screen.getClass().getMethod("keyReleased", int.class).invoke(screen, code);
    }

    public static int screen() throws Exception {
        return getInt("screenState");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, long millis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the menu shows the given screen id. */
    public static void waitForScreen(int id) throws Exception {
        waitFor("screen " + id + " (now " + screen() + ")", 15000, () -> screen() == id);
        // An extra 100 ms after the screen id changes.
        Thread.sleep(100);
    }

    /** From the sound question (screen 106), answered with Select, to the main menu. */
    public static void toMainMenu() throws Exception {
        waitForScreen(106);
        key(FIRE);
        skipIntro();
        waitForScreen(1);
    }

    /** After the sound question: a key skips the intro and each logo, up to loading or the main menu. */
    public static void skipIntro() throws Exception {
        waitFor("the intro and logos to end", 15000, () -> {
            int s = screen();
            // Screens 103-105 get a '#' press on each 20 ms poll until 100 or 1 shows.
            if (s >= 103 && s <= 105) {
                key('#');
            }
            return s == 100 || s == 1;
        });
    }

    /** The label of menu item i, as drawn. */
    public static String item(int i) throws Exception {
        return text(((char[][]) get("CardGame", "itemLabels"))[i]);
    }

    /** A game text: its chars up to the first '\0', as the game draws it. */
    public static String text(Object chars) {
        char[] c = (char[]) chars;
        int n = 0;
        // Stops at the first '\0' or at the array end.
        while (n < c.length && c[n] != 0) {
            n++;
        }
        return new String(c, 0, n);
    }

    /** The Displayable the emulated device shows now. */
    public static Object current() {
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet()).getDisplayAccess().getCurrent();
    }

    /**
     * Starts the game again after it has ended (Exit, or an ending of its own), as a phone does:
     * a new MIDlet in a new class loader, so the game's static fields start afresh, while the
     * record stores (in memory for the whole JVM) keep their data. Changes the given .jad
     * properties first.
     */
    public static synchronized void relaunch(Map<String, String> changes) throws Exception {
        final Object old = midlet();
        waitFor("the game to end", 10000, () -> MIDletBridge.getCurrentMIDlet() != old);
        org.microemu.app.Common emu = (org.microemu.app.Common) MIDletBridge.getMicroEmulator();
        Field jadFile = org.microemu.app.Common.class.getDeclaredField("propertiesJad");
        jadFile.setAccessible(true);
        // The emulator keeps the .jad as a URL string, which is converted here to a file path.
        java.nio.file.Path jad = java.nio.file.Paths.get(new java.net.URL((String) jadFile.get(emu)).toURI());
        StringBuilder text = new StringBuilder();
        for (String line : java.nio.file.Files.readAllLines(jad)) {
            // Drops lines whose key is being changed. A line without ':' yields key "", so it is
            // kept.
            if (!changes.containsKey(line.substring(0, Math.max(0, line.indexOf(':'))))) {
                text.append(line).append('\n');
            }
        }
        for (Map.Entry<String, String> e : changes.entrySet()) {
            text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        // The file is rewritten before initMIDlet so the new instance reads the changed
        // properties.
        java.nio.file.Files.write(jad, text.toString().getBytes("UTF-8"));
        // midlet is cleared so midlet() and type() follow the newly started MIDlet while waiting.
        midlet = null;
        emu.initMIDlet(true);
        waitFor("the game to start again", 20000, () -> {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m == null || m == old || !m.getClass().getName().equals("TestMIDlet")) {
                return false;
            }
            midlet = m;
            // midlet is set before get() so the lookup uses the new class loader, and reset if the
            // canvas is not ready yet.
            if (get("CardGame", "screen") != null) {
                return true;
            }
            midlet = null;
            return false;
        });
    }

    /** Closes the MIDlet as a phone does: pauseApp, the game loop's end, destroyApp, then the MIDlet ends. */
    public static void close() throws Exception {
        access().pauseApp();
        Thread loop = (Thread) get("CardGame", "loopThread");
        if (loop != null) {
            // Waits at most 10 s for the game loop to end before destroyApp.
            loop.join(10000);
        }
        access().destroyApp(true);
        ((javax.microedition.midlet.MIDlet) midlet()).notifyDestroyed();
    }

    /** The emulator's lifecycle access to the running MIDlet (pauseApp, startApp, destroyApp). */
    public static org.microemu.MIDletAccess access() {
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet());
    }
}
