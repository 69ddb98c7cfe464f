/*
 * Hit-tests points against a Spine skeleton's bounding-box attachments through SkeletonBounds and
 * can outline those polygons for debugging. Bounds are computed in init, which the constructor
 * calls once; after the skeleton moves or animates, init must run again or tests use the stale
 * pose.
 */
package app.skeleton;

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

public class SkeletonHitTester {
   public Skeleton skeleton;
   public boolean ready = false;
   public Vector22 offset = new Vector22();
   public Vector22 tmpVec = new Vector22(), tmpPos = new Vector22(), tmpSize = new Vector22();
   public SkeletonBounds skeletonBounds = new SkeletonBounds();

   public SkeletonHitTester (Skeleton skeleton) {
      this(skeleton, null);
   }
   
   public SkeletonHitTester (Skeleton skeleton, String atlasPath) {
      this.skeleton = skeleton;
      init();
   }
   
   /**
    * Returns the empty string, never null, when the point misses the overall box or lies inside no
    * polygon; the cheap box test runs before the per-polygon test.
    */
   public String attachmentNameAt(float x, float y) {
      String name = "";
      if (skeletonBounds.aabbContainsPoint(x, y)) {
         BoundingBoxAttachment aBounds = skeletonBounds.containsPoint(x, y);
         if (aBounds != null) name = aBounds.getName();
      }
      return name;
   }

   public void drawDebug(PolygonSpriteBatch batch, Vector22 camOffset) {
      if (!Debug.enabled) return;
      Array polys = skeletonBounds.getPolygons();
   
      for (int n = 0; n < polys.size; n++) {
         FloatArray fa = (FloatArray) polys.get(n);
         // Each polygon stores x,y pairs, so its vertex count is size/2; the camera offset is
         // negated to shift the outline into view.
         Bitmap.drawPolyLines(batch, fa.items, 1, fa.size/2, (int)(255f*Color.SCARLET.r), (int)(255f*Color.SCARLET.g), (int)(255f*Color.SCARLET.b), (int)(255f*Color.SCARLET.a), -camOffset.x, -camOffset.y);
      }
   }

   public void init() {
      // Passing true also recomputes the overall box that attachmentNameAt checks first.
      skeletonBounds.update(skeleton, true);
   }
}
