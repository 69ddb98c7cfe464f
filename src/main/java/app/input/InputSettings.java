package app.input;

/**
 * Which input the player used last, so the game can show matching hints: set by InputMapper.
 */
public class InputSettings {
    public static final int TOUCH = 0, KEYBOARD = 1, CONTROLLER = 2;

    /**
     * Starts as TOUCH, before any input has been seen.
     */
    public static int mappingType = TOUCH;
}
