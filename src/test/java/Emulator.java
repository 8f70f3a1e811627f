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
                w.write(e.getKey() + ": " + e.getValue() + "\n");
            }
        }
        String classes = new File("target/classes").getAbsolutePath() + File.pathSeparator
                + new File("target/test-classes").getAbsolutePath();
        final String[] args = {"--propertiesjad", jad.getAbsolutePath(), "--appclasspath", classes, "TestMIDlet"};
        Thread t = new Thread(() -> org.microemu.app.Headless.main(args), "emulator");
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m.getClass().getName().equals("TestMIDlet") && get("CardGame", "screen") != null) {
                midlet = m;
                return;
            }
            if (m != null && m.getClass().getName().equals("TestMIDlet")) {
                midlet = m;
                if (get("CardGame", "screen") != null) {
                    return;
                }
                midlet = null;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game did not start");
    }

    public static Object midlet() {
        return midlet != null ? midlet : MIDletBridge.getCurrentMIDlet();
    }

    public static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet().getClass().getClassLoader());
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object get(String cls, String name) throws Exception {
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
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** A key press and release on the game canvas, then time for the game loop to see it. */
    public static void key(int code) throws Exception {
        Object screen = get("CardGame", "screen");
        screen.getClass().getMethod("keyPressed", int.class).invoke(screen, code);
        Thread.sleep(120);
        screen.getClass().getMethod("keyReleased", int.class).invoke(screen, code);
        Thread.sleep(80);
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
        Thread.sleep(100);
    }

    /** The label of menu item i, as drawn. */
    public static String item(int i) throws Exception {
        char[] label = ((char[][]) get("CardGame", "cardNames"))[i];
        int n = 0;
        while (n < label.length && label[n] != 0) {
            n++;
        }
        return new String(label, 0, n);
    }

    /** Paints the game canvas into an image, as the canvas paints itself, and saves it as a PNG. */
    public static void snapshot(String file) throws Exception {
        int w = getInt("screenWidth"), h = getInt("screenHeight");
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(w, h);
        set("CardGame", "paused", true);
        call("CardGame", "paintBoard", img.getGraphics());
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        out.setRGB(0, 0, w, h, rgb, 0, w);
        javax.imageio.ImageIO.write(out, "png", new File(file));
    }

    /**
     * Calls a static method like call(), through a MethodHandle: Method.invoke on the MIDlet's
     * classes fails after 15 calls of one method (its generated accessor cannot load under the
     * MIDlet class loader).
     */
    public static Object invoke(String cls, String name, Object... args) throws Exception {
        for (Method m : type(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return java.lang.invoke.MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** key(code) through a MethodHandle, for tests that press more than 15 keys (see invoke). */
    public static void press(int code) throws Exception {
        Object screen = get("CardGame", "screen");
        for (String name : new String[] {"keyPressed", "keyReleased"}) {
            try {
                java.lang.invoke.MethodHandles.lookup().unreflect(screen.getClass().getMethod(name, int.class)).invoke(screen, code);
            } catch (Exception | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
            Thread.sleep(name.equals("keyPressed") ? 120 : 80);
        }
    }
}
