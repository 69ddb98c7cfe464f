/*
 * Detaches a named entity from its parent on each run; the entity is looked up once at
 * construction, so it must already be registered by name then.
 */
package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;

public class BreakFromParentAction extends ViewAction {
    public boolean flag = false;
    public GameEntity child;

    public BreakFromParentAction(String childName) {

        child = (GameEntity) LevelManager.namedEntities.get(childName);

    }
    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        child.breakFromParent();
    }
}
