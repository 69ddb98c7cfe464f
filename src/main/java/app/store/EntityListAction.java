/*
 * Resets a list of toggle buttons, named by a pipe-separated statement, to off. The names are
 * resolved once at construction, so entities must already be registered; missing names stay null
 * and are skipped.
 */
package app.store;

import app.action.ViewAction;

import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;

public class EntityListAction extends ViewAction {

    /**
     * A named entity that is not a ToggleButton causes a ClassCastException in the constructor.
     */
    public ToggleButton[] entities = null;
    public boolean enabled = false;

    public EntityListAction(String statement) {
        String[] params = GeometryUtils.splitByRegex(statement, "\\|");
        entities = new ToggleButton[params.length];

        for (int i = 0; i < params.length; i++) {
            entities[i] = (ToggleButton) LevelManager.namedEntities.get(params[i]);

        }
    }

    @Override
    public void execute(LevelManager levelManager, ButtonEntity callee) {

        ToggleButton entity;
        for (int i = 0; i < entities.length; i++) {
            entity = entities[i];
            if (entity == null) {
                continue;
            }
            if (!entity.toggleable) {
                continue;
            }
            entity.toggledOn = false;

            entity.onReleased(0, (int) entity.position.x, (int) entity.position.y);
        }
    }

}
