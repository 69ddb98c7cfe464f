/*
 * Drives a main-menu button that joins the shared MainMenuRegistry.menuButtons list and switches
 * between idle, clicked and exit animations keyed by hashed state names. When the click animation
 * finishes, runActions runs. It hides every registered button, clears the registry items, drops
 * pending scenes 517, 518 and 519, and starts a SceneTransition using the button's label parsed as
 * an integer. When the exit animation finishes, the static exiting flag is set and the static
 * exitCountdown is armed. update lowers that countdown and starts the next scene's level when it
 * reaches zero. showAll clears exiting again.
 */
package app.store;

import app.action.ViewAction;
import app.core.PlatformService;
import app.entities.SpineLoader;
import app.mission.GameScreen;
import app.mission.SceneTransition;
import app.shop.MainMenuRegistry;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.MapObjectData;

public class MainMenuButton extends LevelButton {
    /**
     * Re-entry guard for _deallocateClass, so a nested call made during the superclass teardown
     * returns at once.
     */
    public boolean deallocating4 = false;
    /**
     * Shared by all menu buttons: the first exit animation to finish sets it, so later ones do not
     * re-arm exitCountdown; _initStatic and showAll reset it.
     */
    public static boolean exiting = false;
    /**
     * Read and lowered in update; at -1 or below it only keeps falling, so no level starts until
     * an exit animation sets it to 3.
     */
    public static int exitCountdown;
    public static void _deallocateStatic() { }
    public static void _initStatic() {
        exiting = false;
    }

    public MainMenuButton(SpineLoader skeletonData, MapObjectData entityMapInfo, int id, int type) {
        super(skeletonData, entityMapInfo, id, type);

        // Every instance joins the shared list that runActions and ScrollingButtonBar.switchType
        // walk to hide all menu buttons.
        MainMenuRegistry.menuButtons.add(this);

        actionState = PlatformService.hashString("main_idle");
        this.clickState = PlatformService.hashString("main_clicked");
        this.selectState = PlatformService.hashString("main_exit");

        // Creating any menu button resets the shared countdown, which cancels an exit that is
        // already armed.
        exitCountdown = -1;
    }


    @Override
    public void runActions(ViewAction[] actions) {
        GameEvents.playSoundSimple(157,false);
        // Hide every registered button and its children before the scene transition begins.
        for (int i = 0; i < MainMenuRegistry.menuButtons.size() ; i++) {
            ((MainMenuButton) MainMenuRegistry.menuButtons.get(i)).hide = true;
            ((MainMenuButton) MainMenuRegistry.menuButtons.get(i)).hideAll();
        }

        MainMenuRegistry.clearItems();

        // Pending entries keyed 517, 518 and 519 are discarded before the new transition starts.
        if (SceneTransition.pendingScenes.containsKey(517)) {
            SceneTransition.pendingScenes.remove(Integer.valueOf(517));
        }
        if (SceneTransition.pendingScenes.containsKey(518)) {
            SceneTransition.pendingScenes.remove(Integer.valueOf(518));
        }
        if (SceneTransition.pendingScenes.containsKey(519)) {
            SceneTransition.pendingScenes.remove(Integer.valueOf(519));
        }

        // label must parse as an integer, otherwise parseInt throws before either the transition
        // or the level index is set.
        SceneTransition.start(GameManager.currentCanvas.platformType, Integer.parseInt(label));
        ((GameScreen) GameManager.currentCanvas).levelLoader.setIndex(Integer.parseInt(label));
    }




    @Override
    public void _deallocateClass() {
        if (deallocating4) return;
        deallocating4 = true;

        super._deallocateClass();
        // Reset so that a later call runs the teardown again.
        deallocating4 = false;
    }


    @Override
    public void animationStateComplete(int state) {

        // Click finished: go back to idle and run this button's steamActions, which reaches the
        // overridden runActions above.
        if (state == clickState) {
            playAnimation(actionState, -1);
            runActions(this.steamActions);
            return;
        } else if (state == selectState) {

            MainMenuRegistry.clearItems();

            hideAll();

            // Only the first button to finish its exit animation arms the countdown; the flag
            // stays set until showAll or _initStatic.
            if (exiting) return;
            exiting = true;

            exitCountdown = 3;
            return;
        } else {
            // Any other finished state falls back to the idle animation.
            this.playAnimation(actionState, -1);
        }
    }

    /**
     * Hides this button and its direct children only; deeper descendants keep their hide flag.
     */
    public void hideAll() {
        this.hide = true;
        for (int i = 0; i < this.childrenList.size(); i++) {
            ((GameEntity) this.childrenList.get(i)).hide = true;
        }
    }

    public void playExitAnimation() {
        playAnimation(selectState, 1);
    }

    /**
     * Also clears the shared exiting flag, so a later exit animation can arm the countdown again.
     */
    public void showAll() {
        exiting = false;
        this.hide = false;
        for (int i = 0; i < this.childrenList.size(); i++) {
            ((GameEntity) this.childrenList.get(i)).hide = false;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void update() {
        super.update();

        if (childrenList == null) return;

        // Each frame the children take the X scale of the skeleton's "main" bone, so they grow and
        // shrink with the button's animation.
        for (int i = 0; i < childrenList.size(); i++) {
            ((GameEntity) childrenList.get(i)).setScale(animator.animation.renderer.skeleton.findBone("main").getScaleX());
        }

        // Post-decrement compares first and lowers after. Once set to 3, the checks see 3, 2, 1
        // and then 0, so the level starts on the fourth check; every menu button's update lowers
        // the same static counter.
        if( exitCountdown-- == 0  )
        {
            GameConfigManager.startLevel(SceneTransition.getNextScene());
        }
    }

}
