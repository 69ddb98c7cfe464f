/*
 * A canvas entity whose every callback does nothing and whose key and pointer handlers return
 * false, so it draws nothing and takes no input. It is used as a shared instance, and its presence
 * on the current canvas is checked by matching platformType against each entity. open adds it only
 * when no entity of that type is there yet.
 */
package app.dialog;

import app.core.ObjectList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.CanvasObject;
import com.taltavik.gamemanager.GameManager;

public class BlankScreen extends CanvasObject {
    /**
     * Shared instance created lazily by getInstance; nothing here clears it.
     */
    public static BlankScreen instance;

    public BlankScreen(int platformType) {
        this.platformType = platformType;
    }

    public static BlankScreen getInstance() {
        if (instance == null) {
            // Created on first use with platformType 4; later calls return the same object.
            instance = new BlankScreen(4);
        }
        return instance;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void renderSprites(PolygonSpriteBatch brush, float dt) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderHud(PolygonSpriteBatch brush) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTouchDown(int screenX, int screenY, int pointer) {
    }

    @Override
    public void onTouchUp(int screenX, int screenY, int pointer) {
    }

    @Override
    public void onTouchDragged(int screenX, int screenY, int pointer) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onAnalyticsEvent(int eventType, String eventData) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCommand(int commandType, int eventType, String[] data) {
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

    @Override
    public void onMouseMoved(int x, int y) {

    }

    @Override
    public boolean onPointerPressed(int button, int x, int y) {
        return false;
    }

    @Override
    public boolean onPointerReleased(int button, int x, int y) {
        return false;
    }

    /**
     * Counts as open when there is no canvas, or when any entity with the same platformType is
     * present, not only this instance.
     */
    public boolean isOpen() {
        if (GameManager.currentCanvas == null) return true;

        ObjectList entities = GameManager.currentCanvas.getEntities();
        for (int i = 0; i < entities.size(); i++) {
            CanvasObject entity = (CanvasObject) entities.get(i);
            if (entity.platformType == platformType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Since isOpen is true without a canvas, addEntity runs only when a canvas exists.
     */
    public void open() {
        if (!isOpen()) {
            GameManager.currentCanvas.addEntity(this);
        }
    }
}
