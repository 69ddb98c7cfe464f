/*
 * Draws the debug options from DebugManager.debugOptions over the HUD, one line each with its on
 * or off state read through DebugManager.isDebugActivated. Every other hook of the module is left
 * empty, so the view only reads debug state and changes nothing.
 */
package app.screens;

import app.debug.DebugManager;
import app.debug.DebugModule;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.Bitmap;

/**
 * Debug view of the debug configuration: each stored debug option with its current state, drawn
 * over the HUD while the view is shown (DebugManager.initDebug shows it).
 */
public class DebugConfigView extends DebugModule {

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        String[] options = DebugManager.debugOptions;
        // Each call re-reads every option's state, so a toggled option shows its new state on the
        // next draw.
        for (int i = 0; i < options.length; i++) {
            boolean on = DebugManager.isDebugActivated(options[i]);
            // Lines are spaced half a font height apart, matching the 0.5 text scale. For example,
            // with a font height of 40, option 2 sits at y = 30 + 40 * 0.5 * 2 = 70. An option
            // that is on drops the first and third colour values to 0.
            Bitmap.drawTextScaledColored(batch, options[i] + ": " + (on ? "on" : "off"), 30,
                    30 + Bitmap.getFontHeight() * 0.5f * i, on ? 0 : 255, 255, on ? 0 : 255, 255, 0.5f);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onTouchDown(int x, int y, int id) {
    }

    @Override
    public void onTouchUp(int x, int y, int id) {
    }

    @Override
    public void onTouchDragged(int x, int y, int id) {
    }

    /**
     * No state to advance here, because renderHud rebuilds the whole list from DebugManager.
     */
    @Override
    public void updateLogic() {
    }

    @Override
    public void renderSprites(PolygonSpriteBatch batch, float deltaTime) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAnalyticsEvent(int eventId, String label) {
    }

    @Override
    public void onCommand(int command, int value, String[] parameters) {
    }

    @Override
    public void onMouseMove(int keyCode, int pointer) {
    }

    @Override
    public void onMouseDown(int keyCode, int pointer) {
    }

    @Override
    public void onMouseUp(int keyCode, int pointer) {
    }

    @Override
    public void onActivate(String label) {
    }

    @Override
    public void onDeactivate(String label) {
    }
}
