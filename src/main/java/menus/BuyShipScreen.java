package menus;

import app.menu.MenuScreen;
import app.mission.GameScreen;
import com.taltavik.newgameproject.GameConstants;

/**
 * View 523 (GameConfigManager.createScreen): a menu view whose buttons and actions come from its
 * map, as the other views of app.mission.GameScreen.
 */
public class BuyShipScreen extends GameScreen {

    public BuyShipScreen() {
        // 523 is the view id that GameConfigManager.createScreen maps to this class.
        super(523);
    }

    @Override
    public void initGame() {
        // 2023: a screen id no other view uses.
        this.nextScreen = new MenuScreen(2023, GameConstants.LevelData.getConfig(this.platformType), this);
    }

    /**
     * Empty, so the screen does nothing of its own each frame.
     */
    @Override
    public void updateGame() {
    }
}
