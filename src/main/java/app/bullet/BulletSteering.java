/*
 * Moves a bullet each frame by turning its rotation in degrees into a unit heading, then homing on
 * an entity, turning toward a fixed point or circling a center. The homing and turning methods
 * first step the bullet along its current heading through moveForward and advanceBy, then ease
 * rotation toward the new angle, so a turn shows in movement only on the next call. orbitPoint
 * instead writes position directly from orbitAngle.
 */
package app.bullet;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GameEntity;

public class BulletSteering {
    public static void steerTowardTarget(BaseBullet bullet, GameEntity target, float turnRate) {
        // With the cosine negated, rotation 0 gives velocity (-1, 0), so the bullet heads toward
        // negative x.
        bullet.velocity.x = -GeometryUtils.cosDegrees(bullet.rotation);
        bullet.velocity.y = GeometryUtils.sinDegrees(bullet.rotation);
        moveForward(bullet);
        float targetX = target.position.x;
        float targetY = target.position.y;
        // A tracked bone, when set, replaces the entity position as the aim point.
        Bone bone = target.targetBoneChaserBullet;
        if (bone != null) {
            targetX = bone.getWorldX();
            targetY = target.targetBoneChaserBullet.getWorldY();
        }
        float targetAngle = (float) GeometryUtils.negatedAngle(targetX, targetY, bullet.position.x, bullet.position.y);
        bullet.rotation = GeometryUtils.lerpAngle(bullet.rotation, targetAngle, turnRate * bullet.deltaTime);
    }

    public static void turnTowardPoint(BaseBullet bullet, Vector22 point, float turnRate) {
        bullet.velocity.x = -GeometryUtils.cosDegrees(bullet.rotation);
        bullet.velocity.y = GeometryUtils.sinDegrees(bullet.rotation);
        moveForward(bullet);
        float normalizeAngle = GeometryUtils.normalizeAngle((float) GeometryUtils.negatedAngleBetween(point, bullet.position));
        // turn the short way round
        if (Math.abs(bullet.rotation - normalizeAngle) >= 180.0f) {
            // Example: rotation 350 and target 10 differ by 340, so the target becomes 370 and a
            // lerp fraction of 0.5 gives 360 instead of swinging back through 180.
            normalizeAngle += bullet.rotation > normalizeAngle ? 360.0f : -360.0f;
        }
        bullet.rotation = GeometryUtils.lerp(bullet.rotation, normalizeAngle, turnRate * bullet.deltaTime);
    }

    public static void orbitPoint(BaseBullet bullet, Vector22 center, float radius, float angularSpeed) {
        // Example: orbitAngle 80, angularSpeed 90 and deltaTime 0.1 give 89 degrees, so radius 50
        // places the bullet about 0.87 right of and 49.99 along y from the center.
        float angle = bullet.orbitAngle + (angularSpeed * bullet.deltaTime);
        bullet.orbitAngle = angle;
        Vector22 position = bullet.position;
        float centerX = center.x;
        float centerY = center.y;
        position.x = centerX + (GeometryUtils.cosDegrees(angle) * radius);
        position.y = centerY + (GeometryUtils.sinDegrees(bullet.orbitAngle) * radius);
    }

    public static void moveForward(BaseBullet bullet) {
        advanceBy(bullet, bullet.movementSpeed);
    }

    public static void advanceBy(BaseBullet bullet, float speed) {
        if (bullet.stopped) {
            return;
        }
        float x = bullet.position.x;
        Vector22 velocity = bullet.velocity;
        // Each axis moves by speed times velocity times deltaTime; speed 200, velocity (-1, 0) and
        // deltaTime 0.016 move x by -3.2.
        float dx = speed * velocity.x * bullet.deltaTime;
        float y = bullet.position.y;
        float dy = velocity.y * speed;
        float deltaTime = bullet.deltaTime;
        Vector22 position = bullet.position;
        position.x = x + dx;
        position.y = y + (dy * deltaTime);
    }
}
