/*
 * Records a checkpoint the first time its collider reports a collision. In onCreatedAllObjects the
 * comma-separated "checkpointSwitchToActivate" attribute and the object's position are turned into
 * a FrameSet. On the first collision a new FrameSet built from that one is stored in the shared
 * GameplayView.levelScripts and labelled with the music that is playing. initCheckpoint must
 * therefore run before any collision, or the stored data is still null when it is copied.
 */
package com.taltavik.newgameproject;

import collision.BoundedCollider;
import app.core.ObjectMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import app.menu.GameplayView;
import app.nodes.MusicNode;

public class Checkpoint extends AnimatedGameObject {


    /**
     * Set on the first collision and never cleared in this class, so later touches leave
     * levelScripts alone; paintDebug shows its value.
     */
    public boolean triggered;
    public FrameSet checkpointData;
    public boolean deallocating = false;

    public Checkpoint(MapObjectData entityMapInfo) {
        super(358, entityMapInfo);
        collision = new BoundedCollider(this, entityMapInfo.bounds);
        collision.setAnimationName("onlyWithPlayer");
    }

    public final void initCheckpoint(ObjectMap attributes) {
        // The attribute holds switch names separated by commas, e.g. "doorA,doorB" becomes
        // {"doorA","doorB"}; when it is absent an empty array is used, so checkpointData is never
        // null after this runs.
        String list = (String) attributes.get("checkpointSwitchToActivate");

        if (list != null) {

            String[] switches = list.split(",");

            checkpointData = new FrameSet(switches, position.x, position.y);

        } else {
            checkpointData = new FrameSet(new String[]{}, position.x, position.y);
        }

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry in case the superclass teardown calls back into this method
        // while it is running.
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;

    }

    @Override
    public void update() {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void animationEvent(int eventId, float trackTime, String name) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject o) {
        if(!triggered){
            // A new FrameSet is built from checkpointData; this needs initCheckpoint to have run
            // first (in onCreatedAllObjects).
            GameplayView.levelScripts = new FrameSet(checkpointData);
            GameplayView.levelScripts.setLabel(MusicNode.getCurrentMusic());
            triggered = true;
        }
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float value) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        initCheckpoint(entityMapInfo.attributes);

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        collision.draw(polygonSpriteBatch, point);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        drawString(polygonSpriteBatch,"checkpoint: "+triggered, 0, point);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return super.shouldUpdateObject(rect);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collider's extents, so top is the smaller Y and bottom the larger.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }
}
