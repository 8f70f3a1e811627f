import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The carrier licence check, with the properties of src/main/jad/card-game-licence.jad and
 * MRC-Server on a free loopback port: nothing listens there at first, later the always-refusing
 * stand-in (stubs/LicenseServer.java) does. The first start leaves the switch key out; each later
 * start is a new start on the same record stores (Emulator.relaunch).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenceTest {
    /**
     * Without this key the check is off (test a).
     */
    static final String SWITCH = "Glu-Mrc-Enable";
    static final Map<String, String> jad = new LinkedHashMap<>();
    /**
     * Filled by the reader thread, read by the test thread.
     */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    static Process server;
    static int port;

    @BeforeClass
    public static void startWithoutTheSwitch() throws Exception {
        for (String line : Files.readAllLines(Paths.get("src/main/jad/card-game-licence.jad"))) {
            // Split at the first colon only, so values holding colons stay whole; lines without a
            // key are skipped.
            int c = line.indexOf(':');
            if (c > 0 && !line.startsWith("MIDlet-") && !line.startsWith("MicroEdition-")) {
                jad.put(line.substring(0, c), line.substring(c + 1).trim());
            }
        }
        // Port 0 gets a free port. The socket closes at once, so nothing listens there until test
        // c starts its server.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        // put returns the previous value, so this also checks the file's server entry before
        // replacing it.
        assertEquals("http://127.0.0.1:8089/", jad.put("MRC-Server", "http://127.0.0.1:" + port + "/"));
        Map<String, String> off = new LinkedHashMap<>(jad);
        // The first start gets every property except the switch.
        off.remove(SWITCH);
        Emulator.start(off);
    }

    @AfterClass
    public static void stopServer() {
        // Set only by test c.
        if (server != null) {
            server.destroy();
        }
    }

    static Object midletField(String name) throws Exception {
        Field f = Emulator.type("Game_HOYLE3_1P").getDeclaredField(name);
        return f.get(Emulator.midlet());
    }

    /** A new start of the ended MIDlet with these .jad changes; waits for the game or the denial form. */
    static int relaunch(Map<String, String> changes) throws Exception {
        Emulator.relaunch(changes);
        // Done when either the game screen or the denial form is current.
        Emulator.waitFor("the licence answer", 20000, () -> Emulator.current() != null
                && (Emulator.current() == Emulator.get("CardGame", "screen") || Emulator.current() == midletField("accessForm")));
        // The tests expect 0 when let through, -1 when denied without an answer, and 1 when the
        // server refuses.
        return (Integer) midletField("accessResult");
    }

    /** Waits for the Access Denied form and returns its text. */
    static String deniedText() throws Exception {
        Emulator.waitFor("the denial form", 10000, () -> Emulator.current() != null && Emulator.current() == midletField("accessForm"));
        Form form = (Form) Emulator.current();
        assertEquals("Access Denied", form.getTitle());
        // The denial form also leaves the game paused.
        assertTrue((Boolean) Emulator.get("CardGame", "paused2"));
        return ((StringItem) form.get(0)).getText();
    }

    static byte[] licenceState() throws Exception {
        // Record 1 of record store 2, compared byte for byte in b and c.
        return (byte[]) Emulator.call("CardGame", "readRecord", 2, 1);
    }

    @Test
    public void a_withoutTheSwitchTheGameStartsWithoutAsking() throws Exception {
        Emulator.waitForScreen(106);
        assertFalse((Boolean) Emulator.get("CardGame", "carrierEnabled"));
        assertNull(Emulator.get("Game_HOYLE3_1P", "authenticator"));
        assertFalse((Boolean) Emulator.call("CardGame", "hasRecords", 2));
        assertSame(Emulator.get("CardGame", "screen"), Emulator.current());
    }

    @Test
    public void b_unreachableServerLetsTheFirstStartThroughAndDeniesTheNext() throws Exception {
        Emulator.close();
        // The switch is back on while nothing listens on the port; this first start is let
        // through.
        assertEquals(0, relaunch(Collections.singletonMap(SWITCH, jad.get(SWITCH))));
        Object check = Emulator.get("Game_HOYLE3_1P", "authenticator");
        assertEquals("Validating License...", check.getClass().getField("message").get(check));
        assertEquals(101, check.getClass().getField("gameId").get(check));
        assertArrayEquals(new byte[] {1, 0}, licenceState());
        Emulator.waitForScreen(106);
        assertNull(midletField("accessForm"));

        Emulator.close();
        // No further changes: a new start on the same record stores, which is now denied.
        assertEquals(-1, relaunch(new HashMap<String, String>()));
        assertEquals("There was a problem validating your license. Please make sure that network access is allowed for this game.", deniedText());
        // The denial leaves the stored state as it was.
        assertArrayEquals(new byte[] {1, 0}, licenceState());
        pressOk();
    }

    /** OK on the denial form, as the device delivers it: the MIDlet ends. */
    static void pressOk() throws Exception {
        Form form = (Form) Emulator.current();
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> list = (Vector<?>) commands.invoke(form);
        assertEquals(1, list.size());
        Command ok = (Command) list.get(0);
        assertEquals("OK", ok.getLabel());
        // The command goes through the display access as a device key would, so the form's own
        // listener runs.
        MIDletBridge.getMIDletAccess((MIDlet) Emulator.midlet()).getDisplayAccess().commandAction(ok, form);
        // The MIDlet has ended once it is no longer the current one.
        Emulator.waitFor("the MIDlet to end", 10000, () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet());
    }

    @Test
    public void c_refusalShowsAccessDeniedAndOkEndsTheMidlet() throws Exception {
        // The java launcher runs the single source file directly, with the port as its argument;
        // error output is merged into the same stream.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LicenseServer.java", "" + port)
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Reads up to the start-up line, so the server is listening before the relaunch.
        while ((line = out.readLine()) != null && !line.startsWith("licence stand-in")) {
        }
        assertNotNull("the stand-in did not start", line);
        // Later lines are the requests the server prints. A daemon thread keeps reading them so
        // the pipe does not fill and the JVM can still exit; the exception when the stream closes
        // is ignored.
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null;) {
                    requests.add(l);
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();

        assertEquals(1, relaunch(new HashMap<String, String>()));
        assertEquals("License Expired", deniedText());
        Emulator.waitFor("the request", 5000, () -> !requests.isEmpty());
        // The query is built from the CarrierDeviceId, CarrierId and game id properties.
        assertEquals("GET uid=" + jad.get("CarrierDeviceId") + "&cid=" + jad.get("CarrierId") + "&gid="
                + jad.get("Glu-Mrc-Game-Id") + "&ver=1.0", requests.get(0));
        assertArrayEquals(new byte[] {1, 11}, licenceState());
        pressOk();
    }
}
