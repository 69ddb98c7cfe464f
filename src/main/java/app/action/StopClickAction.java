package app.action;

import app.store.ButtonEntity;
import com.taltavik.gamemanager.LevelManager;

public class StopClickAction extends ViewAction {
    public boolean flag = false;
    public ButtonEntity button;

    /**
     * The target button is resolved once at construction; reloadState clears the stop again.
     */
    public StopClickAction(String buttonName) {
        button = (ButtonEntity) LevelManager.namedEntities.get(buttonName);
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        // A name not registered when the action was built leaves it doing nothing.
        if (button == null)
            return;
        button.noClickLocked = true;
        // The lock overlay is optional; the click lock holds without it.
        if (button.noClickLock != null)
            button.noClickLock.setVisible(true);
    }
}
