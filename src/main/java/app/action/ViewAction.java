/*
 * Base type for button actions, with a factory that turns an action name and its argument string
 * into a concrete action. Names are compared exactly, in a fixed order. "toggleButtons" and
 * "activateWhenOthersOff" both build an EntityListAction, and any unmatched name yields an
 * UnknownAction, so create never returns null. Many constructors resolve entity names right away,
 * so create must run after the named entities are registered.
 */
package app.action;

import app.store.ButtonEntity;
import app.store.EntityListAction;
import com.taltavik.gamemanager.LevelManager;

public abstract class ViewAction
{
    /**
     * Only purchaseButtonClick receives the button, because its constructor may hide that button;
     * all other actions get only the argument string.
     */
    public static ViewAction create(String actionName, String actionArgs, ButtonEntity button)
    {
        if (actionName.equals("playCinematic"))
        {
            return new PlayCinematicAction(actionArgs);
        }

        if (actionName.equals("purchase"))
        {
            return new PurchaseAction(actionArgs);
        }

        if (actionName.equals("changeView"))
        {
            return new ChangeViewAction(actionArgs);
        }

        if (actionName.equals("equip"))
        {
            return new EquipAction(actionArgs);
        }

        if (actionName.equals("unequip"))
        {
            return new UnequipAction(actionArgs);
        }

        if (actionName.equals("changeButtonAction"))
        {
            return new ChangeButtonActionAction(actionArgs);
        }

        if (actionName.equals("askUser"))
        {
            return new AskUserAction(actionArgs);
        }

        if (actionName.equals("toggleButtons"))
        {
            return new EntityListAction(actionArgs);
        }

        if (actionName.equals("activateWhenOthersOff"))
        {
            return new EntityListAction(actionArgs);
        }

        if (actionName.equals("setParent"))
        {
            return new SetParentAction(actionArgs);
        }

        if (actionName.equals("breakFromParent"))
        {
            return new BreakFromParentAction(actionArgs);
        }

        if (actionName.equals("removeAllChildren"))
        {
            return new RemoveAllChildrenAction(actionArgs);
        }

        if (actionName.equals("purchaseButtonClick"))
        {
            return new PurchaseButtonClickAction(actionArgs, button);
        }

        if (actionName.equals("triggerGlobalAction"))
        {
            return new TriggerGlobalAction(actionArgs);
        }

        if(actionName.equals("showMessage"))
            return new ShowMessageAction(actionArgs);

        // The name must be given exactly as "spiltBuyButton"; any other spelling reaches
        // UnknownAction.
        if (actionName.equals("spiltBuyButton"))
        {
            return new SplitBuyButtonAction(actionArgs);
        }

        if(actionName.equals("playSound"))
            return new PlaySoundAction(actionArgs);

        if(actionName.equals("exitCurrentViewAndSetView"))
            return new ExitCurrentViewAction(actionArgs);
        if(actionName.equals("insufficientCredits"))
            return new InsufficientCreditsAction(actionArgs);
        if(actionName.equals("stopClick"))
            return new StopClickAction(actionArgs);
        if(actionName.equals("mappingButton"))
            return  new MappingButtonAction(actionArgs);

        if(actionName.equals("allowClickDisableAction"))
            return  new AllowClickDisableAction(actionArgs);
        if (actionName.equals("hide"))
            return new HideAction(actionArgs);
        if (actionName.equals("unhide"))
            return new UnhideAction(actionArgs);
        if (actionName.equals("pausePlayerTutsSwitch"))
            return new PausePlayerTutsSwitchAction(actionArgs);
        if (actionName.equals("openCrate")) {
            return new OpenCrateAction(actionArgs);
        }

        return new UnknownAction(actionName, actionArgs);
    }

    /**
     * Called on each trigger with the level and the button that fired. The source may be null, and
     * PlayCinematicAction and AllowClickDisableAction branch on that case.
     */
    public abstract void execute(LevelManager level, ButtonEntity source);
}
