/*
 * Runs gameplay inside a screen that owns a GameplayManager and an Actor used for key navigation.
 * Touch presses and releases pass their coordinates straight to the manager. Key events go to the
 * Actor first, and key code 118 is turned into a press on key-down and a release on key-up. The
 * coordinates come from the focused item's getVolume and getProgress. onEnter shows the manager,
 * enables owner.world and hands the navigation items to the Actor, and onExit disables owner.world
 * again.
 */
package app.mission;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.shop.PackManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameplayManager;
import app.ui.ScreenBase;

/**
 * Gameplay screen that owns a GameplayManager and an InputController for key navigation. Touch
 * presses and releases are routed to the manager.
 */
public class GameplayTutorial extends ScreenBase {
    public GameplayManager gameplayManager;
    public Actor inputController;
    public boolean deallocating = false;

    public GameplayTutorial(int id, String[] p, GameScreen c) {
        super(id, p, c);
        // The static GameplayManager.init is called before the manager instance is constructed.
        GameplayManager.init();
        gameplayManager = new GameplayManager();
        inputController = new Actor();
    }

    @Override
    public void dispose()
    {
        if(deallocating) return;
        deallocating = true;

        // The null checks let dispose run after an earlier partial cleanup. Setting the fields to
        // null makes the guarded paint and input methods skip them afterwards.
        if(gameplayManager != null)
        {
            gameplayManager.dispose();
        }
        gameplayManager = null;
        if(inputController != null)
        {
            inputController.dispose();
        }
        inputController = null;
        super.dispose();
        deallocating = false;
    }

    @Override
    public void animationEvent(int arg0, float arg1, String arg2) {
    }

    @Override
    public void animationStateComplete(int arg0) {
    }

    @Override
    public void setHidden(boolean value) {
        // The manager follows the screen: hidden with it, shown again with setHidden(false).
        if (gameplayManager != null) {
            if (value) gameplayManager.hide();
            else gameplayManager.show();
        }
        super.setHidden(value);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        if (gameplayManager != null) {
            gameplayManager.show();
        }
        if (inputController != null) {
            // The shared screen controller is resumed here and paused in onExit. This local
            // controller only receives the navigation items.
            owner.world.enable();
            inputController.setButtons(GameplayManager.navigationItems);
        }
    }

    @Override
    public void onExit() {
        if (owner.world != null) {
            owner.world.disable();
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        if (inputController != null) {
            inputController.keyDown(keyCode);
            // key 118 acts as a tap on the focused element
            if(keyCode == 118) {
                if(inputController.getFocused() != null) {
                    // The focused item's getVolume and getProgress are used as the x and y of the
                    // press, truncated to int. Focus then moves to GameplayManager.defaultItem, so
                    // the matching release in keyReleased reads the coordinates of that item.
                    onPress(0, (int) inputController.getFocused().getVolume(), (int) inputController.getFocused().getProgress());
                    inputController.setFocus(GameplayManager.defaultItem);
                }
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (inputController != null) {
            inputController.keyUp(keyCode);
            // Key-up on 118 is forwarded as a release at the focused item's coordinates.
            if(keyCode == 118) {
                if(inputController.getFocused() != null) {
                    onRelease(0, (int) inputController.getFocused().getVolume(), (int) inputController.getFocused().getProgress());
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        super.paint(spriteBatch);
        if (gameplayManager != null)
            gameplayManager.paint(spriteBatch);
        if (inputController != null) {
            inputController.paint(spriteBatch);
        }
    }

    /**
     * Drags are ignored. Gameplay reacts to presses and releases only.
     */
    @Override
    public void onDrag(int i, int x, int y) {
    }

    @Override
    public void onPress(int i, int x, int y) {
        if (gameplayManager != null)
            gameplayManager.onPressed(x, y);
    }

    @Override
    public boolean onRelease(int i, int x, int y) {
        if (gameplayManager != null)
            gameplayManager.onReleased(x, y);
        // Always reports the release as not handled, whatever the manager did with it.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both members but leaves the fields set; dispose is the method that nulls them.
        if (inputController != null) {
            inputController.dispose();
        }
        if (gameplayManager != null) {
            gameplayManager.destroy();
        }
    }

    public static void resumeGame() {
        // switchToScreen is called only when showNextPendingPack returns false and the current
        // canvas is non-null.
        if (!PackManager.showNextPendingPack((GameScreen) GameManager.currentCanvas) && GameManager.currentCanvas != null) {
            ((GameScreen) GameManager.currentCanvas).switchToScreen();
        }
    }
}
