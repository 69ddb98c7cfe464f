/*
 * A trigger that watches its children and fires its switch once they drop off. Map attributes
 * choose the condition and whether children are removed with it, and the map bounds give its box.
 * onCreatedAllObjects records the starting child count. Each update first follows the parent bone,
 * if there is one, and then checks the condition. When the condition holds, it activates the
 * switch, or reports an error if there is none, and flags itself for removal. updateFromParent
 * moves and scales it with a moving parent and refreshes its grid cells and children.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.AnimatedGameObject;
import app.debug.GameLog;
import app.menu.GameplayView;

/**
 *  invisible object which ignores collisions and triggers its switch when its children are removed
 *
 */
public class SwitchTrigger extends AnimatedGameObject {

    public Switch_v2 switchObject;
    public Vector22 pivot;
    public int triggerMode; //1 - zeroChildren , 2 - reduceChildren
    /**
     * Child count captured in onCreatedAllObjects; until then it is 0, which keeps mode 2 from
     * firing.
     */
    public int childCountThreshold;
    public boolean removeChildrenOnDie;
    /**
     * Guards _deallocateClass against re-entry while it is running.
     */
    public boolean deallocated = false;

    public SwitchTrigger(int id, MapObjectData objectData) {
        super(id, objectData);

        initialize();
        readConfig(objectData);
        setBoundsFromConfig(objectData);
    }

    private void setBoundsFromConfig(MapObjectData objectData) {
        // bounds holds offsets from position in the order left, top, right, bottom.
        left = position.x + objectData.bounds[0];
        right = position.x + objectData.bounds[2];
        top = position.y + objectData.bounds[1];
        bottom = position.y + objectData.bounds[3];
    }

    private void readConfig(MapObjectData objectData) {
        // Any other condition string leaves triggerMode 0, for which isTriggered never returns
        // true.
        String triggerCondition = (String) objectData.attributes.getOrDefault("triggerCondition", "zeroChildren");

        if (triggerCondition.equals("zeroChildren")) {

            triggerMode = 1;

        } else if (triggerCondition.equals("reduceChildren")) {

            triggerMode = 2;

        }

        // Defaults to true; any value other than "true", case-insensitive, gives false.
        removeChildrenOnDie = Boolean.parseBoolean((String) objectData.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    public void initialize() {

    }

    public final boolean isTriggered() {
        // With three children at load, the threshold is 3, so mode 2 fires as soon as the count
        // falls to 2, while mode 1 waits for 0.
        if ((triggerMode == 1 && childrenList.size() == 0) ||
                (triggerMode == 2 && childrenList.size() < childCountThreshold)) {
            return true;
        }

        return false;
    }

    @Override
    public void _deallocateClass() {

        if (deallocated) return;
        deallocated = true;

        // The switch is deallocated along with this trigger and the reference is dropped.
        if (switchObject != null) switchObject._deallocateClass();
        switchObject = null;

        if (pivot != null) pivot.dispose();
        pivot = null;

        super._deallocateClass();

        // The flag is cleared again so a later deallocation of a reused object still runs.
        deallocated = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Must run after all map objects exist, so that every child is counted.
        childCountThreshold = childrenList.size();
    }

    @Override
    public void removeChildrenOnSelfRemove() {

        // Children are removed with this object only when the map allowed it.
        if (removeChildrenOnDie) {
            super.removeChildrenOnSelfRemove();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject collider) {
        return false;
    }

    @Override
    public void animationEvent(int trackID, float start, String eventID) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraTranslation) {

    }

    @Override
    public void update() {
        if (parentBone != null) { //set the Position of this entity to exact Parent Position
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            this.rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        // Once triggered, the object is removed whether or not a switch was linked.
        if (isTriggered()) {

            if (switchObject == null) {
                GameplayView.gameWorld.getPlayer().handleError();
                GameLog.logAtLevel(name + ": Switch Missing", 1);
            } else {
                switchObject.activate();
            }

            setRemove(true);
        }

    }

    @Override
    public void updateFromParent(float frameDeltaX, float frameDeltaY, float frameDeltaRotation, float scaleFactorX, float scaleFactorY) {
        // Nothing moved, so the position, the grid and the children stay as they are.
        if (frameDeltaRotation == 0.0f && frameDeltaY == 0.0f && frameDeltaX == 0.0f) {
            return;
        }


        // Shifts by the parent's frame delta, then scales the result about the parent's position;
        // adding (result - current) leaves position equal to the scaled point.
        saveOldParameters();
        Vector22 vector22 = this.position;
        vector22.x += frameDeltaX;
        vector22.y += frameDeltaY;

        float rayCastResultX = GeometryUtils.affineX(this.parent.position.x, this.parent.position.y, vector22.x, vector22.y, scaleFactorX, scaleFactorY);

        float rayCastResultY = GeometryUtils.affineY(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, scaleFactorX, scaleFactorY);
        vector22 = this.position;
        float vector22Copy1AxisX = vector22.x;
        float vector22Copy1AxisY = vector22.y;
        vector22.x += rayCastResultX - vector22Copy1AxisX;
        vector22.y += rayCastResultY - vector22Copy1AxisY;
        this.rotation += frameDeltaRotation;

        // Grid cells are updated only when a level manager and gameObject exist.
        if (com.taltavik.gamemanager.LevelManager.getInstance() != null && gameObject != null) {
            com.taltavik.gamemanager.LevelManager.getInstance().spatialGrid.updateEntityCells(this);
        }

        // Children are moved after this object, so they read its final position.
        updateChildren();
    }


}
