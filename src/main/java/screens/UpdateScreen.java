package screens;

import app.menu.MenuScreen;
import app.mission.GameScreen;
import com.taltavik.newgameproject.GameConstants;

/**
 * View 540 (GameConfigManager.createScreen): a menu view whose buttons and actions come from its
 * map, as the other views of app.mission.GameScreen.
 */
public class UpdateScreen extends GameScreen {

    public UpdateScreen() {
        // 540 is the view id that GameConfigManager.createScreen maps to this class.
        super(540);
    }

    @Override
    public void initGame() {
        // 2040: a screen id no other view uses.
        this.nextScreen = new MenuScreen(2040, GameConstants.LevelData.getConfig(this.platformType), this);
    }

    /**
     * Empty, so the screen does nothing of its own each frame.
     */
    @Override
    public void updateGame() {
    }
}
