package app.menu;

import app.mission.GameScreen;
import app.ui.ScreenBase;

public class MenuScreen extends ScreenBase {
    /**
     * Forwards id, pools and owner unchanged to ScreenBase.
     */
    public MenuScreen(int id, String[] pools, GameScreen owner) {
        super(id, pools, owner);
    }
}
