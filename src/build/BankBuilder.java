import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the game's resource files (jar root) from readable sources.
 *
 * Usage: java src/build/BankBuilder.java src/main/data target/generated-resources
 *
 * Output: bank files 1-9 (hex bank number; 8 = string bank), the standalone image 1b0 and the
 * sounds 1e6-1f0. Bank layout: u16 flags (0 = explicit index), u16 count, count x (u16 entry,
 * s32 offset), s32 end offset, then the blocks. Strings are writeUTF blocks; everything else
 * is raw. All images are 8-bit indexed PNGs with a 4-colour PLTE right after IHDR, so every
 * palette patch (12 RGB bytes + CRC-32 of "PLTE" + bytes) fits every image.
 */
public class BankBuilder {
    static final int STRING_BANK = 8;
    static final int ASCENT = 7, PITCH = 10, GW = 5, GH = 9, CELL_W = 6, CELL_H = 10;
    /** Glyphs '!'..'~', 9 rows each (rows 0-6 above the baseline, 7-8 descender); one
     *  base-32 digit per row, bit 4 = leftmost of 5 columns. */
    static final String FONT =
        "444440400AA0000000AAVAVAA004FKE5U400OP248J300CIK8LID00440000000248884200"
      + "84222480004LEL4000044V44000000000C48000V0000000000CC0001248G000EHJLPHE00"
      + "4C4444E00EH1248V00V2421HE0026AIV2200VGU11HE0068GUHHE00V12488800EHHEHHE00"
      + "EHHF12C000CC0CC0000CC00CC48248G8420000V0V0000842124800EH1240400EH1DLLE00"
      + "EHHVHHH00UHHUHHU00EHGGGHE00SIHHHIS00VGGUGGV00VGGUGGG00EHGNHHF00HHHVHHH00"
      + "E44444E0072222IC00HIKOKIH00GGGGGGV00HRLLHHH00HHPLJHH00EHHHHHE00UHHUGGG00"
      + "EHHHLID00UHHUKIH00FGGE11U00V44444400HHHHHHE00HHHHHA400HHHLLLA00HHA4AHH00"
      + "HHA444400V1248GV00E88888E000G8421000E22222E004AH0000000000000V0840000000"
      + "00E1FHF00GGMPHHU0000EGGHE0011DJHHF0000EHVGE00698S8880000FHHJD1EGGMPHHH00"
      + "40C444E002062222ICGGIKOKI00C44444E0000QLLLL0000MPHHH0000EHHHE0000UHHHUGG"
      + "00FHHHF1100MPGGG0000FGE1U0088S88960000HHHJD0000HHHA40000HHLLA0000HA4AH00"
      + "00HHHHF1E00V248V00244844200444444400844244800008L20000";
    /** Suit icons 7x7 (spades, hearts, clubs, diamonds), one hex byte per row, bit 6 = left. */
    static final String SUITS = "081C3E7F7F081C" + "367F7F7F3E1C08" + "1C1C7F7F6B081C" + "081C3E7F3E1C08";
    static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

    /**
     * Bank number to its entries. Both levels are TreeMaps, so bank files are written in bank
     * order and each index lists entry ids in ascending order.
     */
    static final Map<Integer, TreeMap<Integer, byte[]>> banks = new TreeMap<>();

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[0]), out = Path.of(args[1]);
        Files.createDirectories(out);
        // Every string becomes one writeUTF block in bank 8, keyed by its entry number from
        // strings.txt.
        readStrings(data.resolve("strings.txt")).forEach((k, v) -> put(STRING_BANK, k, utf(v)));
        buildFont();
        buildImages();
        // Each of these is two zero bytes. put throws if any of these ids was already used in bank
        // 9.
        for (int e : new int[] {424, 425, 426, 429, 433, 463, 478, 481}) put(9, e, new byte[2]); // empty id lists
        // Runs only after every put. The file name is the bank number in hex, so bank 8 is written
        // as "8".
        for (var b : banks.entrySet()) Files.write(out.resolve(Integer.toHexString(b.getKey())), bank(b.getValue()));
        // The standalone image 1b0 is written as a file of its own, not into a bank.
        Files.write(out.resolve("1b0"), new Img(8, 8, false, 0x808080, 0x404040, 0, 0).box().png());
        // A minimal Standard MIDI File: header length 6, format 0, one track, 96 ticks per quarter
        // note, then a 4-byte track holding only delta 0 and the end-of-track event FF 2F 00.
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                       'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
        // Entries 486..496 are hex 1e6..1f0, so eleven sound files all hold the same silent MIDI.
        for (int e = 486; e <= 496; e++) Files.write(out.resolve(Integer.toHexString(e)), midi);
    }

    static void put(int bank, int entry, byte[] block) {
        // Ids must be unique within a bank. A second block for the same id fails the build instead
        // of replacing the first.
        if (banks.computeIfAbsent(bank, k -> new TreeMap<>()).put(entry, block) != null)
            throw new IllegalStateException("duplicate entry " + entry);
    }

    // ---------------------------------------------------------------- strings

    static Map<Integer, String> readStrings(Path file) throws IOException {
        // A TreeMap, so the entries come back in ascending order, the same order bank() writes
        // them.
        TreeMap<Integer, String> map = new TreeMap<>();
        int last = -1;
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n), t = line.strip();
            // Blank and '#' lines are skipped even when indented, so an indented comment never
            // joins the entry above it.
            if (t.isEmpty() || t.startsWith("#")) continue;
            // Continuation is decided on the raw line. Any leading whitespace appends the stripped
            // text to the last entry.
            if (Character.isWhitespace(line.charAt(0))) {
                if (last < 0) throw new IllegalArgumentException("line " + (n + 1) + ": continuation without entry");
                String prev = map.get(last);
                // A space is added unless either side already joins at '~' or '|', or the entry so
                // far is empty. "Hello" + "world" gives "Hello world", but "Hello~" + "world"
                // gives "Hello~world".
                boolean glue = prev.isEmpty() || prev.endsWith("~") || prev.endsWith("|") || t.startsWith("~") || t.startsWith("|");
                map.put(last, prev + (glue ? "" : " ") + t);
                continue;
            }
            int eq = t.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("line " + (n + 1) + ": expected '<entry> = <text>'");
            // A non-numeric key throws NumberFormatException. last is set before the range check
            // below.
            last = Integer.parseInt(t.substring(0, eq).strip());
            String v = t.substring(eq + 1).strip();
            // Only one pair of outer quotes is removed, which keeps spaces inside them. A lone '"'
            // stays as text.
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            // Entries must lie in 0..0x7FFF so writeShort in bank() stores them as non-negative
            // u16 values.
            if (last < 0 || last > 0x7FFF || map.put(last, v) != null)
                throw new IllegalArgumentException("line " + (n + 1) + ": bad or duplicate entry " + last);
        }
        // Checked after continuations are joined. Only printable ASCII 32..126 is allowed, which
        // is the range the font covers (space plus '!'..'~'), and writeUTF then uses one byte per
        // char.
        for (var e : map.entrySet())
            for (char c : e.getValue().toCharArray())
                if (c < 32 || c > 126) throw new IllegalArgumentException("entry " + e.getKey() + ": non-ASCII char " + (int) c);
        return map;
    }

    /**
     * writeUTF writes a u16 byte length and then the bytes, so "Hi" becomes 00 02 48 69. It throws
     * if the encoding exceeds 65535 bytes.
     */
    static byte[] utf(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (DataOutputStream d = new DataOutputStream(b)) { d.writeUTF(s); } catch (IOException e) { throw new RuntimeException(e); }
        return b.toByteArray();
    }

    static byte[] bank(TreeMap<Integer, byte[]> entries) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Flags 0 means the index below lists entry ids explicitly.
        d.writeShort(0);
        d.writeShort(entries.size());
        int off = 0;
        // Offsets count from the first block and add up in key order. For blocks of 4 and 6 bytes
        // the offsets are 0 and 4.
        for (var e : entries.entrySet()) { d.writeShort(e.getKey()); d.writeInt(off); off += e.getValue().length; }
        // The end offset (10 in that example) gives the length of the last block.
        d.writeInt(off);
        for (byte[] block : entries.values()) d.write(block);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- font (482 metrics, 483 glyphs, 484 palette)

    static boolean glyphBit(char c, int x, int y) {
        // Row y of glyph c is digit (c - 33) * 9 + y. Columns are read from bit 4 down, so a digit
        // of 17 (binary 10001) inks columns 0 and 4. Chars outside '!'..'~' and rows 9 and up have
        // no ink.
        return c > 32 && c < 127 && y < GH && (Character.digit(FONT.charAt((c - 33) * GH + y), 32) >> (GW - 1 - x) & 1) != 0;
    }

    /** Ink columns [left, right] of a glyph. */
    static int[] inkRange(char c) {
        // With no ink, l stays at GW and r at -1.
        int l = GW, r = -1;
        for (int x = 0; x < GW; x++) for (int y = 0; y < GH; y++) if (glyphBit(c, x, y)) { l = Math.min(l, x); r = Math.max(r, x); }
        return new int[] {l, r};
    }

    static void buildFont() throws IOException {
        // A 16 x 6 grid of 6x10 cells. Only index 1 (ink) is drawn, and patch 484 supplies white
        // for indices 1-3.
        Img img = new Img(16 * CELL_W, 6 * CELL_H, true, 0, 0x202020, 0x202020, 0x202020);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[4]);
        d.write(ASCENT); d.write(PITCH); d.write(0); d.write(0);   // ascent (cap height), line pitch, spacing, unused
        d.writeShort(126 - 32); d.writeShort(1);                   // 94 glyphs '!'..'~', 1 spacing-only (' ')
        for (char c = 33; c < 127; c++) {
            // The cell index is c - 32, so cell 0 (space) stays empty. For 'A' (65) the cell is
            // 33, giving column 1, row 2, so cx = 6 and cy = 20.
            int cx = (c - 32) % 16 * CELL_W, cy = (c - 32) / 16 * CELL_H;
            for (int x = 0; x < GW; x++) for (int y = 0; y < GH; y++) if (glyphBit(c, x, y)) img.set(cx + x, cy + y, 1);
            int[] ink = inkRange(c);
            // The source x starts at the first ink column, which makes the rectangle tight
            // horizontally. Its height is always the full 9 rows.
            d.writeChar(c); d.writeShort(cx + ink[0]); d.writeShort(cy);
            // The advance is the ink width plus a 1-px gap, the same step text() uses.
            d.write(ink[1] - ink[0] + 1); d.write(GH); d.write(0); d.write(0); d.write(ink[1] - ink[0] + 2); d.write(0);
        }
        // Space has no image, only an advance of 3, which matches text().
        d.writeChar(' '); d.write(0); d.write(3);
        put(1, 482, b.toByteArray());
        put(1, 483, img.png());
        put(1, 484, patch(0, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF));
    }

    /** Draws text into an image with the embedded font (index col, integer scale). */
    static int text(Img img, int x, int y, String s, int col, int scale) {
        for (char c : s.toCharArray()) {
            // Space advances 3 px per scale step and draws nothing.
            if (c == ' ') { x += 3 * scale; continue; }
            int[] ink = inkRange(c);
            for (int gx = ink[0]; gx <= ink[1]; gx++) for (int gy = 0; gy < GH; gy++)
                if (glyphBit(c, gx, gy)) img.fill(x + (gx - ink[0]) * scale, y + gy * scale, scale, scale, col);
            x += (ink[1] - ink[0] + 2) * scale;
        }
        // The returned x includes the gap after the last char.
        return x;
    }

    static int textWidth(String s, int scale) {
        // A 1x1 scratch image is used because set() clips, so drawing only measures the advance.
        Img scratch = new Img(1, 1, false, 0, 0, 0, 0);
        // Subtracting one scale step drops the trailing gap. Ink widths 3 and 1 at scale 2 give (5
        // + 3) * 2 - 2 = 14.
        return text(scratch, 0, 0, s, 0, scale) - scale;
    }

    static void suit(Img img, int x, int y, int suit, int col, int scale) {
        for (int r = 0; r < 7; r++) {
            // Each suit takes 14 hex chars, two per row for 7 rows. suit must be 0..3.
            int bits = Integer.parseInt(SUITS.substring(suit * 14 + r * 2, suit * 14 + r * 2 + 2), 16);
            for (int c = 0; c < 7; c++) if ((bits >> (6 - c) & 1) != 0) img.fill(x + c * scale, y + r * scale, scale, scale, col);
        }
    }

    // ---------------------------------------------------------------- images

    static void buildImages() throws IOException {
        int[] ui = {0, 0x586088, 0x30345A, 0xFFFFFF};          // plain UI pieces
        // bank 2: title strip, also the in-game soft-key strip once recoloured by 462 (3 frames, as 464)
        put(2, 428, frames(60, 12, 3, ui));
        // bank 3: logos (431 must be >= 79 wide)
        put(3, 430, logo(120, 40, "Card Games"));
        put(3, 431, logo(120, 40, "Cards"));
        // bank 4: table pieces
        int[] grey = {0, 0xE0E0E8, 0x707080, 0};
        for (int e = 434; e <= 436; e++) put(4, e, new Img(25, 6, false, grey).box().png());
        put(4, 437, cardSheet());
        put(4, 438, patch(0, 0xB4B8CC, 0x202040, 0x802030));
        int[] marker = {0, 0x3C6E3C, 0x1E3C1E, 0xF0D060};       // bases of palette 462
        put(4, 439, new Img(29, 40, true, marker).frame(3, 2).png());
        put(4, 440, arrow(9, 6, 'v', marker));
        int[] face = {0, 0xFFFFFF, 0x101010, 0}, back = {0, 0x3050A0, 0x101030, 0x90A8E0};
        for (int e = 441; e <= 444; e++) put(4, e, flip(face));
        put(4, 445, new Img(44, 12, true, marker).box().png());
        put(4, 446, new Img(44, 12, true, marker).box().png());
        put(4, 447, new Img(80, 12, true, marker).box().png());
        Img suits = new Img(28, 7, true, 0, 0x101010, 0xD01010, 0);
        // Spades and clubs use index 1 (dark), and hearts and diamonds use index 2 (red).
        for (int s = 0; s < 4; s++) suit(suits, s * 7, 0, s, 1 + s % 2, 1);
        put(4, 448, suits.png());
        int[] button = {0, 0xD8D8E0, 0x404050, 0x202020};
        put(4, 449, new Img(24, 12, true, button).box().png());
        put(4, 450, new Img(80, 20, true, ui).box().png());
        put(4, 451, new Img(24, 12, true, button).box().png());
        put(4, 452, patch(0, 0x8088A0, 0x202030, 0xFFFFFF));
        put(4, 453, arrow(6, 10, '<', marker));
        put(4, 454, arrow(6, 10, '>', marker));
        put(4, 455, arrow(9, 6, '^', marker));
        put(4, 456, corners(0x410D34, 0x2C0638, 0xF5F6F9));
        // bank 5: card back, its flip frames, table strip and centre piece, palette for the markers
        put(5, 458, cardBack(back));
        put(5, 459, flip(back));
        put(5, 460, new Img(176, 48, false, 0, 0x2E6A8C, 0x1E4A64, 0).box().png());
        put(5, 461, new Img(40, 40, true, 0, 0x5090B4, 0x2E6A8C, 0).box().png());
        // These are the same colours as marker, so the marker images look the same with or without
        // this patch.
        put(5, 462, patch(0, 0x3C6E3C, 0x1E3C1E, 0xF0D060));
        // bank 6: menu and frame pieces
        put(6, 464, frames(60, 12, 3, ui));
        put(6, 465, new Img(40, 12, true, ui).box().png());
        put(6, 466, new Img(176, 100, false, 0, 0xE8ECF4, 0xE8ECF4, 0).box().png());
        Img title = new Img(100, 20, true, ui).box();
        // The title is centred by integer halving, so an odd leftover puts the extra pixel on the
        // right.
        text(title, (100 - textWidth("Card Games", 1)) / 2, 6, "Card Games", 3, 1);
        put(6, 467, title.png());
        put(6, 468, corners(0x8691B2, 0x586088, 0xF5F6F9));
        put(6, 469, new Img(8, 8, true, 0, 0xACB3C8, 0x8691B2, 0).box().png());
        put(6, 470, arrow(8, 8, '>', ui));
        put(6, 471, new Img(6, 6, true, ui).box().png());
        for (int e = 472; e <= 474; e++) put(6, e, new Img(16, 12, true, ui).box().png());
        put(6, 475, patch(0, 0x6C74A0, 0x30345A, 0xFFFFFF));
        put(6, 476, patch(0, 0x8890B8, 0x30345A, 0xFFFFFF));
        put(6, 477, patch(0, 0xA4ACD0, 0x30345A, 0xFFFFFF));
        // bank 7: splash
        put(7, 479, logo(176, 80, "Card Games"));
        put(7, 480, new Img(100, 4, false, 0, 0xA3AAB9, 0xA3AAB9, 0).box().png());
    }

    static byte[] frames(int w, int h, int n, int[] pal) {
        Img img = new Img(w, h, true, pal);
        for (int i = 0; i < n; i++) img.fill(i * w / n, 0, w / n, h, 2).fill(i * w / n + 1, 1, w / n - 2, h - 2, 1);
        return img.png();
    }

    static byte[] logo(int w, int h, String s) {
        Img img = new Img(w, h, false, 0, 0xA4A6B8, 0x586088, 0xFFFFFF).box();
        // Glyph rows 0-6 at scale 2 are 14 px, so the cap height is centred vertically and
        // descenders hang below.
        text(img, (w - textWidth(s, 2)) / 2, (h - 14) / 2, s, 3, 2);
        return img.png();
    }

    /** Filled triangle pointing v, ^, < or > in colour 3, outlined in colour 2. */
    static byte[] arrow(int w, int h, char dir, int[] pal) {
        Img img = new Img(w, h, true, pal);
        boolean vertical = dir == 'v' || dir == '^';
        int len = vertical ? h : w, span = vertical ? w : h;
        for (int i = 0; i < len; i++) {
            int k = dir == 'v' || dir == '>' ? i : len - 1 - i;      // distance from the wide end
            // The half-width shrinks with distance from the wide end. For arrow(9, 6, 'v'), row 0
            // has half 4 and spans columns 0..8, while row 5 has half 1 and spans columns 3..5.
            int half = (span * (len - k) + len - 1) / len / 2;
            for (int j = span / 2 - half; j < span - span / 2 + half; j++) {
                // The outermost pixel on each side of a row, and the whole wide-end row, are
                // outline pixels.
                boolean edge = j == span / 2 - half || j == span - span / 2 + half - 1 || k == 0;
                if (vertical) img.set(j, i, edge ? 2 : 3); else img.set(i, j, edge ? 2 : 3);
            }
        }
        return img.png();
    }

    /** 5 rounded corner pieces 4x4: top-left, top-right, bottom-left, bottom-right, title top-left. */
    static byte[] corners(int light, int dark, int fill) {
        // Five pieces of 4 px each, side by side. The palette order is fill 1, light 2, dark 3.
        Img img = new Img(20, 4, true, 0, fill, light, dark);
        for (int k = 0; k < 5; k++)
            for (int y = 0; y < 4; y++)
                for (int x = 0; x < 4; x++) {
                    boolean left = k != 1 && k != 3, top = k != 2 && k != 3;
                    int ex = left ? x : 3 - x, ey = top ? y : 3 - y;       // distance from the outer edges
                    // Pixels with ex + ey < 2 are transparent. Outer edges and the ex + ey == 2
                    // diagonal are light only on the top-left piece. Right and bottom pieces also
                    // get dark on their second line in. Piece 4 is filled light.
                    int c = ex + ey < 2 ? 0                                   // cut-off corner
                          : ex == 0 || ey == 0 || ex + ey == 2 ? (left && top ? 2 : 3)
                          : (!left && ex == 1) || (!top && ey == 1) ? 3 : k == 4 ? 2 : 1;
                    img.set(k * 4 + x, y, c);
                }
        return img.png();
    }

    static byte[] cardSheet() {
        // Each row is one suit and each column one rank, with every card 25x36.
        Img img = new Img(13 * 25, 4 * 36, true, 0, 0xFFFFFF, 0x101010, 0xD01010);
        for (int s = 0; s < 4; s++)
            for (int r = 0; r < 13; r++) {
                int x = r * 25, y = s * 36, col = s % 2 == 0 ? 2 : 3;
                img.card(x, y, 25, 36);
                text(img, x + 2, y + 2, RANKS[r], col, 1);
                suit(img, x + 2, y + 11, s, col, 1);
                // The big suit is 14x14 at scale 2, covering x + 8..21 and y + 19..32, inside the
                // 1-px border.
                suit(img, x + 8, y + 19, s, col, 2);
            }
        return img.png();
    }

    static byte[] cardBack(int[] pal) {
        Img img = new Img(25, 36, true, pal);
        img.card(0, 0, 25, 36);
        // The 2-px margin keeps the border. Colour 3 runs along both diagonals every 4 px, over
        // colour 1.
        for (int y = 2; y < 34; y++) for (int x = 2; x < 23; x++) img.set(x, y, (x + y) % 4 == 0 || (x - y + 64) % 4 == 0 ? 3 : 1);
        return img.png();
    }

    /** Two mid-flip frames (25x36 each): a card seen edge-on, 15 and 5 px wide. */
    static byte[] flip(int[] pal) {
        Img img = new Img(50, 36, true, pal);
        // Frames are 25 px wide. The 15-px card at x 5 and the 5-px card at x 35 (25 + 10) are
        // both centred in their frame.
        img.card(5, 0, 15, 36);
        img.card(35, 0, 5, 36);
        return img.png();
    }

    /**
     * Three big-endian RGB bytes per colour, then the CRC-32 of "PLTE" plus those bytes. This is
     * exactly a PNG PLTE body and CRC, so it can overwrite one in place (16 bytes for 4 colours).
     */
    static byte[] patch(int... rgb) {
        byte[] out = new byte[rgb.length * 3 + 4];
        for (int i = 0; i < rgb.length; i++) { out[i * 3] = (byte) (rgb[i] >> 16); out[i * 3 + 1] = (byte) (rgb[i] >> 8); out[i * 3 + 2] = (byte) rgb[i]; }
        CRC32 crc = new CRC32();
        crc.update("PLTE".getBytes(StandardCharsets.US_ASCII));
        crc.update(out, 0, rgb.length * 3);
        int c = (int) crc.getValue();
        for (int i = 0; i < 4; i++) out[rgb.length * 3 + i] = (byte) (c >> (24 - 8 * i));
        return out;
    }

    /** 8-bit indexed image with a 4-colour palette; index 0 transparent if clear. */
    static final class Img {
        final int w, h;
        final byte[] px;
        final int[] pal;
        final boolean clear;

        Img(int w, int h, boolean clear, int... pal) {
            if (pal.length != 4) throw new IllegalArgumentException("palette must have 4 colours");
            // The palette is cloned, so a caller can reuse its array. New pixels are index 0.
            this.w = w; this.h = h; this.clear = clear; this.pal = pal.clone(); this.px = new byte[w * h];
        }

        /**
         * Out-of-range writes are ignored. fill(), text() and the scratch image in textWidth()
         * rely on this.
         */
        void set(int x, int y, int c) { if (x >= 0 && y >= 0 && x < w && y < h) px[y * w + x] = (byte) c; }

        Img fill(int x, int y, int fw, int fh, int c) {
            for (int j = y; j < y + fh; j++) for (int i = x; i < x + fw; i++) set(i, j, c);
            return this;
        }

        /** Colour 1 filled with a 1-px border of colour 2. */
        Img box() { return fill(0, 0, w, h, 2).fill(1, 1, w - 2, h - 2, 1); }

        /** Hollow border of the given colour and thickness. */
        Img frame(int c, int t) { return fill(0, 0, w, t, c).fill(0, h - t, w, t, c).fill(0, 0, t, h, c).fill(w - t, 0, t, h, c); }

        /** Card outline: box with transparent corner pixels. */
        void card(int x, int y, int cw, int ch) {
            fill(x, y, cw, ch, 2).fill(x + 1, y + 1, cw - 2, ch - 2, 1);
            set(x, y, 0); set(x + cw - 1, y, 0); set(x, y + ch - 1, 0); set(x + cw - 1, y + ch - 1, 0);
        }

        byte[] png() {
            try {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(ihdr);
                // Bit depth 8, colour type 3 (indexed), then default compression, filter and no
                // interlace.
                d.writeInt(w); d.writeInt(h); d.write(new byte[] {8, 3, 0, 0, 0});
                chunk(o, "IHDR", ihdr.toByteArray());
                // Byte 41 comes from 8 signature bytes, plus IHDR's 25 bytes, plus PLTE's length
                // and type (8 bytes).
                byte[] rgb = patch(pal);
                chunk(o, "PLTE", java.util.Arrays.copyOf(rgb, 12));   // PLTE first: palette patches land at byte 41
                // A single tRNS byte 0 makes index 0 fully transparent and leaves the other
                // indices opaque.
                if (clear) chunk(o, "tRNS", new byte[] {0});
                // Each row is prefixed with filter byte 0 (None), so an 8x8 image gives 72 raw
                // bytes.
                byte[] raw = new byte[(w + 1) * h];
                for (int y = 0; y < h; y++) System.arraycopy(px, y * w, raw, y * (w + 1) + 1, w);
                Deflater def = new Deflater(Deflater.BEST_COMPRESSION);
                def.setInput(raw);
                def.finish();
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                while (!def.finished()) z.write(buf, 0, def.deflate(buf));
                def.end();
                chunk(o, "IDAT", z.toByteArray());
                chunk(o, "IEND", new byte[0]);
                return o.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
            DataOutputStream d = new DataOutputStream(o);
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            // Length, then type, then data. The CRC covers the type and data only.
            d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
        }
    }
}
