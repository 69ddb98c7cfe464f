/*
 * Holds play while a shared cinematic runs over the painted world. It returns to gameplay when the
 * cinematic is no longer active or when the player touches or drags. The cinematic sits in a
 * static field, so it outlives any one screen instance.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import cinematic.Cinematic;
import app.menu.GameplayView;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.LevelManager;

public class LoadingScreen extends GameScreen{

    // Containers
    public static Cinematic sharedResource;

    public boolean disposing10 = false;// dispose
    public GameplayView screen;

    public LoadingScreen(int id, GameView app) {
        super(id, app);
        screen = (GameplayView) app;
    }

    /**
     * releaseShared deallocates the cinematic before dropping it, whereas clearShared only drops
     * the reference.
     */
    public static void releaseShared() {
        if (sharedResource != null) {
            sharedResource._deallocateClass();
        }
        sharedResource = null;
    }

    public static void clearShared() {
        sharedResource = null;
    }

    /**
     * finish loading stage.
     */
    public final void finishScreen() {
        screen.updateWorld();
    }

    /**
     * dispose all required components
     */
    public void dispose() {
        // Re-entry guard, reset at the end so a later dispose can run again.
        if (disposing10 == true) {
            return;
        }
        disposing10 = true;

        if (screen != null) {
            screen.clearEntities();
        }
        screen = null;

        super.dispose();

        disposing10 = false;
    }

    // For GameScreen


    public void onAnimationComplete(int event) {
        // Nothing
    }

    public void load() {
    }

    public void unload() {
    }

    public void onPause() {
    }

    public void start() {
        // The world is refreshed first. With no cinematic set, nothing in this class leaves the
        // screen.
        finishScreen();
        // The cinematic ended by itself: play resumes.
        if (sharedResource != null && !sharedResource.active) GameplayView.setScreen(null);
    }


    public void update3() {
    }

    public void paint2(PolygonSpriteBatch gl) {
        LevelManager.getInstance().paintWorld(gl);
    }

    public void paintOverlay(PolygonSpriteBatch gl) {
    }

    public void setState(int subState) {
    }

    public void onPointerDown(int type, int x, int y) {
    }

    public void onPointerDragged(int type, int x, int y) {
        // Dragging or touching skips the cinematic, deactivating it before the screen is cleared.
        // With no cinematic, both do nothing.
        if (sharedResource != null) {
            sharedResource.deactivateCinematic();
            GameplayView.setScreen(null);
        }
    }

    public void onPointerUp(int type, int x, int y) {
    }

    public void onTouch(int type) {
        if (sharedResource != null) {
            sharedResource.deactivateCinematic();
            GameplayView.setScreen(null);
        }
    }

    public void onMessage2(String msg) {
    }

    public void onCommand(int cmd, int param, String[] name) {
    }

}
