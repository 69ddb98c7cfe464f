/*
 * Runs a check on a named ButtonActionTutorial entity. The argument is "name|check", and toggles
 * are checked only when the check text contains "checkAllButtonsOff"; any other text does nothing.
 */
package app.action;

import app.mission.ButtonActionTutorial;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;

public class TriggerGlobalAction extends ViewAction
{
    public boolean flag = false;
    public ButtonActionTutorial menu;
    public String checkName;

    public TriggerGlobalAction(String bounds)
    {
        String name = GeometryUtils.splitByRegex(bounds, "\\|")[0];
        menu = (ButtonActionTutorial) LevelManager.namedEntities.get(name);
        checkName = GeometryUtils.splitByRegex(bounds, "\\|")[1];
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        if(checkName.contains("checkAllButtonsOff"))
            menu.checkToggles();
    }
}
