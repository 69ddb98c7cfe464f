package com.taltavik.gamemanager;

/**
 * The default target of homing bullets: a placeholder that is never alive (HP 0) nor targetable,
 * so a bullet holding it keeps its heading and looks for a real target again. It is made on first
 * use and dropped with the level's statics.
 */
public class EntityRegistry {

    private static GameEntity defaultTarget;

    public static GameEntity getDefaultTarget() {
        // Built on first call after clear(), so each level gets a fresh placeholder.
        if (defaultTarget == null) defaultTarget = new DefaultTarget();
        return defaultTarget;
    }

    public static void clear() {
        // The next getDefaultTarget call builds a new one; bullets still holding the old one keep
        // that one.
        defaultTarget = null;
    }

    /** A NullEntity (draws and updates nothing) that is never alive nor targetable. */
    private static final class DefaultTarget extends NullEntity {
        DefaultTarget() {
            currentHP = 0;
            targetable = false;
        }
    }
}
