/*
 * Runs the in-game debug tools: a name-keyed registry of DebugModule instances, a set of static
 * debug flags, and a levelled logger that writes to the LogConsole module. resetDebug creates the
 * instance, which replaces the registry on first use, and opens every log level. initDebug then
 * registers the modules, restores each saved flag from GamePrefs through applyFlag and switches
 * topLevelDebug on. After that, the update, render and input methods walk the debugObjects name
 * list and forward to each active module, gated by initialized and topLevelDebug.
 */
package app.debug;

import camera.CameraController;

import app.bullet.CollisionGrid;
import app.core.GamePrefs;
import app.core.ObjectMap;
import app.core.PlatformService;
import decoration.DecorationManager;
import app.menu.GameplayView;
import app.screens.DebugConfigView;
import camera.CameraNode;
import camera.GameContext;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;

public class DebugManager {
    /**
     * Each label below serves as the registry key of its module, as the suffix of its GamePrefs
     * key, and as the text matched in applyFlag and isDebugActivated. Renaming one changes all of
     * these and leaves values already saved under the old key unread.
     */
    public static final String toggleFindObj = "Relation Viewer (P)";

    // ALL DEBUG FLAG FOR TOGGLE

    public static final String toggleFreeScrollObj = "Free Scroller";
    public static final String toggleLoggerObj = "Logger";
    public static final String toggleSpeedControllerObj = "Speed Controller";
    public static final String toggleGesturesObj = "Gestures";
    public static final String toggleRulerObj = "Ruler";
    public static final String toggleScreenRecorder = "Screen Recorder";
    public static final String toggleSelectEntityObj = "Entity Selector";
    public static final String toggleEditEntityObj = "Entity Editor";
    public static final String toggleDecoratorObj = "Decorator";

    public static final String toggleAllAttribsFlag = "Display All Attributes";
    public static final String togglePerformanceAttribsFlag = "Display Performance Attributes";
    public static final String toggleGamePlayAttribsFlag = "Display Gameplay Attributes";
    public static final String toggleCollisionsAndPaths1 = "Collisions And Paths (C)";
    public static final String toggleGrid = "Show Grid (G)";
    public static final String toggleTopLevelDebug = "Top Level Debug (9)";
    public static final String toggleDecorationTransparent = "Decoration Transparent";
    public static final String toggleInfiniteHp = "Infinite HP";
    public static final String toggleInfiniteLives = "Infinite Lives";
    public static final String toggleInfiniteAmmo = "Infinite Ammo";
    public static final String toggleBitmapDebug = "Bitmap debug";
    public static final String toggleEntityNames = "Entity names";
    public static final String toggleEntityProperties = "Show Entity Properties";
    public static final String toggleInfiniteJumps = "Infinite Jumps";
    public static final String toggleHideGameobjects = "Hide GameObjects";
    public static final String toggleFps = "FPS";
    public static final String toggleSounds = "Sounds";
    public static final String toggleSpawnPoints = "Spawn Points";
    public static final String toggleHighDamage = "High Damage";
    public static final String toggleKeyboard = "Keyboard";

    private static final String flagPrefix = "debug_";

    /**
     * These are the names whose saved values initDebug restores, in this order. The entity
     * selector, editor and decorator are not listed, so they are never restored from preferences.
     * toggleAllAttribsFlag is listed but matches no applyFlag branch, so restoring it changes
     * nothing.
     */
    public static final String[] debugOptions = new String[]{toggleFreeScrollObj, toggleGesturesObj, toggleLoggerObj,
            toggleFindObj, toggleRulerObj, toggleAllAttribsFlag, togglePerformanceAttribsFlag,
            toggleGamePlayAttribsFlag, toggleScreenRecorder, toggleCollisionsAndPaths1, toggleGrid,
            toggleSpeedControllerObj, toggleTopLevelDebug, toggleDecorationTransparent, toggleInfiniteHp,
            toggleInfiniteLives, toggleBitmapDebug, toggleEntityNames, toggleInfiniteJumps, toggleHideGameobjects, toggleEntityProperties,
            toggleFps, toggleInfiniteAmmo, toggleSounds, toggleSpawnPoints, toggleHighDamage, toggleKeyboard};
    //STORED DEBUG FLAG VALUES---------------------------------------------------------------

    public static boolean defaultFlag = true;
    /**
     * topLevelDebug is the master switch: module updates, rendering, input forwarding and all
     * logging check it before doing anything.
     */
    public static boolean topLevelDebug = false, decorationTransparent, infiniteHp, infiniteLives, infiniteAmmo,
            showEntityNames, infiniteJumps, spawnPoints,
            highDamage, keyboardEnabled, hideGameObjects,
            showEntityProperties;
    /**
     * Bitmask of the log levels that get printed. Each level is one bit (1, 2, 4, 8, 16, 32, 64,
     * 128), so the 255 set by resetDebug enables all eight.
     */
    public static short logMask;
    public static boolean showGrid = false;
    public static boolean collisionsAndPaths = false;
    public static boolean keyDebugFlag = false;
    public static boolean extraDebugFlag = false;
    /** Scene editor key states it clears once the grab (G) or colour tint (C) key is handled. */
    public static boolean grabFlag, colorTintFlag;
    /**
     * Snapshot of registry names, refreshed on each registration; the loops look each module up by
     * its name.
     */
    public static Object[] debugObjects;

    /**
     * Maps each name to its DebugModule. getInstance replaces it with an empty map on its first
     * call.
     */
    public static ObjectMap registry = new ObjectMap();

    public static DebugManager instance;
    /**
     * Set only by initDebug. Until then, registration, message sending and every dispatch method
     * return without doing anything.
     */
    public static boolean initialized;
    public boolean active = false;

    public DebugManager() {
    }

    public static boolean readFlag(String str) {
        // A flag is stored as a string under the prefix plus the label, e.g. "debug_Show Grid
        // (G)". A missing key defaults to "false", and any stored text other than a
        // case-insensitive "true" reads as false.
        return Boolean.parseBoolean(GamePrefs.getString(flagPrefix + str, "false"));
    }

    public static void saveFlag(String str, boolean val) {
        // Writes "true" or "false", the two forms readFlag parses back.
        GamePrefs.putString(flagPrefix + str, "" + val);
    }

    public static void setTopLevelDebug(boolean flag) {
        topLevelDebug = flag;
    }

    public static void setCollisionsAndPaths(boolean flag) {
        collisionsAndPaths = flag;
    }

    public static void toggleCollisionsAndPaths() {
        collisionsAndPaths = !collisionsAndPaths;
    }

    public static void applyFlag(String str, boolean val) {
        // A module label maps false to setDebugText, which deactivates the registered module, and
        // true to sendDebugMessage, which activates it with an empty argument. Plain flags are
        // just assigned, and an unmatched name does nothing. The deactivate path uses the
        // looked-up module directly, so the label must already be registered.
        if (str.equals(toggleCollisionsAndPaths1)) {
            setCollisionsAndPaths(val);
        } else if (str.equals(toggleGrid)) {
            showGrid = val;
        } else if (str.equals(toggleFindObj)) {
            if (!val) {
                setDebugText(toggleFindObj, "");
            } else {
                sendDebugMessage(toggleFindObj, "");
            }
        } else if (str.equals(toggleFreeScrollObj)) {
            if (!val) {
                setDebugText(toggleFreeScrollObj, "");
            } else {
                sendDebugMessage(toggleFreeScrollObj, "");
            }
        } else if (str.equals(toggleLoggerObj)) {
            if (!val) {
                setDebugText(toggleLoggerObj, "");
            } else {
                sendDebugMessage(toggleLoggerObj, "");
            }
        } else if (str.equals(toggleSelectEntityObj)) {
            if (!val) {
                setDebugText(toggleSelectEntityObj, "");
            } else {
                sendDebugMessage(toggleSelectEntityObj, "");
            }
        } else if (str.equals(toggleEditEntityObj)) {
            // The entity editor is never toggled from here on Android.
            if (!PlatformService.isAndroid()) {
                if (!val) {
                    setDebugText(toggleEditEntityObj, "");
                } else {
                    sendDebugMessage(toggleEditEntityObj, "");
                }
            }
        } else if (str.equals(toggleGesturesObj)) {
            if (!val) {
                setDebugText(toggleGesturesObj, "");
            } else {
                sendDebugMessage(toggleGesturesObj, "");
            }
        } else if (str.equals(toggleRulerObj)) {
            if (!val) {
                setDebugText(toggleRulerObj, "");
            } else {
                sendDebugMessage(toggleRulerObj, "");
            }
        } else if (str.equals(toggleScreenRecorder)) {
            if (!val) {
                setDebugText(toggleScreenRecorder, "");
            } else {
                sendDebugMessage(toggleScreenRecorder, "");
            }
        } else if (str.equals(toggleSpeedControllerObj)) {
            if (!val) {
                setDebugText(toggleSpeedControllerObj, "");
            } else {
                sendDebugMessage(toggleSpeedControllerObj, "");
            }
        } else if (str.equals(togglePerformanceAttribsFlag)) {
            DebugOverlay.showFillStats = val;
        } else if (str.equals(toggleGamePlayAttribsFlag)) {
            DebugOverlay.showTrackedValuesA = val;
        } else if (str.equals("Display Cinematic Attributes")) {
            DebugOverlay.showTrackedValuesC = val;
        } else if (str.equals(toggleTopLevelDebug)) {
            setTopLevelDebug(val);
        } else if (str.equals(toggleDecorationTransparent)) {
            decorationTransparent = val;
        } else if (str.equals(toggleInfiniteHp)) {
            infiniteHp = val;
        } else if (str.equals(toggleInfiniteLives)) {
            infiniteLives = val;
        } else if (str.equals(toggleInfiniteAmmo)) {
            infiniteAmmo = val;
        } else if (str.equals(toggleBitmapDebug)) {
            Bitmap.setDebugOutline(val);
        } else if (str.equals(toggleEntityNames)) {
            showEntityNames = val;
        } else if (str.equals(toggleInfiniteJumps)) {
            infiniteJumps = val;
        } else if (str.equals(toggleHideGameobjects)) {
            hideGameObjects = val;
        } else if (str.equals(toggleEntityProperties)) {
            showEntityProperties = val;
        } else if (str.equals("FPS")) {
            DebugOverlay.showFps = val;
        } else if (str.equals(toggleSounds)) {
            DebugOverlay.showTrackedValuesD = val;
        } else if (str.equals(toggleSpawnPoints)) {
            spawnPoints = val;
        } else if (str.equals(toggleHighDamage)) {
            highDamage = val;
        } else if (str.equals(toggleKeyboard)) {
            keyboardEnabled = val;
            // Also shows or hides the on-screen keyboard through libGDX, so a saved true raises it
            // at startup.
            Gdx.input.setOnscreenKeyboardVisible(val);
        }
    }

    public static void toggleShowGrid() {
        showGrid = !showGrid;
    }

    public static void updateDebugObjects() {
        // Nothing runs before initDebug or while the master switch is off. Otherwise each
        // registered name is visited in the order registry.keys() gave at the last registration,
        // and inactive modules are skipped.
        if (!initialized || !topLevelDebug) {
            return;
        }
        for (int i = 0; i < debugObjects.length; i++) {
            // Each key is turned into a String before the lookup.
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[i]);
            if (debug.active) {
                debug.updateLogic();
            }
        }
    }

    public static void openDebugObject(String name) {
        if (!initialized) {
            return;
        }
        // Opening a module is the same as sending it an empty argument.
        sendDebugMessage(name, "");
    }

    public static void sendDebugMessage(String name, String arg) {
        if (!initialized) {
            return;
        }
        // Unknown names are ignored.
        DebugModule possible = (DebugModule) registry.get(name);
        if (possible != null) {
            possible.activate(arg);
        }
    }

    public static void addAndShow(String name, DebugModule entry) {
        if (!initialized) {
            return;
        }
        // Registers first so the module is already in the registry and in debugObjects when it
        // activates.
        registerDebugObject(name, entry);
        entry.activate("");
    }

    public static void registerDebugObject(String name, DebugModule entry) {
        if (!initialized) {
            return;
        }
        // A duplicate name is only logged; put still replaces the earlier module. The log line
        // appears only if topLevelDebug is already on.
        if (registry.containsKey(name)) {
            log("Debug With Name " + name + " already exists");
        }

        registry.put(name, entry);
        debugObjects = registry.keys();
    }

    public static void setDebugText(String name, String status) {
        if (!initialized) {
            return;
        }
        DebugModule debug = (DebugModule) registry.get(name);
        // Passes the status text to deactivate. The name must be registered.
        debug.deactivate(status);
    }

    public static String getLevelPrefix(short aLevel) {
        // Maps one log-level bit to its console prefix. Combined or unlisted values, such as 3,
        // return null.
        switch (aLevel) {
            case 1:
                return "[INFO] ";

            case 2:
                return "[WARNING] ";

            case 4:
                return "[ERROR] ";

            case 64:
                return "[ENGINE] ";

            case 32:
                return "[SOUND] ";

            case 16:
                return "[FILE SIZE WARNING] ";

            case 8:
                return "[CAMERA] ";

            case 128:
                return "[AD_MANAGER] ";
        }
        return null;
    }

    public static DebugManager getInstance() {
        if (instance == null) {
            instance = new DebugManager();
            // The first call also discards any modules registered so far, so it must come before
            // initDebug.
            registry = new ObjectMap();
        }
        return instance;
    }

    // Pixel to virtual screen for debug
    public static float toScreenX(float pixelX) {
        // Converts a pixel offset into a world position by dividing it by the camera scale and
        // adding the camera position. For example, position 100, pixel 50 and scale 2 give 125.
        return CameraController.getPositionX() + pixelX / GameManager.s_cameraManager.getScale();
    }

    public static float toScreenY(float pixelY) {
        return CameraController.getPositionY() + pixelY / GameManager.s_cameraManager.getScale();
    }

    public static void resetDebug() {
        getInstance();
        // Setting all eight level bits lets every log level pass the mask test in logFormatted.
        logMask = 255;
    }

    public static void initDebug() {

        // This must come first, because every register and addAndShow call returns early while
        // initialized is false.
        initialized = true;

        // addAndShow registers and activates a module. registerDebugObject only registers, which
        // leaves the gestures, relation viewer, selector, editor and decorator modules inactive
        // until opened.
        addAndShow(toggleSpeedControllerObj, DebugToggle.getInstance());

        addAndShow(toggleAllAttribsFlag, DebugOverlay.getInstance());

        registerDebugObject(toggleGesturesObj, KeySequenceTool.getInstance());
        addAndShow(toggleLoggerObj, LogConsole.getInstance());
        addAndShow(toggleRulerObj, PointTool.getInstance());
        registerDebugObject(toggleFindObj, RelationsOverlay.getInstance());
        addAndShow(toggleFreeScrollObj, LinkTool.getInstance());
        addAndShow(toggleScreenRecorder, ScreenRecorder.getInstance());
        registerDebugObject(toggleSelectEntityObj, SelectionTool.getInstance());

        // The scene editor is registered on desktop only, matching the desktop check in
        // isDebugActivated.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            registerDebugObject(toggleEditEntityObj, SceneEditor.getInstance());
        }
        registerDebugObject(toggleDecoratorObj, DecorationManager.getInstance());

        LogConsole.setVerbose(true);

        // This runs after every module is registered, because the false branch of applyFlag
        // deactivates by registry lookup. A saved false therefore turns off a module that
        // addAndShow just activated.
        for (int i = 0; i < debugOptions.length; i++) {
            boolean val = readFlag(debugOptions[i]);
            applyFlag(debugOptions[i], val);
        }

        // Forced on after the loop, so a saved false for the top-level switch does not survive
        // startup.
        setTopLevelDebug(true);
        addAndShow("DebugConfigView", new DebugConfigView());
        // Activates the logger again whatever its saved flag said.
        openDebugObject(toggleLoggerObj);
    }

    public static boolean isDebugActivated(String name) {
        // Mirrors applyFlag: a module label reports the module's active field, and a flag label
        // reports the stored value.
        if (name.equals(toggleCollisionsAndPaths1))
            return (collisionsAndPaths);
        else if (name.equals(toggleGrid))
            return (showGrid);
        else if (name.equals(toggleFindObj))
            return RelationsOverlay.getInstance().active;
        else if (name.equals(toggleFreeScrollObj))
            return LinkTool.getInstance().active;
        else if (name.equals(toggleLoggerObj))
            return LogConsole.getInstance().active;
        else if (name.equals(toggleSelectEntityObj))
            return SelectionTool.getInstance().active;
        else if (name.equals(toggleEditEntityObj)) {
            // Off desktop no editor is registered, so this reports false without asking the
            // editor.
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                return false;
            }
            return SceneEditor.getInstance().active;
        } else if (name.equals(toggleGesturesObj))
            return KeySequenceTool.getInstance().active;
        else if (name.equals(toggleRulerObj))
            return PointTool.getInstance().active;
        else if (name.equals(toggleScreenRecorder))
            return ScreenRecorder.getInstance().active;
        else if (name.equals(toggleSpeedControllerObj))
            return DebugToggle.getInstance().active;
        else if (name.equals(togglePerformanceAttribsFlag)) {
            return DebugOverlay.showFillStats;
        } else if (name.equals(toggleGamePlayAttribsFlag)) {
            return DebugOverlay.showTrackedValuesA;
        } else if (name.equals("Display Cinematic Attributes")) {
            return DebugOverlay.showTrackedValuesC;
        } else if (name.equals(toggleTopLevelDebug)) {
            return topLevelDebug;
        } else if (name.equals(toggleDecorationTransparent)) {
            return decorationTransparent;
        } else if (name.equals(toggleInfiniteHp)) {
            return infiniteHp;
        } else if (name.equals(toggleInfiniteLives)) {
            return infiniteLives;
        } else if (name.equals(toggleInfiniteAmmo)) {
            return infiniteAmmo;
        } else if (name.equals(toggleBitmapDebug)) {
            return Bitmap.debugOutline;
        } else if (name.equals(toggleEntityNames)) {
            return showEntityNames;
        } else if (name.equals(toggleEntityProperties)) {
            return showEntityProperties;
        } else if (name.equals(toggleInfiniteJumps)) {
            return infiniteJumps;
        } else if (name.equals(toggleHideGameobjects)) {
            return hideGameObjects;
        } else if (name.equals("FPS")) {
            return DebugOverlay.showFps;
        } else if (name.equals(toggleSounds)) {
            return DebugOverlay.showTrackedValuesD;
        } else if (name.equals(toggleSpawnPoints)) {
            return spawnPoints;
        } else if (name.equals(toggleHighDamage)) {
            return highDamage;
        } else if (name.equals(toggleKeyboard)) {
            return keyboardEnabled;
        }
        // An unknown label logs a level 2 warning and reads as off.
        logInternal("Debug.isDebugActivated - str not found: " + name, (short) 2);
        return false;
    }


    public static void renderDebug(PolygonSpriteBatch spriteBatch) {
        // This is the world-space pass. Nothing draws before initDebug or while the master switch
        // is off.
        if (!initialized || !topLevelDebug) {
            return;
        }

        for (int i = 0; i < debugObjects.length; i++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[i]);
            if (debug.active) {
                debug.renderSprites(spriteBatch, 1.0f);
            }
        }

        // After the modules, the camera marker is drawn at the level's camera position when a
        // LevelManager instance exists.
        if (topLevelDebug && LevelManager.getInstance() != null)
            GameContext.drawCameraMarker(spriteBatch, LevelManager.getInstance().cameraPosition);
    }

    public static void logInternal(Object obj, short logLevel) {
        // Any object is logged through its string form, with empty colour sequences.
        logFormatted("" + obj, logLevel, "", "");
    }

    public static void log(String str) {
        logInternal(str, (short) 1);
        // An info line whose text contains LogEvent is also posted as an on-screen message, with a
        // duration argument of 5000, but only while debug is on.
        if (topLevelDebug && str.contains("LogEvent")) {
            DebugOverlay.addOnScreenMessage(str, 5000);
        }
    }

    public static void logFormatted(String str, short sLev, String colorForeground, String colorBackground) {
        if (!topLevelDebug) {
            return;
        }
        // A line prints only when its level bit is set in logMask. With logMask 255, level 4
        // passes because 255 & 4 is 4. With logMask 3, the same test gives 0 and the line is
        // dropped.
        if ((logMask & sLev) != 0) {
            LogConsole.getInstance().log(getLevelPrefix(sLev) + str, colorForeground, colorBackground);
        }
    }

    /**
     * Discards its argument.
     */
    public static void logEmpty(String str) {
    }

    public static void logException(String TAG, Exception exception) {
        // Writes a banner, the tag, the exception and one line per stack frame, all at level 4.
        // The whole block is hidden when topLevelDebug is off or bit 4 is clear. The two banner
        // lines pass a different background sequence from the body lines.
        logFormatted("=========================Exception==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        logFormatted("TAG:\t" + TAG, (short) 4, "\u001b[32m", "\u001b[0m");
        logFormatted("EXCEPTION:\t" + exception, (short) 4, "\u001b[32m", "\u001b[0m");
        logFormatted("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        StackTraceElement[] stackTrace = exception.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            logFormatted("" + stackTrace[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        logFormatted("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");

    }

    public static void logThrowable(String TAG, Throwable throwable) {
        // Same layout as logException, for any Throwable.
        logFormatted("=========================THROWABLE==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        logFormatted("TAG:\t" + TAG, (short) 4, "\u001b[32m", "\u001b[0m");
        logFormatted("THROWABLE:\t" + throwable, (short) 4, "\u001b[32m", "\u001b[0m");
        logFormatted("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            logFormatted("" + stackTrace[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        logFormatted("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");
    }

    public void onTextInput(int counter, String action) {
        if (!initialized) return;
        if (!topLevelDebug) return;
        // Each active module receives the counter and action through onAnalyticsEvent.
        for (int i = 0; i < debugObjects.length; i++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[i]);
            if (debug.active) {
                debug.onAnalyticsEvent(counter, action);
            }
        }
    }

    public void onTouchDown(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        // Touch-down coordinates go to each active module's onCommand, with a null third argument.
        for (int i = 0; i < debugObjects.length; i++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[i]);
            if (debug.active) {
                debug.onCommand(x, y, null);
            }
        }
    }

    public void onTouchUp(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        // Touch-up coordinates go to each active module's onMouseMove.
        for (int i = 0; i < debugObjects.length; i++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[i]);
            if (debug.active) {
                debug.onMouseMove(x, y);
            }
        }
    }

    public void onKeyDown(int button, int modifiers) {
        if (!initialized) {
            return;
        }
        // This key is checked before the master-switch gate, so it can turn debug back on. Pressed
        // while debug is on, it turns debug off and the method returns right after.
        if (button == 112) {
            topLevelDebug = !topLevelDebug;
        }

        if (!topLevelDebug){
            return;
        }

        // The built-in shortcuts run first. GameContext and the active modules then receive every
        // key, including the ones handled here.
        switch (button) {
            case 169:
                // flip the sign of both config directions of the current camera node
                CameraNode current =  GameContext.getCurrentNode();
                // Negating a byte promotes it to int, hence the casts. For example, 1 becomes -1,
                // 0 stays 0, and a second press restores the first value. Both camConfig and
                // configData change together, then the game world is reset if there is one.
                current.camConfig.lockScrollX = (byte) -current.camConfig.lockScrollX;
                current.configData.lockScrollX = (byte) -current.configData.lockScrollX;
                current.camConfig.lockScrollY = (byte) -current.camConfig.lockScrollY;
                current.configData.lockScrollY = (byte) -current.configData.lockScrollY;
                if (GameplayView.gameWorld != null) GameplayView.gameWorld.reset();
                break;
            case 173:
                Bitmap.setDebugOutline(!Bitmap.debugOutline);
                break;
            case 156:
                toggleShowGrid();
                break;
            case 172:
                // Acts only when the canvas platformType is 500 and the scene editor is not
                // enabled. It then clears the collision grid, leaves gameplay and empties the
                // editor's entity list, in that order.
                if (GameManager.currentCanvas.platformType == 500 && !SceneEditor.enabled) {
                    CollisionGrid.getInstance().clearAll();
                    GameplayView.exitGameplay(false);
                    SceneEditor.entityInfos.clear();
                }
                break;
            case 157:
                hideGameObjects = !hideGameObjects;
                break;
            case 152:
                toggleCollisionsAndPaths();
                break;
            case 161:
                keyDebugFlag = !keyDebugFlag;
                break;
        }

        GameContext.handleKeyInput(button);

        for (int i = 0; i < debugObjects.length; i++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[i]);
            if (debug.active) {
                // Key codes and modifiers reach the modules through onMouseDown.
                debug.onMouseDown(button, modifiers);
            }
        }
    }

    public void onMouseMove(int button, int modifiers) {
        if (!initialized) return;
        if (!topLevelDebug) return;
        // GameContext sees the move first, then each active module through onMouseUp.
        GameContext.handleMouseMove(button);
        for (int i = 0; i < debugObjects.length; i++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[i]);
            if (debug.active) {
                debug.onMouseUp(button, modifiers);
            }
        }
    }

    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        if (!initialized) {
            return;
        }
        // With debug off, only the overlay registered under toggleAllAttribsFlag can draw its HUD,
        // and a missing entry is tolerated here.
        if (!topLevelDebug) {
            DebugModule entry = (DebugModule) registry.get(toggleAllAttribsFlag);
            if (entry != null && entry.active) {
                entry.renderHud(spriteBatch);
            }
            return;
        }
        for (int i = 0; i < debugObjects.length; i++) {
            // The screen recorder is skipped in the loop and drawn after it, so its HUD comes
            // after every other module's. It must be registered, since its entry is read directly
            // below.
            if (toggleScreenRecorder.equals(debugObjects[i])) {
                continue;
            }

            DebugModule entry = (DebugModule) registry.get("" + debugObjects[i]);
            if (entry.active) {
                entry.renderHud(spriteBatch);
            }
        }
        DebugModule entry = (DebugModule) registry.get(toggleScreenRecorder);
        if (entry.active) {
            entry.renderHud(spriteBatch);
        }
    }

    public void onTouchDragged(int i, int i1, int i2) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        for (int j = 0; j < debugObjects.length; j++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[j]);
            if (debug.active) {
                // Drag arguments go to each active module's onTouchDown.
                debug.onTouchDown(i, i1, i2);
            }
        }
    }

    public void onScroll(int i, int i1, int i2) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        for (int j = 0; j < debugObjects.length; j++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[j]);
            if (debug.active) {
                // Scroll arguments go to each active module's onTouchUp.
                debug.onTouchUp(i, i1, i2);
            }
        }
    }

    public void onFling(int i, int i1, int i2) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }

        for (int j = 0; j < debugObjects.length; j++) {
            DebugModule debug = (DebugModule) registry.get("" + debugObjects[j]);
            if (debug.active) {
                // Fling arguments go to each active module's onTouchDragged.
                debug.onTouchDragged(i, i1, i2);
            }
        }
    }
}
