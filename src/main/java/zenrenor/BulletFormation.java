/*
 * Gathers a group of bullets into a shape around a spawner, fading them in as they arrive, and
 * then releases them with velocities chosen by the spawner's shoot type. The constructor freezes
 * and hides the bullets and starts the shoot countdown. Each update either moves the bullets
 * toward their rotating target points or, once the shape is complete and the countdown has fired,
 * runs one release pass. That pass sets the velocities, empties the list and sets done, so the
 * manager removes the formation.
 */
package zenrenor;

import app.core.ObjectList;
import app.enemies.Drawer;
import app.enemy.CustomBullet;
import app.menu.GameplayView;

import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;

public class BulletFormation {
    public BulletSpawner spawner;
    public ObjectList offsets;
    public ObjectList bullets;
    /**
     * Runs from 0 to 1 as the bullets gather, and is also used as their alpha.
     */
    public float progress = 0;
    public boolean done = false;
    public float angle;

    public boolean shouldFire = false;
    public CountdownTimer timer;
    public float spreadRadius = 0;

    /**
     * spreadRadius is looked up in patternRadii using the offsets list itself as the key, and a
     * missing entry throws when the Float is unboxed.
     */
    public BulletFormation(ObjectList offsets, ObjectList bullets, BulletSpawner spawner) {
        this.spawner = spawner;
        this.offsets = new ObjectList();
        this.bullets = new ObjectList();
        spreadRadius = (Float) spawner.patternRadii.get(offsets);
        // The loop is bounded by bullets.size(), so offsets needs at least that many entries; any
        // extra offsets are ignored.
        for (int i = 0; i < bullets.size(); i++) {
            this.offsets.add(new Vector22((Vector22) offsets.get(i)));
            ((CustomBullet) bullets.get(i)).stopped = true;
            ((CustomBullet) bullets.get(i)).tintColor.a = 0;
            this.bullets.add((CustomBullet) bullets.get(i));
        }
        // The countdown starts at construction, so the shoot delay overlaps with the gathering
        // phase.
        timer = new CountdownTimer(spawner.patternShootDelay);
        timer.restart();
    }

    /**
     * Clears the lists and drops the spawner reference; the bullets themselves are not changed.
     */
    public void dispose() {
        bullets.clear();
        spawner = null;
        offsets.clear();
    }

    public void onEnd() {
    }

    public boolean isDone() {
        return done;
    }


    /**
     * Each gathering update also sets every bullet's alpha to progress, so bullets fade in from
     * the 0 set in the constructor.
     */
    public void update() {
        if (timer != null) {
            if (timer.tick()) {
                shouldFire = true;
            }
        }

        // Gathering continues while progress is below 1 or the timer has not fired, and release
        // needs both. With patternStep 0.25, progress reaches 1 after four updates, but the
        // bullets keep circling until the timer ticks.
        if (progress < 1 || !shouldFire) {
            progress += spawner.patternStep;

            if (progress >= 1) {
                progress = 1;
            }

            // The angle keeps advancing after progress is clamped, so a formation that is waiting
            // to fire keeps spinning.
            angle += spawner.patternAngularVelocity;
            angle = GeometryUtils.normalizeAngle(angle);


            for (int i = 0; i < bullets.size(); i++) {
                float buX = ((CustomBullet) bullets.get(i)).position.x;
                float buY = ((CustomBullet) bullets.get(i)).position.y;

                // Each target is the spawner position plus the bullet's offset rotated by angle
                // about the origin.
                float toX = spawner.position.x + GeometryUtils.rotatedX(0, 0, ((Vector22) offsets.get(i)).x, ((Vector22) offsets.get(i)).y, angle);
                float toY = spawner.position.y + GeometryUtils.rotatedY(0, 0, ((Vector22) offsets.get(i)).x, ((Vector22) offsets.get(i)).y, angle);

                // The interpolation factor is clamped to the range 0.06 to 1, so a patternStep of
                // 0.02 is used as 0.06 and a step of 3 as 1.
                float step = spawner.patternStep;
                if (step > 0.06f) {
                    if (step > 1) {
                        step = 1;
                    }
                } else {
                    step = 0.06f;
                }

                ((CustomBullet) bullets.get(i)).position.x = GeometryUtils.lerp(buX,toX,step);
                ((CustomBullet) bullets.get(i)).position.y = GeometryUtils.lerp(buY,toY,step);

                // The spawner's movement since its last position is added after the interpolation,
                // so the whole shape travels with the spawner.
                float dx = spawner.position.x - spawner.oldX;
                float dy = spawner.position.y - spawner.oldY;

                ((CustomBullet) bullets.get(i)).position.x += dx;
                ((CustomBullet) bullets.get(i)).position.y += dy;

                ((CustomBullet) bullets.get(i)).tintColor.a = progress;
            }
        } else {
            if (timer != null) {
                timer.stop();
            }

            for (int i = 0; i < bullets.size(); i++) {
                ((CustomBullet) bullets.get(i)).stopped = false;

                // shapeExpand pushes each bullet away from the spawner along the scaledDelta
                // vector for spreadRadius; the zero centerOffset leaves the spawner position
                // unchanged.
                if (spawner.patternShootType == BulletSpawner.PatternShootType.shapeExpand) {
                    Vector22 centerOffset = Vector22.ZERO;

                    Vector22 deltaVel = GeometryUtils.scaledDelta(spawner.position.x + centerOffset.x,spawner.position.y + centerOffset.y,((CustomBullet) bullets.get(i)).position.x,((CustomBullet) bullets.get(i)).position.y, spreadRadius);
                    ((CustomBullet) bullets.get(i)).velocity.x = deltaVel.x * ((CustomBullet) bullets.get(i)).movementSpeed;
                    ((CustomBullet) bullets.get(i)).velocity.y = deltaVel.y * ((CustomBullet) bullets.get(i)).movementSpeed;
                } else if (spawner.patternShootType == BulletSpawner.PatternShootType.circularExpand) {
                    // circularExpand sends each bullet outward along its own angle from the
                    // spawner; sine is negated for y, as in the branches below.
                    float tAngle = (float) GeometryUtils.negatedAngle(spawner.position.x,spawner.position.y, ((CustomBullet) bullets.get(i)).position.x,((CustomBullet) bullets.get(i)).position.y);

                    float velX = GeometryUtils.cosDegrees(tAngle);
                    float velY = GeometryUtils.sinDegrees(tAngle);

                    ((CustomBullet) bullets.get(i)).velocity.x = velX * ((CustomBullet) bullets.get(i)).movementSpeed;
                    ((CustomBullet) bullets.get(i)).velocity.y = -velY * ((CustomBullet) bullets.get(i)).movementSpeed;
                }
                else {
                    // The player-aimed case uses a single angle from the spawner, so every bullet
                    // gets the same direction. Otherwise each bullet draws the next angle from
                    // angleRanges; when angleRanges is null, velocities are left as they were.
                    if (spawner.targetPlayer) {
                        float tAngle = Drawer.angleTo(spawner.position.x, spawner.position.y, GameplayView.gameWorld.getPlayerPosition());

                        float velX = GeometryUtils.cosDegrees(tAngle);
                        float velY = GeometryUtils.sinDegrees(tAngle);

                        ((CustomBullet) bullets.get(i)).velocity.x = velX * ((CustomBullet) bullets.get(i)).movementSpeed;
                        ((CustomBullet) bullets.get(i)).velocity.y = -velY * ((CustomBullet) bullets.get(i)).movementSpeed;
                    } else {
                        if (spawner.angleRanges != null) {
                            float tAngle = spawner.angleRanges.next();
                            tAngle += spawner.addSelfRotationToAngleRange?spawner.rotation:0;

                            float velX = GeometryUtils.cosDegrees(tAngle);
                            float velY = GeometryUtils.sinDegrees(tAngle);

                            ((CustomBullet) bullets.get(i)).velocity.x = velX * ((CustomBullet) bullets.get(i)).movementSpeed;
                            ((CustomBullet) bullets.get(i)).velocity.y = -velY * ((CustomBullet) bullets.get(i)).movementSpeed;
                        }
                    }
                }
            }
            // Emptying the list and setting done ensure the release pass runs only once before the
            // manager removes the formation.
            shouldFire = false;
            bullets.clear();
            done = true;
        }
    }
}
