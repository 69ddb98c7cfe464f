package collision;

import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

/**
 * An axis-aligned box that follows its owner. With a size it is that box centred on the owner's
 * position; with no size (0 by 0) it takes the owner's own edges. The bounds are refreshed by
 * updateBounds.
 */
public class BoundedCollider extends Collider {
    public GameEntity owner;
    public float width, height;
    public float minX, maxX, minY, maxY;
    /** Moves the box from where the owner puts it. */
    public float offsetX, offsetY;
    /** Shrinks the box on each side (grows it when negative, as pickups set it). */
    public float paddingX, paddingY;
    public float scaleX = 1, scaleY = 1;

    public BoundedCollider(GameEntity owner) {
        this(owner, 0, 0);
    }

    public BoundedCollider(GameEntity owner, float width, float height) {
        // Every collider gets the next id. boundedCollider pointing at itself marks it as a box
        // for overlaps.
        id = nextId++;
        boundedCollider = this;
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    /** The box of a map object's bounds (left, top, right, bottom, relative to the owner's position). */
    public BoundedCollider(GameEntity owner, float[] bounds) {
        // bounds needs at least four entries. {-10, -20, 30, 20} gives a 40 by 40 box offset by
        // (10, 0) from the owner's position.
        this(owner, bounds[2] - bounds[0], bounds[3] - bounds[1]);
        offsetX = (bounds[0] + bounds[2]) / 2;
        offsetY = (bounds[1] + bounds[3]) / 2;
        updateBounds();
    }

    /** True while the box has no area (nothing has set its bounds yet). */
    public boolean isEmpty() {
        // A zero-sized box counts as empty. So does one whose padding exceeds half its size, as
        // that leaves minX past maxX.
        return maxX <= minX || maxY <= minY;
    }

    /** Gives the collider a new owner and size, as a new one would have. */
    public void reset(GameEntity owner, float width, float height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        // Scale, offset and padding go back to defaults; the id is kept.
        scaleX = scaleY = 1;
        offsetX = offsetY = paddingX = paddingY = 0;
        boundedCollider = this;
        updateBounds();
    }

    /** The box follows its owner (bullets and pickups call this each update). */
    @Override
    public void updateFromLinkedBody() {
        updateBounds();
    }

    public void setSize(float width, float height) {
        // The bounds change only at the next updateBounds. Setting both sizes to 0 switches the
        // box to the owner's own edges.
        this.width = width;
        this.height = height;
    }

    /** Scales a sized box (the owner's own edges already carry its scale). */
    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void updateBounds() {
        if (owner == null) return;
        // Only both sizes 0 selects the owner's edges; width 0 with height 5 gives a zero-wide
        // box, which is empty.
        if (width == 0 && height == 0) {
            minX = owner.left;
            maxX = owner.right;
            minY = owner.top;
            maxY = owner.bottom;
        } else {
            minX = owner.position.x - width * scaleX / 2;
            maxX = owner.position.x + width * scaleX / 2;
            minY = owner.position.y - height * scaleY / 2;
            maxY = owner.position.y + height * scaleY / 2;
        }
        // The offset moves both edges, while padding pulls them in. minX 0, maxX 40 with paddingX
        // 5 gives 5 to 35.
        minX += offsetX + paddingX;
        maxX += offsetX - paddingX;
        minY += offsetY + paddingY;
        maxY += offsetY - paddingY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Edges count here, but overlaps uses strict tests: a point on the edge is contained, yet
        // boxes that only touch do not overlap.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    @Override
    public boolean overlaps(Collider other) {
        // A polygon, a skeleton or a composite answers the test from its own side.
        if (other.boundedCollider == null) return other.overlaps(this);
        BoundedCollider box = other.boundedCollider;
        return minX < box.maxX && maxX > box.minX && minY < box.maxY && maxY > box.minY;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Vector22 origin) {
        if (!DebugManager.collisionsAndPaths) return;
        // Colour components run 0 to 1 and are scaled to 0 to 255.
        int r = (int) (color.r * 255), g = (int) (color.g * 255), b = (int) (color.b * 255);
        float x1 = minX - origin.x, x2 = maxX - origin.x, y1 = minY - origin.y, y2 = maxY - origin.y;
        Bitmap.drawLine(batch, x1, y1, x2, y1, 2, r, g, b, 255);
        Bitmap.drawLine(batch, x2, y1, x2, y2, 2, r, g, b, 255);
        Bitmap.drawLine(batch, x2, y2, x1, y2, 2, r, g, b, 255);
        Bitmap.drawLine(batch, x1, y2, x1, y1, 2, r, g, b, 255);
    }

    @Override
    public void dispose() {
        // With owner null, later updateBounds calls return early and leave the bounds as they
        // were.
        owner = null;
        super.dispose();
    }
}
