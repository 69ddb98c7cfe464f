/*
 * Moves an invisible carrier entity along an optional path, spins it at angularVelocity and can
 * pull it toward the camera. It removes itself on any frame it has no children. Its bounds are the
 * map bounds offset by the current position, and a placeholder animator reports its size from
 * those bounds. Switch events can retune speed and spin at runtime, and debug painting shows the
 * path and a magenta bounds rectangle.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import camera.CameraController;

public class PathMover extends AnimatedGameObject {
    public boolean freezeX, freezeY;
    public float followSpeed;
    public float angularVelocity;
    /**
     * A timer with value 3 that this class only clears during teardown.
     */
    public CountdownTimer cooldownTimer = new CountdownTimer(3);

    public boolean deallocating = false;
    /**
     * When true, children receive updateFromParentEmpty instead of the base child update.
     */
    public boolean useEmptyChildUpdate = false;

    public PathMover(float x, float y) {
        super(8999);
        this.position = new Vector22(x, y);
    }

    public PathMover(float x, float y, int id) {
        super(id);
        this.position = new Vector22(x, y);
    }

    public PathMover(MapObjectData entityInfo) {
        super(8999, entityInfo);
        // Defaults are speed 2 and angularVelocity 0.
        movementSpeed = Float.parseFloat((String) entityInfo.attributes.getOrDefault("speed", "2"));
        angularVelocity = entityInfo.attributes.containsKey("angularVelocity") ? Float.parseFloat((String) entityInfo.attributes.get("angularVelocity")) : 0F;
        setBoundsFromMapInfo(entityInfo);
        // Placeholder animator sized to the map bounds
        animation = new BaseAnimator() {
            @Override
            public int getWidth() {
                return (int) (right - left);
            }

            @Override
            public int getHeight() {
                return (int) (bottom - top);
            }

            @Override
            public void updatePosition() {

            }

            @Override
            public void setAnimation(int index, boolean loop, int priority) {

            }

            @Override
            public void setSpeed(int speed) {

            }

            @Override
            public void clearState() {

            }
        };
    }

    private void setBoundsFromMapInfo(MapObjectData entityInfo) {
        // For example, position (200, 100) with bounds (-50, -20, 50, 20) gives left 150, right
        // 250, top 80, bottom 120.
        left = this.position.x + entityInfo.bounds[0];
        right = this.position.x + entityInfo.bounds[2];
        top = this.position.y + entityInfo.bounds[1];
        bottom = this.position.y + entityInfo.bounds[3];
    }

    public void moveAlongPath() {
        // pathWay.advance returns the new direction, and the step scales it by speed and
        // deltaTime. For example, velocity (1, 0), speed 2 and deltaTime 0.5 move x by 1.
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        if (cooldownTimer != null) cooldownTimer.clearFlag();
        cooldownTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCollision(AnimatedGameObject ob) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 _switch, String switchEvent, float intValue) {
        // The two checks are independent; the float value replaces the current setting directly.
        if (switchEvent.equalsIgnoreCase("speed"))
            movementSpeed = intValue;
        if (switchEvent.equalsIgnoreCase("angularVelocity"))
            angularVelocity = intValue;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPos) {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vector22 cameraDrawPos) {
        if (pathWay != null) pathWay.drawPath(spriteBatch, cameraDrawPos);
        float x = left - cameraDrawPos.x;
        float y = top - cameraDrawPos.y;
        int gap = 3;
        Bitmap.drawLine(spriteBatch, x, y, x, bottom - cameraDrawPos.y, gap, 255, 0, 255, 255);
        Bitmap.drawLine(spriteBatch, x, y, right - cameraDrawPos.x, y, gap, 255, 0, 255, 255);
        Bitmap.drawLine(spriteBatch, x, bottom - cameraDrawPos.y, right - cameraDrawPos.x, bottom - cameraDrawPos.y, gap, 255, 0, 255, 255);
        Bitmap.drawLine(spriteBatch, right - cameraDrawPos.x, bottom - cameraDrawPos.y, right - cameraDrawPos.x, y, gap, 255, 0, 255, 255);
    }

    @Override
    public void removeFromCinematicTimeLines() {
        // Keep-alive movers stay in cinematic timelines.
        if (!keepAlive) {
            super.removeFromCinematicTimeLines();
        }
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and keep-alive movers are recorded with LevelManager.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            LevelManager.getInstance().recordRemoval(this);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Recomputed from the current position, so the bounds track path and camera movement.
        setBoundsFromMapInfo(entityMapInfo);
    }

    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        return super.shouldUpdateObject(bounds);
    }

    @Override
    public void update() {
        if (pathWay != null)
            moveAlongPath();

        rotation += angularVelocity * deltaTime;

        // A childless mover is flagged for removal that frame even if it still has a path to
        // follow.
        if (childrenList == null || childrenList != null && childrenList.size() == 0) {
            setRemove(true);
        }
        if (moveWithPlayer)
        {
            // Each frame closes a followSpeed fraction of the gap to the camera, and a frozen axis
            // gets zero. For example, camera x 300, position 200 and followSpeed 0.1 move x by 10.
            float x = (CameraController.getPositionX() - position.x) * (freezeX ? 0 : followSpeed);
            float y = (CameraController.getPositionY() - position.y) * (freezeY ? 0 : followSpeed);
            position.x += x;
            position.y += y;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int eventIndex, float time, String stringValue) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void updateChildren() {
        if (!useEmptyChildUpdate) {
            super.updateChildren();
        } else {
            // This branch requires childrenList to be non-null, because it calls size() directly.
            for (int i = 0; i < childrenList.size(); i++)
                ((GameEntity) (childrenList.get(i))).updateFromParentEmpty();
        }
    }
}
