/*
 * A single line of upper-case text, centred horizontally at its layout position. layout gives it a
 * height of the font line height plus padding. The font and padding are static, shared by all
 * labels and set through configure before use.
 */
package app.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;

import java.util.Locale;

public class TextLabel extends Widget {
    public static SpriteFont font;
    public static int padding;
    public String text;
    public boolean disposing = false;

    public TextLabel(String str) {
        // Locale.ENGLISH keeps upper-casing independent of the device's default locale.
        text = str.toUpperCase(Locale.ENGLISH);
    }

    public static void preload() {
    }

    public static void releaseStatic() {
        font = null;
        padding = 0;
    }

    public static void configure(SpriteFont spriteFont, int spacing) {
        font = spriteFont;
        padding = spacing;
    }

    public SpriteFont getFont() {
        return font;
    }

    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Integer halving centres the text on half of GameManager.screenWidth, with remainders
        // dropped.
        int x = GameManager.screenWidth / 2 - font.getTextWidth(text) / 2;
        font.drawColored(text, polygonSpriteBatch, x, (int) getStartPos(), 255, 255, 255, 255);
    }

    @Override
    public void layout(float start) {

        startPos = start;
        // With start 140, line height 30 and padding 10, endPos becomes 180.
        float height = getFont().getLineHeight() + padding;
        endPos = startPos + height;

    }
}
