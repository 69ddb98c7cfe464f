package app.debug;

import app.core.PlatformService;

/**
 * Developer-only logging system.
 * Routes log messages by level: 0 discards the message, 1 shows a platform dialog,
 * 3 shows it on screen, 2 and any other level pass it to the debug log.
 * Every message is then also passed to the debug log.
 */
public class GameLog {

    /**
     * Discards the message.
     */
    public static void discardMessage(String message) {
    }

    /**
     * Logs a message at level 1 (platform dialog).
     */
    public static void logMessage(String message) {
        logAtLevel(message, 1);
    }

    /**
     * Routes a message to the appropriate output(s) based on the log level.
     */
    public static void logAtLevel(String message, int logLevel) {
        // Every level also reaches the debug log after the switch, so levels 2 and default log the
        // message twice.
        switch (logLevel) {
            case 0: {
                discardMessage(message);
                break;
            }
            case 1: {
                PlatformService.showOkMessage("GAME ERROR", message);
                break;
            }
            case 2: {
                DebugManager.log(message);
                break;
            }
            case 3: {
                // A duration of 100000 keeps the message on screen for a long time.
                DebugOverlay.addOnScreenMessage(message, 100000);
                break;
            }
            default: {
                DebugManager.log(message);
                break;
            }
        }
        DebugManager.log(message);
    }

}
