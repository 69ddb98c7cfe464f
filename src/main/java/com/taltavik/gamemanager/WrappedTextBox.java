/*
 * Holds text laid out into TextLine rows for a fixed width, alignment, spacing and scale, and
 * draws them either tinted or with one highlighted range per row. The constructor lays the text
 * out twice: first to count lines, then again with the height derived from that count, because
 * vertical offsets depend on the height. setText lays the text out again using the stored height.
 */
package com.taltavik.gamemanager;

import app.debug.DebugManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

public class WrappedTextBox
{
    public boolean disposed = false;
    public int width, height;
    public final int alignX, alignY, lineSpacing;
    public float scale;
    public SpriteFont font;
    public TextLine[] lines;
    public String[] highlightWords;
    public Color[] highlightColors;

    public WrappedTextBox(SpriteFont _font, int _width, String text, int _alignX, int _alignY, float _scale, int _lineSpacing,String[] _highlightWords, Color[] _highlightColors)
    {
        this.font = _font;
        this.width = _width;
        this.scale = _scale;
        this.highlightWords = _highlightWords;
        this.highlightColors = _highlightColors;

        // quickly generate and cache the lines to calculate height early.
        lines = TextLine.layoutLines(text, font, width, height, _alignX, _alignY, _lineSpacing, scale,highlightWords,highlightColors);
        // For example, 3 lines with a line height of 40, spacing 8 and scale 0.8 give (40 + 8) × 3
        // × 0.8 = 115.2, which truncates to 115.
        height = (int) (lines.length * (font.getLineHeight() + _lineSpacing) * scale);
        lines = TextLine.layoutLines(text, font, width, height, _alignX, _alignY, _lineSpacing, scale,highlightWords,highlightColors);

        // The final fields are assigned after layout, which is why the layout calls above use the
        // parameters instead.
        alignX = _alignX;
        alignY = _alignY;
        lineSpacing = _lineSpacing;
    }

    /**
     * Also disposes the font passed to the constructor.
     */
    public void dispose()
    {
        if (disposed)
            return;

        disposed = true;

        highlightColors = null;
        highlightWords = null;

        if (font != null)
        {
            font.dispose();
        }

        font = null;
        lines = null;
        disposed = false;
    }

    public void draw(PolygonSpriteBatch batch, float x, float y, float scale, int r, int g, int b, int a)
    {
        // The draw scale multiplies the glyph scale, but the offsets were computed at the stored
        // scale and are not multiplied.
        for(int i = 0, n = lines.length; i < n; ++i)
        {
            TextLine line = lines[i];

            if(line.highlight == null)
                font.drawTinted(line.text, batch, x + line.offsetX, y + line.offsetY, r,g,b,a, scale * this.scale);
            else
                font.drawWithColorRanges(line.text, batch, x + line.offsetX, y + line.offsetY, line.highlight, scale * this.scale,scale * this.scale);
        }

        if (DebugManager.collisionsAndPaths)
        {
            // Debug outline of the box, centred on the anchor point.
            Bitmap.drawPixelRect(batch, x - width / 2, y - height / 2, width, height, 195, 195, 195, 150);
            Bitmap.drawDot(batch, x, y);
            Bitmap.drawTextRed(batch, "TextBox", x - width / 2, y - height / 2);
        }
    }

    /**
     * The height stays as computed in the constructor, so a text with more lines is still laid out
     * against the original height.
     */
    public void setText(String text)
    {
        lines = TextLine.layoutLines(text, font, width, height, alignX, alignY, lineSpacing, scale,highlightWords,highlightColors);
    }

}
