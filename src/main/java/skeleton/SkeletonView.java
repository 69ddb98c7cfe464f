/*
 * Wraps a Spine Skeleton with a SkeletonBounds so callers can hit-test points against its
 * bounding-box attachments and, when debugging, draw their outlines. The bounds are a snapshot
 * from resetSkeleton and follow the skeleton only when it is called again.
 */
package skeleton;

import com.taltavik.platform.Bitmap;
import debug.Debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.Vector22;

public class SkeletonView {

    public SkeletonBounds skeleton;
    public Skeleton skeletonData;

    public boolean loaded = false;

    public Vector22 offset = new Vector22();
    public Vector22 scale = new Vector22();
    public Vector22 tint = new Vector22();
    public Vector22 color = new Vector22();




    public SkeletonView(Skeleton data, String skinName) {
        skeleton = new SkeletonBounds();
        skeletonData = data;
        resetSkeleton();
    }
    public SkeletonView(Skeleton data){
        this(data,null);
    }



    /**
     * The cheap axis-aligned box test runs first, and polygons are tested only inside it; returns
     * the attachment's name, or "" on a miss.
     */
    public String findSlotNameAt(float x, float y) {
        if(skeleton.aabbContainsPoint(x, y)){
            BoundingBoxAttachment attachment2 = skeleton.containsPoint(x, y);
            if(attachment2!=null)
                return attachment2.getName();
        }
        return "";
    }

    public void drawMeshes(PolygonSpriteBatch spriteBatch, Vector22 drawOffset) {
        if(Debug.enabled) {

            Array<FloatArray> meshArray = skeleton.getPolygons();
            for (int i = 0; i < meshArray.size; i++) {
                FloatArray floatArray = meshArray.get(i);
                Color c = Color.SCARLET;
                // Polygons store x,y pairs, so size / 2 is the vertex count; colour channels are
                // scaled from 0–1 to 0–255, and the outline is shifted by the negated offset.
                Bitmap.drawPolyLines(spriteBatch, floatArray.items, 3, floatArray.size / 2, (int) (c.r * 255), (int) (c.g * 255), (int) (c.b * 255), (int) (c.a * 255), -drawOffset.x, -drawOffset.y);
            }
        }

    }

    public void resetSkeleton(){
        // The true argument also recomputes the axis-aligned box that findSlotNameAt checks first.
        skeleton.update(skeletonData, true);
    }
}
