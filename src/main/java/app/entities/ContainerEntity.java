/*
 * Builds a drawable container from map data: its size comes from the map bounds or else its first
 * bitmap, its parallax from depth, and its axis locks and hide conditions from attributes.
 * updateObjectBounds derives the edges that contains and areObjectBoundsInsideRect test against;
 * paint shifts, tints and draws the bitmap and then calls drawBounds, while update and the
 * animation hooks do nothing.
 */
package app.entities;

import camera.CameraController;

import app.debug.DebugManager;
import camera.GameContext;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

/**
 * A map image that holds other entities as children (panels, banners, decorations). Its bitmap is
 * drawn at its position, shifted by parallax against the camera unless an axis is locked.
 */
public class ContainerEntity extends GameEntity {

    public Bitmap bitmap;
    public float width, height;
    public float boundsLeft, boundsRight, boundsTop, boundsBottom;
    public Vector22 offset = new Vector22();
    public Vector22 pivot = new Vector22();
    public float parallaxFactor;
    public boolean lockX, lockY;
    public String[] visibilityConditions;

    public ContainerEntity(MapObjectData mapInfo) {
        super(mapInfo);
        // Only the first bitmap is used; with none, shouldPaint is false and paint draws nothing.
        if (mapInfo.bitmaps != null && mapInfo.bitmaps.length > 0) {
            bitmap = mapInfo.bitmaps[0];
        }
        // Width is bounds[2] minus bounds[0] and height bounds[3] minus bounds[1], so [10, 20,
        // 110, 70] gives 100 by 50; map bounds win over the bitmap's size.
        if (mapInfo.bounds != null) {
            width = mapInfo.bounds[2] - mapInfo.bounds[0];
            height = mapInfo.bounds[3] - mapInfo.bounds[1];
        } else if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        pivot.set(width / 2.0f, height / 2.0f);
        // Depths beyond 20 either way pan against the camera, as for moving platforms.
        parallaxFactor = Math.abs(position.z) > 20 ? -position.z / 1000.0f : 0;
        lockX = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("lockY", "false"));
        String conditions = (String) mapInfo.attributes.get("hideCondition");
        if (conditions != null) {
            // Several conditions are written in one attribute, separated by '|'.
            visibilityConditions = GeometryUtils.splitByRegex(conditions, "\\|");
        }
        // Computing the edges here lets hit tests work before any later update.
        updateObjectBounds();
    }

    public float getParallaxFactor() {
        return parallaxFactor;
    }

    public boolean isParallaxXLocked() {
        return lockX;
    }

    public boolean isParallaxYLocked() {
        return lockY;
    }

    public boolean shouldPaint() {
        return bitmap != null;
    }

    public void setVisible(boolean visible) {
        hide = !visible;
    }

    /** True when the point lies inside the container's bounds. */
    public boolean contains(float x, float y) {
        // Points on an edge count as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public void updateObjectBounds() {
        // Edges are centred on position minus offset, with half the size scaled by the absolute
        // scale, so a mirrored scale keeps left below right: width 100 at scale -2 spans 100
        // either side.
        left = boundsLeft = position.x - offset.x - (width / 2) * Math.abs(getScaleX());
        right = boundsRight = position.x - offset.x + (width / 2) * Math.abs(getScaleX());
        top = boundsTop = position.y - offset.y - (height / 2) * Math.abs(getScaleY());
        bottom = boundsBottom = position.y - offset.y + (height / 2) * Math.abs(getScaleY());
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Comparisons are strict, so a container that only touches the rect's edge counts as
        // outside.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vector22 point) {
        if (!shouldPaint() || hide) {
            return;
        }
        // With factor -0.2 and the camera 100 to the right of the container, xOffset is -20; a
        // locked axis multiplies by 0 and does not move.
        float xOffset = (CameraController.getPositionX() - position.x) * (isParallaxXLocked() ? 0 : getParallaxFactor());
        float yOffset = (CameraController.getPositionY() - position.y) * (isParallaxYLocked() ? 0 : getParallaxFactor());
        // Tint components in 0..1 become 0..255; the transparent-decoration debug mode forces
        // alpha to 100 whatever the tint.
        int alpha = (int) (tintColor.a * 255.0f);
        if (DebugManager.decorationTransparent) {
            alpha = 100;
        }
        // The bitmap is placed by its top-left corner: its centre minus half its unscaled size,
        // moved into screen space by subtracting the point, plus the parallax shift.
        Bitmap.renderBitmap(batch, bitmap,
                position.x - width / 2.0f - point.x + xOffset,
                position.y - height / 2.0f - point.y + yOffset,
                -1, -1, -1, -1,
                (int) (tintColor.r * 255.0f), (int) (tintColor.g * 255.0f), (int) (tintColor.b * 255.0f), alpha,
                pivot.x, pivot.y, rotation, getScaleX(), getScaleY());
        drawBounds(batch, point);
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
