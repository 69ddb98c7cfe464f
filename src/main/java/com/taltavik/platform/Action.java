package com.taltavik.platform;

/**
 * Game actions that the Android launcher sends from a gamepad. Each keycode is the game's own key
 * code that its key handling (PlayerInputHandler, Actor, GameScreen) reacts to for that action.
 */
public enum Action {
    /**
     * -1 is no key: InputMapper.press and release drop negative codes.
     */
    NO_ACTION(-1),
    MOVE_FORWARD(117),
    MOVE_BACKWARD(116),
    LOOK_UPWARD(114),
    DUCK(115),
    SELECT(118),
    JUMP(176),
    SWITCHGUN(175),
    FIRE(125),
    HUDMISSILE1(104),
    HUDMISSILE2(105),
    PAUSE(131),
    BACK(122);

    public final int keycode;

    Action(int keycode) {
        this.keycode = keycode;
    }
}
