import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's bitmap fonts (".sprites" index + ".png" glyph sheet, as read by
 * com.taltavik.gamemanager.SpriteFont) from DejaVu Sans, and can write plain solid-frame
 * sprite sheets in the form app.core.SpriteFrame.loadSprites reads.
 *
 * Run from the project root:
 *   java tools/FontGen.java                      (all fonts)
 *   java tools/FontGen.java frames NAME W H COLOR...   (one solid W x H frame per #rrggbb colour)
 * Output goes to src/main/assets/NAME.sprites and NAME.png.
 *
 * Format notes (from the readers):
 * - Each glyph is one tag: <spr name="A" x=".." y=".." w=".." h=".." fx=".." fy=".."/>, the
 *   attributes in exactly this order; x, y, w, h are the region in the PNG with y from the top.
 * - fx is the pen advance; fy is the offset of the glyph's top below the line's ascent, and the
 *   readers draw a glyph at y + fy - baseline where baseline is fy of "B".
 * - Both readers count "<spr" starting at offset 1, so the file opens with a header line.
 * - A space glyph is left out: characters without a glyph advance by the width of "1".
 * - lineHeight is the height of "B" (the cap height), so every font needs "B".
 * - Glyphs are white so the batch colour tints them.
 */
public class FontGen {
    static final String ASSETS = "src/main/assets/";
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
    static final int PAD = 2;

    public static void main(String[] args) throws Exception {
        // Set before any image or font is made, so the tool runs without a display.
        System.setProperty("java.awt.headless", "true");
        if (args.length > 0 && args[0].equals("frames")) {
            // The colours start at args[4]. Fewer than four arguments gives a negative array size,
            // which throws.
            Color[] colors = new Color[args.length - 4];
            for (int i = 0; i < colors.length; i++) colors[i] = Color.decode(args[i + 4]);
            writeFrames(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), colors);
            return;
        }
        // GameConfigManager.initGame: title, medium, small, large, huge, giant
        font("fonts/fonts", 64, true);
        font("fonts/1/fonts", 30, false);
        font("fonts/2/fonts", 22, false);
        font("fonts/3/fonts", 40, false);
        font("fonts/4/fonts", 48, true);
        font("fonts/5/fonts", 56, true);
        font("fonts/hudFont/font", 28, true);
        font("Images/GUI/GamePlayView/HUD/gunSlotFont", 24, true);
        font("fonts/rankUpFonts/rankFont/font", 48, true);
        font("fonts/rankUpFonts/titleFont/font", 24, true);
        font("fonts/white/White", 32, false);
        font("fonts/IAPPrice/font", 24, false);
        font("fonts/IAPPrice/priceFont", 28, true);
        font("fonts/levelSelectAreaFont/levelSelectAreaFont", 28, true);
        font("fonts/prologueFont/font", 26, false);
        font("fonts/dialogueBoxFont/font", 26, false);
        font("donotdelete/font", 16, false);
    }

    static class Glyph {
        char c;
        BufferedImage img;
        int x, y, fx, fy;
    }

    /**
     * Renders ASCII 33..126, crops each glyph to its ink, and packs the glyphs into one
     * power-of-two sheet with a matching index.
     */
    static void font(String name, int size, boolean bold) throws Exception {
        Font f = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + (bold ? "DejaVuSans-Bold.ttf" : "DejaVuSans.ttf"))).deriveFont((float) size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(f);
        int ascent = fm.getAscent(), descent = fm.getDescent();
        List<Glyph> glyphs = new ArrayList<>();
        // Starts at 33, so space (32) has no glyph and the readers advance by the width of "1".
        for (char c = 33; c <= 126; c++) {
            int adv = fm.charWidth(c);
            // Leaves a margin of one font size on every side, so ink that overhangs the pen or the
            // ascent/descent is not clipped. For example, at size 64 with advance 40 the cell is
            // 168 wide.
            int cw = adv + size * 2, ch = ascent + descent + 2 * size;
            BufferedImage cell = new BufferedImage(cw, ch, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = cell.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.setFont(f);
            g.setColor(Color.WHITE);
            // The line's top sits at y = size and its baseline at size + ascent.
            int penX = size, top = size;
            g.drawString(String.valueOf(c), penX, top + ascent);
            g.dispose();
            // ink bounds
            int x0 = cw, y0 = ch, x1 = -1, y1 = -1;
            for (int y = 0; y < ch; y++)
                for (int x = 0; x < cw; x++)
                    if ((cell.getRGB(x, y) >>> 24) != 0) {
                        x0 = Math.min(x0, x); x1 = Math.max(x1, x);
                        y0 = Math.min(y0, y); y1 = Math.max(y1, y);
                    }
            // A character that draws no ink gets no entry.
            if (x1 < 0) continue;
            // The region starts at the pen (or the ink, if it reaches left of it) and spans at
            // least the advance, so a glyph drawn at the pen keeps its side bearing.
            int left = Math.min(penX, x0), right = Math.max(penX + adv, x1 + 1);
            Glyph gl = new Glyph();
            gl.c = c;
            gl.img = cell.getSubimage(left, y0, right - left, y1 + 1 - y0);
            // The advance, not the region width, which can be wider when the ink overhangs.
            gl.fx = adv;
            // Ink top measured from the line's top; negative when the ink rises above the ascent.
            // For example, a line top of 64 and ink from y = 70 gives fy = 6.
            gl.fy = y0 - top;
            glyphs.add(gl);
        }
        // shelf packing, tallest first, into a power-of-two sheet; the index keeps ASCII order
        List<Glyph> byHeight = new ArrayList<>(glyphs);
        // Tallest first, so each shelf's height is set by its first glyph and little space is
        // lost.
        byHeight.sort((a, b) -> b.img.getHeight() - a.img.getHeight());
        // Starts at 128 wide and doubles until the packed height fits, so the sheet is never
        // taller than it is wide.
        int sheetW = 128;
        while (true) {
            int x = PAD, y = PAD, rowH = 0, need = 0;
            for (Glyph gl : byHeight) {
                // Starts a new shelf when the glyph plus its padding would pass the right edge.
                if (x + gl.img.getWidth() + PAD > sheetW) { x = PAD; y += rowH + PAD; rowH = 0; }
                gl.x = x; gl.y = y;
                x += gl.img.getWidth() + PAD;
                rowH = Math.max(rowH, gl.img.getHeight());
                // After the loop this is the bottom of the last shelf plus padding: the height the
                // packing needs.
                need = y + rowH + PAD;
            }
            if (need <= sheetW) break;
            sheetW *= 2;
        }
        int sheetH = 1;
        for (Glyph gl : glyphs) sheetH = Math.max(sheetH, gl.y + gl.img.getHeight() + PAD);
        // Rounds up to a power of two. For example, 300 gives highestOneBit(299) = 256, and 256 <<
        // 1 = 512; exactly 256 stays 256.
        sheetH = Integer.highestOneBit(sheetH - 1) << 1;
        BufferedImage sheet = new BufferedImage(sheetW, sheetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        StringBuilder sb = new StringBuilder();
        // Header line first, because the readers start counting "<spr" at offset 1. Only the file
        // name goes in, not its folders.
        sb.append("<img name=\"").append(new File(name).getName()).append(".png\" w=\"").append(sheetW).append("\" h=\"").append(sheetH).append("\">\n");
        // Walks glyphs, not byHeight, so the index is in ASCII order; the positions were set on
        // the same Glyph objects.
        for (Glyph gl : glyphs) {
            g.drawImage(gl.img, gl.x, gl.y, null);
            sb.append("<spr name=\"").append(gl.c).append("\" x=\"").append(gl.x).append("\" y=\"").append(gl.y)
              .append("\" w=\"").append(gl.img.getWidth()).append("\" h=\"").append(gl.img.getHeight())
              .append("\" fx=\"").append(gl.fx).append("\" fy=\"").append(gl.fy).append("\"/>\n");
        }
        sb.append("</img>\n");
        g.dispose();
        write(name, sheet, sb.toString());
    }

    /** One solid frame per colour, side by side: name="0", "1", ... with fx=fy=0 and fw/fh = w/h. */
    static void writeFrames(String name, int w, int h, Color... colors) throws IOException {
        BufferedImage sheet = new BufferedImage(w * colors.length, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        StringBuilder sb = new StringBuilder("<img name=\"" + new File(name).getName() + ".png\" w=\"" + sheet.getWidth() + "\" h=\"" + h + "\">\n");
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            g.fillRect(i * w, 0, w, h);
            sb.append("<spr name=\"").append(i).append("\" x=\"").append(i * w).append("\" y=\"0\" w=\"").append(w).append("\" h=\"").append(h)
              .append("\" fx=\"0\" fy=\"0\" fw=\"").append(w).append("\" fh=\"").append(h).append("\"/>\n");
        }
        sb.append("</img>\n");
        g.dispose();
        write(name, sheet, sb.toString());
    }

    static void write(String name, BufferedImage sheet, String index) throws IOException {
        File png = new File(ASSETS + name + ".png");
        png.getParentFile().mkdirs();
        ImageIO.write(sheet, "png", png);
        // The .sprites file goes in the same folder as the PNG, whose parent folders were just
        // made.
        Files.write(new File(ASSETS + name + ".sprites").toPath(), index.getBytes(StandardCharsets.UTF_8));
        System.out.println(name + ": " + sheet.getWidth() + "x" + sheet.getHeight());
    }
}
