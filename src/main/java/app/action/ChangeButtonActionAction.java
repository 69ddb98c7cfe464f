/*
 * Replaces a named action button's action list with text given as "buttonName|actions"; the button
 * is looked up once at construction.
 */
package app.action;

import app.store.ActionButton;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;

public class ChangeButtonActionAction extends ViewAction
{
    public boolean flag = false;
    public ActionButton button;
    public String actionText;

    public ChangeButtonActionAction(String actionArgs)
    {
        String[] data = GeometryUtils.splitByRegex(actionArgs, "\\|");
        button = (ActionButton) LevelManager.namedEntities.get(data[0]);
        // Decodes '@' to ',' and '#' to '>'; for example, "purchase#normalPurchase" becomes
        // "purchase>normalPurchase".
        actionText = data[1].replace("@", ",").replace("#",">");

    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        button.setActions(actionText);
    }

}
