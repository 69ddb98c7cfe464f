/*
 * Abstract base for level entities drawn as GUI: paint and update hand off to the subclass's
 * paintContent and updateContent, gated by the hide and hideUpdateAndPaint flags. Both update and
 * bounds checks use one screen-rectangle test against LevelManager.paintOffset, and only entities
 * flagged isGUIEntity can pass it. Once all objects exist and config is loaded, entities carrying
 * the isStaminaRelated attribute hide themselves.
 */
package app.mission;

import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;

public abstract class GUIEntity extends GameEntity {

    public String label = "";

    public GUIEntity() {
    }

    public GUIEntity(MapObjectData _entitymapinfo) {
        super(_entitymapinfo);
        DebugManager.log("1 GUIEntity: " + this.name);
    }

    public void setHidden(boolean hidden) {
        // Only painting checks hide; updateContent still runs unless hideUpdateAndPaint is set.
        this.hide = hidden;
    }

    public abstract void paintContent(PolygonSpriteBatch polyBatch, Vector22 paintOffset);

    public abstract void updateContent();

    public boolean releasing = false;

    @Override
    public void _deallocateClass() {
        // A nested _deallocateClass made during the parent's teardown returns at once.
        if (this.releasing)
            return;
        this.releasing = true;
        super._deallocateClass();
        this.releasing = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return shouldUpdateObject(rect);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (!GameConfigManager.configLoaded)
            return;
        if (entityMapInfo.attributes.containsKey("isStaminaRelated"))
            this.hide = true;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 paintOffset) {
        if (this.hide)
            return;
        paintContent(polyBatch, paintOffset);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polyBatch) {
        super.paintOnGUI(polyBatch);
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The rect argument is not used. Example: screenWidth 800, paintOffset.x 100, left 850 and
        // right 950 give 750 < 800 and 850 > 0, so the entity passes horizontally.
        if(this.isGUIEntity) {
            if (left - LevelManager.paintOffset.x < GameManager.screenWidth && (right - LevelManager.paintOffset.x > 0 && top - LevelManager.paintOffset.y < GameManager.screenHeight) && bottom - LevelManager.paintOffset.y > 0)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public void update() {
        if(hideUpdateAndPaint)
            return;
        updateContent();
    }
}
