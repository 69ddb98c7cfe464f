/*
 * Stretches a container vertically to match the stock count of the selected store item. It then
 * recomputes the bounds from the current scale, so the hit area follows the stretched size.
 */
package app.hud;

import app.entities.ContainerEntity;
import app.mission.StoreUtils;
import app.shop.ShopManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;

public class BoundsItem  extends ContainerEntity {
    public BoundsItem(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        // The local refers to the entity's own offset, so these writes change the entity directly:
        // half the width horizontally and zero vertically.
        Vector22 offset = this.offset;
        offset.x = width/2;
        offset.y = 0;
    }
    @Override
    public void update() {
        super.update();
        // Vertical scale grows linearly with stock. A stock of 0 gives 2/7, about 0.29, and a
        // stock of 5 gives 7/7 = 1.
        float scaleY = (2f+ShopManager.getStockCount(StoreUtils.getSelectedId()))/7f;
        setScale(1.02f, scaleY);
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        // Unlike update, this hook only rescales while an item is selected.
        if(StoreUtils.getSelectedId()!=null) {
            float scaleY = (2f + ShopManager.getStockCount(StoreUtils.getSelectedId())) / 7f;
            setScale(1.02f, scaleY);
        }
    }

    //Overrided to use dynamic height using scaleY
    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position and use the absolute scale, so a mirrored, negative scale
        // still puts left below right.
        left=boundsLeft=position.x - (width/2) * Math.abs(getScaleX());
        right=boundsRight=position.x + (width/2) * Math.abs(getScaleX());
        top=boundsTop=position.y - (height/2) * Math.abs(getScaleY());
        bottom=boundsBottom=position.y + (height/2) * Math.abs(getScaleY());
    }
    
}
