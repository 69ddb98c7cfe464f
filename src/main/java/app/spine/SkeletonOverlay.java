package app.spine;

import app.attachment.Attachment;
import app.debug.Debug;
import app.skeleton.HitTester;
import app.skeleton.Skeleton;
import app.util.RenderUtils;
import app.util.Vec2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Wraps a skeleton with a hit tester whose polygons are built once at construction, through
 * setup().
 */
public class SkeletonOverlay {

    public Skeleton skeleton;

    public boolean enabled = false;

    public Vec2 hitOffset = new Vec2();
    public Vec2 drawOffset = new Vec2();
    public Vec2 scaleOffset = new Vec2();
    public Vec2 origin = new Vec2();

    public HitTester hitTester = new HitTester();

    public SkeletonOverlay(Skeleton skeleton) {
        this(skeleton, null);
    }


    /**
     * The name argument is accepted but not stored.
     */
    public SkeletonOverlay(Skeleton skeleton, String name) {
        this.skeleton = skeleton;
        setup();
    }

    // Name of the attachment under the given point, or an empty string
    public String getAttachmentNameAt(float x, float y) {
        // The bounds check comes first, so a point outside the tester's area returns "" without
        // any per-attachment lookup.
        if (hitTester.contains(x, y)) {
            Attachment att = hitTester.attachmentAt(x, y);
            if (att != null) {
                return att.name();
            }
        }
        return "";
    }

    /**
     * Draws only while Debug.drawBounds is set. Each FloatArray holds x,y pairs, so the vertex
     * count is size / 2; for example, 8 floats give 4 vertices. The offset is negated before
     * drawing.
     */
    public void drawPolygons(PolygonSpriteBatch polygonBatch, Vec2 offset) {
        if (Debug.drawBounds) {
            final Array<FloatArray> arrayFL = hitTester.polygons();
            for (int i = 0; i < arrayFL.size; i++) {
                final FloatArray ar = arrayFL.get(i);
                final Color color = Color.F;
                RenderUtils.drawPolygon(polygonBatch, ar.items, 3, ar.size / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -offset.x, -offset.y);
            }
        }
    }

    /**
     * Call this again after the skeleton's pose changes, or hit tests keep using the old polygons.
     */
    public void setup() {
        hitTester.update(skeleton, true);
    }

}
