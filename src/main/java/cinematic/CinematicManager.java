/*
 * Keeps static registries of a level's cinematics and drives them each frame. register adds every
 * cinematic to activeCinematics keyed by UID, and keepAlive ones also to keepAliveCinematics;
 * markActive and markInactive, called as a cinematic activates or deactivates, maintain
 * loadedCinematics, the list updateAll updates and paintLoaded draws. The debug editor picks
 * hoveredCinematic with selectAtPoint and toggles it with toggleOnKey, and releaseAll tears
 * everything down and leaves the fields null.
 */
package cinematic;

import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import camera.CameraController;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;

public class CinematicManager {
    /**
     * Every registered cinematic by UID, playing or not; paintActive, notifyCreated and
     * selectAtPoint walk it.
     */
    public static ObjectMap activeCinematics;
    public static ObjectMap keepAliveCinematics;
    /**
     * Cinematic last picked by selectAtPoint; its selected flag stays true while it holds this
     * spot.
     */
    public static Cinematic hoveredCinematic;
    /**
     * Cinematics activated and not yet deactivated, in activation order.
     */
    public static ObjectList loadedCinematics;
    public boolean dirty = false;

    /**
     * Deallocates what each collection holds and then nulls them all; a cinematic held in several
     * collections is deallocated from each. register recreates the collections afterwards.
     */
    public static void releaseAll() {
        if (keepAliveCinematics != null) {
            ObjectIterator key_it = keepAliveCinematics.keyIterator();
            while (key_it.next())
                if (keepAliveCinematics.get((Integer) key_it.current()) != null)
                    ((Cinematic) keepAliveCinematics.get((Integer) key_it.current()))._deallocateClass();
            keepAliveCinematics.clear();
        }
        keepAliveCinematics = null;
        if (activeCinematics != null) {
            ObjectIterator key_it = activeCinematics.keyIterator();
            while (key_it.next())
                if (activeCinematics.get((Integer) key_it.current()) != null)
                    ((Cinematic) activeCinematics.get((Integer) key_it.current()))._deallocateClass();
            activeCinematics.clear();
        }
        activeCinematics = null;
        if (hoveredCinematic != null)
            hoveredCinematic._deallocateClass();
        hoveredCinematic = null;
        if (loadedCinematics != null) {
            for (int i = 0; i < loadedCinematics.size(); i++) {

                if (loadedCinematics.get(i) != null)
                    ((Cinematic) loadedCinematics.get(i))._deallocateClass();
            }
            loadedCinematics.clear();
        }
        loadedCinematics = null;
    }

    public static void markActive(Cinematic cinematic) {
        // Needs loadedCinematics created by register or initLists; activateCinematic calls this
        // only when not already active, so one activation adds a cinematic once.
        loadedCinematics.add(cinematic);
    }

    /**
     * Creating the lists lazily here also creates keepAliveCinematics, so a keepAlive cinematic
     * does not need initLists to have run first.
     */
    public static void register(Cinematic c) {
        // Creation is keyed on activeCinematics alone, so all three collections appear together on
        // the first registration.
        if (activeCinematics == null) {
            activeCinematics = new ObjectMap();
            loadedCinematics = new ObjectList();
            keepAliveCinematics = new ObjectMap();
        }
        activeCinematics.put(c.getUID(), c);
        if (c.keepAlive) {
            keepAliveCinematics.put(c.getUID(), c);
        }
    }

    public static void markInactive(Cinematic cinematic) {
        // Needs loadedCinematics created first, as markActive does.
        loadedCinematics.remove(cinematic);
    }

    public static void initLists() {
        // Replaces all three collections with empty ones without deallocating what they held.
        activeCinematics = new ObjectMap();
        loadedCinematics = new ObjectList();
        keepAliveCinematics = new ObjectMap();
    }

    public static void toggleOnKey(int keycode) {
        // Only this keycode reacts; the hovered cinematic flips between activated and deactivated.
        if (keycode == 154) {
            if (hoveredCinematic != null) {
                if (hoveredCinematic.active) {
                    hoveredCinematic.deactivateCinematic();
                } else {
                    hoveredCinematic.activateCinematic();
                }
            }
        }
    }

    public static void notifyCreated() {
        // Walks every registered cinematic once all map objects exist; needs register or initLists
        // to have run.
        Object[] actorArray = activeCinematics.keys();
        for (int i = 0; i < actorArray.length; i++) {
            Cinematic cinematic = (Cinematic) activeCinematics.get((Integer) actorArray[i]);
            cinematic.createdAllObjects();
        }
    }

    public static void paintLoaded(PolygonSpriteBatch spriteBatch, Vector22 cPos) {
        for (int i = 0; i < loadedCinematics.size(); i++) {
            Cinematic cinematic = (Cinematic) loadedCinematics.get(i);
            cinematic.paint(spriteBatch, cPos);
        }
    }

    public static void paintActive(PolygonSpriteBatch spriteBatch, Vector22 cPos) {
        Object[] actorArray = activeCinematics.keys();
        for (int i = 0; i < actorArray.length; i++) {
            Cinematic cinematic = (Cinematic) activeCinematics.get((Integer) actorArray[i]);
            cinematic.paint(spriteBatch, cPos);
        }
    }

    public static void selectAtPoint(int screenId, float sx, float sy) {
        Object[] cinams = activeCinematics.values();
        // Screen to world: the camera's left edge plus the screen offset divided by the camera
        // scale. Example: left 1000, scale 2 and sx 300 give x = 1150.
        final float x = CameraController.getLeft() + sx * 1f / GameManager.s_cameraManager.getScale();

        final float y = CameraController.getTop() + sy * 1f / GameManager.s_cameraManager.getScale();

        // Each cinematic containing the point is selected in turn, so the last match in values
        // order ends up hovered; when none matches, the previous selection stays.
        for (int i = 0; i < cinams.length; i++) {
            Cinematic cinam = (Cinematic) cinams[i];
            if (cinam.boundLeft < x && cinam.boundRight > x && cinam.boundTop < y && cinam.boundBottom > y) {
                if (hoveredCinematic != null) hoveredCinematic.selected = false;
                hoveredCinematic = cinam;
                cinam.selected = true;
            }
        }
    }

    public static void updateAll() {
        for (int i = 0; i < loadedCinematics.size(); i++) {
            Cinematic cinematic = (Cinematic) loadedCinematics.get(i);
            // Cinematics without activate are updated every frame; those with it only while they
            // overlap LevelManager.updateRect.
            if (!cinematic.activateOnLoad || cinematic.shouldUpdateObject(LevelManager.updateRect)) {

                // wakeUp runs on the first frame back in range, and sleep on the first skipped
                // frame after one that updated.
                if (!cinematic.wasUpdatedLastFrame()) {
                    cinematic.wakeUp();
                }
                ((Cinematic) loadedCinematics.get(i)).update();
            } else if (cinematic.wasUpdatedLastFrame()) {
                cinematic.sleep();
            }
        }
    }


}
