/**
 * Test-only MIDlet: starts the game behind the splash. The splash screen's image is a hidden
 * resource, so this puts into SplashCanvas.table the plain values that the checks compare with
 * and calls reinit as the splash does when it ends; the emulator's startApp then resumes the game
 * (startCount is past the first start, so startApp calls updateScreen as resumeGame does).
 */
public class TestMIDlet extends Game_HOYLE3_1P {
    public TestMIDlet() {
        startCount++;
        SplashCanvas.midlet = this;
        int[] t = SplashCanvas.table;
        t[0] = CardGame.checkKey0;
        t[1] = CardGame.checkKey1;
        t[2] = CardGame.checkKey2;
        t[3] = CardGame.checkKey3;
        t[4] = CardGame.checkKey4;
        t[5] = CardGame.checkKey5;
        t[6] = CardGame.checkKey6;
        t[7] = CardGame.checkKey7;
        t[8] = CardTable.guardKey8;
        t[9] = CardTable.guardKey9;
        t[10] = CardTable.guardKey10;
        t[11] = CardTable.guardKey11;
        t[12] = CardTable.guardKey12;
        t[13] = CardTable.guardKey13;
        t[14] = LicenseCanvas.guardValue14;
        t[15] = LicenseCanvas.guardValue15;
        t[16] = LicenseCanvas.guardValue16;
        t[17] = LicenseCanvas.guardValue17;
        t[18] = checkValue18;
        t[19] = checkValue19;
        reinit();
    }
}
