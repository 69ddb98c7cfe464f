/*
 * A GameScreen that may put a tutorial dialog into the static GameScreen.overlayScreen when it is
 * built, and draws the PlayerProgress debug HUD over the base HUD. initGame chains to a MenuScreen
 * built from the level config for platformType. onResume deallocates and clears whatever overlay
 * is installed before the base resume runs.
 */
package app.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.GameConstants;
import app.mission.GameScreen;
import app.mission.TutorialFinger;
import app.gameobjects.PlayerProgress;
import app.gameobjects.RareLootCrateTimer;

public class WarehouseScreen extends GameScreen {
    public WarehouseScreen(int screenId) {
        super(screenId);
        createWarehouseDialog();
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        super.renderHud(batch);
        PlayerProgress.drawDebugHud(batch);
    }

    @Override
    public void initGame() {
        // The next screen is a MenuScreen with id 2014, built from the level config for this
        // screen's platformType.
        this.nextScreen = new MenuScreen(2014, GameConstants.LevelData.getConfig(this.platformType), this);
    }

    @Override
    public void updateGame() {
    }

    public void createWarehouseDialog() {
        // Only platformType 526, as left by the super constructor, gets a dialog, and only when no
        // overlay is already installed.
        if (this.platformType == 526) {
            // When not restoring, this branch always wins and clears rechargeReady. So the
            // rare-crate branch below can run only while PlayerProgress.isRestoring is true, with
            // a multiplier of at least 4, no pause and rechargeReady already set.
            if (GameScreen.overlayScreen == null && !PlayerProgress.isRestoring) {
                RareLootCrateTimer.rechargeReady = false;
                TutorialFinger dialog = new TutorialFinger(10035, new String[]{"chest_GUI_Button.010", "chest_GUI_Button.001"}, new String[]{"This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.", "Common crate contains COMMON and RARE items, click here to open it."}, new String[]{"WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"}, new Color[]{Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE});
                GameScreen.overlayScreen = dialog;
                dialog.arrowSide = -1;
            } else if (GameScreen.overlayScreen == null && PlayerProgress.scoreMultiplier >= 4 && !PlayerProgress.isPaused) {
                if (!RareLootCrateTimer.rechargeReady) {
                    return;
                }
                TutorialFinger dialog = new TutorialFinger(10035, new String[]{"chest_GUI_Button.009", "chest_GUI_Button.004"}, new String[]{"This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.", "Rare crate contains COMMON, RARE and EPIC items, click here to open it."}, new String[]{"WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON", "RARE", "COMMON, RARE", "EPIC"}, new Color[]{Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE});
                GameScreen.overlayScreen = dialog;
                dialog.arrowSide = -1;
            }
        }
    }

    @Override
    public void onResume() {
        // overlayScreen is static, so this also removes an overlay installed by any other screen.
        GameEntity gameEntity = GameScreen.overlayScreen;
        if (gameEntity != null) {
            gameEntity.deallocate();
        }
        GameScreen.overlayScreen = null;
        super.onResume();
    }
}
