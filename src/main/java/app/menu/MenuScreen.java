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

    /** The menu screen keeps no static state, so there is nothing to reset. */
    public static void resetStatics() {
    }
}
