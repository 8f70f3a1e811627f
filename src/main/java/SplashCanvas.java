import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Splash canvas. It shows an encrypted image for about two seconds and decodes one table entry per
 * frame, then starts the game.
 */
public class SplashCanvas
        extends Canvas
        implements Runnable {
    private Image splashImage;
    private byte version;
    private final byte[] sbox;
    private int rcI;
    private int rcJ;
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int stateE;
    private long byteCount;
    private int bufferLen;
    private byte[] block;
    private int[] words;
    private int frameInterval;
    private long runLimit;
    private long elapsed;
    public static MIDlet midlet;
    /**
     * Shared with Game_HOYLE3_1P. Entries stay encoded until advanceTable decodes them, one per
     * frame.
     */
    public static int[] table = new int[20];

    private int tableIndex = 0;

    /**
     * RC4 key schedule. The key must be non-empty, or key.length causes a division by zero. The
     * sbox bytes are signed, but masking j with 0xFF keeps every index from 0 to 255.
     */
    private final void initRc4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.sbox[i] = ((byte) i);
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + this.sbox[i] + key[(i % key.length)] & 0xFF;
            byte t = this.sbox[i];
            this.sbox[i] = this.sbox[j];
            this.sbox[j] = t;
        }
        this.rcI = 0;
        this.rcJ = 0;
    }

    private final void crypt(byte[] buf, int off, int len) {
        cryptInto(buf, off, buf, off, len);
    }

    /**
     * RC4 keystream XOR. The indices are kept in rcI and rcJ, so several calls continue one
     * stream.
     */
    private final void cryptInto(byte[] ibuf, int ioff, byte[] obuf, int ooff, int len) {
        int i = this.rcI;
        int j = this.rcJ;
        for (int n = 0; n < len; n++) {
            i = i + 1 & 0xFF;
            j = j + this.sbox[i] & 0xFF;
            byte t = this.sbox[i];
            this.sbox[i] = this.sbox[j];
            this.sbox[j] = t;
            int k = this.sbox[i] + this.sbox[j] & 0xFF;
            obuf[(ooff + n)] = ((byte) (ibuf[(ioff + n)] ^ this.sbox[k]));
        }
        this.rcI = i;
        this.rcJ = j;
    }

    /**
     * Loads the SHA-1 initial state and allocates new buffers. shaFinal clears the buffers, so
     * this must run again before the next hash.
     */
    private final void resetSha() {
        this.stateA = 1732584193;
        this.stateB = -271733879;
        this.stateC = -1732584194;
        this.stateD = 271733878;
        this.stateE = -1009589776;

        this.byteCount = 0L;
        this.bufferLen = 0;
        this.stateE = -1009589776;

        this.block = new byte[64];
        this.words = new int[80];
    }

    /**
     * Fills a partial block first, then hashes whole 64-byte blocks straight from the input, then
     * keeps the rest. For example, with 10 bytes already held and 70 added, 54 complete the block
     * and 16 are kept.
     */
    private final void shaUpdate(byte[] buf, int off, int len) {
        if (this.bufferLen > 0) {
            int fill = 64 - this.bufferLen;
            if (len >= fill) {
                System.arraycopy(buf, off, this.block, this.bufferLen, fill);
                shaBlock(this.block, 0);
                this.bufferLen = 0;
                off += fill;
                len -= fill;
            }
        }
        while (len >= 64) {
            shaBlock(buf, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(buf, off, this.block, this.bufferLen, len);
        this.bufferLen += len;
    }

    private final byte[] shaDigest() {
        byte[] out = new byte[20];
        shaFinal(out, 0);
        return out;
    }

    /**
     * SHA-1 padding: a 0x80 byte, zeros up to byte 56, then the bit length as 64-bit big-endian.
     * If the marker ends past byte 56, an extra block is needed. byteCount holds bits (512 per
     * block), so pos << 3 adds the held bytes in bits.
     */
    private final void shaFinal(byte[] out, int outOff) {
        byte[] blk = this.block;
        if (blk != null) {
            int pos = this.bufferLen;
            long bitLen = this.byteCount + (pos << 3);
            blk[(pos++)] = -128;
            if (pos > 56) {
                while (pos < 64) {
                    blk[(pos++)] = 0;
                }
                shaBlock(blk, 0);
                pos = 0;
            }
            while (pos < 56) {
                blk[(pos++)] = 0;
            }
            putIntBE(blk, 56, (int) (bitLen >> 32));
            putIntBE(blk, 60, (int) bitLen);
            shaBlock(blk, 0);
            // Clearing the buffers makes a second call only re-emit the state. Any further update
            // fails until resetSha runs.
            this.block = null;
            this.words = null;
        }
        putIntBE(out, outOff, this.stateA);
        putIntBE(out, outOff + 4, this.stateB);
        putIntBE(out, outOff + 8, this.stateC);
        putIntBE(out, outOff + 12, this.stateD);
        putIntBE(out, outOff + 16, this.stateE);
    }

    private final void shaBlock(byte[] src, int srcOff) {
        int[] w = this.words;
        for (int t = 0; t < 16; t++) {
            // Big-endian word load. The first byte needs no mask because its sign bits are shifted
            // out.
            w[t] = (src[srcOff] << 24 | (src[(srcOff + 1)] & 0xFF) << 16 | (src[(srcOff + 2)] & 0xFF) << 8 | src[(srcOff + 3)] & 0xFF);
            srcOff += 4;
        }
        for (int t = 16; t < 80; t++) {
            int tmp = w[(t - 3)] ^ w[(t - 8)] ^ w[(t - 14)] ^ w[(t - 16)];
            w[t] = (tmp << 1 | tmp >>> 31);
        }
        int a = this.stateA;
        int b = this.stateB;
        int c = this.stateC;
        int d = this.stateD;
        int e = this.stateE;
        int t = 0;
        while (t < 20) {
            int tmp = (a << 5 | a >>> 27) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + w[(t++)] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        while (t < 40) {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[(t++)] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        while (t < 60) {
            int tmp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[(t++)] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        while (t < 80) {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[(t++)] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }
        this.stateA += a;
        this.stateB += b;
        this.stateC += c;
        this.stateD += d;
        this.stateE += e;
        this.byteCount += 512L;
    }

    private static void putIntBE(byte[] out, int off, int word) {
        out[off] = ((byte) (word >>> 24));
        out[(off + 1)] = ((byte) (word >>> 16));
        out[(off + 2)] = ((byte) (word >>> 8));
        out[(off + 3)] = ((byte) word);
    }

    public SplashCanvas() {
        this.version = 2;

        this.sbox = new byte[256];
    }

    /**
     * Entries are stored encoded and decoded later by advanceTable. Display and image setup happen
     * here, so the splash is current before startThread.
     */
    public SplashCanvas(MIDlet dlet) {
        this.table[0] = 1771629718;
        this.table[1] = 1365302592;
        this.table[2] = -1321741660;
        this.table[3] = 1733661402;
        this.table[4] = -1704355604;
        this.table[5] = 936551662;
        this.table[6] = 1620732312;
        this.table[7] = -961337672;
        this.table[8] = -760942955;
        this.table[9] = 1234069333;
        this.table[10] = 1191534746;
        this.table[11] = -723930936;
        this.table[12] = -1193807891;
        this.table[13] = -879265418;
        this.table[14] = -879265418;
        this.table[15] = -855657260;
        this.table[16] = -1032113315;
        this.table[17] = -1193807891;
        this.table[18] = -1597590746;
        this.table[19] = 90217065;
        this.version = 2;

        this.sbox = new byte[256];

        this.frameInterval = 50;
        this.runLimit = 2000L;
        this.elapsed = 0L;
        midlet = dlet;
        loadSplashImage();
        // The loop uses elapsed time only while the canvas is shown. At 50 ms per frame the 2000
        // ms limit gives about 40 frames, enough to decode all 20 entries.
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent((Displayable) this);
    }

    /**
     * Treats the splash like no screen at all, so updateScreen puts the game canvas up in its
     * place.
     */
    public static Displayable currentDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() != null) {
            Displayable vc = Display.getDisplay(midlet).getCurrent();
            if (vc instanceof SplashCanvas) {
                return null;
            }
            return Display.getDisplay(midlet).getCurrent();
        }
        return null;
    }

    public final void startThread() {
        new Thread((Runnable) this).start();
    }

    @Override
    public final void run() {
        while (this.elapsed <= this.runLimit) {
            if (isShown()) {
                long start = System.currentTimeMillis();
                advanceTable();
                repaint();
                serviceRepaints();
                int spent = (int) (System.currentTimeMillis() - start);
                if (spent < this.frameInterval) {
                    try {
                        Thread.sleep(this.frameInterval - spent);
                    } catch (Exception e) {
                    }
                    // Adds the planned frame time, not the real sleep. A frame that overruns still
                    // counts as 50 ms.
                    this.elapsed += (this.frameInterval - spent);
                } else {
                    this.elapsed += this.frameInterval;
                }
            }
        }
        onExit();
        try {
            // Exceptions from game start are ignored, so a start failure leaves the splash
            // showing.
            startGame();
        } catch (Exception e) {
        }
    }

    private final void onExit() {
    }


    private final void loadSplashImage() {
        try {
            InputStream is = xorString("").getClass().getResourceAsStream(xorString("0mlnnwj\u007fh({kh"));
            byte[] data = readEncrypted(is);
            is.close();
            this.splashImage = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            // Any load or decode failure ends the MIDlet. A null result from readEncrypted also
            // ends up here through data.length.
            midlet.notifyDestroyed();
        }
    }

    /**
     * Reads the whole stream, then decrypts it with a 16-byte key built from two 8-byte halves. It
     * returns null on any exception, including a failed integrity check.
     */
    public final byte[] readEncrypted(InputStream in) {
        byte[] buffer = new byte[1024];
        int read = -1;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((read = in.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            byte[] fullData = baos.toByteArray();

            byte[] halfA = xorString("nimkxk\u0080i").getBytes();
            byte[] halfB = xorString("iaqh7bpc").getBytes();
            byte[] classBytes = new byte[16];
            System.arraycopy(halfA, 0, classBytes, 0, 8);
            System.arraycopy(halfB, 0, classBytes, 8, 8);

            return decryptPayload(classBytes, fullData);
        } catch (Exception e) {
        }
        return null;
    }

    // Decodes one table entry per splash frame; the MIDlet's checks compare against the decoded values.
    private final void advanceTable() {
        if (this.tableIndex < 20) {
            char c = (char) this.table[this.tableIndex];
            String inStr = new StringBuffer().append("").append(c).toString();
            int key = xorString(inStr).charAt(0);
            table[this.tableIndex] = key;
        }
        this.tableIndex++;
    }

    /**
     * Both methods check the decoded table, so this must run only after advanceTable has covered
     * entries 18 and 19.
     */
    public final void startGame()
            throws Exception {
        ((Game_HOYLE3_1P) midlet).reinit();
        ((Game_HOYLE3_1P) midlet).resumeGame();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(16777215);

        if (this.splashImage != null) {
            // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
            g.drawImage(this.splashImage, getWidth() / 2, getHeight() / 2, 3);
        }
    }

    /**
     * Layout: byte 0 is the version, and bytes 1 to 7 with the key are hashed with SHA-1 to make
     * the RC4 key. The decrypted part holds the original length, a tag of -1, the data, then a
     * 20-byte SHA-1 over the 8 header bytes and the rest. The minimum of 36 bytes is 8 + 8 + 20.
     */
    private final byte[] decryptPayload(byte[] key, byte[] data) {
        int len = data.length;
        if ((len < 36) || (data[0] != this.version)) {
            throw new IllegalArgumentException();
        }
        resetSha();
        shaUpdate(data, 1, 7);
        shaUpdate(key, 0, key.length);
        initRc4(shaDigest());
        byte[] decrypted = new byte[len - 8];
        cryptInto(data, 8, decrypted, 0, len - 8);
        resetSha();
        shaUpdate(data, 0, 8);
        shaUpdate(decrypted, 0, len - 28);
        byte[] expected = shaDigest();
        for (int i = 0; i < 20; i++) {
            if (expected[i] != decrypted[(len - 28 + i)]) {
                throw new IllegalArgumentException();
            }
        }
        int origLen = readIntBE(decrypted, 0);
        int tag = readIntBE(decrypted, 4);
        byte[] result = new byte[origLen];
        if (tag == -1) {
            // Copies len - 36 bytes into an array of the stored length. An arraycopy exception is
            // thrown if the stored length is smaller.
            System.arraycopy(decrypted, 8, result, 0, len - 28 - 8);
            return result;
        }
        throw new IllegalArgumentException();
    }

    private static int readIntBE(byte[] src, int off) {
        return (src[off] & 0xFF) << 24 | (src[(off + 1)] & 0xFF) << 16 | (src[(off + 2)] & 0xFF) << 8 | src[(off + 3)] & 0xFF;
    }

    /**
     * Each char becomes (c - 1) XOR its index. For example, 'b' (98) at index 0 becomes 97, 'a'.
     */
    public static String xorString(String input) {
        char[] chars = new char[input.length()];
        input.getChars(0, input.length(), chars, 0);
        int x = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = ((char) (chars[i] - 1 ^ x++));
        }
        return new String(chars);
    }
}
