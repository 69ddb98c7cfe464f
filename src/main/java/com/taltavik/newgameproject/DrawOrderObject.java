/*
 * Keeps a static list of draw-order markers sorted by ascending drawOrder, each of which paints
 * whatever other code queued into it for the current frame. Callers queue entities with addBehind
 * and Spine skeletons with addFront, addressing a marker by its position in instances. paint draws
 * the entities additively, then the skeletons, restores the batch blend function and empties both
 * queues, so items must be queued again every frame. The markers return false from onCollision,
 * stay out of grid cells and report themselves inside any rect.
 */
package com.taltavik.newgameproject;

import cinematic.Cinematic;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Switch_v2;
import app.core.ObjectList;

public class DrawOrderObject extends com.taltavik.gamemanager.AnimatedGameObject {
    /**
     * Shared by every marker and ordered by drawOrder when each marker is constructed; _initStatic
     * replaces it with an empty list.
     */
    public static ObjectList instances = new ObjectList();
    public ObjectList behindList, frontList;

    /**
     * The first argument is an index into instances, not a drawOrder value: with markers of
     * drawOrder 5 and 10 built, index 1 selects the marker with 10.
     */
    public static void addBehind(int drawOrder, com.taltavik.gamemanager.GameEntity entity) {
        ((DrawOrderObject) instances.get(drawOrder)).behindList.add(entity);

    }

    public static void addFront(int drawOrder, com.taltavik.platform.SpineSkeleton skeleton) {
        ((DrawOrderObject) instances.get(drawOrder)).frontList.add(skeleton);
    }

    public static void _initStatic() {
        instances = new ObjectList();
    }

    public DrawOrderObject(MapObjectData mapData) {
        super(426, mapData);
        initialize();

        // insert stops the loop at the first larger drawOrder; the contains
        // check only covers the case where it was never inserted.
        for (int i = 0; i < instances.size(); i++) {
            // Strict comparison, so a marker whose drawOrder equals an existing one lands after
            // it: inserting 5 into [3, 5, 8] gives [3, 5, new 5, 8].
            if (this.drawOrder < ((DrawOrderObject) instances.get(i)).drawOrder) {
                instances.insert(i, this);
                break;
            }
        }

        if (!instances.contains(this)) {
            instances.add(this);
        }

        updateObjectBounds();
    }

    public void initialize() {
        behindList = new ObjectList();
        frontList = new ObjectList();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, com.taltavik.gamemanager.Vector22 point) {
        // Saved before drawing and restored after both loops, so whatever blending the queued
        // draws leave set does not carry over to later draws in this batch.
        int src = polygonSpriteBatch.getBlendSrcFunc();
        int dst = polygonSpriteBatch.getBlendDstFunc();

        for (int i = 0; i < behindList.size(); i++) {
            ((com.taltavik.gamemanager.GameEntity) behindList.get(i)).paintAdditive(polygonSpriteBatch, point);
        }

        for (int i = 0; i < frontList.size(); i++) {
            com.taltavik.platform.SpineSkeleton.drawInternal(polygonSpriteBatch, ((com.taltavik.platform.SpineSkeleton) frontList.get(i)).skeleton, point, true);
        }

        polygonSpriteBatch.setBlendFunction(src, dst);
        // Queues are emptied after each paint, so an entity queued once is drawn once.
        behindList.clear();
        frontList.clear();

    }

    @Override
    public boolean onCollision(com.taltavik.gamemanager.AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 20 by 20 box around the position, independent of any sprite.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void onCinematicEvent(String name, String[] params, Cinematic eventReference) {
        super.onCinematicEvent(name, params, eventReference);
        // A drawOrder change from a cinematic or switch event updates the field only; the marker
        // keeps its place in instances, fixed by the value it had at construction. params[0] must
        // hold a number.
        if (name.equalsIgnoreCase("drawOrder")) {
            drawOrder = Float.parseFloat(params[0]);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String target, float id) {
        if (target.equalsIgnoreCase("drawOrder")) {
            this.drawOrder = id;
        }
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    /**
     * This and areObjectBoundsInsideRect report true for any rect, so bounds-based checks never
     * exclude the marker.
     */
    @Override
    public boolean shouldUpdateObject(com.taltavik.gamemanager.Rect bounds) {
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(com.taltavik.gamemanager.Rect rect) {
        return true;
    }
}
