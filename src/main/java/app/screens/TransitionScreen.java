/*
 * Shows a DefaultTransition over the game world and closes itself once the transition reports
 * state 3. The constructor and load() both reset the transition to state 0 through onPause(). Each
 * start() advances the transition, moves state 1 on to state 2, and updates the world underneath.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.platform.Bitmap;

import app.menu.GameplayView;
import transition.DefaultTransition;
import transition.Transition;

/**
 * Plays a transition over the game and closes itself when it has finished.
 */
public class TransitionScreen extends GameScreen {
    public boolean deallocated = false;
    public GameplayView gameView;
    public Transition transition;

    public TransitionScreen(int id, GameView view) {
        super(id, view);
        // The cast needs the GameView to be a GameplayView; any other type throws
        // ClassCastException here.
        gameView = (GameplayView) view;
        transition = new DefaultTransition();
        onPause();
    }

    @Override
    public void dispose() {
        // The flag is set only during disposal and cleared at the end, so it stops re-entry from
        // super.dispose() rather than a second call; disposal also clears the game view's
        // entities.
        if (deallocated) {
            return;
        }
        deallocated = true;
        Transition transition = this.transition;
        if (transition != null) {
            transition.dispose();
        }
        this.transition = null;
        GameplayView gameView = this.gameView;
        if (gameView != null) {
            gameView.clearEntities();
        }
        this.gameView = null;
        super.dispose();
        deallocated = false;
    }

    @Override
    public void onAnimationEvent(int state, float time, String event) {}

    @Override
    public void onAnimationComplete(int state) {}

    @Override
    public void load() {
        // Resetting to state 0 here makes a reused screen play the transition from the start.
        onPause();
    }

    @Override
    public void unload() {}

    @Override
    public void onPause() {
        transition.setState(0);
        transition.update();
    }

    @Override
    public void onTouch(int key) {}

    @Override
    public void setState(int key) {}

    @Override
    public void update3() {}

    @Override
    public void paint2(PolygonSpriteBatch batch) {
        Bitmap.flush();
        gameView.drawWorld(batch);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch batch) {
        transition.paint(batch);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {}

    @Override
    public void onPointerDragged(int pointer, int x, int y) {}

    @Override
    public void onPointerUp(int pointer, int x, int y) {}

    @Override
    public void start() {
        transition.update();
        int state = transition.getState();
        // State 1 is moved to 2 at once, so it lasts a single update; states 0 and 2 are left to
        // the transition, and 3 closes the screen.
        if (state != 1) {
            // the transition has finished
            if (state == 3) {
                GameplayView.setScreen(null);
            }
        } else {
            transition.setState(2);
        }
        // The world is updated every frame, including the frame that closes the screen.
        gameView.updateWorld();
    }

    @Override
    public void onMessage2(String text) {}

    @Override
    public void onCommand(int dialogId, int button, String[] options) {}
}
