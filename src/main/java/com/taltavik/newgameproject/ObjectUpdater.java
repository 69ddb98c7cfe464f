package com.taltavik.newgameproject;

import collision.Collider2;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;

/**
 * Per-frame motion steps shared by the world's objects. y grows downward: gravity adds to
 * velocity.y up to maxVelocityY (when that is set), and an object stands on the topmost level
 * collider under the middle of its bottom edge.
 */
public class ObjectUpdater {

    /** Starts the frame: the bounds follow the position the object has now. */
    public static void beginUpdate(AnimatedGameObject o) {
        o.updateObjectBounds();
    }

    public static void updateVelocity(AnimatedGameObject o) {
        // Frame-time scaled: gravity 900 with deltaTime 0.016 adds 14.4 per frame.
        o.velocity.y += o.gravity * o.deltaTime;
        // A maxVelocityY of 0 or less means no cap. Rising speed (negative y) is never capped.
        if (o.maxVelocityY > 0 && o.velocity.y > o.maxVelocityY) {
            o.velocity.y = o.maxVelocityY;
        }
    }

    public static void updatePosition(AnimatedGameObject o) {
        o.position.x += o.velocity.x * o.deltaTime;
        o.position.y += o.velocity.y * o.deltaTime;
        // Bounds refreshed so bottom, left and right match the new position for the ground and
        // wall checks.
        o.updateObjectBounds();
    }

    /** Gravity on the vertical speed, then the vertical move. */
    public static void applyGravity(AnimatedGameObject o) {
        updateVelocity(o);
        // Only y moves; x keeps its value whatever velocity.x is.
        o.position.y += o.velocity.y * o.deltaTime;
        o.updateObjectBounds();
    }

    /** Gravity, then the move on both axes. */
    public static void update(AnimatedGameObject o) {
        updateVelocity(o);
        updatePosition(o);
    }

    public static void updateMotion(AnimatedGameObject o) {
        update(o);
    }

    public static void updateMovement(AnimatedGameObject o) {
        update(o);
    }

    /** Moves the object and puts it on the ground it reaches. */
    public static void applyPhysics(AnimatedGameObject o) {
        update(o);
        updateGroundState(o);
    }

    public static void updateGroundState(AnimatedGameObject o) {
        resolveCollisions(o, 0);
    }

    /**
     * While the object is not rising, the topmost collider under the middle of its bottom edge
     * (colliders with a flag in mask are skipped) becomes its ground: the object is put on that
     * surface and stops falling.
     */
    public static void resolveCollisions(AnimatedGameObject o, int mask) {
        float x = o.position.x;
        Collider2 ground = LevelManager.getInstance().getTopmostAtMasked(x, o.bottom, mask);
        // A rising object (velocity.y < 0) gets no ground, even with a collider right under it.
        if (ground == null || o.velocity.y < 0) {
            o.isOnGround = false;
            return;
        }
        // The collider edge nearest the bottom at x: bottom 205 with edges at 200 and 260 gives
        // 200.
        float surfaceY = GeometryUtils.nearestValue(ground.getYIntersectionsAtX(x), o.bottom);
        // Moves the object by the gap, up or down: bottom 205 on surface 200 moves it up by 5.
        o.position.y -= o.bottom - surfaceY;
        o.velocity.y = 0;
        o.isOnGround = true;
        o.updateObjectBounds();
    }

    /** A collider at the leading edge, halfway up the object, stops its horizontal move. */
    public static void updateWallState(AnimatedGameObject o) {
        // With no horizontal speed there is no leading edge to test.
        if (o.velocity.x == 0) return;
        float edgeX = o.velocity.x > 0 ? o.right : o.left;
        float midY = (o.top + o.bottom) / 2;
        // Mask 0 skips no collider.
        if (LevelManager.getInstance().getTopmostAtMasked(edgeX, midY, 0) != null) {
            o.velocity.x = 0;
        }
    }

    public static void updateState(AnimatedGameObject o) {
        updateGroundState(o);
        updateWallState(o);
    }

    /** The topmost level collider at the object's position, skipping those with a flag in mask. */
    public static Collider2 findCollider(AnimatedGameObject o, int mask) {
        return LevelManager.getInstance().getTopmostAtMasked(o.position.x, o.position.y, mask);
    }

    /** The object has left the area in which objects are kept (the level's object-remove rect). */
    public static boolean isOutsideView(AnimatedGameObject o) {
        // True only with no overlap at all; an object partly inside the rect is kept.
        return !GeometryUtils.rectOverlaps(o, LevelManager.objectRemoveRect);
    }
}
