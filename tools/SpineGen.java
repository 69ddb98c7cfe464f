import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Writes placeholder Spine skeletons: for each block of tools/skeletons.txt, the three files
 * src/main/assets/FOLDER/skeleton.atlas, skeleton.png and skeleton.skel that app.entities.SpineLoader
 * reads (libGDX 1.12.1 TextureAtlas + spine-libgdx 3.8.55.1 SkeletonBinary).
 *
 * Run from the project root:  java tools/SpineGen.java [spec file]
 *
 * Spec (one item a line, '#' starts a comment except as a skeleton's or a slot's colour, a "quoted
 * name" may hold spaces):
 *   skeleton FOLDER [W H] [COLOUR]   starts a skeleton; W x H is the size of each attachment
 *                                    rectangle in skeleton units (default 40 40); COLOUR is
 *                                    player|ally|enemy|boss|pickup|ui|bullet|vfx|world|#rrggbb,
 *                                    or #rrggbbaa to make its slots see-through by aa.
 *                                    A bone "root" is always there first.
 *   bone NAME [PARENT] [X Y]         PARENT defaults to root
 *   slot NAME BONE [-] [ATTACHMENT...] [size W H] [colours COLOUR...]
 *                                    a slot showing the region attachment NAME (with "-", no
 *                                    attachment: one that the code sets); the extra names are
 *                                    further region attachments of that slot; W x H their size;
 *                                    COLOURs their colours, in order (as a skeleton's, no alpha)
 *   box NAME BONE [W H [X Y [WORD]]] a slot NAME showing a bounding box NAME (a hit area), W x H
 *                                    (default the skeleton's W H) centred X Y from the bone; WORD
 *                                    is its fill's word in place of its name ("" for none)
 *   bones NAME...                    several bones on root at 0 0
 *   boxes NAME...                    several boxes on root, W x H each, laid out side by side
 *   event NAME [INT FLOAT STRING]    event data (string defaults to "")
 *   anim NAME DURATION [scale S] [event TIME NAME]...
 *                                    an animation DURATION long (a rotate timeline on root with
 *                                    keys at 0 and DURATION; with scale, a scale timeline on root
 *                                    that sets it to S) with the listed event keys
 *   anims DURATION NAME...           several animations of that length without events
 *
 * So that every box can be seen, each gets a slot "NAME.fill" with a region of the box's size
 * and place, which carries the box's WORD, else its name without "_box", as its word; a slot of
 * several attachments (a control's states) takes the place and size of the box named after it with
 * "_box", if there is one, in place of its fill, and each of its regions gets a colour of its
 * own and its name as a word. A skeleton that ends up with no region at all gets a slot "shape"
 * on root. Words are set in DejaVu Sans Condensed Bold, black or white to stay readable.
 *
 * Binary layout mirrors SkeletonBinary.readSkeletonData of spine-libgdx 3.8.55.1: hash, version,
 * x y w h, nonessential=false, the string table (read back by readStringRef, 1-based, 0 = null),
 * bones, slots, no IK/transform/path constraints, the default skin, no other skins, events,
 * animations (slot, bone, ik, transform, path, deform, draw order and event timelines).
 */
public class SpineGen {
    static final String ASSETS = "src/main/assets/";
    static final int CELL = 8, PAD = 1;

    static class Bone { String name; int parent; float x, y; }
    static class Slot { String name, word; int bone; List<String> attachments = new ArrayList<>(); List<Integer> colours = new ArrayList<>(); boolean box; float bw, bh, bx, by, rw, rh; }
    static class Ev { String name; int i; float f; String s = ""; }
    static class Key { float time; int event; }
    static class Anim { String name; float duration, scale; List<Key> keys = new ArrayList<>(); }
    static class Skel {
        String folder; float w = 40, h = 40; int rgb = 0x999999, alpha = 255;
        List<Bone> bones = new ArrayList<>(); List<Slot> slots = new ArrayList<>();
        List<Ev> events = new ArrayList<>(); List<Anim> anims = new ArrayList<>();
        int bone(String n) { for (int i = 0; i < bones.size(); i++) if (bones.get(i).name.equals(n)) return i; return -1; }
        int event(String n) { for (int i = 0; i < events.size(); i++) if (events.get(i).name.equals(n)) return i; return -1; }
    }

    static final Map<String, Integer> COLOURS = Map.of("player", 0x22bb99, "ally", 0x3399dd, "enemy", 0xdd3333,
            "boss", 0x992222, "pickup", 0xeecc22, "ui", 0x999999, "bullet", 0xff8822, "vfx", 0xbb66ee, "world", 0x8a6a44);

    public static void main(String[] args) throws Exception {
        // Set before any AWT use, so drawing works without a display.
        System.setProperty("java.awt.headless", "true");
        String specFile = args.length > 0 ? args[0] : "tools/skeletons.txt";
        List<Skel> skels = parse(Files.readAllLines(Path.of(specFile), StandardCharsets.UTF_8));
        for (Skel s : skels) write(s);
        System.out.println("wrote " + skels.size() + " skeletons");
    }

    static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0, n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            // A '#' ends the line only where a token starts; inside a token it is kept. Once a
            // skeleton or slot line has two tokens, '#' starts a colour instead, so those lines
            // cannot carry a trailing comment after the folder or slot name.
            if (c == '#' && !(out.size() > 1 && (out.get(0).equals("skeleton") || out.get(0).equals("slot")))) break;
            if (Character.isWhitespace(c)) { i++; continue; }
            if (c == '"') {
                int e = line.indexOf('"', i + 1);
                if (e < 0) throw new IllegalArgumentException("unclosed quote: " + line);
                out.add(line.substring(i + 1, e));
                i = e + 1;
            } else {
                int e = i;
                while (e < n && !Character.isWhitespace(line.charAt(e))) e++;
                out.add(line.substring(i, e));
                i = e;
            }
        }
        return out;
    }

    static boolean isNum(String s) {
        try { Float.parseFloat(s); return true; } catch (NumberFormatException e) { return false; }
    }

    static List<Skel> parse(List<String> lines) {
        List<Skel> skels = new ArrayList<>();
        LinkedHashSet<String> folders = new LinkedHashSet<>();
        Skel cur = null;
        int ln = 0;
        for (String line : lines) {
            ln++;
            List<String> t = tokens(line);
            if (t.isEmpty()) continue;
            String k = t.get(0);
            try {
                if (k.equals("skeleton")) {
                    cur = new Skel();
                    // Backslashes, repeated and trailing slashes are normalised, so "ui\menu//"
                    // and "ui/menu" are the same folder for the duplicate check below.
                    String f = t.get(1).replace('\\', '/').replaceAll("/+", "/");
                    while (f.endsWith("/")) f = f.substring(0, f.length() - 1);
                    cur.folder = f;
                    // Two blocks for one folder would write the same three files.
                    if (!folders.add(f)) throw new IllegalArgumentException("folder listed twice: " + f);
                    int i = 2;
                    // W H are read only as a pair led by a number. "skeleton F 40 player" fails on
                    // parsing "player".
                    if (t.size() > i + 1 && isNum(t.get(i))) { cur.w = Float.parseFloat(t.get(i)); cur.h = Float.parseFloat(t.get(i + 1)); i += 2; }
                    if (t.size() > i) cur.rgb = colour(t.get(i));
                    // Only #rrggbbaa is 9 long. colour() reads just rrggbb.
                    if (t.size() > i && t.get(i).length() == 9) cur.alpha = Integer.parseInt(t.get(i).substring(7), 16);
                    Bone root = new Bone(); root.name = "root"; root.parent = -1;
                    cur.bones.add(root);
                    skels.add(cur);
                    continue;
                }
                if (cur == null) throw new IllegalArgumentException("no skeleton line yet");
                switch (k) {
                    case "bone": {
                        String name = t.get(1);
                        if (cur.bone(name) >= 0) {
                            // "bone root" is accepted and ignored, with any parent or position
                            // given. "bones root" throws.
                            if (name.equals("root")) break;
                            throw new IllegalArgumentException("bone twice: " + name);
                        }
                        Bone b = new Bone(); b.name = name; b.parent = 0;
                        int i = 2;
                        // A non-numeric third token is the parent. X and Y are read only as a
                        // pair.
                        if (t.size() > i && !isNum(t.get(i))) { b.parent = needBone(cur, t.get(i)); i++; }
                        if (t.size() > i + 1) { b.x = Float.parseFloat(t.get(i)); b.y = Float.parseFloat(t.get(i + 1)); }
                        cur.bones.add(b);
                        break;
                    }
                    case "bones":
                        for (int i = 1; i < t.size(); i++) {
                            if (cur.bone(t.get(i)) >= 0) throw new IllegalArgumentException("bone twice: " + t.get(i));
                            Bone b = new Bone(); b.name = t.get(i); b.parent = 0;
                            cur.bones.add(b);
                        }
                        break;
                    case "boxes":
                        for (int i = 1; i < t.size(); i++) {
                            Slot s = new Slot(); s.name = t.get(i); s.bone = 0; s.box = true; s.bw = cur.w; s.bh = cur.h;
                            for (Slot o : cur.slots) if (o.name.equals(s.name)) throw new IllegalArgumentException("slot twice: " + s.name);
                            s.attachments.add(s.name);
                            // Centred on root with a 10-unit gap. Three 40-wide boxes sit at -50,
                            // 0 and 50.
                            s.bx = (i - 1 - (t.size() - 2) / 2f) * (cur.w + 10);
                            cur.slots.add(s);
                        }
                        break;
                    case "anims":
                        for (int i = 2; i < t.size(); i++) {
                            Anim a = new Anim(); a.name = t.get(i); a.duration = Float.parseFloat(t.get(1));
                            for (Anim o : cur.anims) if (o.name.equals(a.name)) throw new IllegalArgumentException("anim twice: " + a.name);
                            cur.anims.add(a);
                        }
                        break;
                    case "slot":
                    case "box": {
                        Slot s = new Slot(); s.name = t.get(1); s.bone = needBone(cur, t.get(2));
                        for (Slot o : cur.slots) if (o.name.equals(s.name)) throw new IllegalArgumentException("slot twice: " + s.name);
                        s.attachments.add(s.name);
                        if (k.equals("box")) {
                            s.box = true; s.bw = cur.w; s.bh = cur.h;
                            if (t.size() > 4) { s.bw = Float.parseFloat(t.get(3)); s.bh = Float.parseFloat(t.get(4)); }
                            if (t.size() > 6) { s.bx = Float.parseFloat(t.get(5)); s.by = Float.parseFloat(t.get(6)); }
                            if (t.size() > 7) s.word = t.get(7);
                        } else {
                            for (int i = 3; i < t.size(); i++) {
                                // "-" drops the slot's own name wherever it appears. "colours"
                                // takes every remaining token.
                                if (t.get(i).equals("-")) s.attachments.remove(s.name);
                                else if (t.get(i).equals("size")) { s.rw = Float.parseFloat(t.get(++i)); s.rh = Float.parseFloat(t.get(++i)); }
                                else if (t.get(i).equals("colours")) while (i + 1 < t.size()) s.colours.add(colour(t.get(++i)));
                                else if (!s.attachments.contains(t.get(i))) s.attachments.add(t.get(i));
                            }
                        }
                        cur.slots.add(s);
                        break;
                    }
                    case "event": {
                        Ev e = new Ev(); e.name = t.get(1);
                        if (cur.event(e.name) >= 0) throw new IllegalArgumentException("event twice: " + e.name);
                        if (t.size() > 2) e.i = Integer.parseInt(t.get(2));
                        if (t.size() > 3) e.f = Float.parseFloat(t.get(3));
                        if (t.size() > 4) e.s = t.get(4);
                        cur.events.add(e);
                        break;
                    }
                    case "anim": {
                        Anim a = new Anim(); a.name = t.get(1); a.duration = Float.parseFloat(t.get(2));
                        for (Anim o : cur.anims) if (o.name.equals(a.name)) throw new IllegalArgumentException("anim twice: " + a.name);
                        int first = 3;
                        // Without scale, a.scale stays 0. A scale of 0 or below writes no scale
                        // timeline.
                        if (t.size() > 4 && t.get(3).equals("scale")) { a.scale = Float.parseFloat(t.get(4)); first = 5; }
                        for (int i = first; i < t.size(); i += 3) {
                            if (!t.get(i).equals("event")) throw new IllegalArgumentException("expected 'event TIME NAME'");
                            Key key = new Key(); key.time = Float.parseFloat(t.get(i + 1));
                            key.event = cur.event(t.get(i + 2));
                            if (key.event < 0) throw new IllegalArgumentException("unknown event " + t.get(i + 2));
                            a.keys.add(key);
                        }
                        // Event keys are written in this order. List.sort is stable, so equal
                        // times keep the listed order.
                        a.keys.sort((x, y) -> Float.compare(x.time, y.time));
                        cur.anims.add(a);
                        break;
                    }
                    default: throw new IllegalArgumentException("unknown item " + k);
                }
            } catch (RuntimeException e) {
                // Missing tokens and bad numbers surface here with the line number and text.
                throw new IllegalArgumentException("line " + ln + ": " + line.trim() + ": " + e.getMessage(), e);
            }
        }
        for (Skel sk : skels) addShapes(sk);
        return skels;
    }

    static void addShapes(Skel s) {
        List<Slot> fills = new ArrayList<>();
        for (Slot b : s.slots) {
            if (!b.box) continue;
            // A slot of several attachments named X takes over box X_box. The box keeps its hit
            // area, and the slot takes its place and size instead of getting a fill. This needs
            // every slot of the skeleton, which is why shapes are added only after all lines are
            // parsed.
            Slot st = s.slots.stream().filter(x -> !x.box && x.attachments.size() > 1 && b.name.equals(x.name + "_box")).findFirst().orElse(null);
            if (st != null) { st.bx = b.bx; st.by = b.by; st.rw = b.bw; st.rh = b.bh; continue; }
            Slot f = new Slot(); f.name = b.name + ".fill"; f.bone = b.bone; f.attachments.add(f.name); f.word = b.word;
            f.bx = b.bx; f.by = b.by; f.rw = b.bw; f.rh = b.bh;
            fills.add(f);
        }
        // Fills are gathered apart and appended after the loop, because adding to s.slots while
        // iterating it would throw ConcurrentModificationException. They also come after every
        // declared slot in the slot order.
        s.slots.addAll(fills);
        // Every box leaves a fill or a state slot behind, both non-box. So "shape" is only added
        // to a skeleton with no slots at all.
        if (s.slots.stream().noneMatch(x -> !x.box)) {
            Slot f = new Slot(); f.name = "shape"; f.bone = 0; f.attachments.add(f.name);
            s.slots.add(f);
        }
        // A width of 0 means unset, so a fill of a zero-width box also gets the skeleton's size.
        // Both W and H are replaced together.
        for (Slot sl : s.slots) if (!sl.box && sl.rw == 0) { sl.rw = s.w; sl.rh = s.h; }
    }

    static int needBone(Skel s, String name) {
        int i = s.bone(name);
        if (i < 0) throw new IllegalArgumentException("unknown bone " + name);
        return i;
    }

    static int colour(String c) {
        if (c.startsWith("#")) return Integer.parseInt(c.substring(1, 7), 16);
        Integer v = COLOURS.get(c);
        if (v == null) throw new IllegalArgumentException("unknown colour " + c);
        return v;
    }

    // One region per distinct region attachment name, each a solid shade of the skeleton's colour;
    // a region with a word is as many pixels as its attachment has units, the others 6 x 6.
    static void write(Skel s) throws Exception {
        File dir = new File(ASSETS + s.folder);
        dir.mkdirs();
        LinkedHashMap<String, Slot> regions = new LinkedHashMap<>();
        // Box slots need no image. A name shared by two slots gets one region, sized from the
        // first slot that lists it.
        for (Slot sl : s.slots) if (!sl.box) for (String a : sl.attachments) regions.putIfAbsent(a, sl);
        List<String> names = new ArrayList<>(regions.keySet());
        // size starts at half a cell so the first doubling gives 8. inner is 6, the size of a
        // wordless region.
        int n = names.size(), size = CELL / 2, inner = CELL - 2 * PAD;
        String[] words = new String[n];
        int[] xs = new int[n], ys = new int[n], ws = new int[n], hs = new int[n];
        for (int i = 0; i < n; i++) {
            Slot sl = regions.get(names.get(i));
            // Several attachments: each is labelled with its own name. Fill: the box's WORD, else
            // the slot name without ".fill" and a trailing "_box", e.g. "play_box.fill" gives
            // "play". Any other slot gets no word and a plain 6 x 6 region. A WORD of "" still
            // makes the region box-sized.
            words[i] = sl.attachments.size() > 1 ? names.get(i) : sl.name.endsWith(".fill") ? sl.word != null ? sl.word : sl.name.replaceAll("(_box)?\\.fill$", "") : null;
            // Pixels equal units, rounded up: 40.5 units give 41 px.
            ws[i] = words[i] == null ? inner : (int) Math.ceil(sl.rw);
            hs[i] = words[i] == null ? inner : (int) Math.ceil(sl.rh);
        }
        // Rows left to right; the texture doubles until they fit.
        for (boolean fits = false; !fits; ) {
            size *= 2;
            fits = true;
            for (int i = 0, x = 0, y = 0, row = 0; i < n; i++) {
                if (x + ws[i] + 2 * PAD > size) { x = 0; y += row; row = 0; }
                xs[i] = x; ys[i] = y; x += ws[i] + 2 * PAD; row = Math.max(row, hs[i] + 2 * PAD);
                // Shelf packing at the current size. A region wider than the page stays at x 0 and
                // fails the test, so the page doubles again. Example: three 6 x 6 regions take 8
                // px each with padding; an 8 px page fails on the second row, and a 16 px page
                // holds two on the first row and one on the second.
                fits &= x <= size && y + row <= size;
            }
        }
        // Checked only after packing, so the loop above first doubles past 1024 until everything
        // fits.
        if (size > 1024) throw new IllegalArgumentException(s.folder + ": attachments too large for one page (" + n + ")");

        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Font.createFont throws if this file is absent.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf"));
        StringBuilder atlas = new StringBuilder();
        atlas.append("\nskeleton.png\nsize: ").append(size).append(',').append(size)
                .append("\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n");
        for (int i = 0; i < n; i++) {
            Slot sl = regions.get(names.get(i));
            int a = sl.attachments.indexOf(names.get(i));
            // Explicit colours go by attachment index. Other multi-attachment regions step the hue
            // by 0.382 per region index (0, 0.382, 0.764, 0.146, ...). Everything else is a shade
            // of the skeleton colour.
            Color c = a < sl.colours.size() ? new Color(sl.colours.get(a)) : sl.attachments.size() > 1 ? Color.getHSBColor(i * 0.382f % 1, 0.6f, 0.85f) : shade(s.rgb, i);
            g.setColor(c);
            // The padding is filled with the region's colour, so linear filtering at its edge
            // samples that colour. The clip keeps text inside the region.
            g.setClip(xs[i], ys[i], ws[i] + 2 * PAD, hs[i] + 2 * PAD);
            g.fillRect(xs[i], ys[i], ws[i] + 2 * PAD, hs[i] + 2 * PAD);
            if (words[i] != null) {
                // one line a part of the name ("MUSIC_off", "watchAds"), as large as they fit; a word
                // that fits no readable size is left out (a bullet's box)
                String[] lines = words[i].split("_|(?<=[a-z])(?=[A-Z])");
                int fs = Math.max(8, hs[i] / 2);
                FontMetrics m;
                boolean big;
                do {
                    g.setFont(font.deriveFont((float) fs));
                    m = g.getFontMetrics();
                    big = Arrays.stream(lines).mapToInt(m::stringWidth).max().getAsInt() > ws[i] - 2 || lines.length * m.getHeight() > hs[i];
                } while (big && --fs >= 8);
                // Rec. 601 luma on 0..255. Above 140 the text is black.
                double lum = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
                g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
                for (int l = 0; l < lines.length && !big; l++)
                    g.drawString(lines[l], xs[i] + PAD + (ws[i] - m.stringWidth(lines[l])) / 2, ys[i] + PAD + (hs[i] - lines.length * m.getHeight()) / 2 + l * m.getHeight() + m.getAscent());
            }
            // xy skips the padding. size equals orig and offset is 0, so nothing is trimmed.
            atlas.append(names.get(i)).append("\n  rotate: false\n  xy: ").append(xs[i] + PAD).append(", ").append(ys[i] + PAD)
                    .append("\n  size: ").append(ws[i]).append(", ").append(hs[i])
                    .append("\n  orig: ").append(ws[i]).append(", ").append(hs[i])
                    .append("\n  offset: 0, 0\n  index: -1\n");
        }
        g.dispose();
        ImageIO.write(img, "png", new File(dir, "skeleton.png"));
        Files.writeString(new File(dir, "skeleton.atlas").toPath(), atlas.toString(), StandardCharsets.UTF_8);
        Files.write(new File(dir, "skeleton.skel").toPath(), skel(s));
    }

    static Color shade(int rgb, int i) {
        // (i*3)%7 runs 0,3,6,2,5,1,4 and then repeats, so f runs from 0.55 to 1.0. Example: enemy
        // red 221 at i 0 gives 121.
        float f = 0.55f + 0.45f * ((i * 3) % 7) / 6f;
        int r = (int) (((rgb >> 16) & 255) * f), gg = (int) (((rgb >> 8) & 255) * f), b = (int) ((rgb & 255) * f);
        return new Color(r, gg, b);
    }

    static class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(bytes);
        final List<String> strings;
        Out(List<String> strings) { this.strings = strings; }

        // DataInput.readInt(true): 7 bits a byte, low bits first, high bit = more.
        void varint(int v) throws IOException {
            // v is shifted unsigned, so negatives end after five bytes. Example: 300 gives 0xAC
            // 0x02.
            while ((v & ~0x7F) != 0) { d.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
            d.writeByte(v);
        }
        // DataInput.readInt(false): zigzag, then as above.
        void varintSigned(int v) throws IOException { varint((v << 1) ^ (v >> 31)); }
        // SkeletonInput.readString: 0 = null, else UTF-8 byte count + 1, then the bytes.
        void string(String s) throws IOException {
            if (s == null) { varint(0); return; }
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            // The count is +1 so that 0 stays free for null.
            varint(b.length + 1);
            d.write(b);
        }
        // SkeletonInput.readStringRef: 0 = null, else 1-based index into the string table.
        void ref(String s) throws IOException {
            if (s == null) { varint(0); return; }
            int i = strings.indexOf(s);
            if (i < 0) throw new IllegalStateException("not in string table: " + s);
            varint(i + 1);
        }
        void f(float v) throws IOException { d.writeFloat(v); }
        void i(int v) throws IOException { d.writeInt(v); }
        void bool(boolean v) throws IOException { d.writeBoolean(v); }
        void b(int v) throws IOException { d.writeByte(v); }
    }

    static byte[] skel(Skel s) throws IOException {
        // Every attachment name and event name, once each, in first-seen order. ref() writes
        // index+1.
        LinkedHashSet<String> table = new LinkedHashSet<>();
        for (Slot sl : s.slots) table.addAll(sl.attachments);
        for (Ev e : s.events) table.add(e.name);
        Out o = new Out(new ArrayList<>(table));

        // Derived from the folder alone, so it is the same on every run.
        o.string("spinegen-" + s.folder.hashCode()); // hash
        o.string("3.8.99"); // version
        // Bounds centred on the origin: W 40 gives x -20 and width 40.
        o.f(-s.w / 2); o.f(-s.h / 2); o.f(s.w); o.f(s.h); // x, y, width, height
        o.bool(false); // nonessential

        o.varint(o.strings.size());
        for (String str : o.strings) o.string(str);

        o.varint(s.bones.size());
        for (int i = 0; i < s.bones.size(); i++) {
            Bone b = s.bones.get(i);
            o.string(b.name);
            // Root writes no parent. A parent is always resolved among bones already listed, so
            // its index is below the child's.
            if (i > 0) o.varint(b.parent);
            o.f(0); o.f(b.x); o.f(b.y); // rotation, x, y
            o.f(1); o.f(1); o.f(0); o.f(0); // scaleX, scaleY, shearX, shearY
            o.f(0); // length
            o.varint(0); // TransformMode.normal
            o.bool(false); // skinRequired
        }

        o.varint(s.slots.size());
        for (Slot sl : s.slots) {
            o.string(sl.name);
            o.varint(sl.bone);
            // White, with the skeleton's alpha: aa 0x80 gives 0xffffff80. The colour itself comes
            // from the texture.
            o.i(0xffffff00 | s.alpha); // colour rgba8888
            o.i(-1); // no dark colour
            // After "-" the slot shows nothing until the code sets an attachment.
            o.ref(sl.attachments.contains(sl.name) ? sl.name : null); // setup attachment
            o.varint(0); // BlendMode.normal
        }

        o.varint(0); // IK constraints
        o.varint(0); // transform constraints
        o.varint(0); // path constraints

        // Default skin: slot count, then per slot its index and attachments.
        o.varint(s.slots.size());
        for (int si = 0; si < s.slots.size(); si++) {
            Slot sl = s.slots.get(si);
            o.varint(si);
            o.varint(sl.attachments.size());
            for (String a : sl.attachments) {
                o.ref(a); // skin key
                // A null name and a null path (below) mean the key is used. The atlas region names
                // are these same attachment names.
                o.ref(null); // attachment name = key
                if (sl.box) {
                    o.b(1); // AttachmentType.boundingbox
                    o.varint(4); // vertex count
                    o.bool(false); // not weighted
                    // Corners run counter-clockwise from bottom-left. A 40 x 40 box at 0 0 spans
                    // -20..20.
                    float x0 = sl.bx - sl.bw / 2, x1 = sl.bx + sl.bw / 2, y0 = sl.by - sl.bh / 2, y1 = sl.by + sl.bh / 2;
                    o.f(x0); o.f(y0); o.f(x1); o.f(y0); o.f(x1); o.f(y1); o.f(x0); o.f(y1);
                } else {
                    o.b(0); // AttachmentType.region
                    o.ref(null); // path = name
                    o.f(0); o.f(sl.bx); o.f(sl.by); // rotation, x, y
                    o.f(1); o.f(1); // scaleX, scaleY
                    // Units, not pixels. A 6 x 6 wordless region is stretched to this size.
                    o.f(sl.rw); o.f(sl.rh); // width, height
                    o.i(0xffffffff); // colour
                }
            }
        }
        o.varint(0); // further skins

        o.varint(s.events.size());
        for (Ev e : s.events) {
            o.ref(e.name);
            o.varintSigned(e.i);
            o.f(e.f);
            o.string(e.s);
            o.string(null); // no audio path
        }

        o.varint(s.anims.size());
        for (Anim a : s.anims) {
            o.string(a.name);
            o.varint(0); // slot timelines
            o.varint(1); // bone timelines: one, on root
            o.varint(0);
            o.varint(a.scale > 0 ? 2 : 1);
            if (a.scale > 0) {
                // A curve byte follows every frame but the last, so this single key has none.
                o.b(2); // BONE_SCALE, one key at 0
                o.varint(1);
                o.f(0); o.f(a.scale); o.f(a.scale);
            }
            o.b(0); // BONE_ROTATE
            if (a.duration > 0) {
                o.varint(2);
                o.f(0); o.f(0); o.b(0); // frame 0, CURVE_LINEAR to the next
                // The rotation is 0 at both keys. The key at DURATION is what gives the animation
                // its length, as no duration is written of its own.
                o.f(a.duration); o.f(0);
            } else {
                o.varint(1);
                o.f(0); o.f(0);
            }
            o.varint(0); // IK timelines
            o.varint(0); // transform timelines
            o.varint(0); // path timelines
            o.varint(0); // deform timelines
            o.varint(0); // draw order
            o.varint(a.keys.size());
            for (Key k : a.keys) {
                Ev e = s.events.get(k.event);
                o.f(k.time);
                o.varint(k.event);
                o.varintSigned(e.i);
                o.f(e.f);
                o.bool(false); // string from the event data
            }
        }
        o.d.flush();
        return o.bytes.toByteArray();
    }
}
