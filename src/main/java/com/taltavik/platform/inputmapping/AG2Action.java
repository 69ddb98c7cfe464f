package com.taltavik.platform.inputmapping;

/**
 * Player actions that the input handlers send to their listener.
 */
public enum AG2Action {
    UP, DOWN, LEFT, RIGHT, JUMP, SHOOT, CHARGE_GUN, THROW, CYCLE_GUNS,
    SELECT_GUN_1, SELECT_GUN_2, SELECT_GUN_3, STOP_PLAYER, PAUSE;

    /** Name as written in map data ("JUMP", "jump", " Jump "); null when it names no action. */
    public static AG2Action parseAction(String name) {
        if (name == null) {
            return null;
        }
        // A blank or empty name matches no constant and gives null.
        name = name.trim();
        for (AG2Action action : values()) {
            if (action.name().equalsIgnoreCase(name)) {
                return action;
            }
        }
        return null;
    }
}
