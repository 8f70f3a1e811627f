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
    public static boolean softKeysReversed = false;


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
            case KEY_POUND:
                return 1024;
            case KEY_STAR:
                return 512;
            case KEY_NUM0:
                return 1048576;
            case KEY_NUM1:
                return 524288;
            case KEY_NUM2:
                return 262400;
            case KEY_NUM3:
                return 131072;
            case KEY_NUM4:
                return 65600;
            case KEY_NUM5:
                return 32784;
            case KEY_NUM6:
                return 16416;
            case KEY_NUM7:
                return 8192;
            case KEY_NUM8:
                return 4224;
            case KEY_NUM9:
                return 2048;
        }
        int action = 0;
        try {
            // getGameAction may throw IllegalArgumentException for an invalid code. The action
            // then stays 0 and maps to 0.
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return 256;
            case DOWN:
                return 128;
            case RIGHT:
                return 32;
            case LEFT:
                return 64;
            case FIRE:
                return 16;
            case GAME_A:
                return 8;
            case GAME_B:
                return 4;
            case GAME_C:
                return 2;
            case GAME_D:
                return 1;
        }
        return 0;
    }

    public static void setSoftKeysReversed(boolean reversed) {
        GameScreen.softKeysReversed = reversed;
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
