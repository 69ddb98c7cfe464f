package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The default target of homing bullets: a placeholder that is never alive (HP 0) nor targetable,
 * so a bullet holding it keeps its heading and looks for a real target again. It is made on first
 * use and dropped with the level's statics.
 */
public class EntityRegistry {

    private static GameEntity defaultTarget;

    public static GameEntity getDefaultTarget() {
        if (defaultTarget == null) defaultTarget = new DefaultTarget();
        return defaultTarget;
    }

    public static void clear() {
        defaultTarget = null;
    }

    private static final class DefaultTarget extends GameEntity {
        DefaultTarget() {
            currentHP = 0;
            targetable = false;
        }

        @Override
        public void update() {
        }

        @Override
        public void delayedUpdate() {
        }

        @Override
        public void paint(PolygonSpriteBatch g, Vector22 cameraPos) {
        }

        @Override
        public void resetEntity() {
        }

        @Override
        public void animationEvent(int soundStringIndex, float polyRuntime, String soundType) {
        }

        @Override
        public void animationStateComplete(int index) {
        }
    }
}
