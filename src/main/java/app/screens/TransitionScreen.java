package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.Bitmap;

import app.menu.GameplayView;
import transition.DefaultTransition;
import transition.Transition;

/**
 * Plays a transition over the game and closes itself when it has finished.
 */
public class TransitionScreen extends Screen {
    public boolean deallocated = false;
    public GameplayView gameView;
    public Transition transition;

    public TransitionScreen(int id, GameView view) {
        super(id, view);
        gameView = (GameplayView) view;
        transition = new DefaultTransition();
        init();
    }

    @Override
    public void deallocate() {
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
            // Deallocation also disposes of the game view passed to the constructor, so this
            // screen ends that view's life.
            gameView.dispose();
        }
        this.gameView = null;
        super.deallocate();
        deallocated = false;
    }

    @Override
    public void onAnimationEvent(int state, float time, String event) {}

    @Override
    public void onAnimationComplete(int state) {}

    @Override
    public void activate() {
        // Activating the screen resets the transition to state 0, so a reused screen plays the
        // transition from the start.
        init();
    }

    @Override
    public void deactivate() {}

    @Override
    public void init() {
        transition.setState(0);
        transition.update();
    }

    @Override
    public void keyPressed(int key) {}

    @Override
    public void keyReleased(int key) {}

    @Override
    public void backPressed() {}

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        // Pending batched drawing is flushed before the scene is painted beneath the transition.
        Bitmap.flush();
        gameView.paintScene(batch);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        transition.paint(batch);
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {}

    @Override
    public void pointerPressed(int pointer, int x, int y) {}

    @Override
    public void pointerReleased(int pointer, int x, int y) {}

    @Override
    public void update() {
        transition.update();
        int state = transition.getState();
        // State 1 moves straight on to state 2, while state 3 closes this screen. The scene keeps
        // updating in every state.
        if (state != 1) {
            // the transition has finished
            if (state == 3) {
                GameplayView.setActiveScreen(null);
            }
        } else {
            transition.setState(2);
        }
        gameView.updateScene();
    }

    @Override
    public void onTextInput(String text) {}

    @Override
    public void onDialogResult(int dialogId, int button, String[] options) {}
}
