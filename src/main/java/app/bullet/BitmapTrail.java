/*
 * Draws a textured ribbon that follows a spine bone or a game entity, built as a strip of quads
 * through up to 16 centre points, each with a left and right edge point offset by halfWidth. setup
 * or copyFrom picks the texture or animation and seeds the points; update then moves the points
 * each frame, either by rebuilding them from a capped history of sampled head positions or by
 * easing each point toward the one ahead of it. draw turns each pair of adjacent points into a
 * quad in the shared vertexBuffer, placed relative to head, and applyGravity can drop the whole
 * trail while scrolling its texture.
 */
package app.bullet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.core.ObjectList;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;

/**
 * Instances are reused through TrailManager's pools, so per-use state comes from setup or copyFrom
 * rather than from the constructor.
 */
public class BitmapTrail {

    public SpriteAnimation animation;

    /**
     * True when the config gives a positive minDistance; it selects history-based point rebuilding
     * in update and per-segment fading in draw.
     */
    public boolean curved = false;

    /**
     * Next slot in spareSamples to overwrite with a new sample; it wraps through the modulo and is
     * reset to 0 once it reaches history's size.
     */
    public int writeIndex = 0;

    public CountdownTimer timer = new CountdownTimer(0.01f);
    /**
     * Distance the head must move along x or y before update records a new sample; 0 makes every
     * sampled update record one.
     */
    public int minDistance;

    /**
     * Distance from the centre line to each edge point along x, before draw rotates the edges.
     */
    public int halfWidth = 8;
    /**
     * segmentStep and taper set the easing factor of the short-trail mode: point i moves toward
     * point i-1 by taper minus i times segmentStep, e.g. 0.19, 0.18, 0.17 with the defaults.
     */
    public float segmentStep = 0.01f;
    public float taper = 0.2f;
    /**
     * When set, update follows this bone's world position instead of source's position.
     */
    public Bone bone;
    public GameEntity source;

    /**
     * Number of points in use; it must stay within the 16-slot point arrays, and draw divides by
     * pointCount - 1 to spread texture u and fade over the points.
     */
    public int pointCount = 5;
    /**
     * Alpha passed to every draw call, taken from the config.
     */
    public int alpha = 255;
    public Bitmap texture;
    /**
     * Position of the most recent recorded sample, compared against head to apply minDistance.
     */
    public Vector22 lastSample = new Vector22();
    /**
     * End edge of the previously drawn segment, relative to head, reused as the next segment's
     * start edge so adjacent quads share their vertices.
     */
    public Vector22 leftEdge = new Vector22();
    public Vector22 rightEdge = new Vector22();
    /**
     * Offset added to every vertex's u coordinate; applyGravity lowers it on each call to slide
     * the texture along the trail.
     */
    public float uvScroll = 0f;
    /**
     * Newest trail position; draw places vertices relative to it and passes it, minus the camera
     * offset, as the mesh position.
     */
    public Vector22 head = new Vector22();
    /**
     * Index 0 is the head end and higher indices are older points.
     */
    public Vector22[] centerPoints = new Vector22[16];
    public Vector22[] leftPoints = new Vector22[16];
    public Vector22[] rightPoints = new Vector22[16];
    /**
     * Recorded head samples, oldest first, capped at pointCount; the objects come from
     * spareSamples and are overwritten in place.
     */
    public ObjectList history = new ObjectList();
    /**
     * Preallocated vectors reused as samples so update creates no objects.
     */
    public ObjectList spareSamples = new ObjectList();
    /**
     * Four vertices of five floats each (x, y, packed colour, u, v), shared by every instance and
     * refilled for each segment before its draw call.
     */
    public static final float[] vertexBuffer = new float[20];
    /**
     * Two triangles, 0-1-3 and 3-1-2, covering the quad formed by start-left, end-left, end-right
     * and start-right.
     */
    public static final short[] triangleIndices = {0, 1, 3, 3, 1, 2};

    /**
     * Allocates a vector for every slot so setup, update and copyFrom can write into them without
     * null checks.
     */
    public BitmapTrail() {
        for (int i = 0; i < centerPoints.length; i++) {
            centerPoints[i] = new Vector22(0, 0);
            leftPoints[i] = new Vector22(0, 0);
            rightPoints[i] = new Vector22(0, 0);
        }
    }

    /**
     * Deep-copies head and all point positions into new vectors and shares the texture and
     * animation; other settings keep their field defaults and both sample lists start empty.
     */
    public BitmapTrail(BitmapTrail other) {
        head = new Vector22();
        head.x = other.head.x;
        head.y = other.head.y;
        centerPoints = new Vector22[16];
        leftPoints = new Vector22[16];
        rightPoints = new Vector22[16];
        this.pointCount = other.pointCount;
        for (int i = 0; i < other.centerPoints.length; i++) {
            centerPoints[i] = new Vector22(0, 0);
            leftPoints[i] = new Vector22(0, 0);
            rightPoints[i] = new Vector22(0, 0);
            centerPoints[i].x = other.centerPoints[i].x;
            centerPoints[i].y = other.centerPoints[i].y;
            leftPoints[i].x = other.leftPoints[i].x;
            leftPoints[i].y = other.leftPoints[i].y;
            rightPoints[i].x = other.rightPoints[i].x;
            rightPoints[i].y = other.rightPoints[i].y;
        }
        this.texture = other.texture;
        this.animation = other.animation;
        history = new ObjectList();
        spareSamples = new ObjectList();
    }

    /**
     * After this, draw, update, setup and copyFrom need the arrays and head reassigned before use.
     */
    public void clearArrays() {

        head = null;
        centerPoints = null;
        leftPoints = null;
        rightPoints = null;
    }

    /**
     * Copies positions into the existing vectors instead of allocating; history, spareSamples,
     * halfWidth, bone and source are left as they were.
     */
    public void copyFrom(BitmapTrail template) {
        head.x = template.head.x;
        head.y = template.head.y;
        this.curved = template.curved;
        this.pointCount = template.pointCount;
        for (int i = 0; i < template.centerPoints.length; i++) {
            centerPoints[i].x = template.centerPoints[i].x;
            centerPoints[i].y = template.centerPoints[i].y;
            leftPoints[i].x = template.leftPoints[i].x;
            leftPoints[i].y = template.leftPoints[i].y;
            rightPoints[i].x = template.rightPoints[i].x;
            rightPoints[i].y = template.rightPoints[i].y;
        }
        this.texture = template.texture;
        this.animation = template.animation;
    }

    /**
     * Prepares a pooled trail for a new use and collapses every point onto the entity's position,
     * so the first frames don't stretch from stale positions.
     */
    public void setup(TrailData config, GameEntity entity) {
        this.minDistance = config.minDistance;
        // A positive minDistance selects the sampled, fading mode; 0 or less selects the eased
        // mode unless pointCount is at least 10.
        if (minDistance > 0) curved = true;
        else curved = false;

        this.bone = config.anchor;
        // these levels swap tyre marks for water marks
        if ((LevelManager.getCurrentLevel().getIndex() == 62 || LevelManager.getCurrentLevel().getIndex() == 33) && config.imageName.equals("tyreMark")) {
            // This writes back into config, so the shared TrailData keeps the new name for later
            // uses.
            config.imageName = "waterMark";
        }
        this.source = entity;
        try {
            this.animation = (SpriteAnimation) TrailManager.animationCache.get(config.imageName);
            if (animation == null) {
                // An animated trail wins; otherwise a name such as trail3 strips to 3 and picks
                // frames[2].
                texture = TrailManager.frames[Integer.parseInt(config.imageName.replace("trail", "")) - 1];
            } else {
                texture = null;
            }
        } catch (Exception e) {
            // Reached when the name has no number (tyreMark throws NumberFormatException) or the
            // number falls outside frames; the textures map is tried, then frames[0].
            if (animation == null) {
                texture = (Bitmap) TrailManager.textures.get(config.imageName);
                if (texture == null) {
                    texture = TrailManager.frames[0];
                }
            }
        }
        pointCount = config.pointCount;
        for (int i = 0; i < centerPoints.length; i++) {
            centerPoints[i].x = entity.position.x;
            centerPoints[i].y = entity.position.y;
            leftPoints[i].x = entity.position.x;
            leftPoints[i].y = entity.position.y;
            rightPoints[i].x = entity.position.x;
            rightPoints[i].y = entity.position.y;
        }
        // Two-point trails ease far more slowly: factor 0.03 for the second point instead of 0.19.
        if (config.pointCount == 2) taper = 0.04f;
        else taper = 0.2f;
        this.alpha = config.alpha;
        halfWidth = config.width;
        // Widths of 0 or 1 fall back to 6.
        if (halfWidth <= 1) {
            halfWidth = 6;
        }
        history.clear();
        // Sample objects are rebuilt only when the count changes, so a reused trail with the same
        // pointCount allocates nothing.
        if (spareSamples.size() != pointCount) {
            spareSamples.clear();
            for (int i = 0; i < pointCount; i++) {
                spareSamples.add(new Vector22(entity.position.x, entity.position.y));
            }
        }
    }

    /**
     * Emits one quad per pair of adjacent points, from index 0 outward, through
     * Bitmap.drawSpriteMesh.
     */
    public void draw(PolygonSpriteBatch canvas, Vector22 cameraOffset) {

        // Zeroed edges mark that no segment has been drawn yet; an end edge landing exactly at
        // (0,0) relative to head is treated the same way by the checks below.
        leftEdge.x = 0;
        leftEdge.y = 0;
        rightEdge.x = 0;
        rightEdge.y = 0;
        // In the sampled mode only recorded samples are valid points, so fewer than pointCount may
        // be drawn, and a single sample gives no segment.
        int sampleCount = curved && history.size() > 0 ? history.size() : pointCount;
        int segments = sampleCount - 1;

        for (int i = 0; i < segments; i++) {
            // Sampled trails fade linearly along their length: with pointCount 5, segment 2 gets 1
            // - 2 * 0.25 = 0.5.
            float fade = curved ? (1f - i * (1f / (pointCount - 1))) : 1f;
            float combinedAlpha = Color.toFloatBits(1f, 1f, 1f, fade);
            // The angle between the segment's two centre points plus 90 degrees is passed with
            // each centre and edge point to GeometryUtils.rotatedX and rotatedY.
            float angle = (float) GeometryUtils.negatedAngleBetween(centerPoints[i], centerPoints[i + 1]) + 90;
            float localLeftX, localLeftY, localRightX, localRightY;

            // the first segment computes its start edge, later ones reuse the previous segment's end edge
            if (rightEdge.x == 0 && rightEdge.y == 0) {
                localLeftX = GeometryUtils.rotatedX(centerPoints[i].x, centerPoints[i].y, leftPoints[i].x, leftPoints[i].y, angle) - head.x;
                localLeftY = GeometryUtils.rotatedY(centerPoints[i].x, centerPoints[i].y, leftPoints[i].x, leftPoints[i].y, angle) - head.y;
            } else {
                localLeftX = leftEdge.x;
                localLeftY = leftEdge.y;
            }


            vertexBuffer[0] = localLeftX;
            vertexBuffer[1] = localLeftY;
            vertexBuffer[2] = combinedAlpha;
            // u runs from 0 at the head to 1 at point pointCount - 1, shifted by uvScroll; with
            // pointCount 5, segment 1 spans 0.25 to 0.5, while v is 0 on the left edge and 1 on
            // the right.
            vertexBuffer[3] = (i) * (1f / (pointCount - 1)) + uvScroll;
            vertexBuffer[4] = 0;
            vertexBuffer[5] = GeometryUtils.rotatedX(centerPoints[i + 1].x, centerPoints[i + 1].y, leftPoints[i + 1].x, leftPoints[i + 1].y, angle) - head.x;
            vertexBuffer[6] = GeometryUtils.rotatedY(centerPoints[i + 1].x, centerPoints[i + 1].y, leftPoints[i + 1].x, leftPoints[i + 1].y, angle) - head.y;
            vertexBuffer[7] = combinedAlpha;
            vertexBuffer[8] = (i + 1) * (1f / (pointCount - 1)) + uvScroll;
            vertexBuffer[9] = 0;
            vertexBuffer[10] = GeometryUtils.rotatedX(centerPoints[i + 1].x, centerPoints[i + 1].y, rightPoints[i + 1].x, rightPoints[i + 1].y, angle) - head.x;
            vertexBuffer[11] = GeometryUtils.rotatedY(centerPoints[i + 1].x, centerPoints[i + 1].y, rightPoints[i + 1].x, rightPoints[i + 1].y, angle) - head.y;
            vertexBuffer[12] = combinedAlpha;
            vertexBuffer[13] = (i + 1) * (1f / (pointCount - 1)) + uvScroll;
            vertexBuffer[14] = 1;
            if (rightEdge.x == 0 && rightEdge.y == 0) {
                localRightX = GeometryUtils.rotatedX(centerPoints[i].x, centerPoints[i].y, rightPoints[i].x, rightPoints[i].y, angle) - head.x;
                localRightY = GeometryUtils.rotatedY(centerPoints[i].x, centerPoints[i].y, rightPoints[i].x, rightPoints[i].y, angle) - head.y;
            } else {
                localRightX = rightEdge.x;
                localRightY = rightEdge.y;
            }

            vertexBuffer[15] = localRightX;
            vertexBuffer[16] = localRightY;
            vertexBuffer[17] = combinedAlpha;
            vertexBuffer[18] = (i) * (1f / (pointCount - 1)) + uvScroll;
            vertexBuffer[19] = 1;

            // Saves this segment's end edge as the next segment's start.
            leftEdge.x = vertexBuffer[5];
            leftEdge.y = vertexBuffer[6];
            rightEdge.x = vertexBuffer[10];
            rightEdge.y = vertexBuffer[11];

            // A static texture takes precedence, otherwise the animation's current frame image is
            // used; draw failures are only logged when debug logging is on.
            if (texture != null) {
                try {
                    Bitmap.drawSpriteMesh(canvas, vertexBuffer,head.x - cameraOffset.x, head.y - cameraOffset.y, 0f, 0f, 1f, 1f, triangleIndices, texture, 255, 255, 255, alpha);
                } catch (Exception ex) {
                    if (GameConfigManager.debugLogging) ex.printStackTrace();
                }
            } else if (animation != null) {
                try {
                    Bitmap.drawSpriteMesh(canvas, vertexBuffer, head.x -cameraOffset.x, head.y - cameraOffset.y, 0f, 0f, 1f, 1f, triangleIndices, animation.frames[animation.currentAnimation][animation.trackIndex].image, 255, 255, 255, alpha);
                } catch (Exception ex) {
                    if (GameConfigManager.debugLogging) ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds 10 to the y of every point; in the sampled mode it changes the history samples
     * themselves, so the drop persists when update rebuilds points from them.
     */
    public void applyGravity() {
        if (history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                ((Vector22) history.get(i)).y += 10;
                this.centerPoints[i].y = ((Vector22) history.get(i)).y;
                this.leftPoints[i].y = (centerPoints[i].y);
                this.rightPoints[i].y = (centerPoints[i].y);
            }
        } else {
            for (int i = 0; i < pointCount; i++) {
                this.centerPoints[i].y += 10;
                this.leftPoints[i].y = (centerPoints[i].y);
                this.rightPoints[i].y = (centerPoints[i].y);
            }
        }
        // Scrolling u slides the texture, and zeroing minDistance makes every later sampled update
        // record a sample.
        uvScroll -= 0.1f;
        minDistance = 0;
    }

    /**
     * Advances the animation and repositions head and the point arrays; draw uses whatever this
     * left.
     */
    public void update() {
        if (animation != null) {
            animation.updatePosition();
        }
        // long or curved trails are rebuilt from sampled head positions, short ones follow by interpolation
        if (pointCount >= 10 || curved) {
            if (bone != null) {
                head.x = bone.getWorldX();
                head.y = bone.getWorldY();
            } else {
                head.x = source.position.x;
                head.y = source.position.y;
            }
            // A move of at least minDistance on either axis records a sample; with 20, a move of
            // (15, 25) records one.
            if (Math.abs(head.x - lastSample.x) >= minDistance || Math.abs(head.y - lastSample.y) >= minDistance) {
                // Takes the next spare vector in ring order and overwrites it, so no allocation
                // happens.
                Vector22 sample = (Vector22) spareSamples.get(writeIndex++ % spareSamples.size());
                sample.x = head.x;
                sample.y = head.y;
                lastSample.x = sample.x;
                lastSample.y = sample.y;
                history.add(sample);
                // Caps history at pointCount by dropping the oldest sample.
                if (history.size() > pointCount) {
                    history.removeAt(0);
                }
                if (writeIndex >= history.size()) {
                    writeIndex = 0;
                }
            }
            if (history.count() > 0) {
                // head snaps to the newest sample, which can trail the live bone or entity by less
                // than minDistance on each axis.
                head.x = ((Vector22) history.get(history.count() - 1)).x;
                head.y = ((Vector22) history.get(history.count() - 1)).y;
                centerPoints[0].x = head.x;
                centerPoints[0].y = head.y;
                leftPoints[0].x = centerPoints[0].x - halfWidth;
                leftPoints[0].y = centerPoints[0].y;
                rightPoints[0].x = centerPoints[0].x + halfWidth;
                rightPoints[0].y = centerPoints[0].y;
            }
            // Fills points 1 onward from newest to oldest sample, so the arrays run head-first
            // while history runs oldest-first.
            for (int i = history.count() - 2, j = 1; i >= 0; i--, j++) {
                centerPoints[j].x = ((Vector22) history.get(i)).x;
                centerPoints[j].y = ((Vector22) history.get(i)).y;
                leftPoints[j].x = centerPoints[j].x - halfWidth;
                leftPoints[j].y = centerPoints[j].y;
                rightPoints[j].x = centerPoints[j].x + halfWidth;
                rightPoints[j].y = centerPoints[j].y;
            }
        } else {
            if (bone != null) {
                head.x = bone.getWorldX();
                head.y = bone.getWorldY();
            } else {
                head.x = source.position.x;
                head.y = source.position.y;
            }
            centerPoints[0].x = head.x;
            centerPoints[0].y = head.y;
            leftPoints[0].x = head.x - halfWidth;
            leftPoints[0].y = head.y;
            rightPoints[0].x = head.x + halfWidth;
            rightPoints[0].y = head.y;
            // Each later point eases toward its predecessor by a shrinking factor, so points
            // farther back follow more slowly and the trail stretches when the head moves fast.
            float offset = taper;
            for (int i = 1; i < pointCount; i++) {
                offset -= segmentStep;
                centerPoints[i].x = GeometryUtils.lerp(centerPoints[i].x, centerPoints[i - 1].x, offset);
                centerPoints[i].y = GeometryUtils.lerp(centerPoints[i].y, centerPoints[i - 1].y, offset);
                leftPoints[i].x = centerPoints[i].x - halfWidth;
                leftPoints[i].y = centerPoints[i].y;
                rightPoints[i].x = centerPoints[i].x + halfWidth;
                rightPoints[i].y = centerPoints[i].y;
            }
        }
    }
}
