/*
 * Sits between the platform loop and the active GameView. The platform calls update, paint,
 * paint3D and paintGUI each frame and forwards key, pointer, back, dialog and text events, which
 * go to the top entity of currentCanvas.entities or, when that list is empty, to the view itself.
 * Most handlers have two branches chosen by an index into safeCallFlags: a guarded one that
 * catches any Throwable, then logs and reports it, and an unguarded one with much the same steps.
 * Static fields hold shared state: the single instance, readiness and dialog flags, the click
 * sound and the collected UUID. The constructor should run before the handlers, since it publishes
 * s_instance and s_cameraManager and sets s_gameReady.
 */
package com.taltavik.gamemanager;

import app.ads.AdManager2;
import billing.Billing;
import billing.Purchase;
import app.core.GamePrefs;
import app.core.IapManager;
import app.core.PlatformService;
import app.core.RatingPrompt;
import app.core.SoundPlayer;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.iap.IapConfigManager;
import app.cloud.CloudPrefs;
import screens.DebugScreen;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.AdConfig;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

public class GameManager {
    /**
     * Created in the constructor; update reads its uiViewport to derive s_x.
     */
    public static CameraManager s_cameraManager;
    /**
     * Set to true by onDialogClosed and to false by clearDialogFlag; this class only writes it.
     */
    public static boolean s_dialogShown;
    /**
     * Update skips all game logic while this is false. The constructor sets it from
     * PlatformService.isSupported, and reset clears it.
     */
    public static boolean s_gameReady;
    public static GameManager s_instance;
    public static boolean isSuspended;
    public static int s_tick;
    public static int s_reservedFirst;
    public static int s_reservedSecond;
    /**
     * Horizontal offset that update recomputes as 640 minus half the UI viewport's world width. It
     * stays 0 from the static block until a viewport exists.
     */
    public static float s_x;
    public static boolean showIntro;
    /**
     * Sound handle from SoundPlayer.defaultLimit; reset sets it back to 1.
     */
    public static int clickSoundId;
    /**
     * Frame-timing sampler, restarted in the constructor. Update measures updateTime only when
     * tick() returns true, and paint measures paintTime only when getElapsedFrames() is 0, so the
     * overlay timings refresh only on those frames.
     */
    public CountdownTimer s_time = new CountdownTimer(2.0f);
    /**
     * Optional HUD button, built in onLaunch only when GameConfigManager.showClearButton is set.
     * While it is null, paintGUI skips drawing it and pointerReleased never starts the wipe.
     */
    public FrameSprite hudCanvas;
    /**
     * The active view. Every handler null-checks it and, when it is null, logs instead of
     * dispatching.
     */
    public static GameView currentCanvas;
    /**
     * Number of launches including the current one, loaded and incremented by onLaunch.
     */
    public static int launchCount = 0;
    /** Width and height of the virtual screen in game units, set by GameGDX.initGraphics. */
    public static int screenWidth, screenHeight;
    /** The id of a screen to open once its asset bundle is ready; -1 for none. */
    public static int tickCount = -1;
    public static boolean levelCleared;
    /**
     * Digits collected from key and pointer input for UUID generation; reset empties it.
     */
    public static String inputBuffer;

    /**
     * Sets s_dialogShown to true and pauses every sound through GameEvents. clearDialogFlag resets
     * only the flag and does not resume sound.
     */
    public static void onDialogClosed(int id) {
        s_dialogShown = true;
        GameEvents.pauseAllSounds();
    }

    /**
     * Appends both numbers as decimal text while no UUID exists. For example, keyPressed with key
     * 29 appends "2929": after three presses the buffer holds 12 characters, and the fourth makes
     * it 16 and triggers saveUuid. After that, hasUuid stops further collection.
     */
    public void recordKeyInput(int i, int j) {
        if (!hasUuid) {
            inputBuffer += "" + i + "" + j;
        }
        // The length test follows the append, so the input that pushes the buffer past 13
        // characters saves the UUID at once instead of waiting for the next input.
        if (!hasUuid && inputBuffer.length() > 13) {
            saveUuid();
        }

    }

    public static String uuid;

    /**
     * Hashes the collected input with PlatformService.hashedKey and stores it under "UUID". The
     * constructor reads that same key to set hasUuid on later runs.
     */
    public static void saveUuid() {
        uuid = PlatformService.hashedKey(inputBuffer);
        hasUuid = true;
        GamePrefs.putString("UUID", uuid);
    }

    /**
     * Delegates to the platform's scaled size, so the value tracks GameGDX rather than
     * screenWidth.
     */
    public static int viewportWidth() {
        return GameGDX.instance.getScaledWidth();
    }

    public static int viewportHeight() {
        return GameGDX.instance.getScaledHeight();
    }

    // Clears the shared static state.
    public static void reset() {
        // s_cameraManager, launchCount and safeCallFlags are left as they are, and clickSoundId is
        // set to 1 rather than cleared.
        s_instance = null;
        s_gameReady = false;
        clickSoundId = 1;
        currentCanvas = null;
        hasUuid = false;
        inputBuffer = "";
        uuid = "";
    }

    public static void clearDialogFlag() {
        s_dialogShown = false;
    }

    /**
     * Publishes itself as s_instance and sets up the camera, click sound, readiness and UUID
     * state. If any step throws, the failure is logged and reported, the object is still built,
     * and the steps after the failing one are skipped.
     */
    public GameManager() {
        super();
        try {
            GameManager.s_instance = this;
            GameManager.s_cameraManager = new CameraManager();
            GameManager.clickSoundId = SoundPlayer.defaultLimit("/audio/click.wav");
            // This readiness value decides whether update runs game logic at all.
            GameManager.s_gameReady = PlatformService.isSupported();
            // Only whether a stored UUID exists matters here; the stored value is not loaded into
            // uuid.
            GameManager.hasUuid = (GamePrefs.getString("UUID", null) != null);
            this.s_time.restart();
        } catch (Throwable ex) {
            DebugManager.logThrowable("GameManager->constructor", ex);
            PlatformService.reportError("GameManager->constructor", ex);
        }
    }

    public static boolean isEnabled = true;

    /**
     * Any controller event hides the current view through onHide; the controller argument is not
     * read.
     */
    public void onControllerEvent(Controller b) {
        if (currentCanvas != null) {
            currentCanvas.onHide();
        }
    }

    /**
     * i selects the dialog or command and j the chosen button. strings must hold at least one
     * element for ids 2006 and insufficientCreditsDialogId, since strings[0] is read without a
     * check. Index 15 of safeCallFlags picks the guarded branch.
     */
    public void onUserSelection(int i, int j, String[] strings) {
        if (safeCallFlags[15]) {
            try {
                if (i == 2006) {
                    String id = strings[0];
                    // The id names a registered entity. A missing id yields null and the hook is
                    // skipped; an entity of another class would fail the cast.
                    ButtonEntity button = (ButtonEntity) LevelManager.namedEntities.get(id);
                    if (button != null) {
                        button.onUpdateHook();
                    }
                    // Button 1 ends handling right after the hook, which skips the purchase prompt
                    // and the DebugManager call below.
                    if (j == 1) {
                        return;
                    }
                    InsufficientCredits.openPurchase(2006, strings);
                } else if (i == GameConstants.insufficientCreditsDialogId) {
                    // Button 0 is logged as "buy" and any other button as "close". The same test
                    // then chooses between buying strings[0] through ShopManager and resetting
                    // InsufficientCredits.
                    if (j == 0) {
                        InsufficientCredits.logClick(strings[0], "buy");
                    } else {
                        InsufficientCredits.logClick(strings[0], "close");
                    }
                    if (j == 0) {
                        ShopManager.purchaseItem(strings[0], 100, 2, 1);
                    } else {
                        InsufficientCredits.reset();
                    }
                } else {
                    // Every other id goes to the current view's onCommand.
                    if (currentCanvas != null) {
                        currentCanvas.onCommand(i, j, strings);
                    } else {
                        DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
                    }
                }
                DebugManager.getInstance().onTouchDown(i, j);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_USER_SELECTION", ex);
                PlatformService.reportError("GAME_MANAGER_USER_SELECTION", ex);
            }
        } else {
            if (i == 2006) {
                String id = strings[0];
                ButtonEntity button = (ButtonEntity) LevelManager.namedEntities.get(id);
                if (button != null) {
                    button.onUpdateHook();
                }
                if (j == 1) {
                    return;
                }
                InsufficientCredits.openPurchase(2006, strings);
            } else if (i == GameConstants.insufficientCreditsDialogId) {
                if (j == 0) {
                    InsufficientCredits.logClick(strings[0], "buy");
                } else {
                    InsufficientCredits.logClick(strings[0], "close");
                }
                if (j == 0) {
                    ShopManager.purchaseItem(strings[0], 100, 2, 1);
                } else {
                    InsufficientCredits.reset();
                }
            } else {
                if (currentCanvas != null) {
                    currentCanvas.onCommand(i, j, strings);
                } else {
                    DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }
            // Only this unguarded branch notifies AdManager2 when button 0 of the rating dialog is
            // chosen.
            if (i == RatingPrompt.dialogId && j == 0) {
                AdManager2.onRatingAccepted();
            }
            DebugManager.getInstance().onTouchDown(i, j);
        }
    }

    /**
     * Set by saveUuid, or at construction when preferences already hold a UUID. While it is true,
     * recordKeyInput collects nothing.
     */
    public static boolean hasUuid = false;

    /**
     * Microsecond timings for the debug overlay, plus s_time5, the nanoTime start stamp that both
     * update and paint overwrite.
     */
    public long updateTime, paintTime, s_time5;

    /**
     * Every entity, from the top down, receives the swipe, with no early stop. When there are no
     * entities, the view's onMouseMove gets the coordinates. DebugManager is told afterward either
     * way. Guarded by index 12.
     */
    public void handleSwipe(final int x, final int y) {
        if (safeCallFlags[12]) {
            try {
                GameView canvasObject = currentCanvas;
                if (canvasObject != null) {
                    if (canvasObject.entities.size() > 0) {
                        for (int i = canvasObject.entities.size() - 1; i >= 0; i--) {
                            ((CanvasObject) canvasObject.entities.get(i)).onSwipe(x, y);
                        }
                    } else {
                        canvasObject.onMouseMove( x,  y);
                    }
                } else {
                    DebugManager.logInternal("Game.handleSwipe:->currentCanvas null", (short) 64);
                }
                DebugManager.getInstance().onTouchUp(x, y);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_HANDLE_SWIPE", ex);
                PlatformService.reportError("GAME_MANAGER_HANDLE_SWIPE", ex);
            }
        } else {
            GameView canvasObject = currentCanvas;
            if (canvasObject != null) {
                if (canvasObject.entities.size() > 0) {
                    for (int i = canvasObject.entities.size() - 1; i >= 0; i--) {
                        ((CanvasObject) canvasObject.entities.get(i)).onSwipe(x, y);
                    }
                } else {
                    canvasObject.onMouseMove( x,  y);
                }
            } else {
                DebugManager.logInternal("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            DebugManager.getInstance().onTouchUp(x, y);
        }
    }

    /**
     * In top-level debug mode, key 178 saves the texture atlases before anything else, even when
     * CloudPrefs then consumes the key. Only the topmost entity, the last in the list, gets the
     * key; when there are none, the view's onMouseDown receives key and keyCode. Guarded by index
     * 6.
     */
    public void keyPressed(int key, int keyCode) {
        if (key == 178 && DebugManager.topLevelDebug) {
            Bitmap.saveAtlases();
        }
        // A true return from CloudPrefs consumes the key: it is not dispatched, adds no UUID
        // digits and reaches no debug handler.
        if(CloudPrefs.onKeyPressed( key)){
            return;
        }
        if (safeCallFlags[6]) {
            try {
                if (currentCanvas != null) {
                    // While the debug screen is shown in top-level debug mode, the key is logged
                    // instead of dispatched, but UUID collection and DebugManager still see it.
                    if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                        DebugManager.logInternal("Game.keyPressed:->currentCanvas null", (short) 64);
                    } else {
                        if (currentCanvas.entities.size() > 0) {
                            ((CanvasObject) currentCanvas.entities.get(currentCanvas.entities.size() - 1)).onKeyPressed(key);
                        } else {
                            currentCanvas.onMouseDown( key,  keyCode);
                        }
                    }
                } else {
                    DebugManager.logInternal("Game.keyPressed:->currentCanvas null", (short) 64);
                }
                // The key value is passed twice, so each press appends its digits twice; for
                // example, key 7 appends "77".
                recordKeyInput(key, key);
                DebugManager.getInstance().onKeyDown(key, keyCode);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_KEY_PRESSED", ex);
                PlatformService.reportError("GAME_MANAGER_KEY_PRESSED", ex);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                    DebugManager.logInternal("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.entities.size() > 0) {
                        ((CanvasObject) currentCanvas.entities.get(currentCanvas.entities.size() - 1)).onKeyPressed(key);
                    } else {
                        currentCanvas.onMouseDown( key,  keyCode);
                    }
                }
            } else {
                DebugManager.logInternal("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            recordKeyInput(key, key);
            DebugManager.getInstance().onKeyDown(key, keyCode);
        }
    }

    /**
     * Follows keyPressed's pattern: onKeyReleased goes to the top entity, or the view's onMouseUp
     * runs when there are none. Guarded by index 7.
     */
    public void keyReleased(int key, int keyCode) {

        if (CloudPrefs.onKeyReleased(key)) {
            return;
        }
        if (safeCallFlags[7]) {
            try {
                if (currentCanvas != null) {
                    if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                        DebugManager.logInternal("Game.keyPressed:->currentCanvas null", (short) 64);
                    } else {
                        if (currentCanvas.entities.size() > 0) {
                            ((CanvasObject) currentCanvas.entities.get(currentCanvas.entities.size() - 1)).onKeyReleased(key);
                        } else {
                            currentCanvas.onMouseUp( key,  keyCode);
                        }
                    }
                } else {
                    DebugManager.logInternal("Game.keyReleased:->currentCanvas null", (short) 64);
                }
                DebugManager.getInstance().onMouseMove(key, keyCode);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_KEY_RELEASED", ex);
                PlatformService.reportError("GAME_MANAGER_KEY_RELEASED", ex);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                    DebugManager.logInternal("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.entities.size() > 0) {
                        ((CanvasObject) currentCanvas.entities.get(currentCanvas.entities.size() - 1)).onKeyReleased(key);
                    } else {
                        currentCanvas.onMouseUp( key,  keyCode);
                    }
                }
            } else {
                DebugManager.logInternal("Game.keyReleased:->currentCanvas null", (short) 64);
            }
            DebugManager.getInstance().onMouseMove(key, keyCode);
        }

        // Runs after dispatch and outside both branches, so a release of key 122 or 131 reaches
        // the view and then also onBackKey.
        if (key == 122 || key == 131) {
            onBackKey();
        }
    }

    /**
     * Has no guarded branch. The top entity gets onMouseMoved, or the view's onResize gets the
     * values when the list is empty. While the debug screen is shown, nothing is dispatched or
     * logged.
     */
    public void onMouseMoved(int key, int keyCode) {
        if (currentCanvas != null) {
            if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                // input is blocked while the debug screen is shown
            } else {
                if (currentCanvas.entities.size() > 0) {
                    ((CanvasObject) currentCanvas.entities.get(currentCanvas.entities.size() - 1)).onMouseMoved(key, keyCode);
                } else {
                    currentCanvas.onResize(key, keyCode);
                }
            }
        }
    }

    /**
     * The topmost entity alone handles back; when there are none, the view's onCreate runs.
     * DebugManager then receives key 131 as a key-down on the normal path. Guarded by index 13.
     */
    public void onBackKey() {
        if (safeCallFlags[13]) {
            try {
                if (currentCanvas != null) {
                    if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                        DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
                    } else {
                        if (currentCanvas.entities.size() > 0) {
                            if (currentCanvas.entities.size() - 1 >= 0) {
                                ((CanvasObject) currentCanvas.entities.get(currentCanvas.entities.size() - 1)).onBackPressed();

                            }
                        } else {
                            currentCanvas.onCreate();
                        }
                    }
                } else {
                    DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                DebugManager.getInstance().onKeyDown(131, 0);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_BACK_KEY", ex);
                PlatformService.reportError("GAME_MANAGER_BACK_KEY", ex);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                    DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.entities.size() > 0) {
                        if (currentCanvas.entities.size() - 1 >= 0) {
                            ((CanvasObject) currentCanvas.entities.get(currentCanvas.entities.size() - 1)).onBackPressed();

                        }
                    } else {
                        currentCanvas.onCreate();
                    }
                }
            } else {
                DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            DebugManager.getInstance().onKeyDown(131, 0);
        }
    }

    /**
     * Clears the colour buffer, draws the view, then draws each non-null entity in list order, so
     * later entities appear on top. Guarded by index 1.
     */
    public void paint(PolygonSpriteBatch g, float elapsedTime) {
        if (safeCallFlags[1]) {
            try {
                this.s_time5 = this.now();
                if (this.currentCanvas != null) {
                    Bitmap.clearColorBuffer();
                    if (this.currentCanvas != null) {
                        this.currentCanvas.renderSprites(g, elapsedTime);
                    }
                    for (int i = 0; i < this.currentCanvas.entities.size(); ++i) {
                        if (this.currentCanvas.entities.get(i) != null) {
                            ((CanvasObject) this.currentCanvas.entities.get(i)).renderSprites(g, elapsedTime);
                        }
                    }
                } else {
                    // With no view, the frame is cleared to black, but the timing and debug
                    // overlay below still record and render.
                    DebugManager.logInternal("Game.paint:->currentCanvas null", (short) 64);
                    Bitmap.setClearColor(RgbaColor.BLACK);
                    Bitmap.clearColorBuffer();
                }
                // The nanosecond difference divided by 1000 gives microseconds; for example,
                // 2,500,000 ns becomes 2500.
                if (this.s_time.getElapsedFrames() == 0) {
                    this.paintTime = this.now() - this.s_time5;
                    this.paintTime /= 1000;
                }
                if (DebugOverlay.showFillStats) {
                    DebugOverlay.recordValueB("rc", GameGDX.instance.spriteBatch.renderCalls);
                }
                DebugOverlay.recordValueB("UpdateTime us", this.updateTime);
                DebugOverlay.recordValueB("PaintTime us", this.paintTime);
                // Java evaluates + left to right, so the two longs are summed before the text is
                // joined; for example, paint 3000 and update 2000 give "5000 / 16666".
                DebugOverlay.recordValueB("TotalFrameTime us", this.paintTime + this.updateTime + " / 16666");
                DebugManager.renderDebug(g);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_PAINT", ex);
                PlatformService.reportError("GAME_MANAGER_PAINT", ex);
            }
        } else {
            this.s_time5 = this.now();
            if (this.currentCanvas != null) {
                Bitmap.clearColorBuffer();
                GameView gameCanvasBasic = this.currentCanvas;
                if (gameCanvasBasic != null) {
                    gameCanvasBasic.renderSprites(g, elapsedTime);
                }
                for (int i = 0; i < this.currentCanvas.entities.size(); ++i) {
                    if (this.currentCanvas.entities.get(i) != null) {
                        ((CanvasObject) this.currentCanvas.entities.get(i)).renderSprites(g, elapsedTime);
                    }
                }
            } else {
                DebugManager.logInternal("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(RgbaColor.BLACK);
                Bitmap.clearColorBuffer();
            }
            if (this.s_time.getElapsedFrames() == 0) {
                this.paintTime = this.now() - this.s_time5;
                this.paintTime /= 1000;
            }
            if (DebugOverlay.showFillStats) {
                DebugOverlay.recordValueB("rc", GameGDX.instance.spriteBatch.renderCalls);
            }
            DebugOverlay.recordValueB("UpdateTime us", this.updateTime);
            DebugOverlay.recordValueB("PaintTime us", this.paintTime);
            DebugOverlay.recordValueB("TotalFrameTime us", this.paintTime + this.updateTime + " / 16666");
            DebugManager.renderDebug(g);
        }
    }

    /**
     * Hands the model batch to the view's render3D. Guarded by index 3.
     */
    public void paint3D(ModelBatch g) {
        if (safeCallFlags[3]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.render3D(g);
                } else {
                    DebugManager.logInternal("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_PAINT_3D", ex);
                PlatformService.reportError("GAME_MANAGER_PAINT_3D", ex);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.render3D(g);
            } else {
                DebugManager.logInternal("Game.paint3D:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * Draws in this order: the view HUD, the CloudPrefs overlay, entity HUDs in list order,
     * IapConfigManager, then the debug overlay and the clear button on top. Guarded by index 2.
     */
    public void paintGUI(PolygonSpriteBatch g) {
        if (safeCallFlags[2]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.renderHud(g);
                    CloudPrefs.paint(g);
                    for (int i = 0; i < currentCanvas.entities.size(); ++i) {
                        ((CanvasObject) currentCanvas.entities.get(i)).renderHud(g);
                    }
                    // The inner try keeps an IapConfigManager failure from skipping the debug
                    // overlay and hudCanvas; the trace is printed, not reported.
                    try {
                        IapConfigManager.paint(g);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (DebugOverlay.showFillStats) {
                        DebugOverlay.recordValueB("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                    }
                } else {
                    DebugManager.logInternal("Game.paintGUI:->currentCanvas null", (short) 64);
                    // Without a view, the method returns early unless top-level debug is on. That
                    // return also skips the offline level count drawn at the end.
                    if (!DebugManager.topLevelDebug) {
                        return;
                    }
                }
                DebugManager.getInstance().renderOverlay(g);
                if (this.hudCanvas != null) {
                    this.hudCanvas.draw(g);
                }
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_PAINT_GUI", ex);
                PlatformService.reportError("GAME_MANAGER_PAINT_GUI", ex);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.renderHud(g);
                CloudPrefs.paint(g);

                for (int i = 0; i < currentCanvas.entities.size(); ++i) {
                    ((CanvasObject) currentCanvas.entities.get(i)).renderHud(g);
                }
                try {
                    IapConfigManager.paint(g);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (DebugOverlay.showFillStats) {
                    DebugOverlay.recordValueB("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                }
            } else {
                DebugManager.logInternal("Game.paintGUI:->currentCanvas null", (short) 64);
                if (!DebugManager.topLevelDebug) {
                    return;
                }
            }
            DebugManager.getInstance().renderOverlay(g);
            if (this.hudCanvas != null) {
                this.hudCanvas.draw(g);
            }
        }



        // Sits outside both branches, so it draws whichever branch ran: red text at 50,50 when
        // debugging or when the config asks for debug info.
        if(DebugManager.topLevelDebug || GameConfigManager.showDebugInfo){
            Bitmap.drawTextRed(g, "" + AdConfig.getOfflineLevelCount(), 50.0f, 50.0f);
        }

    }

    /**
     * Forwards pause to the view's onDestroy. Guarded by index 4.
     */
    public void pause() {
        if (safeCallFlags[4]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.onDestroy();
                } else {
                    DebugManager.logInternal("Game.pause:->currentCanvas null", (short) 64);
                }
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_PAUSE", ex);
                PlatformService.reportError("GAME_MANAGER_PAUSE", ex);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.onDestroy();
            } else {
                DebugManager.logInternal("Game.pause:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * Every entity, from the top down, gets the drag, with no consumption check; when there are
     * none, the view's onTouchDown handles it. Guarded by index 11.
     */
    public void pointerDragged(int pointer, int x, int y) {
        if (safeCallFlags[11]) {
            try {
                if (currentCanvas != null) {
                    if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                        DebugManager.logInternal("Game.pointerDragged:->currentCanvas null", (short) 64);
                    } else {
                        if (currentCanvas.entities.size() > 0) {
                            for (int i = currentCanvas.entities.size() - 1; i >= 0; i--) {
                                ((CanvasObject) currentCanvas.entities.get(i)).onTouchDragged(pointer, x, y);
                            }
                        } else {
                            currentCanvas.onTouchDown( pointer,  x, y);
                        }
                    }
                } else {
                    DebugManager.logInternal("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
                DebugManager.getInstance().onTouchDragged(pointer, x, y);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_POINTER_DRAGGED", ex);
                PlatformService.reportError("GAME_MANAGER_POINTER_DRAGGED", ex);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                    DebugManager.logInternal("Game.pointerDragged:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.entities.size() > 0) {
                        for (int i = currentCanvas.entities.size() - 1; i >= 0; i--) {
                            ((CanvasObject) currentCanvas.entities.get(i)).onTouchDragged(pointer, x, y);
                        }
                    } else {
                        currentCanvas.onTouchDown( pointer,  x, y);
                    }
                }
            } else {
                DebugManager.logInternal("Game.pointerDragged:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().onTouchDragged(pointer, x, y);
        }

    }

    /**
     * IapConfigManager sees the press first, and if it claims it, the press goes nowhere else, not
     * even to UUID collection or DebugManager. Entities are asked from the top down, and the first
     * that returns true stops the search; when there are none, the view's onTouchUp runs. Guarded
     * by index 9.
     */
    public void pointerPressed(int pointer, int x, int y) {
        if (safeCallFlags[9]) {
            try {
                if (IapConfigManager.handleTouch(pointer, x)) {
                    return;
                }
                if (currentCanvas != null) {
                    if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                        DebugManager.logInternal("Game.pointerPressed:->currentCanvas null", (short) 64);
                    } else {
                        if (currentCanvas.entities.size() > 0) {
                            for (int i = currentCanvas.entities.size() - 1; i >= 0; i--) {
                                if (((CanvasObject) currentCanvas.entities.get(i)).onPointerPressed(pointer, x, y)) {
                                    break;
                                }
                            }
                        } else {
                            currentCanvas.onTouchUp( pointer,  x, y);
                        }
                    }
                } else {
                    DebugManager.logInternal("Game.pointerPressed:->currentCanvas null", (short) 64);
                }
                // The pointer and the touch's x also feed UUID collection. For example, pointer=0
                // and x=100 append "0100".
                recordKeyInput(pointer, x);
                DebugManager.getInstance().onScroll(pointer, x, y);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_POINTER_PRESSED", ex);
                PlatformService.reportError("GAME_MANAGER_POINTER_PRESSED", ex);
            }
        } else {
            if (IapConfigManager.handleTouch(pointer, x)) {
                return;
            }
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                    DebugManager.logInternal("Game.pointerPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.entities.size() > 0) {
                        for (int i = currentCanvas.entities.size() - 1; i >= 0; i--) {
                            if (((CanvasObject) currentCanvas.entities.get(i)).onPointerPressed(pointer, x, y)) {
                                break;
                            }
                        }
                    } else {
                        // In this branch, CloudPrefs can consume a press that finds an empty
                        // entity list, returning before UUID collection and DebugManager.
                        if(CloudPrefs.onPointerPressed(pointer , x , y)){
                            return;
                        }
                        currentCanvas.onTouchUp( pointer,  x, y);
                    }
                }
            } else {
                DebugManager.logInternal("Game.pointerPressed:->currentCanvas null", (short) 64);
            }

            recordKeyInput(pointer, x);
            DebugManager.getInstance().onScroll(pointer, x, y);
        }
    }

    /**
     * After the clear-button check, entities are asked from the top down until one returns true;
     * when there are none, the view's onTouchDragged handles the release. Guarded by index 10.
     */
    public void pointerReleased(int pointer, int x, int y) {
        // The clear button consumes known purchases and wipes the saved data.
        if (this.hudCanvas != null && this.hudCanvas.hitTest(x, y)) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The two fixed SKUs are consumed one at a time, each with its own catch,
                        // so one failed consume does not stop the rest.
                        String skus[] = new String[]{"goldpack1", "goldpack2"};

                        Purchase[] purchases = Billing.getPurchases(skus);
                        for (int i = 0; i < purchases.length; i++) {
                            try {
                                Billing.consume(purchases[i].token);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        // Next, every id IapManager lists is fetched and consumed, skipping null
                        // purchases and tokens. An exception here ends the loop, and the outer
                        // catch then skips the wipe that follows.
                        String[] arrSku = IapManager.getIapIds();

                        Purchase[] arrString = Billing.getPurchases(arrSku);
                        int counter = 0;
                        while (arrString != null && counter < arrString.length) {
                            Purchase purchase = arrString[counter];
                            if (purchase != null && purchase.token != null) {

                                Billing.consume(purchase.token);
                            }
                            counter++;
                        }

                        // Preferences are cleared only after both consume passes finish, and flush
                        // writes the empty store before the platform reset and pause.
                        GamePrefs.prefs.clear();
                        GamePrefs.flush();
                        GameGDX.instance.platform.reset();
                        PlatformService.pauseGame();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            })).start();
            // Returning here keeps a tap on the clear button from reaching the view or
            // DebugManager. The work runs on its own thread, so this input call returns at once.
            return;
        }


        if (safeCallFlags[10]) {
            try {
                if (currentCanvas != null) {
                    if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                        DebugManager.logInternal("Game.pointerReleased:->currentCanvas null", (short) 64);
                    } else {
                        if (currentCanvas.entities.size() > 0) {
                            for (int i = currentCanvas.entities.size() - 1; i >= 0; i--) {
                                if (((CanvasObject) currentCanvas.entities.get(i)).onPointerReleased(pointer, x, y)) {
                                    break;
                                }
                            }
                        } else {
                            currentCanvas.onTouchDragged( pointer,  x, y);
                        }
                    }
                } else {
                    DebugManager.logInternal("Game.pointerReleased:->currentCanvas null", (short) 64);
                }
                DebugManager.getInstance().onFling(pointer, x, y);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_POINTER_RELEASED", ex);
                PlatformService.reportError("GAME_MANAGER_POINTER_RELEASED", ex);
            }
        } else {
            if (currentCanvas != null) {
                if (currentCanvas == null || (DebugManager.topLevelDebug && DebugScreen.isShown)) {
                    DebugManager.logInternal("Game.pointerReleased:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.entities.size() > 0) {
                        for (int i = currentCanvas.entities.size() - 1; i >= 0; i--) {
                            if (((CanvasObject) currentCanvas.entities.get(i)).onPointerReleased(pointer, x, y)) {
                                break;
                            }
                        }
                    } else {
                        // As in pointerPressed, CloudPrefs can consume a release only in this
                        // branch and only when the entity list is empty.
                        if(CloudPrefs.onPointerReleased(pointer , x , y)){
                            return;
                        }
                        currentCanvas.onTouchDragged( pointer,  x, y);
                    }
                }
            } else {
                DebugManager.logInternal("Game.pointerReleased:->currentCanvas null", (short) 64);
            }

            DebugManager.getInstance().onFling(pointer, x, y);
        }
    }

    /**
     * Nanosecond stamp; callers divide differences by 1000 to get microseconds.
     */
    public long now() {
        return System.nanoTime();
    }

    /**
     * Forwards resume to the view's onBackPressed. Guarded by index 5.
     */
    public void resume() {
        if (safeCallFlags[5]) {
            try {
                if (currentCanvas != null) {
                    currentCanvas.onBackPressed();
                } else {
                    DebugManager.logInternal("Game.resume:->currentCanvas null", (short) 64);
                }
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_RESUME", ex);
                PlatformService.reportError("GAME_MANAGER_RESUME", ex);
            }
        } else {
            if (currentCanvas != null) {
                currentCanvas.onBackPressed();
            } else {
                DebugManager.logInternal("Game.resume:->currentCanvas null", (short) 64);
            }
        }
    }

    public static void onViewportResized(float width, float height) {


    }

    /**
     * Increments a launch counter stored as text. A missing entry is first written as "0", so the
     * first launch yields 1, and a stored "4" becomes 5. A non-numeric stored value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void onLaunch() {
        if (GamePrefs.getString("launchCount", null) == null) {
            GamePrefs.putString("launchCount", "0");
        }
        launchCount = Integer.parseInt(GamePrefs.getString("launchCount", "0")) + 1;
        GamePrefs.putString("launchCount", "" + launchCount);



        // The intro is turned off only on the first launch; later launches keep whatever showIntro
        // holds, which is true from the static block unless changed.
        if (launchCount == 1) {
            GameManager.showIntro = false;
        }
        GameConfigManager.initGame();

        GameGDX.instance.noOp();

        // The clear button exists only when the config enables it, and pointerReleased treats a
        // tap on it as a full wipe of purchases and preferences.
        if (GameConfigManager.showClearButton) {
            this.hudCanvas = FrameSprite.createText(66, "clear", 550, 100, 100, 100);
        }
    }

    /**
     * s_x is refreshed even while a dialog box is up, but game logic waits for s_gameReady and for
     * the ad state to be null or notshowing. Guarded by index 0.
     */
    public void update() {

        if ( s_cameraManager != null && s_cameraManager.uiViewport != null ){
            // For example, a world width of 960 gives 640 - 480 = 160, and 1280 gives 0.
            GameManager.s_x = GameManager.s_cameraManager.uiViewport.getWorldWidth() * 0.5f;
            GameManager.s_x = 640 - GameManager.s_x;
        }

        if (AndroidDialogbox.isDialogueBoxShown){
            return;
        }

        if(s_gameReady
                && (AdManager.getAdState() == null || AdManager.getAdState() == AdManager.AdStates.notshowing)
        ) {

            if (safeCallFlags[0]) {
                try {
                    this.s_time5 = this.now();
                    if (this.currentCanvas != null) {
                        // Entities update from the last index down. runFrame runs only if the list
                        // is empty after those updates, so if the updates empty the list, the view
                        // also runs in this same frame.
                        for (int i = this.currentCanvas.entities.size() - 1; i >= 0; --i) {
                            ((CanvasObject) this.currentCanvas.entities.get(i)).updateLogic();
                        }
                        if (this.currentCanvas.entities.size() <= 0) {
                            this.currentCanvas.runFrame();
                        }
                    } else {
                        DebugManager.logInternal("Game.update:->currentCanvas null", (short) 64);
                    }
                    // updateTime is refreshed, in microseconds, only on frames where s_time.tick()
                    // returns true.
                    if (this.s_time.tick()) {
                        this.updateTime = (this.now() - this.s_time5) / 1000;
                    }
                    DebugManager.updateDebugObjects();
                } catch (Throwable ex) {
                    DebugManager.logThrowable("GAME_MANAGER_UPDATE", ex);
                    PlatformService.reportError("GAME_MANAGER_UPDATE", ex);
                }
            } else {
                // This branch also holds back runFrame while CloudPrefs.isBlocking() is true. It
                // catches only Exception and prints it instead of reporting it.
                GameView gameCanvasBasic;
                try {

                    this.s_time5 = this.now();
                    gameCanvasBasic = this.currentCanvas;
                    if (gameCanvasBasic != null) {
                        int i = gameCanvasBasic.entities.size() - 1;
                        while (i >= 0) {
                            ((CanvasObject) this.currentCanvas.entities.get(i)).updateLogic();
                            --i;
                        }
                        if (!CloudPrefs.isBlocking() && this.currentCanvas.entities.size() <= 0) {
                            this.currentCanvas.runFrame();
                        }
                    } else {
                        DebugManager.logInternal("Game.update:->currentCanvas null", (short) 64);
                    }
                    if (this.s_time.tick()) {
                        this.updateTime = (this.now() - this.s_time5) / 1000;
                    }
                    DebugManager.updateDebugObjects();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Passes text input to the view's onAnalyticsEvent, then to DebugManager. Guarded by index 14.
     */
    public void onUserInput(int inputId, String data) {
        if (safeCallFlags[14]) {
            try {
                if (this.currentCanvas != null) {
                    this.currentCanvas.onAnalyticsEvent(inputId, data);
                } else {
                    DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                DebugManager.getInstance().onTextInput(inputId, data);
            } catch (Throwable ex) {
                DebugManager.logThrowable("GAME_MANAGER_USER_INPUT", ex);
                PlatformService.reportError("GAME_MANAGER_USER_INPUT", ex);
            }
        } else {
            if (this.currentCanvas != null) {
                this.currentCanvas.onAnalyticsEvent(inputId, data);
            } else {
                DebugManager.logInternal("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            DebugManager.getInstance().onTextInput(inputId, data);
        }
    }

    static {
        // Static defaults: intro shown, game not ready, no dialog, not suspended.
        GameManager.s_x = 0.0f;
        GameManager.s_gameReady = false;
        GameManager.s_dialogShown = false;
        GameManager.s_tick = 0;
        GameManager.showIntro = true;
        GameManager.isSuspended = false;
    }

    /**
     * One flag per handler; true sends that handler through its try/catch branch. Indices in use:
     * 0 update, 1 paint, 2 paintGUI, 3 paint3D, 4 pause, 5 resume, 6 keyPressed, 7 keyReleased, 9
     * pointerPressed, 10 pointerReleased, 11 pointerDragged, 12 handleSwipe, 13 onBackKey, 14
     * onUserInput, 15 onUserSelection. The array starts with every flag false.
     */
    public static boolean safeCallFlags[] = new boolean[17];
}
