package app.ui;

import app.mission.GameScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.platform.Bitmap;

/**
 * A screen that a GameScreen shows: it loads and draws its background files, and receives the
 * owner's lifecycle, input and paint calls. The hooks do nothing unless a subclass overrides them.
 */
public class ScreenBase {
    public int screenId;
    public String[] backgroundFiles;
    public Bitmap[] backgrounds;
    public GameScreen owner;
    public boolean hidden;

    public ScreenBase(int id, String[] backgroundFiles) {
        // owner stays null here until it is set from outside.
        this(id, backgroundFiles, null);
    }

    public ScreenBase(int id, String[] backgroundFiles, GameScreen owner) {
        this.screenId = id;
        this.backgroundFiles = backgroundFiles;
        this.owner = owner;
    }

    /**
     * Loads the background files; runs before the owner's onScreenReady.
     */
    public void loadAssets() {
        // The view's entities live in a LevelManager of its own, as play's do
        // (GameplayView.loadGameData); GameScreen and its actions look them up there.
        LevelManager.createInstance().load(screenId, new String[0], null, ".tex", "gameData", new LevelObjectLoader());
        // The level load above runs on every call; the backgrounds only when not held, so dispose
        // lets them load again.
        if (backgroundFiles == null || backgrounds != null)
            return;
        backgrounds = new Bitmap[backgroundFiles.length];
        for (int i = 0; i < backgroundFiles.length; i++) {
            // A null file leaves a null slot, which paint skips.
            if (backgroundFiles[i] != null)
                backgrounds[i] = new Bitmap(backgroundFiles[i]);
        }
    }

    /**
     * Runs once the screen is entered, when the owner's loader exists.
     */
    public void initialize() {
    }

    public void onEnter() {
        // Cleared first, so a screen left hidden is shown again on entry.
        hidden = false;
        initialize();
    }

    public void onExit() {
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch batch) {
        // Nothing is drawn while hidden, before loadAssets or after dispose.
        if (hidden || backgrounds == null)
            return;
        for (int i = 0; i < backgrounds.length; i++) {
            if (backgrounds[i] != null)
                Bitmap.drawBitmap(batch, backgrounds[i], 0, 0);
        }
    }

    public void paintGUI(PolygonSpriteBatch batch) {
    }

    public void onPress(int pointer, int x, int y) {
    }

    public void onDrag(int pointer, int x, int y) {
    }

    /**
     * True when the screen has handled the release.
     */
    public boolean onRelease(int pointer, int x, int y) {
        // The base screen handles no release.
        return false;
    }

    public void onMouseMoved(int x, int y) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void onBackPressed() {
    }

    public void onResize(int width, int height) {
    }

    public void onAnalyticsEvent(String value) {
    }

    public void animationEvent(int trackIndex, float time, String event) {
    }

    public void animationStateComplete(int trackIndex) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Called when the owner's resources are reloaded; the backgrounds are read again on the next
     * loadAssets.
     */
    public void release(boolean reload) {
        dispose();
    }

    public void dispose() {
        if (backgrounds != null) {
            for (int i = 0; i < backgrounds.length; i++) {
                if (backgrounds[i] != null)
                    backgrounds[i].dispose();
            }
        }
        // Null lets loadAssets read the files again and keeps paint from drawing freed bitmaps.
        backgrounds = null;
    }
}
