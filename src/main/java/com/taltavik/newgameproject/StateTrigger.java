package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import player.Player;
import com.taltavik.gamemanager.GameView;

public class StateTrigger {
    public boolean active = false;
    public CountdownTimer timer = new CountdownTimer(10.0f);
    public float lastX;
    public DirectionPointer tracker;

    public final void updateState() {
        // State id 1 counts as active; leaving it starts the timer and entering it stops it.
        boolean state = Player.getStatus().state.id == 1;
        if (active && !state) {
            start();
        } else if (!active && state) {
            stop();
        }
        active = state;
    }

    public final void checkTrigger() {
        float dX = Math.abs(Player.getX() - lastX);
        // A jump of 1000 or more only resets the reference X. A tracker spawns only after the
        // player stays within that distance until the timer runs out.
        if (dX < 1000) {
            if (timer.advance(GameView.getTimeScale())) {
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
        lastX = Player.getX();
    }

    public final void spawnTracker() {
        if (tracker == null) {
            tracker = new DirectionPointer(Player.getX(), Player.getY(), GameView.gameWorld.getLayer());
            LevelManager.getInstance().addEntity(this.tracker);
        }else if(!tracker.areObjectBoundsInsideRect(LevelManager.paintRect)){
            tracker.position.set(Player.getX(), Player.getY());
        }
        if (!tracker.isActive()) {
            tracker.activate();
        }

    }

    public void tick() {
        if (!Player.isPaused() && Player.isActive()) {
            updateState();
            checkTrigger();
        }
    }
}
