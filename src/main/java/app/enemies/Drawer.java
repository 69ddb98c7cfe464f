package app.enemies;

import app.gameobjects.PlayerCharacter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineSkeleton;

/**
 * Shared motion, drawing and aiming steps of enemies.
 */
public final class Drawer {

    private Drawer() {
    }

    /** Draws the enemy's skeleton at the camera offset. */
    public static void draw(EnemyBase enemy, PolygonSpriteBatch batch, Vector22 cameraPos) {
        if (enemy.animation != null && enemy.animation.renderer != null) {
            SpineSkeleton.drawInternal(batch, enemy.animation.renderer.skeleton, cameraPos, false);
        }
    }

    /** Adds one frame of gravity to the fall speed, capped at maxVelocityY when that is set. */
    public static void applyGravity(EnemyBase enemy) {
        // Scaled by frame time: gravity 980 with deltaTime 0.016 adds 15.68 to velocity.y.
        enemy.velocity.y += enemy.gravity * enemy.deltaTime;
        // A maxVelocityY of 0 or less means no cap. Only downward speed is capped.
        if (enemy.maxVelocityY > 0 && enemy.velocity.y > enemy.maxVelocityY) {
            enemy.velocity.y = enemy.maxVelocityY;
        }
    }

    /** Moves the enemy by its velocity for this frame; vertical motion stops once it is on the ground. */
    public static void moveAndCollide(EnemyBase enemy, boolean horizontalOnly) {
        enemy.position.x += enemy.velocity.x * enemy.deltaTime;
        // Leaves position.y and velocity.y untouched.
        if (horizontalOnly) return;
        // Only downward speed is cleared on the ground, so an upward (negative) velocity still
        // moves the enemy.
        if (enemy.isOnGround && enemy.velocity.y > 0) {
            enemy.velocity.y = 0;
        }
        enemy.position.y += enemy.velocity.y * enemy.deltaTime;
    }

    /** An enemy carried by a parent moves with it and keeps its own velocity only while falling. */
    public static void updateWithParent(EnemyBase enemy) {
        moveAndCollide(enemy, enemy.isOnGround);
    }

    /** Angle in degrees from (x, y) to the target, counter-clockwise on a screen whose y grows downward. */
    public static float angleTo(float x, float y, Vector22 target) {
        return (float) GeometryUtils.negatedAngle(x, y, target.x, target.y);
    }

    public static float angleTo(float x, float y, GameEntity target) {
        return angleTo(x, y, target.position);
    }

    /** Angle from the bone (or the enemy when it has none) to the player. */
    public static float getAngleToTarget(EnemyBase enemy, Bone bone) {
        // GameplayView.gameWorld must be set, or this throws.
        PlayerCharacter player = app.menu.GameplayView.gameWorld.getPlayer();
        // Without a player the angle is 0.
        if (player == null) return 0;
        if (bone == null) return angleTo(enemy.position.x, enemy.position.y, player);
        return angleTo(bone.getWorldX(), bone.getWorldY(), player);
    }
}
