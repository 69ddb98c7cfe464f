/*
 * Entry screen with id 509. It loads cost icons, preselects the store id "max", chains to
 * OfferLevel 2005, and builds a ScrollingButtonBar holding the single type 509. clearEntities
 * resets the store selection after super runs.
 */
package app.levels;

import app.mission.GameScreen;
import app.mission.StoreUtils;
import app.store.ScrollingButtonBar;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConstants;

public class StartLevel extends GameScreen {

    public StartLevel() {
        super(509);

        AnimationIds.loadCostIcons();

        StoreUtils.setSelectedId("max");
    }

    @Override
    public void initGame() {
        nextScreen = new OfferLevel(2005, GameConstants.LevelData.getConfig(platformType), this);
    }

    @Override
    public void onScreenReady() {
        levelLoader = new ScrollingButtonBar(new int[]{509}, new String[]{"0"});
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void clearEntities() {
        super.clearEntities();
        StoreUtils.setSelectedId(null);
        StoreUtils.setSelectedIndex(-999);
    }
}
