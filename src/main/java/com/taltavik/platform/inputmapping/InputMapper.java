/*
 * Turns keyboard keys, controller buttons and the left stick into the game's key codes and
 * delivers them to GameManager as presses and releases. The static flags enabled and active are
 * shared by every instance: active gates all delivery in press and release, and enabled changes
 * what the A button means. Launcher threads queue events with post, and update drains them later
 * on the calling thread. Button releases look up the key stored at press time, and each stick axis
 * remembers the action it holds, so every press is matched by a release of the same key. The name
 * methods build controller hint text for an action.
 */
package com.taltavik.platform.inputmapping;

import app.controls.InputHandler;
import app.controls.InputManager;
import app.input.InputSettings;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameState;
import com.taltavik.platform.Action;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns keyboard keys and controller buttons and sticks into the game's own key codes and hands
 * them to GameManager.keyPressed/keyReleased, with the current input handler as second argument.
 * Presses posted from other threads (the Android launcher) are delivered in update().
 */
public class InputMapper {
    /** Menu mode: the controller's A button selects instead of jumping. */
    public static boolean enabled;
    /** While false, no key reaches the game. */
    public static boolean active = true;

    /**
     * A stick value counts as a press from 0.5 outward in either direction: 0.49 is neutral, while
     * -0.5 and 0.5 both press.
     */
    public static final float AXIS_DEADZONE = 0.5f;

    /** Keyboard key (libGDX code) and the game key it stands for. */
    public static final int[][] KEYBOARD = {
            {Input.Keys.UP, 114}, {Input.Keys.W, 114},
            {Input.Keys.DOWN, 115}, {Input.Keys.S, 115},
            {Input.Keys.LEFT, 116}, {Input.Keys.A, 116},
            {Input.Keys.RIGHT, 117}, {Input.Keys.D, 117},
            {Input.Keys.ENTER, 118}, {Input.Keys.CENTER, 118},
            {Input.Keys.SPACE, 176},
            {Input.Keys.J, 125},
            {Input.Keys.Q, 175},
            {Input.Keys.G, 155},
            {Input.Keys.NUM_1, 104}, {Input.Keys.NUM_2, 105}, {Input.Keys.NUM_3, 106},
            {Input.Keys.ESCAPE, 131},
            {Input.Keys.BACK, 122},
    };

    /** Game key of each action of the input handlers (PlayerInputHandler); -1 has none. */
    public static int gameKey(AG2Action action) {
        // SHOOT and CHARGE_GUN share game key 125, so the game cannot tell them apart.
        // STOP_PLAYER's 179 appears in no KEYBOARD entry, so getKeyboardKeyName gives an empty
        // string for it.
        switch (action) {
            case UP: return 114;
            case DOWN: return 115;
            case LEFT: return 116;
            case RIGHT: return 117;
            case JUMP: return 176;
            case SHOOT:
            case CHARGE_GUN: return 125;
            case THROW: return 155;
            case CYCLE_GUNS: return 175;
            case SELECT_GUN_1: return 104;
            case SELECT_GUN_2: return 105;
            case SELECT_GUN_3: return 106;
            case STOP_PLAYER: return 179;
            case PAUSE: return 131;
        }
        // The switch covers every constant, so nothing reaches this line now; a null action throws
        // at the switch instead.
        return -1;
    }

    /**
     * While this is null, press and release drop every key.
     */
    public GameManager game;
    /**
     * Each entry is {key, 1 for press or 0 for release}. The list is its own lock because post
     * runs on other threads.
     */
    public final ArrayList<int[]> posted = new ArrayList<>();
    /** Game key pressed by each controller button, so its release matches its press. */
    public final HashMap<Integer, Integer> buttonKeys = new HashMap<>();
    /**
     * These hold the action each left-stick axis is pressing, or NO_ACTION while that axis is
     * centred.
     */
    public Action moveAction = Action.NO_ACTION, lookAction = Action.NO_ACTION;

    public InputMapper(GameManager game) {
        this.game = game;
        InputManager.pushDefaultInput();
    }

    public static void setEnabled(boolean enabled) {
        InputMapper.enabled = enabled;
    }

    public static void setActive(boolean active) {
        InputMapper.active = active;
    }

    public static void reset() {
        enabled = false;
        active = true;
    }

    /**
     * A linear scan that returns the first match. Unbound keys give -1, which press and release
     * ignore.
     */
    public static int mapKey(int keycode) {
        for (int[] entry : KEYBOARD) {
            if (entry[0] == keycode) {
                return entry[1];
            }
        }
        return -1;
    }

    public void press(int key) {
        // Negative keys are dropped here, so callers can pass mapKey's -1 straight through.
        if (active && key >= 0 && game != null) {
            game.keyPressed(key, InputHandler.currentInput);
        }
    }

    public void release(int key) {
        if (active && key >= 0 && game != null) {
            game.keyReleased(key, InputHandler.currentInput);
        }
    }

    /** From any thread (the launcher's gamepad): the key is delivered on the next update(). */
    public void post(int key, boolean pressed) {
        // Both presses and releases switch the hint display to the controller.
        InputSettings.mappingType = InputSettings.CONTROLLER;
        synchronized (posted) {
            posted.add(new int[]{key, pressed ? 1 : 0});
        }
    }

    public void update() {
        int[][] events;
        synchronized (posted) {
            if (posted.isEmpty()) {
                return;
            }
            // The events are copied and the list cleared inside the lock, so the game's callbacks
            // run outside it. A post that arrives during delivery waits for the next update.
            events = posted.toArray(new int[0][]);
            posted.clear();
        }
        for (int[] event : events) {
            if (event[1] == 1) {
                press(event[0]);
            } else {
                release(event[0]);
            }
        }
    }

    public void onKeyDown(int keycode) {
        int key = mapKey(keycode);
        // Only a bound key switches hints to the keyboard, so a stray key leaves them alone.
        if (key >= 0) InputSettings.mappingType = InputSettings.KEYBOARD;
        press(key);
    }

    public void onKeyUp(int keycode) {
        release(mapKey(keycode));
    }

    public Action buttonAction(Controller controller, int buttonCode) {
        ControllerMapping m = controller.getMapping();
        if (buttonCode == m.buttonA) {
            // A is read when the button goes down. During menus or locked input it sends SELECT
            // (118); otherwise it sends JUMP (176).
            return enabled || GameState.lockInput ? Action.SELECT : Action.JUMP;
        } else if (buttonCode == m.buttonB) {
            return Action.SWITCHGUN;
        } else if (buttonCode == m.buttonX || buttonCode == m.buttonY) {
            return Action.FIRE;
        } else if (buttonCode == m.buttonL1) {
            return Action.HUDMISSILE2;
        } else if (buttonCode == m.buttonR1) {
            return Action.HUDMISSILE1;
        } else if (buttonCode == m.buttonStart) {
            return Action.PAUSE;
        } else if (buttonCode == m.buttonBack) {
            return Action.BACK;
        } else if (buttonCode == m.buttonDpadUp) {
            return Action.LOOK_UPWARD;
        } else if (buttonCode == m.buttonDpadDown) {
            return Action.DUCK;
        } else if (buttonCode == m.buttonDpadLeft) {
            return Action.MOVE_BACKWARD;
        } else if (buttonCode == m.buttonDpadRight) {
            return Action.MOVE_FORWARD;
        }
        return Action.NO_ACTION;
    }

    public void onButtonDown(Controller controller, int buttonCode) {
        Action action = buttonAction(controller, buttonCode);
        if (action != Action.NO_ACTION) {
            InputSettings.mappingType = InputSettings.CONTROLLER;
            // Storing the key lets the release match the press. For example, if A goes down as
            // JUMP (176) and a menu then sets enabled, releasing A still sends 176, not 118.
            buttonKeys.put(buttonCode, action.keycode);
            press(action.keycode);
        }
    }

    public void onButtonUp(Controller controller, int buttonCode) {
        // A button that pressed nothing is absent from the map, so remove gives null and no
        // release is sent.
        Integer key = buttonKeys.remove(buttonCode);
        if (key != null) {
            release(key);
        }
    }

    /** The left stick moves (x) and looks up or ducks (y, up is negative). */
    public void onAxisMoved(Controller controller, int axisCode, float value) {
        ControllerMapping m = controller.getMapping();
        // Only the left stick is handled; every other axis is ignored.
        if (axisCode == m.axisLeftX) {
            moveAction = onAxis(moveAction, value, Action.MOVE_BACKWARD, Action.MOVE_FORWARD);
        } else if (axisCode == m.axisLeftY) {
            lookAction = onAxis(lookAction, value, Action.LOOK_UPWARD, Action.DUCK);
        }
    }

    public Action onAxis(Action held, float value, Action negative, Action positive) {
        // For x, -0.7 gives MOVE_BACKWARD (116) and 0.2 gives NO_ACTION. A jump from 0.8 to -0.8
        // in one event releases 117 and then presses 116.
        Action next = value <= -AXIS_DEADZONE ? negative : value >= AXIS_DEADZONE ? positive : Action.NO_ACTION;
        // Repeated axis events inside the same zone send nothing, so holding the stick does not
        // repeat presses.
        if (next != held) {
            InputSettings.mappingType = InputSettings.CONTROLLER;
            if (held != Action.NO_ACTION) {
                release(held.keycode);
            }
            if (next != Action.NO_ACTION) {
                press(next.keycode);
            }
        }
        // The caller must store this as the new held action, or the next change releases the wrong
        // key.
        return next;
    }

    /** Controller inputs bound to the action, comma separated: button names as Input.Keys names them, the stick by its XboxMapping.AxisInput name. */
    public String getXboxKeyName(AG2Action action) {
        if (action == null) {
            return "";
        }
        switch (action) {
            case UP:
            case DOWN:
            case LEFT:
            // All four directions give the same two names: the left stick and the name of the
            // d-pad up button.
            case RIGHT: return XboxMapping.AxisInput.LEFT_STICK.name() + "," + Input.Keys.toString(Input.Keys.DPAD_UP);
            case JUMP: return Input.Keys.toString(Input.Keys.BUTTON_A);
            case CYCLE_GUNS: return Input.Keys.toString(Input.Keys.BUTTON_B);
            case SHOOT:
            case CHARGE_GUN: return Input.Keys.toString(Input.Keys.BUTTON_X) + "," + Input.Keys.toString(Input.Keys.BUTTON_Y);
            case SELECT_GUN_1: return Input.Keys.toString(Input.Keys.BUTTON_R1);
            case SELECT_GUN_2: return Input.Keys.toString(Input.Keys.BUTTON_L1);
            case PAUSE: return Input.Keys.toString(Input.Keys.BUTTON_START);
        }
        // THROW, SELECT_GUN_3 and STOP_PLAYER have no controller binding here, so they give an
        // empty string.
        return "";
    }

    /** Keyboard keys bound to the action, comma separated, as Input.Keys names them. */
    public String getKeyboardKeyName(AG2Action action) {
        // UP maps to 114, which gives the names of Input.Keys.UP and W joined by a comma. The -1
        // used for null matches no entry, so null gives an empty string.
        int key = action == null ? -1 : gameKey(action);
        StringBuilder names = new StringBuilder();
        for (int[] entry : KEYBOARD) {
            if (entry[1] == key) {
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(Input.Keys.toString(entry[0]));
            }
        }
        return names.toString();
    }
}
