/*
 * On initialize, switches the owner's level loader to type 509 when the owner has one; otherwise
 * it does nothing.
 */
package app.levels;

import app.mission.GameScreen;

import app.ui.ScreenBase;

public class OfferLevel extends ScreenBase {
    public OfferLevel(int levelNumber, String[] backgroundFiles, GameScreen previousScreen) {
        super(levelNumber, backgroundFiles, previousScreen);
    }

    @Override
    public void initialize() {
        if (owner.levelLoader != null) {
            owner.levelLoader.switchType(509, null, owner);
        }
    }
}
