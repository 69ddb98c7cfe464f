package app.levels;

import app.mission.GameScreen;

import app.screens.ScreenBase;

/**
 * Tells the shared level loader to switch to type 509, the same id StartLevel passes to its super
 * constructor; no-op while no loader exists.
 */
public class OfferLevel extends ScreenBase {
    public OfferLevel(int levelNumber, String[] backgroundFiles, GameScreen previousScreen) {
        super(levelNumber, backgroundFiles, previousScreen);
    }

    @Override
    public void initialize() {
        if (screen.levelLoader != null) {
            screen.levelLoader.switchType(509, null, screen);
        }
    }
}
