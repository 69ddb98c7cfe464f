/*
 * Waits two seconds over the painted world, then fades in a black overlay and starts a level once
 * it is opaque. load creates the timer, start drives updateFade, and paintOverlay draws the rect
 * only after the wait is over.
 */
package app.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

public class FadeOutScreen extends GameScreen{
    public GameplayView screen;

    /**
     * Re-entry guard: a nested dispose during cleanup returns at once. The flag is reset at the
     * end so a later dispose can run again.
     */
    public boolean disposing12 = false; // dispose
    public int alpha;

    public CountdownTimer fade;
    public boolean fadeDone;

    public FadeOutScreen(int id, GameView app) {
        super(id, app);
        screen = (GameplayView)app;
    }

    /**
     * dispose all required components
     */
    public void dispose() {
        if (disposing12 == true) {
            return;
        }
        disposing12 = true;

        if (screen != null) {
            screen.clearEntities();
        }
        screen = null;

        if (fade != null) {
            fade.clearFlag();
        }
        fade = null;

        super.dispose();
        disposing12 = false;
    }

    // For GameScreen


    public void onAnimationComplete(int event) {
        // Nothing
    }

    /**
     * Must run before start, since updateFade calls fade.tick() without a null check.
     */
    public void load() {
        fade = null;
        fadeDone = false;
        fade = new CountdownTimer(2.0f);
        fade.restart();
    }

    public void unload() {
    }

    public void onPause() {
    }

    public void start() {
        updateFade();
    }

    /**
     * Once tick() reports true, fadeDone is set and alpha restarts at 0. Each later call adds 2:
     * after 128 calls alpha reaches 256 and is clamped to 255, and the next call runs the level
     * start sequence and returns.
     */
    public final void updateFade() {
        if (fade.tick()) {
            fade.stop();
            fadeDone = true;
            alpha = 0;
        } else if (fadeDone) {
            if (alpha == 255) {
                // Fully qualified because the imported LevelManager is a different class, used
                // here only for painting.
                com.taltavik.newgameproject.LevelManager.getCurrentLevel().setActive(true);
                com.taltavik.newgameproject.LevelManager.startLevelById(1);
                com.taltavik.newgameproject.LevelManager.unlockFirstLevel();
                GameConfigManager.startLevel(506);
                return;
            }
            alpha += 2;
            if (alpha > 255) {
                alpha = 255;
            }
        }
    }

    public void update3() {
    }

    public void paint2(PolygonSpriteBatch gl) {
        LevelManager.getInstance().paintWorld(gl);
    }

    public void paintOverlay(PolygonSpriteBatch gl) {
        if (fadeDone) {
            Bitmap.drawRect(gl, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        }

    }

    public void setState(int subState) {

    }

    public void onPointerDown(int type, int x, int y) {
    }

    public void onPointerDragged(int type, int x, int y) {
    }

    public void onPointerUp(int type, int x, int y) {
    }

    public void onTouch(int type) {
    }

    public void onMessage2(String msg) {
    }

    public void onCommand(int cmd, int param, String[] name) {
    }
}
