package collision;

import app.core.ObjectList;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;

/**
 * Base of the colliders. Each kind points its own reference (collider2, boundedCollider, hitGrid)
 * at itself, so that an overlap test can route on what the other collider holds; a composite is
 * its own parent. The layer, set by name, picks the rows of CollisionManager's matrix and the
 * debug colour.
 */
public abstract class Collider {
    /** Shared counter of collider ids. */
    public static int nextId;
    public int id;
    public String name;
    public CompositeCollider parent;
    public Collider2 collider2;
    public BoundedCollider boundedCollider;
    public HitGrid hitGrid;
    public int layerIndex;
    public Color color = Color.WHITE;

    /** Starts the collider ids again from 0. */
    public static void clearStatics() {
        // After this, new ids repeat ones that older colliders still hold.
        nextId = 0;
    }

    public abstract float getMinX();

    public abstract float getMaxX();

    public abstract float getMinY();

    public abstract float getMaxY();

    public float getWidth() {
        return getMaxX() - getMinX();
    }

    public float getHeight() {
        return getMaxY() - getMinY();
    }

    public abstract boolean overlaps(Collider other);

    public abstract boolean containsPoint(float x, float y);

    public abstract void draw(PolygonSpriteBatch batch, Vector22 origin);

    /** Puts the collider in the named collision layer of CollisionManager. */
    public void setAnimationName(String layerName) {
        // The colour is read from layerIndex, so the index must be set first.
        layerIndex = CollisionManager.getLayerIndex(layerName);
        color = CollisionManager.getLayerColor(layerIndex);
    }

    /** Recomputes the bounds from the shape; a fixed shape has nothing to do. */
    public void updateBounds() {
    }

    /** Follows the body the collider is linked to; a collider with none stays where it is. */
    public void updateFromLinkedBody() {
    }

    /** The points where the segment crosses the outline; none for a shape without edges. */
    public ObjectList getIntersections(Vector22 start, Vector22 end) {
        // A new empty list each call, so callers may add to it.
        return new ObjectList();
    }

    public ObjectList getIntersectionsAll(Vector22 start, Vector22 end) {
        return getIntersections(start, end);
    }

    public boolean raycast(Vector22 p1, Vector22 p2, Vector22 p3, Vector22 p4, Vector22 result) {
        // The base has no shape, so a ray never hits it.
        return false;
    }

    /** Up to 8 crossings of the horizontal line at y; unused slots hold Float.MAX_VALUE. */
    public float[] getXIntersectionsAtY(float y) {
        return noIntersections();
    }

    /** Up to 8 crossings of the vertical line at x; unused slots hold Float.MAX_VALUE. */
    public float[] getYIntersectionsAtX(float x) {
        return noIntersections();
    }

    public float[] getMinVertices(float offset) {
        return noIntersections();
    }

    public float[] getMaxVertices(float offset) {
        return noIntersections();
    }

    static float[] noIntersections() {
        // Every slot holds Float.MAX_VALUE, meaning no crossing. Each call makes a new array, so
        // callers may write to it.
        float[] result = new float[8];
        java.util.Arrays.fill(result, Float.MAX_VALUE);
        return result;
    }

    /** Drops the references this collider holds, as dispose does. */
    public void release() {
        dispose();
    }

    public void dispose() {
        // With the self-references cleared, overlap tests no longer route to this collider's kind.
        parent = null;
        collider2 = null;
        boundedCollider = null;
        hitGrid = null;
    }
}
