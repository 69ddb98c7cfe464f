package debug;

import app.debug.DebugManager;

/**
 * Debug switches of the game, all off in a normal run, and the log calls of the code outside the
 * debug tools. Logging is DebugManager's: shown only with its top level debug on.
 */
public class Debug {
    public static boolean enabled;
    public static boolean debugMode;
    public static boolean hideGold;
    public static boolean showEntityProperties;
    public static boolean showEntityNames;
    public static boolean drawBounds;
    public static boolean disablePlayerBullets;
    public static boolean showGrid;
    public static boolean resetScreenTwice;
    public static boolean printStackTraces;

    /**
     * Logs only when DebugManager's top level debug is on. The caller still builds the message
     * string even when it is off.
     */
    public static void log(String message) {
        DebugManager.log(message);
    }

    public static void logWithFlags(String message, short flags) {
        DebugManager.logInternal(message, flags);
    }

    /**
     * The colors go to DebugManager.logFormatted as given. This class checks none of them.
     */
    public static void logColored(String message, short flags, String colorForeground, String colorBackground) {
        DebugManager.logFormatted(message, flags, colorForeground, colorBackground);
    }
}
