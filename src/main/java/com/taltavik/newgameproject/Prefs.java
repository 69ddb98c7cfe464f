package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.AnimatedGameObject;

/**
 * Effect controller of a non-human enemy (EnemyBase.effectController): switched on with a level
 * when a player shot hits the enemy, switched off when the enemy dies or leaves the scene.
 */
public class Prefs {
    public AnimatedGameObject owner;
    public Array bones;
    public boolean isActive;
    /** Set before deactivate() when the enemy is taken out of the scene at once. */
    public boolean hide;
    public int level;

    public Prefs(AnimatedGameObject owner, Array bones) {
        this.owner = owner;
        this.bones = bones;
    }

    public void activate(int level) {
        this.level = level;
        isActive = true;
        // A new activation clears any hide flag left from before.
        hide = false;
    }

    public void deactivate() {
        isActive = false;
        // Level 0 with isActive false is the off state.
        level = 0;
    }

    /**
     * Switches off first, then drops owner and bones, so a freed controller holds no enemy.
     */
    public void _deallocateClass() {
        deactivate();
        owner = null;
        bones = null;
    }
}
