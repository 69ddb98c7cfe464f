/*
 * Shows a DirectionPointer once the player has stayed near one spot for a while. tick, which does
 * nothing while the player is paused or inactive, first tracks move and idle transitions: going
 * idle restarts the countdown, and moving again stops it and deactivates the pointer. It then
 * advances the countdown by the time scale while the player stays within 1000 of the last saved x.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import app.menu.GameplayView;

public class StateTrigger {
    public boolean active = false;
    public CountdownTimer timer = new CountdownTimer(10.0f);
    public float lastX;
    public DirectionPointer tracker;

    public final void updateState() {
        // Moving counts as active; stopping starts the timer and moving again stops it.
        boolean state = GameplayView.gameWorld.getPlayer().stateMachine.currentState == GameplayView.gameWorld.getPlayer().stateMachine.getMoveState();
        if (active && !state) {
            start();
        } else if (!active && state) {
            stop();
        }
        active = state;
    }

    public final void checkTrigger() {
        float dX = Math.abs(GameplayView.gameWorld.getPlayer().position.x - lastX);
        // Moving 1000 or more from lastX only moves the reference point; for example, lastX 0 and
        // a player x of 1200 resets lastX without spawning a pointer.
        if (dX < 1000) {
            if (timer.advance(GameplayView.getTimeScale())) {
                spawnTracker();
                saveLastX();
            }
        } else {
            saveLastX();
        }
    }

    public final void stop() {
        timer.stop();
        if(tracker != null) {
            tracker.deactivate();
        }
    }

    public final void start() {
        saveLastX();
        timer.restart();
    }

    public final void saveLastX() {
        lastX = GameplayView.gameWorld.getPlayer().position.x;
    }

    public final void spawnTracker() {
        // The pointer is created once at the player's position and reused; later it is moved to
        // the player only if it has left the paint rect.
        if (tracker == null) {
            tracker = new DirectionPointer(GameplayView.gameWorld.getPlayer().position.x, GameplayView.gameWorld.getPlayer().position.y, GameplayView.gameWorld.getMaxDrawOrder());
            LevelManager.getInstance().addEntity(this.tracker);
        }else if(!tracker.areObjectBoundsInsideRect(LevelManager.paintRect)){
            tracker.position.set(GameplayView.gameWorld.getPlayer().position.x, GameplayView.gameWorld.getPlayer().position.y);
        }
        if (!tracker.isActive()) {
            tracker.activate();
        }

    }

    public void tick() {
        if (!GameplayView.gameWorld.getPlayer().stateMachine.isPaused() && GameplayView.gameWorld.getPlayer().isActive()) {
            updateState();
            checkTrigger();
        }
    }
}
