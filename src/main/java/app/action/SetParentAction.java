/*
 * Attaches one named entity under another; both are resolved at construction from "parent|child".
 * A third field of any value also moves the child onto the parent's position.
 */
package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;

public class SetParentAction extends ViewAction {
    public boolean flag = false;
    public GameEntity parent, child;

    public boolean keepPosition;
    public SetParentAction(String parentChild) {
        String[] data = GeometryUtils.splitByRegex(parentChild, "\\|");
        parent = (GameEntity) LevelManager.namedEntities.get(data[0]);
        child = (GameEntity) LevelManager.namedEntities.get(data[1]);
        if (data.length > 2)
            keepPosition = true;
    }
    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        parent.addChild(child);
        if (keepPosition)
        {
            // Old parameters are saved before the position is overwritten, and updateChildren runs
            // only after the new position is set.
            child.saveOldParameters();
            child.position.x = parent.position.x;
            child.position.y = parent.position.y;
            child.updateChildren();
        }
    }
}
