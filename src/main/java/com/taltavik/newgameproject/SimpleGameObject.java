/*
 * Provides an animated game object whose hooks do nothing and whose collisions return false, for
 * subclasses to override. When destroyed it passes resourceKey to PowerUpManager.restorePowerUp;
 * nothing here assigns that field.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vector22;
import app.powerups.PowerUpManager;

public class SimpleGameObject extends AnimatedGameObject {

    public String resourceKey;

    public SimpleGameObject(int id, MapObjectData params) {
        super(id, params);
    }

    /**
     * Does nothing here; ShieldObject overrides it to stop its timer and remove itself.
     */
    public void dismiss(){

    }

    @Override
    public void update() {

    }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int track) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 point) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        PowerUpManager.restorePowerUp(resourceKey);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject p) {
        return false;
    }
}
