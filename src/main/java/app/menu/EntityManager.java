/*
 * Keeps the player characters in an ObjectList, plus an ObjectMap keyed by player index or a given
 * depth, and forwards lifecycle and per-frame calls to each one in list order. The query methods
 * take an AnimatedGameObject and cast it to PlayerCharacter, except isPlayer, which checks list
 * membership. destroy clears and nulls both collections, so no other method may be called
 * afterwards.
 */
package app.menu;

import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import app.gameobjects.PlayerCharacter;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;

public class EntityManager {
    /**
     * The order used by every forwarding loop. Element 0 is the fallback for getMainEntity and the
     * source for getPosition and getFirst.
     */
    public ObjectList objects = new ObjectList();
    /**
     * Entries are added by add and addAt, and removed only by destroy.
     */
    public ObjectMap objectsByDepth = new ObjectMap();

    public void initialize() {
    }

    public void postUpdate() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).postUpdate();
        }
    }

    public void updateBounds() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).updateObjectBounds();
        }
    }

    /**
     * The map key is the entity's playerIndex. addAt uses a caller-given depth instead.
     */
    public void add(PlayerCharacter entity) {
        this.objects.add(entity);
        this.objectsByDepth.put(entity.playerIndex, entity);
    }

    public void addAt(PlayerCharacter entity, int depth) {
        this.objects.add(entity);
        this.objectsByDepth.put(depth, entity);
    }

    public void remove(PlayerCharacter entity) {
        this.objects.remove(entity);
    }

    public void pauseAll() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).pause();
        }
    }

    public void onStart() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).start();
        }
    }

    public void resumeAll() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).resume();
        }
    }

    public void updateChildren2() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).updateChildren();
        }
    }

    public void updateAnimations() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).animation.updatePosition();
        }
    }

    /**
     * Passing an object that is not a PlayerCharacter throws ClassCastException; the same holds
     * for the other casting queries.
     */
    public boolean isImmune(AnimatedGameObject animatedGameObject) {
        return ((PlayerCharacter) animatedGameObject).isImmune;
    }

    public boolean isHidden(AnimatedGameObject animatedGameObject) {
        return ((PlayerCharacter) animatedGameObject).isHidden();
    }

    /**
     * Works for any object, since it checks membership instead of casting.
     */
    public boolean isPlayer(AnimatedGameObject animatedGameObject) {
        return this.objects.contains(animatedGameObject);
    }

    public boolean isShielding(AnimatedGameObject animatedGameObject) {
        return ((PlayerCharacter) animatedGameObject).isShielded;
    }

    /**
     * A hidden or untargetable player is passed through.
     */
    public boolean isCollidable(AnimatedGameObject animatedGameObject) {
        return !((PlayerCharacter) animatedGameObject).isUntargetable()
                && !((PlayerCharacter) animatedGameObject).isHidden();
    }

    public boolean canBeHit(AnimatedGameObject animatedGameObject) {
        return ((PlayerCharacter) animatedGameObject).canBeHit();
    }

    /**
     * && runs isCollidable's cast only for objects already found in the list.
     */
    public boolean collidesWithPlayer(AnimatedGameObject animatedGameObject) {
        return isPlayer(animatedGameObject) && isCollidable(animatedGameObject);
    }

    /**
     * Stops or frees the movement of every player, as the movement states read movementLocked.
     */
    public void setPlayerLocked(boolean locked) {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).movementLocked = locked;
        }
    }

    /** The world flags of the camera node in charge (CameraNode.applyFlags); nothing in the tree reads them. */
    public boolean cameraFlag, levelFlag;

    public void setCameraFlag(boolean on) {
        cameraFlag = on;
    }

    public void setLevelFlag(boolean on) {
        levelFlag = on;
    }

    /**
     * The inventory slot of the players' consumables: Inventory.getCount reads slot 0 for a player.
     */
    public int getWorldIndex() {
        return 0;
    }

    public void broadcastEvent(int id, GameEntity parameter) {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).onExternalEvent(id, parameter);
        }
    }

    /**
     * The index is drawn by PlatformService.randomIntBelow from the list size.
     */
    public PlayerCharacter getRandomEntity() {
        ObjectList objectList = this.objects;
        return (PlayerCharacter) objectList.get(PlatformService.randomIntBelow(objectList.size()));
    }

    /**
     * Returns null for a missing or empty list. Otherwise it returns the first entity with
     * playerIndex 1: with indices [2, 1, 3] that is the second entity, and with [2, 3] it falls
     * back to the first.
     */
    public PlayerCharacter getMainEntity() {
        ObjectList objectList = this.objects;
        if (objectList == null || objectList.size() == 0) {
            return null;
        }
        for (int i = 0; i < this.objects.size(); i++) {
            PlayerCharacter entity = (PlayerCharacter) this.objects.get(i);
            if (entity.playerIndex == 1) {
                return entity;
            }
        }
        return (PlayerCharacter) this.objects.get(0);
    }

    /**
     * Starts at -999, so an empty list returns -999. For draw orders 1.5, 4 and 2 the result is 4.
     */
    public float getMaxDrawOrder() {
        ObjectIterator it = getObjects().iterator();
        float max = -999.0f;
        while (it.next()) {
            float depth = ((PlayerCharacter) it.current()).drawOrder;
            if (depth > max) {
                max = depth;
            }
        }
        return max;
    }

    public PlayerCharacter getPlayer() {
        return getMainEntity();
    }

    public Vector22 getPlayerPosition() {
        return getPosition();
    }

    /**
     * Reads element 0, not getMainEntity. It returns the player's own position object, so changing
     * it moves that player.
     */
    public Vector22 getPosition() {
        return ((PlayerCharacter) getObjects().get(0)).position;
    }

    public void clearCollisions() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).contactList.clear();
        }
    }

    public void reset() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).reset();
        }
    }

    public ObjectList getObjects() {
        return this.objects;
    }

    public void setActive(boolean isActive) {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).setActive(isActive);
        }
    }

    public void setVisible(boolean isVisible) {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).setVisible(isVisible);
        }
    }

    /**
     * Each player gets its own new array, so none of them share the coordinates.
     */
    public void setPosition(Vector22 p) {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).setPosition(new float[]{p.x, p.y, p.z});
        }
    }

    public PlayerCharacter getFirst(Vector22 distance) {
        return (PlayerCharacter) this.objects.get(0);
    }

    /**
     * Nulls both collections after clearing them.
     */
    public void destroy() {
        this.objects.clear();
        this.objectsByDepth.clear();
        this.objectsByDepth = null;
        this.objects = null;
    }

    public void updateCollisions() {
        ObjectIterator it = getObjects().iterator();
        while (it.next()) {
            ((PlayerCharacter) it.current()).collision.updateBounds();
        }
    }
}
