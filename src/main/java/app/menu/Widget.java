/*
 * Base for vertically stacked menu widgets. layout(start) records startPos and sets endPos, so a
 * parent can place the next widget where this one ends, and draw renders at those positions.
 */
package app.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Widget {
    public float startPos;
    public float endPos;
    public boolean disposed = false;

    public Widget() {
    }

    public float getStartPos() {
        return startPos;
    }

    public float getEndPos() {
        return endPos;
    }

    public void dispose() {
        if (disposed) return;
        disposed = false;
    }

    /**
     * This default ignores the widget; TextGroup overrides it to keep children.
     */
    public void addChild(Widget widget) {
    }

    public abstract void layout(float start);

    public abstract void draw(PolygonSpriteBatch polygonSpriteBatch);

}
