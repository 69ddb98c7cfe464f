/*
 * Container entity with ID 348 whose bounds are centred on its position and sized by width, height
 * and absolute scale. Those bounds feed one on-screen test, shared by the update and bounds
 * checks, which lets everything pass while LevelManager.paintOffset is null. Once all objects
 * exist and config is loaded, the entity hides and drops its animation when it carries
 * isStaminaRelated or sits under a DecorationEntity.
 */
package app.mission;

import app.entities.ContainerEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;

public class StaminaEntity extends ContainerEntity {

    /**
     * Guards _deallocateClass against re-entry while the parent teardown runs.
     */
    public boolean releasing = false;

    public StaminaEntity(MapObjectData _entitymapinfo) {
        super(_entitymapinfo);
        this.ID = 348;
    }

    @Override
    public void _deallocateClass() {
        if (this.releasing)
            return;
        this.releasing = true;
        super._deallocateClass();
        this.releasing = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if(LevelManager.paintOffset!=null) {
            if (left - LevelManager.paintOffset.x < GameManager.screenWidth && (right - LevelManager.paintOffset.x > 0 && top - LevelManager.paintOffset.y < GameManager.screenHeight) && bottom - LevelManager.paintOffset.y > 0)
                return true;
            else
                return false;
        }
        // With no paint offset yet, the entity counts as visible.
        return true;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Without loaded config, both the attribute check and the parent check are skipped.
        if(!GameConfigManager.configLoaded)
            return;
        if(entityMapInfo.attributes.containsKey("isStaminaRelated")) {
            this.animation = null;
            this.hide = true;
        }
        GameEntity parent = this.parent;
        if(parent != null && parent instanceof DecorationEntity) {
            this.hide = true;
            this.animation = null;
        }
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polyBatch, Vector22 paintOffset) {
        super.paintEntity(polyBatch, paintOffset);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if(LevelManager.paintOffset!=null) {
            if (left - LevelManager.paintOffset.x < GameManager.screenWidth && (right - LevelManager.paintOffset.x > 0 && top - LevelManager.paintOffset.y < GameManager.screenHeight) && bottom - LevelManager.paintOffset.y > 0)
                return true;
            else
                return false;
        }
        return true;
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void updateObjectBounds() {
        // Example: position (100, 50), width 40, height 20, scaleX -2 and scaleY 1 give left 60,
        // right 140, top 40 and bottom 60; a negative scale never flips the bounds.
        this.left = this.boundsLeft = this.position.x - (this.width / 2.0f) * Math.abs(this.getScaleX());
        this.right = this.boundsRight = this.position.x + (this.width / 2.0f) * Math.abs(this.getScaleX());
        this.top = this.boundsTop = this.position.y - (this.height / 2.0f) * Math.abs(this.getScaleY());
        this.bottom = this.boundsBottom = this.position.y + (this.height / 2.0f) * Math.abs(this.getScaleY());
    }

}
