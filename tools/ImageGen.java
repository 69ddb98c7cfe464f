/*
 * Reads tools/images.txt and turns each line that is not blank or a '#' comment into a PNG under
 * src/main/assets: a filled rectangle, an oval, or a rectangle with a darker border, with an
 * optional centred label. Each line is split on whitespace into path, width, height and colour;
 * the shape defaults to rect and the label is whatever follows the shape. A label's font shrinks
 * until it fits, and its colour is picked from the fill's brightness.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder images: one solid shape each, listed in tools/images.txt.
 * Each line: PATH W H #rrggbb [rect|oval|frame] [label words...]
 * A label (a button's word) is set in DejaVu Sans Bold, black or white to stay readable.
 * Run from the project root: java tools/ImageGen.java
 */
public class ImageGen {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (String line : Files.readAllLines(new File("tools/images.txt").toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\s+");
            int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
            Color c = Color.decode(p[3]);
            String shape = p.length > 4 ? p[4] : "rect";
            // The label is taken from the original line, not the tokens, so its inner spacing
            // survives; the search starts after the first occurrence of the shape word.
            String label = p.length > 5 ? line.substring(line.indexOf(p[5], line.indexOf(shape) + shape.length())) : null;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(c);
            if (shape.equals("oval")) g.fillOval(0, 0, w, h);
            else if (shape.equals("frame")) {
                g.fillRect(0, 0, w, h);
                g.setColor(c.darker());
                // Border thickness is one eighth of the shorter side, at least 1: a 40 x 20 frame
                // gets a 2-pixel border.
                int b = Math.max(1, Math.min(w, h) / 8);
                g.fillRect(0, 0, w, b); g.fillRect(0, h - b, w, b); g.fillRect(0, 0, b, h); g.fillRect(w - b, 0, b, h);
            } else g.fillRect(0, 0, w, h);
            if (label != null) {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                int size = Math.max(8, h / 2);
                Font f = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"));
                FontMetrics m;
                do {
                    g.setFont(f.deriveFont((float) size));
                    m = g.getFontMetrics();
                } while (m.stringWidth(label) > w - 4 && --size > 6);
                // Luma weights: #ffcc00 gives about 196, above 140, so the text is black.
                double lum = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
                g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
                // The baseline sits half the spare height below the top plus the ascent, centring
                // the line box vertically.
                g.drawString(label, (w - m.stringWidth(label)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
            }
            g.dispose();
            File out = new File("src/main/assets/" + p[0]);
            out.getParentFile().mkdirs();
            ImageIO.write(img, "png", out);
        }
    }
}
