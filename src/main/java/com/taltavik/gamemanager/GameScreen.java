/*
 * Base for a screen driven by a GameView; subclasses supply loading, input, update, painting,
 * pause and command handling. Skeleton animation callbacks are forwarded to onAnimationEvent and
 * onAnimationComplete, which do nothing unless overridden, and interruptions are ignored. restart
 * just calls start again. dispose clears the manager's entities and disposes any transition.
 */
package com.taltavik.gamemanager;

import app.core.SkeletonListener;
import app.mission.Actor;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class GameScreen implements SkeletonListener {

    public int screenId;
    public Actor transition;
    public GameView manager;
    public boolean disposing = false;
    public String name;

    public GameScreen(int s, GameView manager) {
        screenId = s;
        // This constructor names the screen after its numeric id, so id 7 gives the name "7".
        // toString reports the id whichever constructor was used.
        name = screenId + "";
        this.manager = manager;
    }

    public GameScreen(int s, GameView manager, String name) {
        screenId = s;
        this.manager = manager;
        this.name = name;
    }

    public abstract void load();

    public abstract void unload();

    public abstract void onPause();

    public abstract void onTouch(int id);

    public abstract void setState(int state);

    public abstract void update3();

    public abstract void paint2(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void paintOverlay(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void onPointerDown(int px, int py, int pid);

    public abstract void onPointerDragged(int px, int py, int pid);

    public abstract void onPointerUp(int px, int py, int pid);

    public abstract void start();

    public abstract void onMessage2(String resource);

    public abstract void onCommand(int type, int args, String[] argsString);

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String str) {
        onAnimationEvent(trackIndex, time, str);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        onAnimationComplete(trackIndex);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    public void onAnimationEvent(int trackIndex, float time, String str) {
    }

    public void onAnimationComplete(int trackIndex) {
    }

    public void onTrackChanged(int fromTrack, int toTrack) {

    }

    @Override
    public String toString() {
        return "Screen: " + screenId;
    }

    public void restart() {
        start();
    }

    public void dispose() {
        // Reentrancy guard: a nested dispose during teardown returns at once, and the flag is
        // cleared at the end so dispose can run again.
        if (disposing) return;
        disposing = true;
        // The manager is told to clear its entities before the reference to it is dropped.
        if (manager != null) manager.clearEntities();
        manager = null;
        if (transition != null) transition.dispose();
        transition = null;
        disposing = false;
    }
}
