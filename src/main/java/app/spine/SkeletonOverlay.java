/*
 * Hit-tests and debug-draws the bounding-box attachments of a Spine skeleton. The constructor
 * takes a snapshot of the bounds through setup, so hit tests reflect the pose at that moment until
 * setup is called again.
 */
package app.spine;

import debug.Debug;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Vector22;

public class SkeletonOverlay {

    public Skeleton skeleton;

    public boolean enabled = false;

    public Vector22 hitOffset = new Vector22();
    public Vector22 drawOffset = new Vector22();
    public Vector22 scaleOffset = new Vector22();
    public Vector22 origin = new Vector22();

    public SkeletonBounds hitTester = new SkeletonBounds();

    public SkeletonOverlay(Skeleton skeleton) {
        this(skeleton, null);
    }


    public SkeletonOverlay(Skeleton skeleton, String name) {
        this.skeleton = skeleton;
        setup();
    }

    // Name of the attachment under the given point, or an empty string
    public String getAttachmentNameAt(float x, float y) {
        // The cheap axis-aligned box test runs first; only points inside it get the polygon test.
        if (hitTester.aabbContainsPoint(x, y)) {
            BoundingBoxAttachment att = hitTester.containsPoint(x, y);
            if (att != null) {
                return att.getName();
            }
        }
        return "";
    }

    public void drawPolygons(PolygonSpriteBatch polygonBatch, Vector22 offset) {
        if (Debug.drawBounds) {
            final Array<FloatArray> arrayFL = hitTester.getPolygons();
            for (int i = 0; i < arrayFL.size; i++) {
                final FloatArray ar = arrayFL.get(i);
                final Color color = Color.SCARLET;
                // Polygon items hold x,y pairs, so size / 2 is the vertex count. The 0 to 1 colour
                // channels are scaled to 0 to 255, and the offset is drawn negated.
                Bitmap.drawPolyLines(polygonBatch, ar.items, 3, ar.size / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -offset.x, -offset.y);
            }
        }
    }

    public void setup() {
        // Passing true also recomputes the axis-aligned box that getAttachmentNameAt checks first.
        hitTester.update(skeleton, true);
    }

}
