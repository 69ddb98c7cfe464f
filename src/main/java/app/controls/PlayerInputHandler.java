/*
 * Turns the game's key codes into AG2Action press and release callbacks on the listener, and draws
 * back and forward buttons through PowerUpManager. A press or release reaches the listener only
 * while one is set. The fire key instead goes through the inherited ActionRepeater, which sends
 * SHOOT presses and counts them. Its id is 1, the key InputManager uses for touch events and the
 * default input. Focus cancels all of the listener's actions; enter, update and touch do nothing.
 */
package app.controls;

import app.powerups.PowerUpManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerInputHandler extends InputHandler {
    /**
     * Positions are fixed at construction, so later changes to the screen size do not move the
     * buttons.
     */
    public final Vector22 backButton, forwardButton;



    public PlayerInputHandler() {
        // Matches the key InputManager.reset stores this handler under and the id pushDefaultInput
        // makes current.
        id = 1; // Assign a unique ID for this handler
        // The buttons sit at 31.8% and 71.8% of screenWidth and at 110% of screenHeight. With
        // 1000 and 600, the back button is at (318, 660) and the forward button at (718, 660).
        this.backButton = new Vector22(GameManager.screenWidth * 0.318f, GameManager.screenHeight * 1.1f);
        this.forwardButton = new Vector22(GameManager.screenWidth * 0.718f, GameManager.screenHeight * 1.1f);
    }


    @Override
    public void onEnter() {
    }

    @Override
    public void update() {
    }


    /**
     * Reached from InputManager's focusHandler, unfocus, focusAll and rebuildHandlers; with no
     * listener it does nothing.
     */
    @Override
    public void onFocus() {
        if (listener != null) {
            listener.onCancelAll();
        }
    }

    @Override
    public void onTouchDown(int screenX, int screenY, int pointer) {
    }

    @Override
    public void onTouchUp(int screenX, int screenY, int pointer) {
    }

    @Override
    public void onTouchDragged(int screenX, int screenY, int pointer) {
    }


    /**
     * Draws both buttons each time InputManager.renderAll runs while unpaused.
     */
    @Override
    public void render(PolygonSpriteBatch brush) {

        PowerUpManager.drawBackButton(brush, backButton);
        PowerUpManager.drawForwardButton(brush, forwardButton);
    }

    // Called when a key is pressed; key codes are the game's own mapped values
    @Override
    public void onKeyDown(int keyCode) {
        // Codes not listed are ignored; each listed code maps to one action.
        switch (keyCode) {
            case 117:
                if (listener != null) listener.onActionPressed(AG2Action.RIGHT);
                break;
            case 116:
                if (listener != null) listener.onActionPressed(AG2Action.LEFT);
                break;
            case 114:
                if (listener != null) listener.onActionPressed(AG2Action.UP);
                break;
            case 115:
                if (listener != null) listener.onActionPressed(AG2Action.DOWN);
                break;
            // PowerUpManager is told about the jump before the listener check, so it sees the
            // press even when no listener is set.
            case 176:
                PowerUpManager.onJumpPressed();
                if (listener != null) {
                    listener.onActionPressed(AG2Action.JUMP);
                }
                break;
            case 104:
                if (listener != null) listener.onActionPressed(AG2Action.SELECT_GUN_1);
                break;
            case 105:
                if (listener != null) listener.onActionPressed(AG2Action.SELECT_GUN_2);
                break;
            case 106:
                if (listener != null) listener.onActionPressed(AG2Action.SELECT_GUN_3);
                break;

            // Fire (gamepad X/Y, key J) presses SHOOT through the repeater.
            case 125:
                // fire checks the listener itself, counts the press and restarts the repeat timer;
                // after the fourth press the repeater marks the action held.
                repeater.fire();
                break;
            case 131:

                if (listener != null) listener.onActionPressed(AG2Action.PAUSE);

                break;
            case 175:
                if (listener != null) listener.onActionPressed(AG2Action.CYCLE_GUNS);
                break;
            case 155:
                if (listener != null) listener.onActionPressed(AG2Action.THROW);
                break;
            case 179:
                if (listener != null) listener.onActionPressed(AG2Action.STOP_PLAYER);
                break;
            case 150:
                // Unlike the other keys, this press does not reach the listener at all.
                PowerUpManager.onBoostPressed();
                InputManager.start();
                break;
        }
    }

    // Called when a key is released
    @Override
    public void onKeyUp(int keyCode) {
        // Released codes mostly mirror the pressed ones; the pause key is handled after the
        // switch.
        switch (keyCode) {
            case 117:
                if (listener != null) listener.onActionReleased(AG2Action.RIGHT);
                break;
            case 116:
                if (listener != null) listener.onActionReleased(AG2Action.LEFT);
                break;
            case 114:
                if (listener != null) listener.onActionReleased(AG2Action.UP);
                break;
            case 115:
                if (listener != null) listener.onActionReleased(AG2Action.DOWN);
                break;
            case 176:
                if (listener != null) listener.onActionReleased(AG2Action.JUMP);
                break;
            case 150:
                // Disposes every handler, this one included, which clears this handler's listener
                // and leaves InputManager's map null.
                InputManager.disposeAll();
                break;
            // Releasing a gun key also releases the following gun slots
            case 104:
                if (listener != null) listener.onActionReleased(AG2Action.SELECT_GUN_1);
            case 105:
                if (listener != null) listener.onActionReleased(AG2Action.SELECT_GUN_2);
            case 106:
                if (listener != null) listener.onActionReleased(AG2Action.SELECT_GUN_3);
                break;
            // The press was SHOOT through the repeater; the release also lets the charge go.
            case 125:
                // The repeater sends a SHOOT release only while it is not marked held; the
                // CHARGE_GUN release goes out whenever a listener is set.
                repeater.release();
                if (listener != null) listener.onActionReleased(AG2Action.CHARGE_GUN);
                break;

            case 179:

                if (listener != null) listener.onActionReleased(AG2Action.STOP_PLAYER);
                break;

            case 175:
                if (listener != null) listener.onActionReleased(AG2Action.CYCLE_GUNS);
                break;

            case 155:
                if (listener != null) listener.onActionReleased(AG2Action.THROW);
                break;

        }
        // The pause key has no case in the switch above, so this is its only release path.
        if (keyCode == 131) {

            if (listener != null) listener.onActionReleased(AG2Action.PAUSE);
        }
    }





}
