/*
 * Moves a set of points as a ring around a moving origin, and getX and getY give each bullet its
 * position by index. Before waiting, the points rotate with angle and the origin follows the
 * spawner. Once waiting starts (at once for a delay of 0 or -1, or when the timer fires), the ring
 * can aim at the player once, travel by velocity or grow in scale, and shift with the camera. It
 * finishes after onBulletDestroyed has been called count times.
 */
package zenrenor;

import app.core.ObjectList;
import app.enemies.Drawer;
import app.menu.GameplayView;

import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;

public class BulletRing {
    public ObjectList points;
    /**
     * The points as first given. Each update rebuilds points from these, so rotation and scale do
     * not build up across updates.
     */
    public ObjectList startPoints;
    public BulletSpawner spawner;
    public Vector22 origin;
    /**
     * Bullets still alive, starting at the number of offsets.
     */
    public int count = 0;
    /**
     * Serves as the growth rate while waiting: scale grows by delay/60 per update, and only a zero
     * delay lets the origin move by velocity.
     */
    public float delay = 0;
    public boolean waiting = false;
    public Vector22 velocity;
    public boolean velocitySet;
    public float minStep = 0.06f;

    public float scale = 1;

    public float spinSpeed = 0;
    public boolean finished;

    public boolean followsSpawner;

    public float angle;
    public CountdownTimer timer;

    /**
     * The delay parameter receives addRing's speed argument.
     */
    public BulletRing(ObjectList offsets, float delay, float spinSpeed, BulletSpawner spawner) {
        count = offsets.size();
        velocity = new Vector22();
        points = new ObjectList();
        startPoints = new ObjectList();
        for (int i = 0; i < offsets.size(); i++) {
            points.add(new Vector22((Vector22) offsets.get(i)));
            startPoints.add(new Vector22((Vector22) points.get(i)));
        }
        this.spinSpeed = spinSpeed;
        this.delay = delay;
        followsSpawner = spawner.patternMoveWithScreen;
        this.spawner = spawner;
        velocitySet = false;
    }

    public void dispose() {
        spawner = null;
        points.clear();
        startPoints.clear();
    }

    public void clearLists() {
        points.clear();
        startPoints.clear();
    }

    public float getX(int i) {
        return origin.x + ((Vector22) points.get(i)).x;
    }

    public float getY(int i) {
        return origin.y + ((Vector22) points.get(i)).y;
    }

    /**
     * Each call counts down once, even when repeated for the same index, and the ring is finished
     * at zero or below.
     */
    public void onBulletDestroyed(int i) {
        count--;

        if (count <= 0) {
            finished = true;
        }
    }

    /**
     * A time of -1 or 0 starts waiting at once with no timer; any other value starts a countdown
     * that switches to waiting when it fires.
     */
    public void initTimer(float time) {
        if (time == -1 || time == 0) {
            waiting = true;
        } else {
            timer = new CountdownTimer(time);
            timer.restart();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void update() {
        // update position of bullets and origin
        angle += spinSpeed;
        angle = GeometryUtils.normalizeAngle(angle);

        if (waiting) {
            // velocitySet limits aiming to the first waiting update, so the ring then keeps that
            // heading while the player moves.
            if (spawner.targetPlayer && !velocitySet) {
                velocitySet = true;
                float tAngle = Drawer.angleTo(origin.x, origin.y, GameplayView.gameWorld.getPlayerPosition());

                velocity.x = GeometryUtils.cosDegrees(tAngle) * spawner.bulletParams.speed;
                velocity.y = -GeometryUtils.sinDegrees(tAngle) * spawner.bulletParams.speed;
            }
            // Delay 3 adds 0.05 to scale per update, so scale goes from 1 to 2 after 20 updates,
            // while the origin stays put apart from the camera shift.
            if (delay == 0) {
                origin.x += velocity.x;
                origin.y += velocity.y;
            }
            scale += delay / 60.0f;

            // Each point is startPoints rotated by angle and scaled by scale about the origin.
            for (int i = 0; i < points.size(); i++) {
                float transX = GeometryUtils.transformX(0, 0, ((Vector22) startPoints.get(i)).x, ((Vector22) startPoints.get(i)).y, angle, scale, scale);
                ((Vector22) points.get(i)).x = transX;

                float transY = GeometryUtils.transformYRotated(0, 0, ((Vector22) startPoints.get(i)).x, ((Vector22) startPoints.get(i)).y, angle, scale, scale);
                ((Vector22) points.get(i)).y = transY;
            }

            // Only rings whose spawner has patternMoveWithScreen shift by the camera offset.
            if (followsSpawner) {
                origin.y += GameplayView.cameraSmoothing;
            }
        } else {
            // A ring with no spin that targets the player is turned to face the player, with a 270
            // degree offset applied to the angle.
            if (spinSpeed == 0 && spawner.targetPlayer) {
                // we shall angle the ring to always look at player
                angle = GeometryUtils.normalizeAngle((float) (GeometryUtils.negatedAngleBetween(origin,GameplayView.gameWorld.getPlayerPosition()) - 270.0));
            }

            for (int i = 0; i < points.size(); i++) {
                float rotatedX = GeometryUtils.rotatedX(0, 0, ((Vector22) startPoints.get(i)).x,((Vector22) startPoints.get(i)).y,angle);
                ((Vector22) points.get(i)).x = rotatedX;

                float rotatedY = GeometryUtils.rotatedY(0, 0, ((Vector22) startPoints.get(i)).x,((Vector22) startPoints.get(i)).y,angle);
                ((Vector22) points.get(i)).y = rotatedY;
            }

            // Before waiting, the origin moves by the spawner's change in position since its last
            // update.
            float dx = spawner.position.x - spawner.oldX;
            float dy = spawner.position.y - spawner.oldY;
            origin.x += dx;
            origin.y += dy;
        }

        // When the timer fires, the ring switches to waiting and the timer is stopped.
        if (timer != null) {
            if (timer.tick()) {
                waiting = true;
                timer.stop();
            }
        }
    }
}
