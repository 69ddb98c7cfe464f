/*
 * Bitmap font loaded from a ".sprites" text description and a matching ".png" atlas: the
 * constructor cuts each described glyph out of the atlas and stores it under its character in
 * glyphs, with positionX used as the horizontal advance and positionY as a vertical offset. Space
 * width, line height and baseline come from glyphs "1" and "B". The draw methods all funnel into
 * drawTintedXY, drawRotatedAboutCenter, drawRotatedTinted or drawWithColorRanges, which map text
 * to glyphs with toGlyphs and lay them out left to right; wrapText splits text into lines that fit
 * a width using getTextWidth.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

import java.io.IOException;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.TextResourceLoader;

public class SpriteFont {
    public int spaceWidth;
    public int lineHeight;
    public float baseline;
    public static String separator = "|";
    public Bitmap texture;
    public ObjectMap glyphs;

    /**
     * Pixel distance between tab stops; it is never multiplied by a scale.
     */
    public final int tabSize = 50;

    public SpriteFont(String filename) throws IOException {

        glyphs = new ObjectMap();

        String dataFile = TextResourceLoader.readText(filename + ".sprites");

        int count = 0;
        int x = 0;
        // The entry count found here fixes how many times the parse loop below runs.
        while ((x = dataFile.indexOf("<spr", x + 1)) != -1) {
            count++;
        }
        texture = new Bitmap(filename + ".png");
        int sIndex = 0;
        for (int i = 0; i < count; i++) {
            // 11 is the length of the searched prefix, so sIndex lands on the first character of
            // the name.
            sIndex = dataFile.indexOf("<spr name=\"", sIndex) + 11;
            int eIndex = dataFile.indexOf("x=", sIndex);
            int endQuote = dataFile.lastIndexOf('"', eIndex);
            String name = dataFile.substring(sIndex, endQuote);
            // An empty name is stored as the double-quote character; a name made only of
            // whitespace is skipped.
            if (name.equals("")) {
                name = "\"";
            } else if (name.trim().equals("")) {
                continue;
            }
            // Attributes are read in the fixed order x, y, w, h, fx, fy, each search starting
            // after the previous value; +3 and +4 skip the attribute name, equals sign and opening
            // quote.
            sIndex = dataFile.indexOf("x=\"", sIndex) + 3;
            String x_str = dataFile.substring(sIndex, dataFile.indexOf("\"", sIndex));
            int x_c = Integer.parseInt(x_str);
            sIndex = dataFile.indexOf("y=\"", sIndex) + 3;
            String y_str = dataFile.substring(sIndex, dataFile.indexOf("\"", sIndex));
            int y_c = Integer.parseInt(y_str);

            sIndex = dataFile.indexOf("w=\"", sIndex) + 3;
            String w_str = dataFile.substring(sIndex, dataFile.indexOf("\"", sIndex));
            int w_c = Integer.parseInt(w_str);
            sIndex = dataFile.indexOf("h=\"", sIndex) + 3;
            String h_str = dataFile.substring(sIndex, dataFile.indexOf("\"", sIndex));
            int h_c = Integer.parseInt(h_str);

            sIndex = dataFile.indexOf("fx=\"", sIndex) + 4;
            String fx_str = dataFile.substring(sIndex, dataFile.indexOf("\"", sIndex));
            int fx_c = Integer.parseInt(fx_str);
            sIndex = dataFile.indexOf("fy=\"", sIndex) + 4;
            int endIndex = dataFile.indexOf("\"", sIndex);
            String fy_str = dataFile.substring(sIndex, endIndex);
            int fy_c = Integer.parseInt(fy_str);

            // Glyphs with zero width or height are dropped after their attributes have been
            // parsed.
            if (w_c == 0 || h_c == 0) {
                continue;
            }

            TextureInfo x2 = new TextureInfo();
            x2.bitmap = Bitmap.cloneRegion(texture, x_c, y_c, w_c, h_c);
            GameEntity.downScaleTexture(x2.bitmap);
            x2.bitmap.path += " > " + name;
            // When the bitmap reports isScaled after downScaleTexture, the offsets are scaled by
            // 2/3 to match, e.g. fx 30 becomes 20.0.
            if (x2.bitmap.isScaled) {
                x2.positionX = fx_c * 2 / 3.0f;
                x2.positionY = fy_c * 2 / 3.0f;
            } else {
                x2.positionX = fx_c;
                x2.positionY = fy_c;
            }
            glyphs.put(name, x2);

        }
        // The space width is the width of glyph "1"; if that glyph is missing, the null lookup
        // throws and glyph "B" is used instead. Glyph "B" must exist, since line height and
        // baseline also come from it.
        try {
            spaceWidth = ((TextureInfo) glyphs.get("1")).bitmap.getWidth();
        } catch (Exception e) {
            spaceWidth = ((TextureInfo) glyphs.get("B")).bitmap.getWidth();
        }
        lineHeight = ((TextureInfo) glyphs.get("B")).bitmap.getHeight();
        baseline = ((TextureInfo) glyphs.get("B")).positionY;
    }

    /**
     * Splits text on newlines, then breaks each line at occurrences of the separator char x,
     * measuring each candidate with getTextWidth times ratio against lineWidth. c is the start of
     * the current output line and g the index of the last accepted break. Returns null for null
     * text; an empty input line yields one empty string.
     */
    public static String[] wrapText(String text, int lineWidth, SpriteFont font, char x, float ratio) {
        if (text == null) return null;
        ObjectList lines = new ObjectList();
        for (String line : GeometryUtils.splitByRegex(text, "\n")) {
            int c = 0;
            int g = -1;
            boolean run_ = true;
            while (run_) {
                // Once g reaches the last character, the rest of the line from c is emitted.
                if (g == line.length() - 1) {
                    lines.add(line.substring(c, g + 1));
                    run_ = false;
                    break;
                }
                int i = line.indexOf(x, g + 1);
                if (i == -1) {
                    i = line.length() - 1;
                }
                String test = line.substring(c, i);
                int wid = (int) (font.getTextWidth(test) * ratio);
                // Too wide: emit up to and including the last accepted separator and start the
                // next line after it. E.g. "ab cd" with x = ' ', where "ab c" is too wide, emits
                // "ab " and then "cd".
                if (wid > lineWidth) {
                    lines.add(line.substring(c, g + 1));
                    c = g + 1;
                    g = i;
                } else {
                    g = i;
                }

            }

        }
        return (String[]) lines.toArray();

    }

    /**
     * Characters without a glyph add spaceWidth; known glyphs add their advance positionX, with
     * the running total truncated to int after each glyph.
     */
    public int getTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            TextureInfo t = (TextureInfo) glyphs.get(String.valueOf(text.charAt(i)));
            if (t == null) {
                width += spaceWidth;
            } else {
                width = (int) (width + t.positionX);
            }
        }
        return width;
    }

    public int getLineHeight() {
        return lineHeight;

    }

    /**
     * Disposes every glyph bitmap, then the atlas; glyphs is nulled afterwards, so a second call
     * does nothing.
     */
    public void dispose() {
        if (glyphs != null) {
            ObjectIterator i = glyphs.keyIterator();
            while (i.next()) {
                ((TextureInfo) glyphs.get((String) i.current())).bitmap.dispose();
                ((TextureInfo) glyphs.get((String) i.current())).bitmap = null;
            }
            texture.dispose();
            glyphs.clear();
            glyphs = null;

        }

    }

    public void drawCentered(PolygonSpriteBatch g, String text, float cx, float cy, float scale, float angle) {
        // Integer division happens before scaling: a text width of 101 gives 50 * scale. The half
        // sizes are also passed as pivot offsets, so rotation is about the text's center.
        float stringWidth = getTextWidth(text) / 2 * scale;
        float stringHeight = getLineHeight() / 2 * scale;
        drawRotated(text, g, cx - stringWidth, cy - stringHeight, scale, stringWidth, stringHeight, angle);
    }

    //===scaled
    public void drawScaled(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawTinted(text, g, x, y, 255, 255, 255, 255, scale);
    }

    //===scaledXY
    public void drawScaledXY(PolygonSpriteBatch g, String text, float x, float y, float scaleX, float scaleY) {
        drawTintedXY(text, g, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    /**
     * Coordinates are truncated to int before drawing.
     */
    public void drawRounded(String text, PolygonSpriteBatch g, float x, float y) {
        drawColored(text, g, (int) x, (int) y, 255, 255, 255, 255);
    }

    //===SCALED ROTATE
    public void drawRotated(String text, PolygonSpriteBatch g, float x, float y, float scale, float cx, float cy, float angle) {
        drawRotatedAboutCenter(text, g, x, y, 255, 255, 255, 255, scale, scale, cx, cy, angle);
    }

    public void drawTinted(String text, PolygonSpriteBatch g, float x, float y, int r, int gc, int b, int a, float scale) {
        drawTintedXY(text, g, x, y, r, gc, b, a, scale, scale);

    }

    //===RGBAScaledXY
    public void drawTintedXY(String text, PolygonSpriteBatch g, float x, float y, int r, int gc, int b, int a, float scaleX, float scaleY) {
        // Each glyph is drawn at x plus the running advance, and its vertical offset is taken
        // relative to the baseline of "B", so all glyphs share one baseline. Characters without a
        // glyph advance by spaceWidth * scaleX.
        TextureInfo[] textureInfos = toGlyphs(text);
        float curX = 0;
        int tabCount = 0;
        for (int i = 0; i < textureInfos.length; i++) {
            TextureInfo textureInfo = textureInfos[i];
            if (textureInfo == null) {
                curX += ((spaceWidth) * scaleX);
            } else if (textureInfo == TextureInfo.instance) {
                // A tab jumps to an absolute stop by tab count, unscaled: the second tab in a
                // string sets curX to 100 whatever text precedes it.
                tabCount++;
                curX = tabCount * tabSize;
            } else {
                Bitmap.renderBitmap(g, textureInfo.bitmap, x + curX, y + textureInfo.positionY * scaleY - baseline * scaleY, -1, -1, -1, -1, r, gc, b, a, 0, 0, 0, scaleX, scaleY);
                curX += textureInfos[i].positionX * scaleX;
            }
        }
    }

    /**
     * Tabs become the TextureInfo.instance sentinel after the lookup, so any tab entry in glyphs
     * is never used; characters without a glyph stay null.
     */
    public TextureInfo[] toGlyphs(String text) {
        TextureInfo[] t = new TextureInfo[text.length()];
        for (int i = 0; i < text.length(); i++) {
            t[i] = (TextureInfo) glyphs.get(String.valueOf(text.charAt(i)));
            if (text.charAt(i) == '\t') t[i] = TextureInfo.instance;
        }
        return t;
    }

    public void drawRotatedTinted(String text, PolygonSpriteBatch g, float x, float y, int r, int Gr, int b, int a, float scale, float w, float h, float angle) {
        // Same layout as drawTintedXY with one scale, but each glyph's position is rotated by
        // -angle degrees about (x + w, y + h) and truncated to int, and w and h are passed on as
        // the bitmap's origin.
        float s = -angle;
        float alterAxisX = x + w;
        float axisY = y + h;
        TextureInfo[] textureInfos = toGlyphs(text);
        float curX = 0;
        int tabCount = 0;
        for (int i = 0; i < textureInfos.length; i++) {
            TextureInfo textureInfo = textureInfos[i];
            if (textureInfo == null) {
                curX += ((spaceWidth) * scale);
            } else if (textureInfo == TextureInfo.instance) {
                tabCount++;
                curX = tabCount * tabSize;
            } else {
                float offX = (x + curX) - alterAxisX;
                float offY = y + (textureInfo.positionY * scale) - baseline * scale - axisY;
                float xrot = (offX * GeometryUtils.cosDegrees(s)) - (offY * GeometryUtils.sinDegrees(s));
                float yrot = (offX * GeometryUtils.sinDegrees(s)) + (offY * GeometryUtils.cosDegrees(s));
                Bitmap.renderBitmap(g, textureInfos[i].bitmap, (int) (xrot + alterAxisX), (int) (yrot + axisY), -1, -1, -1, -1, r, Gr, b, a, w, h, angle, scale, scale);
                curX += textureInfos[i].positionX * scale;
            }
        }
    }

    /**
     * array holds groups of six ints: first index, last index (both inclusive), then r, g, b and
     * a. E.g. {0, 2, 255, 0, 0, 255} draws characters 0 to 2 red and the rest white. Groups must
     * be ordered by index because index only moves forward, and i counts every character,
     * including ones without a glyph.
     */
    public void drawWithColorRanges(String text, PolygonSpriteBatch g, float x, float y, int[] array, float scaleX, float scaleY) {
        TextureInfo[] textureInfos = toGlyphs(text);
        float curX = 0;
        int tabCount = 0;
        int index = 0;
        int r = 255;
        int gc = 255;
        int b = 255;
        int a = 255;
        for (int i = 0; i < textureInfos.length; i++) {
            TextureInfo textureInfo = textureInfos[i];
            if (textureInfo == null) {
                curX += ((spaceWidth) * scaleX);
            } else {
                // Only the current range is checked, and the index moves to the next group once
                // its end index is reached or passed.
                while (i > array[index + 1] && array.length > index + 6) {
                    index = index + 6;
                }
                if (i >= array[index] && i <= array[index + 1]) {
                    r = array[index + 2];
                    gc = array[index + 3];
                    b = array[index + 4];
                    a = array[index + 5];

                    if (i == array[index + 1] && array.length > index + 6) {
                        index = index + 6;
                    }
                } else {
                    // Characters outside the current range are drawn white and opaque.
                    r = 255;
                    gc = 255;
                    b = 255;
                    a = 255;
                }

                if (textureInfo == TextureInfo.instance) {
                    tabCount++;
                    curX = tabCount * tabSize;
                } else {
                    Bitmap.renderBitmap(g, textureInfos[i].bitmap, x + curX, y + textureInfo.positionY * scaleY - baseline * scaleY, -1, -1, -1, -1, r, gc, b, a, 0, 0, 0, scaleX, scaleY);
                    curX += textureInfos[i].positionX * scaleX;
                }

            }
        }
    }

    public void drawColored(String text, PolygonSpriteBatch g, int x, int y, int r, int gc, int b, int a) {
        drawTintedXY(text, g, x, y, r, gc, b, a, 1.0f, 1.0f);

    }

    //===RGBARotateScaledXY
    public void drawRotatedAboutCenter(String text, PolygonSpriteBatch g, float x, float y, int r, int gc, int b, int a, float scaleX, float scaleY, float axisX, float axisY, float angle) {
        // Each glyph's origin is rotated by -angle degrees about (x + axisX, y + axisY), then the
        // glyph itself is drawn rotated by angle about its own center.
        float s = -angle;
        float alterAxisX = x + axisX;
        float alterAxisY = y + axisY;
        TextureInfo[] textureInfos = toGlyphs(text);
        float curX = 0;
        int tabCount = 0;
        for (TextureInfo textureInfo : textureInfos) {

            if (textureInfo == null) {
                curX += ((spaceWidth) * scaleX);
            } else if (textureInfo == TextureInfo.instance) {
                tabCount++;
                curX = tabCount * tabSize;
            } else {
                float offX = (x + curX) - alterAxisX;
                float offY = y + textureInfo.positionY * scaleY - baseline * scaleY - alterAxisY;
                float xrot = offX * GeometryUtils.cosDegrees(s) - (offY * GeometryUtils.sinDegrees(s));
                float yrot = (offX * GeometryUtils.sinDegrees(s)) + (offY * GeometryUtils.cosDegrees(s));
                Bitmap bitmap = textureInfo.bitmap;
                // Integer division before the float conversion: a glyph 15 pixels wide gets
                // centerX 7.0.
                float centerX = bitmap.getWidth() / 2;
                float centerY = bitmap.getHeight() / 2;
                Bitmap.renderBitmap(g, bitmap, xrot + alterAxisX, yrot + alterAxisY, -1, -1, -1, -1, r, gc, b, a, centerX, centerY, angle, scaleX, scaleY);
                curX += textureInfo.positionX * scaleX;
            }
        }
    }

    public void drawCenteredScaled(PolygonSpriteBatch g, String text, float cx, float cy, float scale) {
        // Unlike drawCentered, the halving happens in float after scaling, and no rotation is
        // applied.
        float stringWidth = getTextWidth(text) * scale;
        float stringHeight = getLineHeight() * scale;
        drawScaled(g, text, cx - stringWidth / 2, cy - stringHeight / 2, scale);
    }
}
