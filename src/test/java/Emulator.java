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

    /** The emulator's lifecycle access to the running MIDlet (pauseApp, startApp, destroyApp). */
    public static org.microemu.MIDletAccess access() {
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet());
    }

    /**
     * Closes the running MIDlet as a phone does (pauseApp, its game loop ends, destroyApp) and
     * opens the .jad again: a new MIDlet instance with freshly loaded classes, so no static state
     * survives, on the same record store manager. Extra .jad properties, if given, are added.
     */
    public static synchronized void restart(Map<String, String> extra) throws Exception {
        Object old = midlet();
        access().pauseApp();
        Thread loop = (Thread) get("CardGame", "secondaryThread");
        if (loop != null) {
            loop.join(10000);
        }
        Field f = org.microemu.app.Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        final Object common = f.get(null);
        if (extra != null) {
            Field jad = org.microemu.app.Common.class.getDeclaredField("propertiesJad");
            jad.setAccessible(true);
            try (FileWriter w = new FileWriter(new File(new java.net.URL((String) jad.get(common)).toURI()), true)) {
                for (Map.Entry<String, String> e : extra.entrySet()) {
                    w.write(e.getKey() + ": " + e.getValue() + "\n");
                }
            }
        }
        midlet = null;
        Thread t = new Thread(() -> {
            try {
                common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "emulator");
        t.setDaemon(true);
        t.start();
        waitFor("a new MIDlet", 20000, () -> {
            Object m = MIDletBridge.getCurrentMIDlet();
            return m != null && m != old && m.getClass().getName().equals("TestMIDlet")
                    && field("CardGame", "screen").get(null) != null;
        });
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /**
     * As key(code), but through method handles: after about 15 reflective calls of one method the
     * JDK generates an accessor class, which the MIDlet class loader cannot define
     * (IllegalAccessError), so repeated key() calls fail; handles generate no such class.
     */
    public static void press(int code) throws Throwable {
        Object screen = get("CardGame", "screen");
        java.lang.invoke.MethodType t = java.lang.invoke.MethodType.methodType(void.class, int.class);
        java.lang.invoke.MethodHandles.Lookup l = java.lang.invoke.MethodHandles.publicLookup();
        l.findVirtual(screen.getClass(), "keyPressed", t).invoke(screen, code);
        Thread.sleep(120);
        l.findVirtual(screen.getClass(), "keyReleased", t).invoke(screen, code);
        Thread.sleep(80);
    }
}
