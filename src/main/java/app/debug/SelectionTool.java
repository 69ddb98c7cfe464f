/*
 * Debug tool for picking and moving level entities by touch. A release looks up the spatial-grid
 * cell under the converted touch point, selects the first entity whose rectangle contains it, and
 * stores the point as the drag target, which updateLogic copies into the selected entity's
 * position every frame. A press moves the drag target, a drag drops the selection, and mouse codes
 * 177 and 153 mark the selection for removal or show its name as a toast. selectedEntity is static
 * and also set by selectEntity.
 */
package app.debug;

import camera.CameraController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.core.ObjectList;
import app.core.ObjectMap;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;

public class SelectionTool extends DebugModule {
    public static SelectionTool instance = null;
    public static GameEntity selectedEntity = null;
    public boolean disposing = false;
    public static ObjectList selectionList;
    public float dragX, dragY;
    public static int boundsWidth = 100;
    public static int boundsHeight = 100;
    public static Rect dragBounds;

    public static SelectionTool getInstance() {
        if (instance == null) {
            instance = new SelectionTool();
            selectionList = new ObjectList();
            selectedEntity = null;
            // A boundsWidth by boundsHeight rectangle centred on the screen; on 800 by 480 it
            // starts at (350, 190).
            dragBounds = new Rect(GameManager.screenWidth / 2 - boundsWidth / 2,
                    GameManager.screenHeight / 2 - boundsHeight / 2, boundsWidth, boundsHeight);
        }
        return instance;
    }

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public void renderSprites(PolygonSpriteBatch spriteBatch, float alpha) {
        // do nothing
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        // do nothing
    }

    @Override
    public void renderHud(PolygonSpriteBatch spriteBatch) {
        if (selectedEntity != null) {
            DebugOverlay.recordValueA("selectedEntity", selectedEntity);
        }
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {
        // Touch input is used only when a level exists and the camera controller is enabled; the
        // press only moves the drag target, so a selected entity jumps to it on the next
        // updateLogic.
        if (LevelManager.getInstance() != null && CameraController.isEnabled()) {
            dragX = DebugManager.toScreenX(x);
            dragY = DebugManager.toScreenY(y);
        }
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        if (LevelManager.getInstance() != null && CameraController.isEnabled()) {
            // Hits are rebuilt from scratch on each release; only the single grid cell containing
            // the point is searched.
            selectionList.clear();
            float px = DebugManager.toScreenX(x);
            float py = DebugManager.toScreenY(y);
            int cellIndex = LevelManager.getInstance().spatialGrid.getCellIndex(px, py);
            GameEntity gameEntity2;
            ObjectMap objectList = LevelManager.getInstance().spatialGrid.getCell(cellIndex).getEntityMap();
            for (Object key : objectList.keys()) {
                gameEntity2 = (GameEntity) objectList.get((Integer) key);
                // Entities with ID 9000 are never picked.
                if (gameEntity2.ID != 9000 && GeometryUtils.rectContainsPoint(gameEntity2, px, py)) {
                    selectionList.add(gameEntity2);
                }
            }
            // A release on empty space keeps the current selection and drag target.
            if (selectionList.size() == 0) {
                return;
            }
            if (selectedEntity != null) {
                selectedEntity.isSelected = false;
            }
            // The first hit in the cell map's key order wins; every hit is still logged below.
            selectedEntity = (GameEntity) selectionList.get(0);
            selectedEntity.isSelected = true;
            dragX = DebugManager.toScreenX(x);
            dragY = DebugManager.toScreenY(y);
            for (int i = 0; i < selectionList.size(); i++) {
                DebugManager.log( "Selected: " + ((GameEntity) selectionList.get(i)).name + " "+selectionList.get(i));
            }

        }
    }

    /**
     * Selects the level entity of the given name, as a touch on it would; an unknown or empty name
     * leaves nothing selected (GameScreen clears the selection this way when a level loads).
     */
    public void selectEntity(String name) {
        if (selectedEntity != null) {
            selectedEntity.isSelected = false;
        }
        selectedEntity = (GameEntity) LevelManager.namedEntities.get(name);
        if (selectedEntity != null) {
            selectedEntity.isSelected = true;
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // A drag logs where the selected entity was left and releases it; dragging does not move
        // it.
        if (selectedEntity != null) {
            Vector22 position = selectedEntity.position;
            DebugManager.log(selectedEntity+" released at: "+position);
            selectedEntity.isSelected = false;
        }
        selectedEntity = null;
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void updateLogic() {
        if (selectedEntity != null) {
            // Entities flagged for removal are dropped from the selection before being moved;
            // their isSelected flag is not cleared here.
            if (selectedEntity.shouldRemove()) {
                selectedEntity = null;
                return;
            }
            selectedEntity.position.x = dragX;
            selectedEntity.position.y = dragY;
            if(selectedEntity.gameObject != null) {
                try{
                    // Entities with a game object also get their animation repositioned and
                    // skeleton root scale resynced; any failure is logged and the entity keeps its
                    // new position.
                    selectedEntity.gameObject.animation.updatePosition();
                    selectedEntity.gameObject.animation.renderer.skeleton.getRootBone().setScale(selectedEntity.getScaleX(), selectedEntity.getScaleY());
                }catch(Exception ignored){
                    DebugManager.log("Error in Debug");
                }
            }
        }
    }

    @Override
    public void clearEntities() {
        if (disposing) return;
        disposing = true;
        super.clearEntities();
        disposing = false;
    }


    @Override
    public void onAnalyticsEvent(int eventId, String label) {
        // do nothing
    }

    @Override
    public void onCommand(int command, int value, String[] parameters) {
        // do nothing
    }

    @Override
    public void onActivate(String label) {
        // empty
    }

    @Override
    public void onDeactivate(String label) {
        // Only the reference is dropped; the entity's isSelected flag is left as it was.
        selectedEntity = null;
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onMouseMove(int screenX, int screenY) {
        // do nothing
    }

    @Override
    public void onMouseDown(int button, int pointer) {
        // do nothing
    }

    @Override
    public void onMouseUp(int button, int pointer) {
        if (button == 177) {
            if (selectedEntity != null) {
                selectedEntity.isSelected = false;
                // Code 177 flags the selection for removal; the entity leaves the selection here
                // rather than waiting for updateLogic to drop it.
                selectedEntity.setRemove(true);
                selectedEntity = null;
            }
        }
        if (button == 153 && selectedEntity != null) {
            // DebugToast replaces the last four characters of the text with clock digits, so the
            // name must have at least four characters.
            DebugToast.show(0, 0, selectedEntity.name);
        }
    }
}
