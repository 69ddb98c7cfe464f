/*
 * Empties a named entity of all its children when run.
 */
package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;

public class RemoveAllChildrenAction extends ViewAction {
    public boolean flag = false;
    public GameEntity parent;

    public RemoveAllChildrenAction(String parentName) {
        parent = (GameEntity) LevelManager.namedEntities.get(parentName);
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        // The parent is looked up once, at construction, so a name not yet registered leaves it
        // null and the action inert.
        if (parent != null)
            parent.removeAllChildren();
    }
}
