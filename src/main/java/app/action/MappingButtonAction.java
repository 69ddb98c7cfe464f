/*
 * When run, moves keyboard and controller focus to the button named at construction through the
 * current GameScreen's world; outside a GameScreen, or before its world exists, the action does
 * nothing.
 */
package app.action;

import app.mission.GameScreen;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;

public class MappingButtonAction extends ViewAction {
    public boolean flag = false;
    public String buttonName;

    /**
     * Names the button that keyboard and controller focus moves to.
     */
    public MappingButtonAction(String buttonName) {
        this.buttonName = buttonName;
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        if (GameManager.currentCanvas instanceof GameScreen && ((GameScreen) GameManager.currentCanvas).world != null)
            ((GameScreen) GameManager.currentCanvas).world.focusButton(buttonName);
    }
}
