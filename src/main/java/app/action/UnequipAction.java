/*
 * Removes the clicked button's item from the gun armory by data name; sources that are not
 * multi-state buttons are ignored.
 */
package app.action;

import app.store.ButtonEntity;
import app.store.MultiStateButton;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GunArmory;

public class UnequipAction extends ViewAction
{
    public UnequipAction(String argument) {

    }

    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        if (!(source instanceof MultiStateButton))
            return;
        GunArmory.removeGun(source.dataName);
    }
}
