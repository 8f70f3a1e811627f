import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsBehindTheSplashToTheMainMenu() throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("Glu-Softkey-Reverse", "true");
        Emulator.start(p);
        Emulator.waitForScreen(106);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(1);
        System.out.println("useAlt " + Emulator.get("GameScreen", "useAlt"));
        for (int i = 0; i < Emulator.getInt("itemCount"); i++) System.out.println("item " + Emulator.item(i));
    }
}
