/*
 * Locks a named button. The button is resolved once at construction; each run marks it locked,
 * sets its sound id to 152 and shows its no-click overlay when one exists.
 */
package app.action;

import app.store.ButtonEntity;
import app.store.ToggleButton;
import com.taltavik.gamemanager.LevelManager;

public class AllowClickDisableAction extends ViewAction {
    public boolean flag = false;
    public ButtonEntity button;

    public AllowClickDisableAction(String buttonName) {
        button = (ButtonEntity) LevelManager.namedEntities.get(buttonName);
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        button.locked = true;
        // The toggle is reset only when a source triggered the action; with a null source the
        // toggle state stays as it was.
        if(source != null && button instanceof ToggleButton) {
            ((ToggleButton) button).toggledOn = false;
            ((ToggleButton) button).setActive(false);
        }

        button.soundId = 152;
        if(button.noClickLock !=null)
            button.noClickLock.setVisible(true);
    }
}
