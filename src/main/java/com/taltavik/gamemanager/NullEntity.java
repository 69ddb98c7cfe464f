package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The parent of an entity whose map parent is missing or was set invalid, so parent is never
 * null. It is one shared entity that draws and updates nothing and keeps no children.
 */
public class NullEntity extends GameEntity {
    /**
     * One shared instance, but the constructor stays public so that a subclass such as the default
     * target can make its own.
     */
    private static NullEntity instance;

    /** The global entity's id, which isAncestor and the parent checks test for (-1). */
    public NullEntity() {
        ID = -1;
    }

    public static NullEntity instance() {
        // Made on first use; nothing here resets it.
        if (instance == null) instance = new NullEntity();
        return instance;
    }

    /** Takes no parent itself; GameEntity() calls this, so building the instance does not recurse. */
    @Override
    public void setParentInvalid() {
    }

    /**
     * Keeps no children, so an entity parented here is not listed through it.
     */
    @Override
    public void addChild(GameEntity child) {
    }

    /** Not a real parent, so a wave spawns the child at its spawn point instead. */
    @Override
    public boolean useAsSpawnPointForChildren() {
        return false;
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
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
