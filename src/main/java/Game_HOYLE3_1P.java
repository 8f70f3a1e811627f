import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Entry MIDlet. Most methods first compare a check value with a SplashCanvas.table entry and
 * return at once if they differ, so they do nothing until the splash frames have decoded entries
 * 18 and 19.
 */
public class Game_HOYLE3_1P
        extends MIDlet
        implements Runnable {
    public static int startCount = 0;
    private static Displayable currentScreen = null;
    private static GameScreen screen = null;
    public static LicenseCanvas authenticator;
    public int accessResult;
    public Form accessForm;
    public static char[] charBuffer;
    // Expected values of SplashCanvas.table[18] and table[19] once the splash screen has decoded them
    public static int checkValue18 = 45861;
    public static int checkValue19 = 39528;

    /**
     * Releases nothing: the check returns early, and otherwise the method simply ends.
     */
    public final void destroyApp(boolean unconditional) {
        if (checkValue19 != SplashCanvas.table[19]) {
            return;
        }
    }

    /**
     * Until table[18] is decoded, a pause request is ignored and CardGame.pauseGame is not called.
     */
    public final void pauseApp() {
        if (checkValue18 != SplashCanvas.table[18]) {
            return;
        }
        CardGame.pauseGame();
    }

    /**
     * Registers this MIDlet with CardGame before the canvas is created. A startup exception is
     * logged with the current status text and not rethrown, so screen may stay null.
     */
    public void initGame() {
        if (checkValue18 != SplashCanvas.table[18]) {
            return;
        }
        this.accessResult = 0;
        this.accessForm = null;
        try {
            CardGame.gameInstance = this;
            screen = CardGame.createCanvas();
            CardGame.createStores(3);
        } catch (Exception e) {
            e.printStackTrace();
            CardGame.logDebug("Ex in Control.event() [startup] (trace=\"" + CardGame.getStatusText() + "\"): " + e.toString(), true);
        }
    }

    /**
     * The first call with the carrier check enabled starts the access check on its own thread and
     * sets isDirty, so it starts only once. While a denial is pending (paused2), only the denial
     * form is shown. Otherwise the last shown screen is restored and the game ticks.
     */
    public void updateScreen() {
        if (checkValue19 != SplashCanvas.table[19]) {
            return;
        }
        if ((CardGame.carrierEnabled) && (
                (!CardGame.isDirty))) {
            new Thread(new AccessCheckTask()).start();
            CardGame.isDirty = true;
        } else {
            if ((CardGame.carrierEnabled) && (
                    (CardGame.paused2))) {
                if (this.accessForm != null) {
                    showScreen(this.accessForm);
                }
                return;
            }
            // A null result also covers the splash still being current, so the game canvas
            // replaces it.
            if (SplashCanvas.currentDisplayable() == null) {
                showScreen(screen);
            } else if (currentScreen != null) {
                if (SplashCanvas.currentDisplayable() != currentScreen) {
                    showScreen(currentScreen);
                }
            }
            CardGame.unpauseGame();
        }
    }

    /**
     * Null is ignored, so currentScreen always holds the last real screen shown.
     */
    public static void showScreen(Displayable screen) {
        if (checkValue19 != SplashCanvas.table[19]) {
            return;
        }
        if (screen != null) {
            currentScreen = screen;
            CardGame.display.setCurrent(screen);
        }
    }

    /**
     * The first start only shows the splash and starts its thread, which later calls reinit and
     * resumeGame. Every later start, including a resume after pause, goes to updateScreen.
     */
    public final void startApp() {
        if (startCount == 0) {
            new SplashCanvas((MIDlet) this).startThread();
            startCount += 1;
        } else {
            updateScreen();
        }
    }

    /**
     * Returns null until table[19] is decoded, even if the canvas already exists.
     */
    public static GameScreen getScreen() {
        if (checkValue19 != SplashCanvas.table[19]) {
            return null;
        }
        return screen;
    }

    public final void run() {
        if (checkValue18 != SplashCanvas.table[18]) {
            return;
        }
    }

    public void reinit() {
        if (checkValue18 != SplashCanvas.table[18]) {
            return;
        }
        initGame();
    }

    public void resumeGame() {
        if (checkValue19 != SplashCanvas.table[19]) {
            return;
        }
        updateScreen();
    }

    static {
        startCount = 0;
    }

    /**
     * Runs the licence check off the UI thread and shows either a denial form or the game.
     */
    final class AccessCheckTask
            implements Runnable, CommandListener {
        private final Game_HOYLE3_1P owner;
        public Command okCommand;

        public AccessCheckTask() {
            this.owner = Game_HOYLE3_1P.this;
        }

        public final void run() {
            // Byte.parseByte throws NumberFormatException if carrierId is not a decimal number
            // from -128 to 127.
            Game_HOYLE3_1P.authenticator = new LicenseCanvas(CardGame.fontName, CardGame.pageOffset, Byte.parseByte(CardGame.carrierId), CardGame.carrierDeviceId, CardGame.titleText);
            this.owner.accessResult = Game_HOYLE3_1P.authenticator.validate();
            // Only results 1 and -1 count as denial. Any other value lets the game start.
            if ((this.owner.accessResult == 1) || (this.owner.accessResult == -1)) {
                this.owner.accessForm = new Form("Access Denied");
                this.owner.accessForm.append(LicenseCanvas.describeResponse(this.owner.accessResult));
                if (GameScreen.softKeysReversed) {
                    // Command type 1 is SCREEN. The priority comes from one of two CardGame
                    // fields, chosen by GameScreen.softKeysReversed.
                    this.okCommand = new Command("OK", 1, CardGame.backPriority);
                } else {
                    this.okCommand = new Command("OK", 1, CardGame.selectPriority);
                }
                // paused2 stops updateScreen from showing the game while the form is up.
                CardGame.paused2 = true;
                this.owner.accessForm.addCommand(this.okCommand);
                this.owner.accessForm.setCommandListener(this);
                Game_HOYLE3_1P.showScreen(this.owner.accessForm);
            } else {
                Game_HOYLE3_1P.showScreen(Game_HOYLE3_1P.getScreen());
                // The game is shown once: a second setCurrent of the same screen (as startApp
                // would make) brings a late hideNotify on MicroEmulator, which pauses the game.
                CardGame.unpauseGame();
            }
        }

        /**
         * Accepting the denial ends the MIDlet. No other command is handled.
         */
        public final void commandAction(Command c, Displayable s) {
            if (c == this.okCommand) {
                CardGame.gameInstance.notifyDestroyed();
            }
        }
    }
}
