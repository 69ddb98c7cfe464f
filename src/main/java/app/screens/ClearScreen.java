package app.screens;

import app.mission.GameScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.Bitmap;

/**
 * The see-through screen that ClearScreenTutorial shows: it darkens the view with
 * AnimationIds.transparentScreen (which the wrapper loads) and takes no input of its own.
 */
public class ClearScreen {
    /** True while a clear screen is shown. */
    public static boolean shown;

    public int id;
    public GameScreen owner;

    public ClearScreen(int id, GameScreen owner) {
        this.id = id;
        this.owner = owner;
    }

    public void onShow() {
    }

    /**
     * shown is static, so hiding any clear screen clears the flag for all of them.
     */
    public void onHide() {
        shown = false;
    }

    public void paint(PolygonSpriteBatch batch) {
        // Nothing is drawn until AnimationIds.transparentScreen has been loaded.
        if (AnimationIds.transparentScreen != null) {
            // Stretched from the origin over the full screen size, so the darkening covers the
            // whole view.
            Bitmap.drawBitmapFloat(batch, AnimationIds.transparentScreen, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight);
        }
    }

    public void onAnimationEvent(int trackIndex, float time, String event) {
    }

    public void onAnimationStateComplete(int trackIndex) {
    }

    public void onDragged(int id, int x, int y) {
    }

    public void onPressed(int id, int x, int y) {
    }

    public void onReleased(int id, int x, int y) {
    }

    public void onDestroy() {
    }

    public void dispose() {
        // Only the owner reference is dropped; paint does not use it and still draws after
        // dispose.
        owner = null;
    }
}
