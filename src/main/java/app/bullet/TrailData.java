/*
 * Holds the settings BitmapTrail.setup reads to configure a trail: image name, point count, follow
 * bone, width, alpha and minDistance.
 */
package app.bullet;

import com.esotericsoftware.spine.Bone;

public class TrailData {


    public int pointCount;
    /**
     * Only the three-argument constructor keeps this default of 20, which makes setup choose the
     * sampled mode; reset and the five-argument constructor set 0.
     */
    public int minDistance = 20;
    public Bone anchor;
    public String imageName;
    public int width;
    public boolean smooth = false;
    public int alpha;

    public TrailData(String imageName, int pointCount, Bone anchor) {
        this.imageName = imageName;
        this.pointCount = pointCount;
        this.anchor = anchor;
        this.width = 8;
        this.alpha = 255;
    }

    /**
     * After clear, setup can't be called with this object until imageName is set again, since
     * setup calls equals on it.
     */
    public void clear() {
        imageName = null;
        anchor = null;
    }

    public void reset(String imgName, int pointCount, Bone anchor, int width, int alpha) {
        this.imageName = imgName;
        this.pointCount = pointCount;
        this.anchor = anchor;
        this.width = width;
        this.alpha = alpha;
        this.minDistance = 0;
    }

    public TrailData(String imageName, int pointCount, Bone anchor, int width, int alpha) {
        this.imageName = imageName;
        this.pointCount = pointCount;
        this.anchor = anchor;
        this.width = width;
        this.minDistance = 0;
        this.alpha = alpha;
    }

    public TrailData(String imageName, int pointCount, Bone anchor, int width, int minDistance, int alpha) {
        this.imageName = imageName;
        this.pointCount = pointCount;
        this.minDistance = minDistance;
        this.anchor = anchor;
        this.width = width;
        this.alpha = alpha;
    }
}
