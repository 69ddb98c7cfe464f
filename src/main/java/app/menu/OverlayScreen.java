package app.menu;

import app.ui.ScreenBase;

public class OverlayScreen extends ScreenBase {
    /**
     * Forwards id, pools and owner unchanged to ScreenBase.
     */
    public OverlayScreen(int id, String[] pools, Level2 owner) {
        super(id, pools, owner);
    }
}
