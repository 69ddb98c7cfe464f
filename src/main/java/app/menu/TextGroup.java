/*
 * A menu widget with an upper-case heading above a vertical run of child widgets. layout places
 * the heading line, then each child one after another, feeding each child's end position to the
 * next, and adds the gap after the heading and after the last child. draw renders the centred
 * heading, then each child. The font and gap are static, shared by every group and set through
 * setFont, which must run before layout or draw.
 */
package app.menu;

import app.core.ObjectList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;

import java.util.Locale;

public class TextGroup extends Widget {
    public static SpriteFont font;
    public static int gap;

    public ObjectList children = new ObjectList();
    public String text;
    public boolean disposing = false;

    public static void preload() {
    }

    public TextGroup(String value) {
        // Locale.ENGLISH keeps upper-casing independent of the device's default locale.
        this.text = value.toUpperCase(Locale.ENGLISH);
    }

    public static void releaseStatic() {

        font = null;

        gap = 0;

    }

    public static void setFont(SpriteFont spriteFont, int spacing) {
        font = spriteFont;
        gap = spacing;
    }

    @Override
    public void dispose() {
        // The flag guards re-entry. Each non-null child is disposed, then the list is cleared and
        // dropped.
        if (disposing) return;
        disposing = true;
        if (children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                if (children.get(i) != null) ((Widget) (children.get(i))).dispose();
            }

            children.clear();
        }
        children = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void addChild(Widget widget) {
        children.add(widget);
    }

    public Widget getChild(int i) {
        return (Widget) (children.get(i));
    }

    public SpriteFont getFont() {
        return font;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Title is centred horizontally and drawn at 1.1x scale
        int _x = (int) (GameManager.screenWidth / 2 - font.getTextWidth(text) * 1.1f / 2);
        font.drawTinted(text, polygonSpriteBatch, _x, (int) getStartPos(), 255, 255, 255, 255, 1.1f);
        for (int i = 0; i < this.children.size(); i++) {
            getChild(i).draw(polygonSpriteBatch);
        }

    }

    @Override
    public void layout(float start) {

        this.startPos = start;
        // With start 100, line height 30 and gap 10, the first child starts at 140. If the last
        // child ends at 180, endPos is 190, and with no children endPos stays at 140.
        float pos = start + getFont().getLineHeight() + gap;

        for (int i = 0; i < children.size(); i++) {
            Widget widget = getChild(i);
            widget.layout(pos);
            pos = widget.getEndPos();

            // The gap is added only after the final child, so spacing between children comes from
            // their own layouts.
            if (i == children.size() - 1) {
                pos += gap;
            }
        }
        endPos = pos;
    }
}
