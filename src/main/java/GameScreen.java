import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas. It passes input, painting and lifecycle to CardGame.
 */
public final class GameScreen
        extends Canvas
        implements Runnable,
        CommandListener {
    public static boolean useAlt = false;


    public GameScreen() {
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        if (!CardGame.ignoreNotify) {
            CardGame.pauseGame();
        }
    }

    public final void showNotify() {
        if (!CardGame.ignoreNotify) {
            CardGame.unpauseGame();
        }
    }

    /**
     * If handleSoftKey takes the raw code, the key is consumed and not mapped.
     */
    public final void keyPressed(int keyCode) {
        if (CardGame.handleSoftKey(keyCode)) {
            return;
        }
        int mapped = mapKey(keyCode);
        CardGame.handleKey(mapped);
        CardGame.addFlags(mapped);
    }

    public final void keyReleased(int keyCode) {
        CardGame.clearHeldKeys();
    }

    /**
     * Maps keys to bit flags. Some digits also set a direction bit: '2' gives 262400 = 262144 + UP
     * 256, '4' gives 65600 = 65536 + LEFT 64, '5' gives 32784 = 32768 + FIRE 16, '6' gives 16416 =
     * 16384 + RIGHT 32, and '8' gives 4224 = 4096 + DOWN 128. Unmapped keys give 0.
     */
    private int mapKey(int keyCode) {
        if (keyCode == CardGame.backKeyCode) {
            return 35651584;
        }
        if (keyCode == -8) {
            return 35651584;
        }
        switch (keyCode) {
            case 35:
                return 1024;
            case 42:
                return 512;
            case 48:
                return 1048576;
            case 49:
                return 524288;
            case 50:
                return 262400;
            case 51:
                return 131072;
            case 52:
                return 65600;
            case 53:
                return 32784;
            case 54:
                return 16416;
            case 55:
                return 8192;
            case 56:
                return 4224;
            case 57:
                return 2048;
        }
        int action = 0;
        try {
            // getGameAction may throw IllegalArgumentException for an invalid code. The action
            // then stays 0 and maps to 0.
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        // MIDP game actions: 1 UP, 6 DOWN, 5 RIGHT, 2 LEFT, 8 FIRE, 9 to 12 GAME_A to GAME_D.
        switch (action) {
            case 1:
                return 256;
            case 6:
                return 128;
            case 5:
                return 32;
            case 2:
                return 64;
            case 8:
                return 16;
            case 9:
                return 8;
            case 10:
                return 4;
            case 11:
                return 2;
            case 12:
                return 1;
        }
        return 0;
    }

    public static void setUseAlt(boolean val) {
        GameScreen.useAlt = val;
    }

    /**
     * The MIDlet exits even if platformRequest throws.
     */
    public static void launchAndExit(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
        midlet.notifyDestroyed();
    }

    public final void run() {
        CardGame.gameLoop();
    }

    public final void paint(Graphics g) {
        try {
            CardGame.paintBoard(g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        CardGame.onCommand(command);
    }

    /**
     * A size smaller than the layout's size asks for full screen again instead of resizing.
     */
    public final void sizeChanged(int width, int height) {
        if ((height < CardGame.screenHeight) || (width < CardGame.screenWidth)) {
            setFullScreenMode(true);
            return;
        }
        CardGame.setCanvasSize(width, height);
    }
}
