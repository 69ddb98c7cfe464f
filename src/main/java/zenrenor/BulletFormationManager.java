/*
 * Keeps static lists of active rings and formations and advances them on each update, removing any
 * that report they are finished. The lists are created by the constructor, so getInstance must run
 * before the add methods, update or disposeAll are used; disposeAll on lists that were never
 * created throws, and the exception is caught. reset clears only the instance, so the next
 * getInstance replaces both lists with empty ones.
 */
package zenrenor;

import app.core.ObjectList;
import app.enemy.CustomBullet;

import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.GameConfigManager;

public class BulletFormationManager {
    public static BulletFormationManager instance;
    public static ObjectList formations;
    public static ObjectList rings;

    /**
     * Rings and formations are disposed before both lists are emptied. An exception is printed
     * only when debug logging is on.
     */
    public static void disposeAll() {
        try {
            for (int i = 0; i < rings.size(); i++) {
                ((BulletRing) rings.get(i)).dispose();
            }

            for (int i = 0; i < formations.size(); i++) {
                ((BulletFormation) formations.get(i)).dispose();
            }
            rings.clear();
            formations.clear();
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public BulletFormationManager() {
        formations = new ObjectList();
        rings = new ObjectList();
    }

    public static BulletFormationManager getInstance() {
        if (instance == null) {
            instance = new BulletFormationManager();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * i and j become the ring's velocity, and the origin is taken from the spawner's position at
     * this moment. Each bullet is given the ring and its index, which matches its offset's
     * position in the ring's point list.
     */
    public void addRing(ObjectList offsets, float speed, float angleIncrement, BulletSpawner spawner, ObjectList bullets, float i, float j) {
        BulletRing ring = new BulletRing(offsets, speed, angleIncrement, spawner);
        ring.origin = new Vector22(spawner.position.x, spawner.position.y);
        for (int bulletIndex = 0; bulletIndex < bullets.size(); bulletIndex++) {
            CustomBullet sampleBullet = (CustomBullet) bullets.get(bulletIndex);
            // initTimer runs once per bullet, and each call replaces and restarts the ring's
            // timer. With no bullets it never runs, so the ring has no timer and does not start
            // waiting.
            ring.initTimer(spawner.patternShootDelay);
            sampleBullet.bulletRing = ring;
            sampleBullet.bulletRingIndex = bulletIndex;
        }

        ring.velocity.x = i;
        ring.velocity.y = j;

        rings.add(ring);
    }

    public void addFormation(ObjectList formation, ObjectList _bullets, BulletSpawner spawner) {
        BulletFormation f = new BulletFormation(formation, _bullets, spawner);
        formations.add(f);
    }

    /**
     * Finished rings have only their point lists cleared, not dispose, and finished formations get
     * onEnd before they are removed.
     */
    public void update() {
        for (int i = 0; i < rings.size(); i++) {
            BulletRing ring = (BulletRing) rings.get(i);
            ring.update();

            if (ring.isFinished()) {
                ring.clearLists();
                // After removeAt, the next element moves into slot i, and stepping i back stops it
                // from being skipped.
                rings.removeAt(i);
                i--;
            }
        }

        for (int i = 0; i < formations.size(); i++) {
            BulletFormation f = (BulletFormation) formations.get(i);
            f.update();

            if (f.isDone()) {
                f.onEnd();
                formations.removeAt(i);
                i--;

            }
        }
    }
}
