package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vector22;

/**
 * What a WaterMine registers when it explodes. Nothing in the tree says what the blast spawns, so
 * this object holds nothing and removes itself on its first update.
 */
public class SpawnInfo extends AnimatedGameObject {

    public SpawnInfo() {
        // Type id -1, which matches no id in ObjectTypes.
        super(-1);
    }

    @Override
    public void update() {
        // Marked for removal on its first update, so it stays in the world for one update at most.
        setRemove(true);
    }

    @Override
    public void paint(PolygonSpriteBatch p, Vector22 cameraPos) {
    }

    @Override
    public boolean onCollision(AnimatedGameObject hitter) {
        // Never reacts to a hit.
        return false;
    }

    @Override
    public void animationEvent(int nameId, float time, String eventName) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int state) {
    }
}
