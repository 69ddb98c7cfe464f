/*
 * A ScreenBase subclass that passes its id, pools and owning GameScreen straight through.
 */
package app.menu;

import app.mission.GameScreen;
import app.ui.ScreenBase;

public class OverlayScreen extends ScreenBase {
    public OverlayScreen(int id, String[] pools, GameScreen owner) {
        super(id, pools, owner);
    }
}
