/*
 * Substitutes the item name and unlock rank into a "title|message" pair for the clicked button.
 * The pair is shown as an OK dialog only when the action was constructed with showDialog true.
 */
package app.action;

import app.core.PlatformService;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;

public class ShowMessageAction extends ViewAction
{
    public String title,message;
    public boolean showDialog;
    public boolean flag = false;

    /**
     * This constructor leaves showDialog false, so execute only rewrites the text and shows
     * nothing.
     */
    public ShowMessageAction(String customMessage)
    {
        String arg= GeometryUtils.splitByRegex(customMessage,"\\|")[0];
        title = arg;
        arg= GeometryUtils.splitByRegex(customMessage,"\\|")[1];
        message = arg;
    }

    public ShowMessageAction(String customMessage,boolean showDialog)
    {
        String arg= GeometryUtils.splitByRegex(customMessage,"\\|")[0];
        title = arg;
        arg= GeometryUtils.splitByRegex(customMessage,"\\|")[1];
        message = arg;
        this.showDialog = showDialog;
    }
    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        // Substitutions are written back into the fields, so after the first run the placeholders
        // are gone and later runs keep the first item's values.
        title=title.replace("itemName", ShopManager.getItemName(source.dataName));
        message=message.replace("itemName", ShopManager.getItemName(source.dataName));
        message = message.replace("unlockRank",ShopManager.getMaxLevelCap(source.dataName)+"");
        if(showDialog)
        {
            PlatformService.showOkMessage(title, message);
        }
    }
}
