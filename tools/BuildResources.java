/*
 * Reads three line-based text sources and writes the binary files the game loads. menu() collects
 * texts, lists, frames and panel layouts into four offset tables behind a header whose offsets are
 * patched in once the tables are placed. teamData() packs eight byte parts, an ASCII name table
 * and a 20-byte scratch area behind a header of 16-bit offsets. art() writes one file per line.
 * The PLTE positions that png() records are read by later palette lines, so each palette line must
 * come after the image it names.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Build step: turns the readable sources in res/ into the binary resources that the game reads from
 * the jar's root. Run as: java tools/BuildResources.java res target/classes
 * - menu_en.txt: the menu file (texts, lists, panel layouts, frames), little-endian
 * - td.txt: the team data file td.bin
 * - art.txt: sprite and font tables, the palette file, the placeholder images and music
 */
public class BuildResources {

    /**
     * The output directory, set in main before any write and shared by every write call.
     */
    static File out;

    public static void main(String[] args) throws IOException {
        File in = new File(args[0]);
        out = new File(args[1]);
        out.mkdirs();
        write("menu_en.bin", menu(lines(new File(in, "menu_en.txt"))));
        write("td.bin", teamData(lines(new File(in, "td.txt"))));
        art(lines(new File(in, "art.txt")));
    }

    /**
     * Splits each kept line into at most three fields, so the third field holds the rest of the
     * line unsplit; for example "text 3 Play now" gives text, 3 and "Play now".
     */
    static List<String[]> lines(File f) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            l = l.trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            r.add(l.split("\\s+", 3));
        }
        return r;
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream o = new FileOutputStream(new File(out, name))) {
            o.write(data);
        }
    }

    /**
     * Accepts commas or spaces as separators, and Long.decode takes hex, so 0xFFFFFFFF parses and
     * intValue wraps it to -1. An empty string throws NumberFormatException.
     */
    static int[] ints(String s) {
        String[] p = s.trim().split("[\\s,]+");
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) r[i] = Long.decode(p[i]).intValue();
        return r;
    }

    /** A little-endian byte buffer that can patch ints written earlier. */
    static class Buf {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int pos() { return b.size(); }
        /**
         * ByteArrayOutputStream.write keeps only the low 8 bits. u16 writes low then high, and i32
         * writes two u16s, so 0x12345678 becomes 78 56 34 12.
         */
        void u8(int v) { b.write(v); }
        void u16(int v) { u8(v); u8(v >> 8); }
        void i32(int v) { u16(v); u16(v >> 16); }
        void bytes(byte[] d) { b.write(d, 0, d.length); }
        byte[] get() { return b.toByteArray(); }
    }

    /**
     * Overwrites four bytes in the same little-endian order; it is used to patch header offsets
     * that are known only after the tables are laid out.
     */
    static void put32(byte[] d, int at, int v) {
        for (int i = 0; i < 4; i++) d[at + i] = (byte) (v >> (8 * i));
    }

    // ---- menu file ----
    // text ID string | list ID v v v (t:ID is the offset of text ID) | layout ID rows flags hstep scrollrow
    // row fill text focus align font x y w h | frame ID layout itemsrow | left/right t k a c
    // cell ROW t k a c | item t k a c
    static byte[] menu(List<String[]> src) {
        Map<Integer, String> texts = new LinkedHashMap<>();
        Map<Integer, String> lists = new LinkedHashMap<>();
        Map<Integer, List<String>> layouts = new LinkedHashMap<>();
        Map<Integer, List<String>> frames = new LinkedHashMap<>();
        List<String> cur = null;
        for (String[] l : src) {
            // Layout and frame lines open a new block; any other keyword line (row, cell, item,
            // left, right) is joined back with single spaces and appended to the last block
            // opened.
            String rest = l.length > 2 ? l[2] : "";
            switch (l[0]) {
                case "text": texts.put(Integer.parseInt(l[1]), rest.replace("\\n", "\n")); break;
                case "list": lists.put(Integer.parseInt(l[1]), rest); break;
                case "layout": cur = new ArrayList<>(); cur.add(rest); layouts.put(Integer.parseInt(l[1]), cur); break;
                case "frame": cur = new ArrayList<>(); cur.add(rest); frames.put(Integer.parseInt(l[1]), cur); break;
                default: cur.add(String.join(" ", l)); break;
            }
        }
        int[] ids = {0, 1, 2, 4};
        Buf b = new Buf();
        b.i32(ids.length);
        for (int id : ids) { b.i32(id); b.i32(0); }
        // One slot per text id up to the highest, so a missing id gets an empty text. table()
        // fills the slots with file offsets, which the lists need, so the texts are written first.
        int[] textOffset = new int[max(texts.keySet()) + 1];
        // the texts
        List<byte[]> elems = new ArrayList<>();
        for (int i = 0; i < textOffset.length; i++) {
            String t = texts.containsKey(i) ? texts.get(i) : "";
            // Each text is a u16 byte length and its ISO-8859-1 bytes; characters outside that
            // charset become '?'.
            byte[] s = t.getBytes(StandardCharsets.ISO_8859_1);
            Buf e = new Buf(); e.u16(s.length); e.bytes(s); elems.add(e.get());
        }
        int tableStart = b.pos();
        b.bytes(table(elems, tableStart, textOffset));
        // the lists
        List<byte[]> le = new ArrayList<>();
        for (int i = 0; i <= max(lists.keySet()); i++) {
            Buf e = new Buf();
            String s = lists.get(i);
            // A missing or empty list id is written as count 0. Each value is an i32, and t:ID is
            // replaced by that text's file offset.
            String[] v = s == null || s.isEmpty() ? new String[0] : s.trim().split("\\s+");
            e.i32(v.length);
            for (String x : v) e.i32(x.startsWith("t:") ? textOffset[Integer.parseInt(x.substring(2))] : Integer.decode(x));
            le.add(e.get());
        }
        int t1Start = b.pos();
        b.bytes(table(le, t1Start, null));
        // the frames
        List<byte[]> fe = new ArrayList<>();
        for (int i = 0; i <= max(frames.keySet()); i++) {
            List<String> f = frames.get(i);
            // Frame ids must run from 0 with no gap, unlike texts and lists.
            if (f == null) throw new IllegalStateException("frame " + i + " missing");
            int[] head = ints(f.get(0));
            // Header bytes: [0] cell count, [1] item count, [2] and [3] the frame line's two
            // numbers, [4] and [5] zero, [6..9] cells per row, [10..13] left, [14..17] right.
            byte[] h = new byte[18];
            h[2] = (byte) head[0];
            h[3] = (byte) head[1];
            int[] left = {5, -1, 0, 0}, right = {-1, -1, 0, 0};
            List<int[]> cells = new ArrayList<>(), items = new ArrayList<>();
            int[] perRow = new int[4];
            for (int k = 1; k < f.size(); k++) {
                String[] p = f.get(k).split("\\s+", 2);
                int[] v = ints(p[1]);
                if (p[0].equals("left")) left = v;
                else if (p[0].equals("right")) right = v;
                else if (p[0].equals("cell")) { perRow[v[0]]++; cells.add(new int[]{v[1], v[2], v[3], v[4]}); }
                else if (p[0].equals("item")) items.add(v);
                else throw new IllegalStateException(f.get(k));
            }
            h[0] = (byte) cells.size();
            h[1] = (byte) items.size();
            for (int r = 0; r < 4; r++) h[6 + r] = (byte) perRow[r];
            for (int k = 0; k < 4; k++) { h[10 + k] = (byte) left[k]; h[14 + k] = (byte) right[k]; }
            Buf e = new Buf(); e.bytes(h);
            for (int[] c : cells) for (int x : c) e.u8(x);
            for (int[] c : items) for (int x : c) e.u8(x);
            fe.add(e.get());
        }
        int t2Start = b.pos();
        b.bytes(table(fe, t2Start, null));
        // the panel layouts
        List<byte[]> pe = new ArrayList<>();
        for (int i = 0; i <= max(layouts.keySet()); i++) {
            List<String> f = layouts.get(i);
            int[] head = ints(f.get(0));
            Buf e = new Buf();
            // The row count comes first, then the three head bytes and a zero pad. Each row is
            // three i32 values followed by six bytes.
            e.i32(f.size() - 1);
            e.u8(head[0]); e.u8(head[1]); e.u8(head[2]); e.u8(0);
            for (int k = 1; k < f.size(); k++) {
                // substring(4) drops the "row " keyword, leaving the nine numbers fill text focus
                // align font x y w h.
                int[] r = ints(f.get(k).substring(4));
                e.i32(r[0]); e.i32(r[1]); e.i32(r[2]);
                for (int x = 3; x < 9; x++) e.u8(r[x]);
            }
            pe.add(e.get());
        }
        int t4Start = b.pos();
        b.bytes(table(pe, t4Start, null));
        byte[] d = b.get();
        int[] starts = {tableStart, t1Start, t2Start, t4Start};
        for (int i = 0; i < 4; i++) put32(d, 8 + i * 8, starts[i]);
        return d;
    }

    /**
     * Returns -1 for an empty set, so the loops that use it run zero times.
     */
    static int max(Iterable<Integer> s) {
        int m = -1;
        for (int i : s) m = Math.max(m, i);
        return m;
    }

    /** A table: int count, count ints with each element's file offset, then the elements. */
    static byte[] table(List<byte[]> elems, int start, int[] offsets) {
        Buf b = new Buf();
        b.i32(elems.size());
        int at = start + 4 + 4 * elems.size();
        for (int i = 0; i < elems.size(); i++) {
            b.i32(at);
            if (offsets != null) offsets[i] = at;
            at += elems.get(i).length;
        }
        for (byte[] e : elems) b.bytes(e);
        return b.get();
    }

    // ---- td.bin ----
    static byte[] teamData(List<String[]> src) {
        Buf teamLabels = new Buf(), teamFlags = new Buf(), venues = new Buf(), stages = new Buf(), players = new Buf(),
                newTeam = new Buf(), shop = new Buf(), opponents = new Buf();
        List<String> names = new ArrayList<>();
        for (String[] l : src) {
            // Player lines are split by their own case; every other line is all numbers, taken
            // from fields 1 and 2 together.
            int[] v = l[0].equals("player") ? null : ints(l[1] + (l.length > 2 ? " " + l[2] : ""));
            switch (l[0]) {
                case "teamlabels": for (int x : v) teamLabels.u8(x); break;
                case "teamflags": for (int x : v) teamFlags.u8(x); break;
                case "venues": for (int x : v) venues.u8(x); break;
                case "newteam": for (int x : v) newTeam.u8(x); break;
                // Each stage record is two bytes and a u16, four bytes in all.
                case "stage": stages.u8(v[0]); stages.u8(v[1]); stages.u16(v[2]); break;
                // shop: player price, five times; the file keeps twice the price
                case "shop": for (int k = 0; k < 10; k += 2) { shop.u8(v[k]); shop.u8(0); shop.u16(v[k + 1] * 2); } break;
                case "opponent": for (int x : v) opponents.u8(x); break;
                case "player": {
                    String[] p = (l[1] + " " + l[2]).split("\\s+");
                    // Repeated names share the index of their first occurrence; with seven number
                    // bytes, each player record is 8 bytes.
                    int n = names.indexOf(p[0]);
                    if (n < 0) { n = names.size(); names.add(p[0]); }
                    players.u8(n);
                    for (int k = 1; k < 8; k++) players.u8(Integer.parseInt(p[k]));
                    break;
                }
                default: throw new IllegalStateException(l[0]);
            }
        }
        Buf b = new Buf();
        byte[][] parts = {teamLabels.get(), teamFlags.get(), venues.get(), stages.get(), players.get(), newTeam.get(),
                shop.get(), opponents.get()};
        // The header is eleven u16 values, 22 bytes: a zero, the eight part offsets, the name
        // table offset and the scratch offset.
        int at = 22;
        b.u16(0);
        for (byte[] p : parts) { b.u16(at); at += p.length; }
        int nameTable = at;
        // The name table holds a u16 offset per name; the name data is a u16 length and the ASCII
        // bytes.
        int nameData = nameTable + 2 * names.size();
        b.u16(nameTable);
        Buf nt = new Buf(), nd = new Buf();
        for (String n : names) {
            nt.u16(nameData + nd.pos());
            byte[] s = n.getBytes(StandardCharsets.US_ASCII);
            nd.u16(s.length); nd.bytes(s);
        }
        // The trailing 20 zero bytes start here, and their offset ends the header.
        int scratch = nameData + nd.pos();
        b.u16(scratch);
        for (byte[] p : parts) b.bytes(p);
        b.bytes(nt.get());
        b.bytes(nd.get());
        b.bytes(new byte[20]);
        return b.get();
    }

    // ---- sprite tables, fonts, palette, placeholder art ----
    // sprite NAME w h x y ... | blank NAME w h [rgb] | font NAME glyphw h top chars | accents count
    // palette NAME png colours;colours | midi NAME
    static void art(List<String[]> src) throws IOException {
        Map<String, Integer> pltePos = new LinkedHashMap<>();
        for (String[] l : src) {
            String rest = l.length > 2 ? l[2] : "";
            switch (l[0]) {
                case "sprite": {
                    Buf b = new Buf();
                    for (int x : ints(rest)) b.u8(x);
                    write(l[1], b.get());
                    break;
                }
                case "blank": {
                    int[] v = ints(rest);
                    write(l[1], png(v[0], v[1], v.length > 2 ? new int[]{v[2]} : null, pltePos, l[1]));
                    break;
                }
                case "font": {
                    // font NAME.bin width height top extra: the characters it draws, then ten accents
                    String[] p = rest.split("\\s+", 4);
                    int w = Integer.parseInt(p[0]), h = Integer.parseInt(p[1]), top = Integer.parseInt(p[2]);
                    String chars = p[3].replace("\\s", " ");
                    // Maps each character code to a glyph index, with 255 meaning no glyph; a
                    // character above 255 is out of range here.
                    byte[] map = new byte[256];
                    java.util.Arrays.fill(map, (byte) 255);
                    Buf g = new Buf();
                    // Glyphs sit in a grid of cells (w+1) wide and (h+1) high, perRow to a row
                    // within 255 pixels; for example w=7 gives 31 a row, so glyph 40 is at x 72 in
                    // the second row.
                    int n = 0, perRow = 255 / (w + 1);
                    for (int i = 0; i < chars.length(); i++) {
                        char c = chars.charAt(i);
                        map[c] = (byte) n;
                        // A letter also serves its other case unless that case has its own glyph.
                        if (c >= 'a' && c <= 'z' && map[c - 32] == (byte) 255) map[c - 32] = (byte) n;
                        if (c >= 'A' && c <= 'Z' && map[c + 32] == (byte) 255) map[c + 32] = (byte) n;
                        // Six bytes a glyph: width (half for a space), height, x, y, zero and top.
                        g.u8(c == ' ' ? w / 2 : w); g.u8(h); g.u8(n % perRow * (w + 1)); g.u8(n / perRow * (h + 1)); g.u8(0); g.u8(top);
                        n++;
                    }
                    // Ten accent glyphs follow the characters, 2 pixels high and 3 below top.
                    for (int i = 0; i < 10; i++, n++) { g.u8(w); g.u8(2); g.u8(n % perRow * (w + 1)); g.u8(n / perRow * (h + 1)); g.u8(0); g.u8(top + 3); }
                    Buf b = new Buf(); b.bytes(map); b.bytes(g.get());
                    write(l[1], b.get());
                    break;
                }
                case "palette": {
                    // palette NAME.bin FOR.png c0 c1 c2 c3 ; c0 c1 c2 c3 ...: PLTE data and CRC per palette
                    String[] p = rest.split("\\s+", 2);
                    String[] pals = p[1].split(";");
                    int colours = ints(pals[0]).length;
                    Buf b = new Buf();
                    // The header is the image's PLTE offset, a zero, the palette data length plus
                    // 4 for the CRC, and a zero; the colour count comes from the first palette.
                    b.u16(pltePos.get(p[0])); b.u16(0); b.u16(colours * 3 + 4); b.u16(0);
                    for (String pal : pals) {
                        byte[] d = rgb(ints(pal));
                        b.bytes(d);
                        int v = crc("PLTE", d);
                        // The CRC is written big-endian, as in a PNG chunk, unlike the
                        // little-endian Buf, so each entry is exactly a PLTE chunk's data and CRC.
                        b.u8(v >> 24); b.u8(v >> 16); b.u8(v >> 8); b.u8(v);
                    }
                    write(l[1], b.get());
                    break;
                }
                case "indexed": {
                    // indexed NAME w h c0 c1 ...: a blank indexed image whose colour 0 is transparent
                    int[] v = ints(rest);
                    write(l[1], png(v[0], v[1], java.util.Arrays.copyOfRange(v, 2, v.length), pltePos, l[1]));
                    break;
                }
                case "midi": {
                    // one silent bar
                    byte[] m = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 5,
                            (byte) 0x83, 0, (byte) 0xFF, 0x2F, 0};
                    write(l[1], m);
                    break;
                }
                default: throw new IllegalStateException(l[0]);
            }
        }
    }

    /**
     * An 8-bit indexed PNG whose pixels are all colour 0. With no colours given it is transparent;
     * with one it is that plain colour; with several, colour 0 is transparent.
     */
    static byte[] png(int w, int h, int[] colours, Map<String, Integer> pltePos, String name) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        Buf ihdr = new Buf();
        // Width and height are big-endian, then bit depth 8, colour type 3 (indexed), and zero for
        // compression, filter and interlace.
        ihdr.bytes(be(w)); ihdr.bytes(be(h)); ihdr.u8(8); ihdr.u8(3); ihdr.u8(0); ihdr.u8(0); ihdr.u8(0);
        chunk(o, "IHDR", ihdr.get());
        byte[] plte = rgb(colours == null ? new int[]{0} : colours);
        // o.size() is taken before the chunk is written; the +8 skips its length and type fields,
        // so the offset points at the palette data.
        pltePos.put(name, o.size() + 8);
        chunk(o, "PLTE", plte);
        // A one-entry tRNS of 0 makes palette index 0 fully transparent.
        if (colours == null || colours.length > 1) chunk(o, "tRNS", new byte[]{0});
        // Each row is a filter byte of 0 followed by w zero pixels, which is why every pixel is
        // colour 0.
        byte[] raw = new byte[(w + 1) * h];
        Deflater d = new Deflater(9);
        d.setInput(raw); d.finish();
        // All-zero input deflates far below raw.length + 64, so one deflate call holds the whole
        // stream.
        byte[] z = new byte[raw.length + 64];
        int n = d.deflate(z);
        chunk(o, "IDAT", java.util.Arrays.copyOf(z, n));
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static byte[] be(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        o.write(be(data.length));
        o.write(type.getBytes(StandardCharsets.US_ASCII)); o.write(data);
        o.write(be(crc(type, data)));
    }

    /** A PNG chunk's CRC: over its type and its data. */
    static int crc(String type, byte[] data) {
        CRC32 crc = new CRC32(); crc.update(type.getBytes(StandardCharsets.US_ASCII)); crc.update(data);
        // CRC32's value fits in 32 bits, so the cast keeps every bit, and callers shift it out
        // big-endian.
        return (int) crc.getValue();
    }

    /** Palette data: 3 bytes a colour. */
    static byte[] rgb(int[] c) {
        byte[] d = new byte[c.length * 3];
        // Each 0xRRGGBB value is split into its red, green and blue bytes.
        for (int i = 0; i < c.length; i++) { d[i * 3] = (byte) (c[i] >> 16); d[i * 3 + 1] = (byte) (c[i] >> 8); d[i * 3 + 2] = (byte) c[i]; }
        return d;
    }
}
