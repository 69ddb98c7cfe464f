/*
 * Reverse of the hide action: clears the hide flag of an entity resolved at construction and makes
 * moving platforms visible again. An unregistered name does nothing.
 */
package app.action;

import app.entities.MovingPlatform;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;

public class UnhideAction extends ViewAction {
    public boolean flag = false;
    public GameEntity entity;
    public UnhideAction(String entityName) {
        entity = (GameEntity) LevelManager.namedEntities.get(entityName);
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {

        if (entity != null) {
            entity.hide = false;
        }

        if(entity instanceof MovingPlatform)
            ((MovingPlatform)entity).setVisible(true);
    }
}
