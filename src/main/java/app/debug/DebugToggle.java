/*
 * Debug module that slows the game on demand: a mouse-down at x 110 toggles a 450 ms sleep in
 * every updateLogic call, x 111 toggles running the current canvas's updateLogic eight extra times
 * per call, and deactivating switches both off.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;

import app.core.PlatformService;

public class DebugToggle extends DebugModule {
    public boolean sleepEnabled;
    public boolean stressEnabled;
    public boolean inReset = false;
    public int panelWidth = 400;
    public int panelHeight = 80;
    /**
     * Shared instance created on the first getInstance call.
     */
    public static DebugToggle instance;

    public static DebugToggle getInstance() {
        if (instance == null) {
            instance = new DebugToggle();
        }
        return instance;
    }
    @Override
    public void onCreate() {

    }

    @Override
    public void renderSprites(PolygonSpriteBatch batch, float delta) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }
    @Override
    public void renderHud(PolygonSpriteBatch batch) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }
    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void updateLogic() {
        // Simulate a slow frame
        if (sleepEnabled) {
            // Blocks the calling thread, so each call takes at least 450 ms, capping updates near
            // two per second.
            PlatformService.sleepThread(450);
        }
        // Run the current canvas logic eight extra times per frame
        if (stressEnabled) {
            // The calls run back to back on this thread, so their cost adds directly to the frame
            // time.
            GameManager.currentCanvas.updateLogic();
            GameManager.currentCanvas.updateLogic();
            GameManager.currentCanvas.updateLogic();
            GameManager.currentCanvas.updateLogic();
            GameManager.currentCanvas.updateLogic();
            GameManager.currentCanvas.updateLogic();
            GameManager.currentCanvas.updateLogic();
            GameManager.currentCanvas.updateLogic();
        }
    }

    @Override
    public void onAnalyticsEvent(int event, String pageName) {

    }

    @Override
    public void onCommand(int cmd, int x, String[] arr) {

    }

    @Override
    public void onActivate(String mode) {

    }

    @Override
    public void onDeactivate(String mode) {
        // Clearing both flags keeps a deactivated toggle from still slowing the game.
        sleepEnabled = false;
        stressEnabled = false;
    }

    @Override
    public void clearEntities() {
        // inReset makes a nested clearEntities call during the base one return at once instead of
        // recursing.
        if (inReset) return;
        inReset = true;
        super.clearEntities();
        inReset = false;
    }

    @Override
    public void onResume() {

    }


    @Override
    public void onMouseMove(int x, int y) {

    }

    @Override
    public void onMouseDown(int x, int y) {
        if (x == 110) {
            sleepEnabled = !sleepEnabled;
        } else if (x == 111) {
            stressEnabled = !stressEnabled;
        }
    }

    @Override
    public void onMouseUp(int x, int y) {

    }
}
