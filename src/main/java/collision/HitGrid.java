package collision;

import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * The bounding boxes of a Spine skeleton, as a collider and as a hit tester for buttons drawn by
 * the skeleton: hitTest names the box under a point. The boxes follow the skeleton's pose from the
 * last update.
 */
public class HitGrid extends Collider {
    public Skeleton skeleton;
    public SkeletonBounds shapes = new SkeletonBounds();

    public HitGrid(Skeleton skeleton) {
        id = nextId++;
        // hitGrid points at this grid, so other colliders route their overlap tests to the
        // skeleton.
        hitGrid = this;
        this.skeleton = skeleton;
        // Reads the boxes at once, so a new grid answers queries before its first update.
        updateBounds();
    }

    /** Reads the boxes again from the skeleton's current pose. */
    @Override
    public void updateBounds() {
        // With no skeleton, the last boxes read are kept.
        if (skeleton != null) shapes.update(skeleton, true);
    }

    /**
     * With updateAabb false, the bounds of all boxes are not recomputed, so aabb tests use the old
     * ones.
     */
    public void update(Skeleton skeleton, boolean updateAabb) {
        this.skeleton = skeleton;
        shapes.update(skeleton, updateAabb);
    }

    /** The name of the box that holds the point, or "" when none does. */
    public String hitTest(float x, float y) {
        // Points outside the bounds of all boxes are turned away before the polygon test.
        if (!shapes.aabbContainsPoint(x, y)) return "";
        BoundingBoxAttachment box = shapes.containsPoint(x, y);
        // Where boxes overlap, the first one SkeletonBounds finds gives the name.
        return box == null ? "" : box.getName();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return shapes.aabbContainsPoint(x, y) && shapes.containsPoint(x, y) != null;
    }

    @Override
    public float getMinX() {
        return shapes.getMinX();
    }

    @Override
    public float getMaxX() {
        return shapes.getMaxX();
    }

    @Override
    public float getMinY() {
        return shapes.getMinY();
    }

    @Override
    public float getMaxY() {
        return shapes.getMaxY();
    }

    @Override
    public float getWidth() {
        return shapes.getWidth();
    }

    @Override
    public float getHeight() {
        return shapes.getHeight();
    }

    @Override
    public boolean overlaps(Collider other) {
        // Two grids are tested only by the bounds of their boxes, not by their polygons.
        if (other.hitGrid != null) return shapes.aabbIntersectsSkeleton(other.hitGrid.shapes);
        if (other.boundedCollider != null) {
            BoundedCollider box = other.boundedCollider;
            // Both diagonals of the box are tested against the skeleton's bounds. The last test
            // covers a skeleton lying wholly inside the box.
            return shapes.aabbIntersectsSegment(box.minX, box.minY, box.maxX, box.maxY)
                    || shapes.aabbIntersectsSegment(box.minX, box.maxY, box.maxX, box.minY)
                    || box.containsPoint(getMinX(), getMinY());
        }
        // A polygon or a composite tests itself against the skeleton's polygons.
        return other.overlaps(this);
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Vector22 origin) {
        if (!DebugManager.collisionsAndPaths) return;
        int r = (int) (color.r * 255), g = (int) (color.g * 255), b = (int) (color.b * 255);
        Array<FloatArray> polygons = shapes.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            float[] v = polygons.get(i).items;
            int n = polygons.get(i).size;
            for (int j = 0; j < n; j += 2) {
                // Vertices are x, y pairs; k wraps to 0, so the last vertex joins the first and
                // closes the outline.
                int k = (j + 2) % n;
                Bitmap.drawLine(batch, v[j] - origin.x, v[j + 1] - origin.y, v[k] - origin.x, v[k + 1] - origin.y, 2, r, g, b, 255);
            }
        }
    }

    @Override
    public void dispose() {
        skeleton = null;
        super.dispose();
    }
}
