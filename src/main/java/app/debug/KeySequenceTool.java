/*
 * Debug module that turns key codes fed through onMouseMove into hidden shortcuts. Codes arriving
 * less than a second apart are summed, and when the running total lands exactly on one of four
 * fixed values it shows the onscreen keyboard or flips the sleep, stress or log-console flag, then
 * starts counting again. Every other callback is left empty.
 */
package app.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.core.PlatformService;
import com.taltavik.platform.GameGDX;

public class KeySequenceTool extends DebugModule {
    public static KeySequenceTool instance = null;
    public int keyCount;
    public final int timeoutMs = 1000;
    public long lastKeyTime;
    public boolean disposing = false;

    /**
     * Creates the instance lazily and, on that first call only, asks the platform for a swipe
     * detector when GameGDX has no touch listener yet.
     */
    public static KeySequenceTool getInstance() {
        if (instance == null) {
            instance = new KeySequenceTool();
            if(GameGDX.instance.touchListener == null)
               PlatformService.createSwipeDetector();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float alpha) {
        // does nothing
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        // does nothing
    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        // does nothing
    }

    @Override
    public void onDestroy() {
        // empty
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // does nothing
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // does nothing
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // does nothing
    }

    @Override
    public void onBackPressed() {
        // empty
    }

    @Override
    public void updateLogic() {
        // does nothing
    }

    @Override
    public void clearEntities() {
        // If super.clearEntities re-enters this method, the disposing flag makes the nested call
        // return at once.
        if (disposing) return;
        disposing = true;
        super.clearEntities();
        disposing = false;
    }


    @Override
    public void onAnalyticsEvent(int eventId, String label) {
        // does nothing
    }

    @Override
    public void onCommand(int command, int value, String[] parameters) {
        // does nothing
    }

    @Override
    public void onActivate(String label) {
        // empty
    }

    @Override
    public void onDeactivate(String label) {
        // empty
    }

    @Override
    public void onResume() {
        // does nothing
    }

    @Override
    public void onMouseMove(int keyCode, int pointer) {
        long now = PlatformService.currentTimeMillis();
        // A gap longer than timeoutMs (1000 ms) discards the partial sum; lastKeyTime is stamped
        // on every call, so a chain survives as long as each code follows the last within a
        // second.
        if (now - lastKeyTime > timeoutMs) keyCount = 0; // reset after too long
        lastKeyTime = now;
        // key codes are summed; certain totals toggle debug features
        this.keyCount+=keyCode;
        // Totals are tested after each addition, so codes 200 then 42 reach 242 and show the
        // keyboard; a sequence that skips past a value keeps accumulating until a one-second gap
        // clears it.
        switch (this.keyCount){
            case 242:
                Gdx.input.setOnscreenKeyboardVisible(true);
                DebugManager.log("showing keyboard");
                keyCount = 0;
                break;
            case 354:
                DebugToggle.getInstance().sleepEnabled = !DebugToggle.getInstance().sleepEnabled;
                keyCount = 0;
                break;
            case 357:
                DebugToggle.getInstance().stressEnabled = !DebugToggle.getInstance().stressEnabled;
                keyCount = 0;
                break;
            case 360:
                LogConsole.getInstance().visible = !LogConsole.getInstance().visible;
                keyCount = 0;
                break;
        }
    }

    @Override
    public void onMouseDown(int button, int pointer) {
        // does nothing
    }

    @Override
    public void onMouseUp(int button, int pointer) {
        // does nothing
    }
}
