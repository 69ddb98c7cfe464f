/*
 * Armory screen on top of GameScreen. The constructor loads cost icons, creates a PackPopup HUD,
 * lays out packs and picks a tutorial overlay. onLevelLoaded loads tutorialData from a CSV, which
 * runPlayerTutorial later reads to trigger a named switch. The static cinematic flags are shared
 * between instances and toggled by playLevelEvents. clearEntities frees the overlay and resets the
 * store selection to null and -999, the index playLevelEvents checks.
 */
package app.levels;

import app.core.ObjectMap;

import app.gameobjects.PlayerProgress;
import app.controls.InputManager;
import app.gameobjects.Engine;
import app.menu.GameplayView;
import app.mission.GameScreen;
import app.mission.PackPopup;
import app.mission.PlaybackControl;
import app.mission.StoreUtils;
import app.mission.TutorialFinger;
import app.shop.BuildQueue;
import app.shop.PackManager;
import app.shop.ShopManager;
import app.shop.WeaponItem;
import app.store.ButtonEntity;

import app.ui.ScreenBase;

import app.gameobjects.CrateRechargeTimer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameConstants;
import app.core.TextResourceLoader;

public class ArmoryLevel extends GameScreen {

    /**
     * Null until onLevelLoaded fills it, and set to null again by initialize. runPlayerTutorial
     * calls containsKey on it, so it needs a loaded map.
     */
    public static ObjectMap tutorialData;
    public static boolean cinematicPlaying = false;
    public static boolean cinematicEnded = false;
    /**
     * Set by showWarehouseTip even when no overlay is created. clearEntities nulls overlayScreen
     * only when this is true.
     */
    public boolean tutorialShown;
    /**
     * Guards updateLogic, so a nested call made during super.updateLogic returns at once.
     */
    public boolean inFrame = false;
    public int tickCount = 0;

    public ArmoryLevel(int i2) {
        super(i2);
        AnimationIds.loadCostIcons();
        hud = new PackPopup(2010, null, this);
        cinematicEnded = false;
        cinematicPlaying = false;

        // Places packs at 10% of the width and 75% of the height; on 1280x720 that is (128, 540).
        PackManager.layoutSprites((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));

        if (PackManager.activePacks != null) {
            PackManager.showNextPendingPack(this);
        }

        // Screen 2004 without "smg4" in the shop gets the armory tip and focuses the world on its
        // target. Otherwise the warehouse tip is shown only when screen equals nextScreen.
        if (screen.screenId == 2004 && !ShopManager.isItemInShop("smg4")) {
            showArmoryTip();
            world.setFocus((PlaybackControl) overlayScreen.target);
        } else if (screen.equals(nextScreen)) {
            showWarehouseTip();
        }
    }

    public static void resetStatics() {
        cinematicPlaying = false;
        cinematicEnded = false;
    }

    /**
     * The value stored for the selected id is split at "|", and its first part names a Switch_v2
     * entity. For example, "gateSwitch|x" activates "gateSwitch", after which the world is reset.
     */
    public static void runPlayerTutorial() {
        if (!ShopManager.isItemInShop("smg1")) return;
        if (StoreUtils.getSelectedId() != null && tutorialData.containsKey(StoreUtils.getSelectedId())) {
            String tutKey = ((String) tutorialData.get(StoreUtils.getSelectedId())).split("\\|")[0];
            ((Switch_v2) LevelManager.namedEntities.get(tutKey)).activate();
            GameplayView.gameWorld.reset();
        }
    }

    public static void initialize() {
        tutorialData = null;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void renderHud(PolygonSpriteBatch polygonSpriteBatch) {
        super.renderHud(polygonSpriteBatch);
        if (PackManager.activePacks != null) {
            PackManager.drawLabels(polygonSpriteBatch);
        }
    }

    /**
     * Unlike onTouchDragged, this does not call super, so only PackManager sees the press.
     */
    @Override
    public void onTouchDown(int pointer, int screenX, int screenY) {
        PackManager.setTouchX(screenX, screenY);
    }

    @Override
    public void onTouchDragged(int pointer, int screenX, int screenY) {
        super.onTouchDragged(pointer, screenX, screenY);
        PackManager.handleTouch(screenX, screenY);
    }

    /**
     * Chains to a ScreenBase with id 2004, configured for the current platformType.
     */
    @Override
    public void initGame() {
        nextScreen = new ScreenBase(2004, GameConstants.LevelData.getConfig(platformType), this);
        pendingMap = "ref.png";
        entityNames.add("GUI_MultiStateButton.010");
        lateNames.add("upperPanel_GUI_Button.008");
    }

    /**
     * Works in two phases. While a cinematic plays, super gets null, the button's end node is
     * cleared and the flag drops. Otherwise a cinematic starts only when the selected index is
     * -999, with end node "Cinematic_Node.001" and end events "changeView>lastView". In every
     * other case nothing happens.
     */
    @Override
    public void playLevelEvents(ButtonEntity button) {
        if (cinematicPlaying) {
            super.playLevelEvents(null);
            button.priorityCinematicEnd = null;
            cinematicPlaying = false;
        } else if (StoreUtils.getSelectedIndex() == -999) {
            cinematicEnded = true;
            cinematicPlaying = true;
            button.priorityCinematicEnd = "Cinematic_Node.001";
            button.cinematicEndEvents = GeometryUtils.parseItemList("changeView>lastView", button);
            super.playLevelEvents(button);
        }
    }

    /**
     * Unless tutorials are skipped, the player gets input and an attached, configured smg1 before
     * the level type switches, and the world is reset after it.
     */
    @Override
    public void onLevelLoaded() {
        tutorialData = TextResourceLoader.loadProperties("Configs/menu/playerForTuts.csv");
        String selectedId = StoreUtils.getSelectedId();
        if (!GameConfigManager.skipTutorials) {
            InputManager.setListenerFor(GameplayView.gameWorld.getPlayer(), GameplayView.gameWorld.getPlayer().playerIndex);
            Engine.attachGun(WeaponItem.findWeapon("smg1"), GameplayView.gameWorld.getPlayer());
            Engine.configureGun(WeaponItem.findWeapon("smg1"), GameplayView.gameWorld.getPlayer());
        }
        levelLoader.switchType(platformType, selectedId, this);
        if (!GameConfigManager.skipTutorials) {
            GameplayView.gameWorld.reset();
        }
    }

    @Override
    public void onScreenReady() {
    }

    @Override
    public void updateLogic() {
        if (inFrame) return;
        inFrame = true;
        super.updateLogic();
        inFrame = false;
    }

    @Override
    public void updateGame() {
    }

    /**
     * The else branch is reached only when no overlay exists and a restore is under way. It also
     * requires a multiplier of at least 4, no pause and a ready crate, and it shows the same text
     * without highlighted words. The first branch gives up unless area 1 mission 1 is completed.
     */
    public void showWarehouseTip() {
        if (GameConfigManager.skipTutorials || GameConfigManager.isTestMode) return;

        tutorialShown = true;
        if (overlayScreen == null && !PlayerProgress.isRestoring) {
            if (!com.taltavik.newgameproject.LevelManager.getLevelByAreaMission(1, 1).isCompleted()) return;
            overlayScreen = new TutorialFinger(10035,
                    new String[]{"upperPanel_GUI_Button.001"},
                    new String[]{"A free crate has arrived at the WAREHOUSE, CLICK here to go to the WAREHOUSE."},
                    new String[]{"WAREHOUSE", "CLICK"},
                    new Color[]{Color.CHARTREUSE, Color.CHARTREUSE});
        } else if (overlayScreen == null && PlayerProgress.scoreMultiplier >= 4 && !PlayerProgress.isPaused && CrateRechargeTimer.crateReady) {
            overlayScreen = new TutorialFinger(10035,
                    new String[]{"upperPanel_GUI_Button.001"},
                    new String[]{"A free crate has arrived at the WAREHOUSE, CLICK here to go to the WAREHOUSE."},
                    new String[]{}, new Color[]{});
        }
    }

    /**
     * Test mode uses a three-step finger tutorial. Otherwise there are five steps, where the third
     * points at the "_PC" button for the skip prompt. Any overlay present, new or old, gets
     * hideRequested.
     */
    public void showArmoryTip() {
        if (overlayScreen == null && !ShopManager.isItemInShop("smg4")) {
            if (GameConfigManager.isTestMode) {
                overlayScreen = new TutorialFinger(10035,
                        new String[]{
                                "GUI_MultiStateButton.009",
                                "GUI_MultiStateButton.057",
                                "ref.png"},
                        new String[]{
                                " Click on BUILD NOW button to purchase this weapon.",
                                "press EQUIP button to equip the weapon.",
                                "Click GO to go into the available missions screen."},
                        new String[]{
                                "BUILD NOW",
                                "SKIP",
                                "EQUIP",
                                "GO"},
                        new Color[]{Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE});
            } else {
                overlayScreen = new TutorialFinger(10035,
                        new String[]{
                                "GUI_MultiStateButton.009",
                                "GUI_MultiStateButton.009",
                                "GUI_MultiStateButton.009_PC",
                                "GUI_MultiStateButton.057",
                                "ref.png"},
                        new String[]{
                                "This Armory has lots of cool weapons but lets start with SMG-1. \n Click on BUILD NOW to view its cost.",
                                "This gun will cost you 4000 cash. \n Click on BUILD NOW button to start building the weapon.",
                                "Ok Soldier, now the gun is being built by our local vendor which will take sometime. \nPress SKIP button to skip the building time and import the weapon right now with 10 gold.",
                                "Ok, the gun is here, press EQUIP button to equip the weapon.",
                                "Click GO to go into the available missions screen."},
                        new String[]{
                                "BUILD NOW",
                                "SKIP",
                                "EQUIP",
                                "GO"},
                        new Color[]{Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE, Color.CHARTREUSE});
            }
        }
        if (overlayScreen != null) {
            overlayScreen.hideRequested = true;
        }

        // While the "smg4" purchase build (index 100) runs, jump to step 2 then advance, skipping the cost and build
        // prompts.
        if (!GameConfigManager.isTestMode && overlayScreen != null && BuildQueue.isBuilding("smg4", 100)) {
            overlayScreen.setStepIndex(2);
            overlayScreen.nextStep();
        }
    }

    @Override
    public void clearEntities() {
        // The overlay is deallocated but stays referenced unless tutorialShown is set.
        if (overlayScreen != null) {
            overlayScreen.deallocate();
        }
        if (tutorialShown) overlayScreen = null;
        // Resets the selection to null and -999, which lets the next playLevelEvents start the
        // cinematic.
        StoreUtils.setSelectedId(null);
        StoreUtils.setSelectedIndex(-999);
        GameEvents.stopAllSounds();
        super.clearEntities();
    }

    @Override
    public void onMouseUp(int i2, int i3) {
        super.onMouseUp(i2, i3);
    }
}
