package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.LevelManager;

/**
 * Stands for an action name that ViewAction.create does not know; it keeps the name and arguments
 * and does nothing when run.
 */
public class UnknownAction extends ViewAction {
    /**
     * Kept for inspection only; execute reads neither field.
     */
    public String actionName;
    public String actionArgs;

    /**
     * Both values are stored as given, including null.
     */
    public UnknownAction(String actionName, String actionArgs) {
        this.actionName = actionName;
        this.actionArgs = actionArgs;
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
    }
}
