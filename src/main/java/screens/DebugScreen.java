package screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;

/**
 * The debug view (view 9999): a blank canvas left to the debug tools, which GameManager still
 * draws and feeds. isShown holds while it is up; GameManager then keeps game input from the
 * canvas.
 */
public class DebugScreen extends GameView {
    /**
     * A plain static that every lifecycle step writes. GameManager reads it to hold game input
     * back from the canvas.
     */
    public static boolean isShown;

    @Override
    public void onCreate() {
        // Set in both onCreate and onShow, so the flag is true however the view comes up.
        isShown = true;
    }

    @Override
    public void onShow() {
        isShown = true;
    }

    @Override
    public void onHide() {
        // Cleared on both hide and destroy, so a view that is no longer up stops holding back
        // input.
        isShown = false;
    }

    @Override
    public void onDestroy() {
        isShown = false;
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

    @Override
    public void updateLogic() {
    }

    @Override
    public void renderSprites(PolygonSpriteBatch g, float deltaTime) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderHud(PolygonSpriteBatch g) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAnalyticsEvent(int param1, String momentsName) {
    }

    @Override
    public void onCommand(int i, int keysLength, String[] textToBeCopied) {
    }

    @Override
    public void onMouseMove(int x, int y) {
    }

    @Override
    public void onMouseDown(int x, int y) {
    }

    @Override
    public void onMouseUp(int x, int y) {
    }
}
