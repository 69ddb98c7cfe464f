package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;

public class ExitCurrentViewAction extends ViewAction {
    public boolean flag = false;
    public int id;

    /**
     * Unlike changeView, the current view is always left and the named view is started as a whole
     * level, even inside a GameScreen with a loader.
     */
    public ExitCurrentViewAction(String viewName) {
        // The view id is resolved once here, so the name must already be known to GameConstants.
        id = GameConstants.getViewId(viewName);
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        GameConfigManager.startLevel(id);
    }
}
