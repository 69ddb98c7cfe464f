/*
 * Equips the item behind a multi-state button into the gun armory. Item buttons that have an item
 * id use that id as the index; other buttons use the shared store counter. The last argument to
 * addGun is true unless a current mode that is not unlimited falls outside a small set of mode
 * ids.
 */
package app.action;

import app.items.ItemButton;
import app.mission.StoreUtils;
import app.store.ButtonEntity;
import app.store.MultiStateButton;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GunArmory;

public class EquipAction extends ViewAction
{
    public EquipAction(String argument)
    {

    }

    @Override
    public void execute(LevelManager level, ButtonEntity source)
    {
        // Sources that are not multi-state buttons are ignored.
        if (!(source instanceof MultiStateButton))
            return;

        if (source instanceof ItemButton && ((ItemButton) source).itemId != null)
        {
            String itemId = ((ItemButton) source).itemId;
            if (itemId != null)
            {
                // itemId must be a decimal integer string, otherwise parsing throws.
                int id = Integer.parseInt(itemId);
                boolean isDynamicConstruct = true;

                if (com.taltavik.newgameproject.LevelManager.currentMode != null)
                {
                    int modeId = com.taltavik.newgameproject.LevelManager.currentMode.modeId;
                    // Here modes 1001, 1004, 1008 and 1009 keep the flag true. The fallback branch
                    // below omits 1009, so a limited mode 1009 gives true here and false there.
                    if (1001 != modeId && 1004 != modeId && 1009 != modeId && 1008 != modeId && !com.taltavik.newgameproject.LevelManager.currentMode.unlimited)
                    {
                        isDynamicConstruct = false;
                    }
                }

                GunArmory.addGun(source.dataName, id, isDynamicConstruct);
                return;
            }
        }

        String dataName = source.dataName;
        int itemIndex = StoreUtils.counter;
        boolean isDynamicConstruct = true;
        if (com.taltavik.newgameproject.LevelManager.currentMode != null)
        {
            int modeId = com.taltavik.newgameproject.LevelManager.currentMode.modeId;
            if (1001 != modeId && !com.taltavik.newgameproject.LevelManager.currentMode.unlimited && modeId != 1004 && modeId != 1008)
            {
                isDynamicConstruct = false;
            }

        }
        GunArmory.addGun(dataName, itemIndex, isDynamicConstruct);
    }
}
