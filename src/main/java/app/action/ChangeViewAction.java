/*
 * Switches the displayed view or level. The target id is resolved from the argument at
 * construction. At run time, a game screen with a level loader switches in place; otherwise a
 * level is started through the config manager. The special argument "lastView" goes back to the
 * previous level id instead.
 */
package app.action;

import app.mission.GameScreen;
import app.mission.SceneTransition;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;

public class ChangeViewAction extends ViewAction
{
    public boolean flag = false;
    public int id;
    public boolean isLastView;

    public ChangeViewAction(String argument)
    {
        // The id is resolved even for "lastView", but it is not used then, because execute returns
        // early when isLastView is set.
        id = GameConstants.getViewId(argument);
        if (argument.equals("lastView"))
            isLastView = true;
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        if (isLastView)
        {
            if (GameManager.currentCanvas instanceof GameScreen && ((GameScreen) GameManager.currentCanvas).levelLoader != null)
            {
                ((GameScreen) GameManager.currentCanvas).levelLoader.setIndex(SceneTransition.getPreviousLevelId());
            }
            else
            {
                GameConfigManager.startLevel(SceneTransition.getPreviousLevelId());
            }

            return;
        }

        if (GameManager.currentCanvas instanceof GameScreen && ((GameScreen) GameManager.currentCanvas).levelLoader != null)
        {
            int viewId = id;
            int currentViewId = GameManager.currentCanvas.platformType;
            // Moving between two platform views only changes the loader's current type; any other
            // pair of views goes through setIndex.
            if (GameConstants.isPlatformView(currentViewId) && GameConstants.isPlatformView(viewId))
            {
                ((GameScreen) GameManager.currentCanvas).levelLoader.setCurrentType(viewId);
            }
            else
            {
                ((GameScreen) GameManager.currentCanvas).levelLoader.setIndex(viewId);
            }
        }
        else
        {
            GameConfigManager.startLevel(id);
        }
    }
}
