package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An axis-aligned rectangle in world or screen units, y growing downward: built from x, y, width
 * and height, held as its four edges. The scale is the factor of the last scaling about the
 * center, so that a caller can grow a rectangle from the scale it already has.
 */
public class Rect implements Cloneable {
    public float left, top, right, bottom;
    /** What the rectangle is for, where a caller tells one apart (1001: the paint area). */
    public int type;
    /**
     * Only set, set(Rect) and scaleAboutCenter change these; the edge setters and scale() leave
     * them.
     */
    private float scaleX = 1, scaleY = 1;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    /**
     * Width and height are not checked: a negative one leaves the edges out of order until
     * recalculate.
     */
    public void set(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
        // A rectangle set from numbers starts unscaled.
        scaleX = 1;
        scaleY = 1;
    }

    public void set(Rect other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        // The scale is copied too, so a copy can be grown from the same scale.
        scaleX = other.scaleX;
        scaleY = other.scaleY;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) / 2;
    }

    public float getCenterY() {
        return (top + bottom) / 2;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Each edge setter moves one edge only; call recalculate if it may have crossed the opposite
     * edge.
     */
    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /** Empties the rectangle and drops its scale. */
    public void reset() {
        set(0, 0, 0, 0);
    }

    /** Puts the edges back in order after they were set one by one or scaled by a negative factor. */
    public void recalculate() {
        if (left > right) {
            float t = left;
            left = right;
            right = t;
        }
        if (top > bottom) {
            float t = top;
            top = bottom;
            bottom = t;
        }
    }

    /** Moves the rectangle so that its left edge is at x; the width stays. */
    public void setX(float x) {
        // Right is shifted first while left still holds the old value: left 10, right 30 and x 50
        // give right 70.
        right += x - left;
        left = x;
    }

    /** Moves the rectangle so that its top edge is at y; the height stays. */
    public void setY(float y) {
        bottom += y - top;
        top = y;
    }

    public void setWidth(float width) {
        // Left stays; a negative width puts right before left until recalculate.
        right = left + width;
    }

    public void setHeight(float height) {
        bottom = top + height;
    }

    /** Scales width and height by the factors, keeping the center. */
    public void scaleAboutCenter(float sx, float sy) {
        float cx = getCenterX(), cy = getCenterY();
        // Example: 100 wide centred at 50 with sx 0.5 gives left 25 and right 75.
        float halfW = getWidth() * sx / 2, halfH = getHeight() * sy / 2;
        left = cx - halfW;
        right = cx + halfW;
        top = cy - halfH;
        bottom = cy + halfH;
        // The factors replace the stored ones rather than multiplying them: scaling by 2 twice
        // leaves scaleX 2 while the width grows fourfold.
        scaleX = sx;
        scaleY = sy;
    }

    /** Scales width and height by the factor, keeping the top-left corner. */
    public void scale(float s) {
        // scaleX and scaleY are left as they are.
        setWidth(getWidth() * s);
        setHeight(getHeight() * s);
    }

    public boolean contains(float x, float y) {
        // Points on an edge count as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public boolean contains(Vector22 point) {
        return contains(point.x, point.y);
    }

    @Override
    public Rect clone() {
        // Edges and scale are copied; type is not and stays 0 in the copy.
        Rect copy = new Rect();
        copy.set(this);
        return copy;
    }

    /**
     * Debug drawing: the outline, shifted by the camera position, with its name at the top-left
     * corner. The view is the camera's view the rectangle is drawn in.
     */
    public void draw(PolygonSpriteBatch batch, String name, Vector22 cameraPosition, int r, int g, int b, int a, Rect view) {
        // World to screen: the camera position is subtracted from each edge.
        float x1 = left - cameraPosition.x, x2 = right - cameraPosition.x;
        float y1 = top - cameraPosition.y, y2 = bottom - cameraPosition.y;
        Bitmap.drawLine(batch, x1, y1, x2, y1, 2, r, g, b, a);
        Bitmap.drawLine(batch, x2, y1, x2, y2, 2, r, g, b, a);
        Bitmap.drawLine(batch, x2, y2, x1, y2, 2, r, g, b, a);
        Bitmap.drawLine(batch, x1, y2, x1, y1, 2, r, g, b, a);
        Bitmap.drawTextColored(batch, name, x1, y1, r, g, b, a);
    }

    /** Nothing is held: the rectangle is left to the garbage collector. */
    public void dispose() {
    }

    @Override
    public String toString() {
        // x, y, width and height, in the order the four-argument constructor takes them.
        return left + ", " + top + ", " + getWidth() + ", " + getHeight();
    }
}
