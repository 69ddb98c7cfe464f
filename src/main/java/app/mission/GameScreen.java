/*
 * Runs a level-driven menu view. The constructor loads sounds, pools and GUI assets and calls the
 * subclass initGame, then loadLevel, which loads nextScreen's assets, fires the platform's start
 * cinematics and makes nextScreen the current screen. Each frame, updateLogic resolves named
 * actors in the world once, moves the world focus as they activate or deactivate, then updates the
 * world, the screen, the subclass game logic and the overlay, in that order. Input goes to the
 * static overlayScreen when one exists, otherwise to the current screen and the world. Several
 * static screens are shared across instances until initialize or resetStatics clears them.
 */
package app.mission;

import app.gameobjects.Inventory;
import app.action.ViewAction;
import app.core.GamePrefs;
import app.core.ObjectList;
import app.debug.DebugManager;
import app.debug.SelectionTool;
import com.taltavik.newgameproject.ObjectPool;
import app.menu.GameplayView;
import app.ui.ScreenBase;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.shop.WeaponItem;
import app.store.ButtonEntity;
import app.store.LevelButton;
import app.store.ScrollingButtonBar;
import camera.CameraController;
import cinematic.Cinematic;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameResetter;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.RenderState;
import com.taltavik.gamemanager.StaticDeallocator;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;

public abstract class GameScreen extends GameView {

    public ViewAction[] actionGroups;
    /**
     * Names looked up once in the world on the first updateLogic pass; the actors found go to
     * lateEntities.
     */
    public ObjectList lateNames = new ObjectList();
    public ObjectList visibleEntities = new ObjectList();
    /**
     * Names resolved once into namedEntities; a name with no matching actor is dropped without a
     * log.
     */
    public ObjectList entityNames = new ObjectList();
    public ObjectList lateEntities;
    /**
     * Parallel to lateEntities: entry i holds whether actor i was activated at the last check.
     */
    public ObjectList lateEntityFlags;
    public ObjectList namedEntities;
    /**
     * Parallel to namedEntities in the same way, so both lists must grow and change together.
     */
    public ObjectList entityFlags;
    public ScreenBase nextScreen;
    public ScreenBase screen;
    public String mapName;
    public String pendingMap;
    /**
     * Set after the one-time actor resolution in updateLogic, so that block runs on a single
     * frame.
     */
    public boolean mapLoaded;
    /**
     * Re-entry guard for clearEntities, true only while it runs.
     */
    public boolean disposing;
    public Actor world;
    public static PackPopup hud;
    /**
     * Holds the x coordinate given when the tracked touch began; onTouchDown measures drag
     * distance against it.
     */
    public int touchY;
    /**
     * Focus saved when a named actor activates and restored when it deactivates. One slot serves
     * all named actors, so a second activation before the first ends overwrites it.
     */
    public PlaybackControl savedCamera;
    public ScrollingButtonBar levelLoader;
    public ScreenBase backScreen;
    /**
     * Cleared when a touch starts or ends, and set once the tracked pointer moves more than 5
     * units in x from its start.
     */
    public static boolean dragged;
    /**
     * Id of the tracked pointer; -999 means none, and a new touch is accepted only in that state.
     */
    public int touchId = -999;
    public static RankUpEntity rankRewardsScreen;
    public static ClearScreenTutorial pauseScreen;
    public static TutorialFinger overlayScreen;
    public static ScreenBase dialogScreen;
    public ClaimPanel statsTracker;

    public GameScreen(int deviceType) {
        this.disposing = false;
        this.lateEntities = new ObjectList();
        this.lateEntityFlags = new ObjectList();
        this.namedEntities = new ObjectList();
        this.entityFlags = new ObjectList();
        RenderState.ready = true;
        Bitmap.resetPackingState();
        this.platformType = deviceType;
        GameplayView.loadConfigs();
        this.world = new Actor();
        // Pools and sounds are set up only on custom platforms or device type 524. loadGuiAssets
        // runs on every platform either way.
        if (GameConstants.isCustomPlatform(deviceType) || deviceType == 524) {
            GameEvents.initSounds();
            GameEvents.loadMusic();
            GameEvents.loadVoices();
            GameEvents.loadSounds();
            GameEvents.loadEffects();
            AnimationIds.loadGuiAssets();
            ObjectPool.init();
            VFX.initVFXPool();
            AdditiveVFX.initAdditiveVFXPool();
            FireVFX.initFireVFXPool();
        }
        AnimationIds.loadGuiAssets();
        com.taltavik.newgameproject.LevelManager.clearCurrentLevel();
        // nextScreen must be non-null before loadLevel, which calls nextScreen.loadAssets and
        // switches to it without a null check.
        initGame();
        com.taltavik.newgameproject.LevelManager.setModeById(1001);
        CameraController.reset();
        // The camera follows its target on every device type except 524.
        CameraController.followTarget = (deviceType != 524);
        loadLevel();
        app.audio.ParticleManager.loadEffectSounds();
        AnimationIds.loadNoAds();
        LevelManager.paintOffset = new Vector22(-2713.0f, -737.0f, 0.0f);
        SelectionTool.getInstance().selectEntity("");
        // The rank and pause screens are built only when absent and are reused by later instances
        // until initialize or resetStatics clears them.
        if (GameScreen.rankRewardsScreen == null) {
            GameScreen.rankRewardsScreen = new RankUpEntity(2010, null, this);
        }
        if (GameScreen.pauseScreen == null) {
            GameScreen.pauseScreen = new ClearScreenTutorial(1001, null, this);
        }
        // A non-empty saved rankRewardsPending value replaces the screen chosen by loadLevel;
        // setScreen does not call onExit on the replaced one.
        if (!GamePrefs.getString("rankRewardsPending", "").equals("")) {
            this.setScreen(GameScreen.rankRewardsScreen);
        }
        // Switches to track 1 and fades in when no music plays or the current path differs from
        // the menu music file, so a menu track already playing carries on.
        if (MusicManager.currentMusic == null || (MusicManager.currentMusic != null && !MusicManager.currentMusic.getPath().equals("audio/music/menuMusic/menuMusic.ogg"))) {
            MusicManager.switchTo(1);
            MusicManager.fadeIn();
        }
        // Unlike the rank and pause screens, dialogScreen is rebuilt on every construction.
        GameScreen.dialogScreen = new ScreenBase(2009, null, this);
    }

    /**
     * Drops the static references without disposing them; initialize disposes them first.
     */
    public static void resetStatics() {
        GameScreen.dragged = false;
        GameScreen.rankRewardsScreen = null;
        GameScreen.pauseScreen = null;
    }

    /**
     * Disposes and clears the static hud, dialog, rank rewards and pause screens; overlayScreen is
     * left as it is.
     */
    public static void initialize() {
        if (GameScreen.hud != null) {
            GameScreen.hud.dispose();
        }
        if (GameScreen.dialogScreen != null) {
            GameScreen.dialogScreen.dispose();
        }
        GameScreen.dialogScreen = null;
        GameScreen.hud = null;
        if (GameScreen.rankRewardsScreen != null) {
            GameScreen.rankRewardsScreen.dispose();
        }
        GameScreen.rankRewardsScreen = null;
        if (GameScreen.pauseScreen != null) {
            GameScreen.pauseScreen.dispose();
        }
        GameScreen.pauseScreen = null;
    }

    @Override
    public void onCreate() {
        // With no entities on the canvas, replays a full touch at (74, 679) with id -999.
        // onTouchUp finds touchId at -999, starts tracking that id and presses the screen;
        // onTouchDragged then matches it, runs clickToggleButton and the release, and resets
        // touchId. With an overlay shown, both calls go to the overlay instead.
        if (this.getEntities().size() <= 0) {
            this.onTouchUp(-999, 74, 679);
            this.onTouchDragged(-999, 74, 679);
        }
    }

    public abstract void initGame();

    public abstract void updateGame();

    @Override
    public void renderSprites(PolygonSpriteBatch polyBatch, float a) {
        if (this.screen != null) {
            this.screen.paint(polyBatch);
        } else {
            DebugManager.log("SCREEN IS NULL");
        }
        // The overlay is painted after the screen so it lies on top, offset by the camera
        // position, and is skipped while no LevelManager instance exists.
        if (GameScreen.overlayScreen != null && LevelManager.getInstance() != null) {
            GameScreen.overlayScreen.paint(polyBatch, LevelManager.getInstance().cameraPosition);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderHud(PolygonSpriteBatch polyBatch) {
        if (this.screen != null) {
            // The screen's GUI is drawn unless an overlay without dimScreen is shown.
            if (GameScreen.overlayScreen == null || GameScreen.overlayScreen.dimScreen) {
                this.screen.paintGUI(polyBatch);
            }
        } else {
            DebugManager.log("SCREEN IS NULL");
        }
        // Overlay GUI errors are swallowed so paintWorld still runs; the stack trace prints only
        // with debug logging on.
        try {
            if (GameScreen.overlayScreen != null) {
                GameScreen.overlayScreen.paintOnGUI(polyBatch);
            }
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
        this.paintWorld(polyBatch);
    }

    @Override
    public void onDestroy() {
        if (this.screen != null) {
            this.screen.onDestroy();
        }
    }

    @Override
    public void onTouchDown(int r, int x, int y) {
        // With an overlay present, drags are ignored; otherwise only the tracked pointer passes.
        // Example: a touch started at x 100 and dragged to x 107 gives 7 > 5, so dragged becomes
        // true.
        if (GameScreen.overlayScreen != null) {
            return;
        }
        if (this.touchId != r) {
            return;
        }
        if (Math.abs(this.touchY - x) > 5) {
            GameScreen.dragged = true;
        }
        if (this.screen != null) {
            this.screen.onDrag(r, x, y);
        }
    }

    @Override
    public void onTouchUp(int r, int x, int y) {
        if (GameScreen.overlayScreen != null) {
            GameScreen.overlayScreen.onPressed(r, x, y);
            return;
        }
        // A second pointer is ignored while one is tracked, since touchId is -999 only between
        // touches.
        if (this.touchId != -999) {
            return;
        }
        this.touchId = r;
        this.touchY = x;
        GameScreen.dragged = false;
        if (this.screen != null) {
            this.screen.onPress(r, x, y);
        }
    }

    @Override
    public void onTouchDragged(int r, int x, int y) {
        // The overlay receives the release even for an untracked pointer, and touchId is not reset
        // on this path.
        if (GameScreen.overlayScreen != null) {
            GameScreen.overlayScreen.onReleased(r, x, y);
            return;
        }
        if (this.touchId != r) {
            return;
        }
        // clickToggleButton runs before the screen's release handler; the drag flag, the level's
        // focus target and the touch id are then reset so the next touch can begin.
        this.clickToggleButton();
        if (this.screen != null) {
            this.screen.onRelease(r, x, y);
        }
        GameScreen.dragged = false;
        LevelManager.focusTarget = null;
        this.touchId = -999;
    }

    @Override
    public void onBackPressed() {
        if (this.screen != null) {
            this.screen.onBackPressed();
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polyBatch) {
        if (GameScreen.overlayScreen != null) {
            GameScreen.overlayScreen.paintOnGUI(polyBatch);
        }
    }

    @Override
    public void updateLogic() {
        // One-time setup: gives the world the level's active entities, focuses the overlay or the
        // pendingMap button and, with no overlay, resolves the names into actors with their
        // current activation state.
        if (this.world != null && !this.mapLoaded) {
            this.world.setButtons(LevelManager.getInstance().activeEntities);
            if (GameScreen.overlayScreen != null) {
                this.world.setFocus(GameScreen.overlayScreen);
            } else if (this.pendingMap != null) {
                this.world.focusButton(this.pendingMap);
            }
            this.world.setVisible(this.visibleEntities);
            if (GameScreen.overlayScreen == null) {
                int i = 0;
                while (i < this.entityNames.size()) {
                    PlaybackControl actor = this.world.findButton((String) this.entityNames.get(i));
                    if (actor != null) {
                        this.namedEntities.add(actor);
                        this.entityFlags.add(Actor.isActivated(actor));
                    }
                    i++;
                }
                i = 0;
                while (i < this.lateNames.size()) {
                    PlaybackControl lateActor = this.world.findButton((String) this.lateNames.get(i));
                    if (lateActor != null) {
                        this.lateEntities.add(lateActor);
                        this.lateEntityFlags.add(Actor.isActivated(lateActor));
                    }
                    i++;
                }
            }
            // Set even when an overlay blocked name resolution, so those names are not resolved on
            // later frames.
            this.mapLoaded = true;
        }
        // React to activation changes of the tracked actors since the last frame
        if (GameScreen.overlayScreen == null && this.world != null && this.namedEntities.size() > 0) {
            // Flags are replaced in place with removeAt and insert so they stay index-aligned with
            // namedEntities. On activation the current actor is saved, and on deactivation it is
            // restored.
            for (int i = 0; i < this.namedEntities.size(); i++) {
                PlaybackControl actor = (PlaybackControl) this.namedEntities.get(i);
                Boolean wasActive = (Boolean) this.entityFlags.get(i);
                // Example: the flag is FALSE and the actor is now active, so the flag becomes
                // TRUE, the current focus goes into savedCamera and the actor takes focus; once it
                // reports inactive, the flag goes back to FALSE and focus returns to savedCamera.
                if (Actor.isActivated(actor) && !wasActive) {
                    this.entityFlags.removeAt(i);
                    this.entityFlags.insert(i, Boolean.TRUE);
                    this.savedCamera = this.world.getFocused();
                    this.world.setFocus(actor);
                } else if (!Actor.isActivated(actor) && wasActive) {
                    this.entityFlags.removeAt(i);
                    this.entityFlags.insert(i, Boolean.FALSE);
                    this.world.setFocus(this.savedCamera);
                }
            }
        }
        if (GameScreen.overlayScreen == null && this.world != null && this.lateEntities.size() > 0) {
            for (int i = 0; i < this.lateEntities.size(); i++) {
                PlaybackControl lateActor = (PlaybackControl) this.lateEntities.get(i);
                Boolean wasActive = (Boolean) this.lateEntityFlags.get(i);
                // Late actors take focus when they activate, but deactivation only updates the
                // flag and leaves the focus where it is.
                if (Actor.isActivated(lateActor) && !wasActive) {
                    this.lateEntityFlags.removeAt(i);
                    this.lateEntityFlags.insert(i, Boolean.TRUE);
                    this.world.setFocus(lateActor);
                } else if (!Actor.isActivated(lateActor) && wasActive) {
                    this.lateEntityFlags.removeAt(i);
                    this.lateEntityFlags.insert(i, Boolean.FALSE);
                }
            }
        }
        // Per-frame order: world, current screen, subclass updateGame, inventory refresh, overlay.
        if (this.world != null) {
            this.world.update();
        }
        if (this.screen != null) {
            this.screen.update();
        }
        this.updateGame();
        // The flag is cleared before refresh, so a refresh that sets it again is handled on the
        // next frame.
        if (Inventory.needsRefresh) {
            Inventory.needsRefresh = false;
            Inventory.refresh();
        }
        if (GameScreen.overlayScreen != null) {
            GameScreen.overlayScreen.update();
        }
    }

    @Override
    public void onAnalyticsEvent(int AnalyticsID, String value) {
        // AnalyticsID is not passed on; the screen receives only the value.
        if (this.screen != null) {
            this.screen.onAnalyticsEvent(value);
        }
    }

    @Override
    public void onCommand(int command, int type, String[] params) {
        // Commands 2012 and 2013 are consumed with no effect.
        if (command == 2012) {
            return;
        }
        if (command == 2013) {
            return;
        }
        if (command == 2010) {
            // Type 0 stores the id from GunArmory.getVeryLowGun even when it is null, and looks up
            // its category only for a non-null id. Type 1 clicks the LevelButton named by
            // params[0], which must exist in namedEntities.
            if (type == 0) {
                String id = GunArmory.getVeryLowGun();
                StoreUtils.setSelectedId(id);
                if (id != null) {
                    ShopManager.getItemCategory(id);
                }
            } else if (type == 1) {
                String buttonPath = params[0];
                ((LevelButton) LevelManager.namedEntities.get(buttonPath)).onClicked();
            }
        } else if (command == 2005) {
            // Type 0 advances the overlay first, then parses params[1] into actions and runs them
            // in order against the button named by params[0]. Other types only show the overlay's
            // current step.
            if (type == 0) {
                if (GameScreen.overlayScreen != null) {
                    GameScreen.overlayScreen.advanceAndShow();
                }
                String source = params[0];
                ButtonEntity be = (ButtonEntity) LevelManager.namedEntities.get(source);
                ViewAction[] actions = GeometryUtils.parseItemList(params[1], be);
                for (ViewAction a : actions) {
                    a.execute(LevelManager.getInstance(), be);
                }
            } else {
                if (GameScreen.overlayScreen != null) {
                    GameScreen.overlayScreen.showStep();
                    return;
                }
                return;
            }
        } else if (command == 2007) {
            // For 2007 and 2008, the button named by params[1] is hooked when present; type 1
            // stops there, otherwise params[0] is resolved with amount 100 and a final argument of
            // 1 here and 0 under 2008.
            ButtonEntity buttonEntity = (ButtonEntity) LevelManager.namedEntities.get(params[1]);
            if (buttonEntity != null) {
                buttonEntity.onUpdateHook();
            }
            if (type == 1) {
                return;
            }
            InsufficientCredits.resolveAmount(params[0], 100, 1);
        } else if (command == 2008) {
            ButtonEntity buttonEntity = (ButtonEntity) LevelManager.namedEntities.get(params[1]);
            if (buttonEntity != null) {
                buttonEntity.onUpdateHook();
            }
            if (type == 1) {
                return;
            }
            InsufficientCredits.resolveAmount(params[0], 100, 0);
        } else if (command == 3) {
            Inventory.refresh();
        } else if (command == PackPopup.DIALOG_ID) {
            // Relies on the static hud existing; initialize sets it to null.
            GameScreen.hud.controller.handleEvent(type, command);
        }
    }

    public final void clickToggleButton() {
        // Does nothing while a focus target is set whose map path is missing or contains Setting,
        // or which is the toggle button itself.
        if (LevelManager.getInstance() == null || LevelManager.namedEntities == null) {
            return;
        }
        if (LevelManager.focusTarget != null) {
            String mapPath = LevelManager.focusTarget.entityMapInfo.mapPath;
            if (mapPath == null || mapPath.contains("Setting") || LevelManager.focusTarget.name.equals
                    ("upperPanel_GUI_ButtonToggle.012")) {
                return;
            }
        }
        // The toggle action runs only while the current screen is nextScreen, so a screen put in
        // place through setScreen skips it; nextScreen must be non-null here.
        if (this.nextScreen.equals(this.screen)) {
            ViewAction.create("toggleButtons", "upperPanel_GUI_ButtonToggle.012", null).execute(LevelManager
                    .getInstance(), null);
        }
    }

    public void initResources() {
        // Assets load first, then the onScreenReady hook runs, then the start cinematics fire.
        this.nextScreen.loadAssets();
        this.onScreenReady();
        this.loadActions();
    }

    public void loadLevel() {
        // switchToScreen comes last, so nextScreen becomes current only once its assets and start
        // actions are in place.
        this.initResources();
        this.onLevelLoaded();
        this.switchToScreen();
    }

    public void playLevelEvents(ButtonEntity buttonEntity) {
        if (this.screen == null) {
            return;
        }
        // The action list depends on platformType; its actions run in list order against the given
        // button.
        ViewAction[] actions = GeometryUtils.parseItemList(GameConstants.LevelData.getActionList(this.platformType), buttonEntity);
        int i = 0;
        while (i < actions.length) {
            actions[i].execute(LevelManager.getInstance(), buttonEntity);
            ++i;
        }
    }

    public void onLevelLoaded() {
    }

    public void paintWorld(PolygonSpriteBatch polyBatch) {
        // The world is painted only when the canvas holds no popup entities (dialogs).
        if (this.getEntities().size() != 0) {
            return;
        }
        if (this.world != null) {
            this.world.paint(polyBatch);
        }
    }

    public void triggerEntityActions(String[] entities, ButtonEntity trigger) {
        // Each name is looked up and cast to Cinematic. Names with no entity are skipped, and an
        // exception thrown during activation is logged and ignored so the remaining names still
        // run. With no trigger the cinematic activates plainly; otherwise it receives the
        // trigger's name.
        if (entities == null) {
            return;
        }
        int i = 0;
        while (i < entities.length) {
            Cinematic e = (Cinematic) LevelManager.namedEntities.get(entities[i]);
            if (e != null) {
                try {
                    if (trigger == null) {
                        e.activateCinematic();
                    } else {
                        e.activateWithTrigger(trigger.name);
                    }
                } catch (Exception ex) {
                    DebugManager.log("Ignore may be in other map");
                }
            }
            ++i;
        }
    }

    public void loadActions() {
        // The platform's start cinematics fire with no trigger.
        this.triggerEntityActions(GameConstants.LevelData.getStartActions(this.platformType), null);
    }

    public void switchToScreen() {
        // Unlike setScreen, this gives the outgoing screen onExit and does not set owner.
        if (this.screen != null) {
            this.screen.onExit();
        }
        this.screen = this.nextScreen;
        this.screen.onEnter();
    }

    public void setScreen(ScreenBase screenBase) {
        this.screen = screenBase;
        screenBase.owner = this;
        screenBase.onEnter();
    }

    public void onScreenReady() {
    }

    /**
     * Releases what the screen holds, as a screen shown on it is torn down (RankUpScreen).
     */
    public void release() {
        clearEntities();
    }

    @Override
    public void clearEntities() {
        // A nested call made while screens are being disposed returns at once; the flag is cleared
        // at the end so later calls run again.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        if (this.screen != null) {
            this.screen.dispose();
        }
        this.screen = null;
        if (this.nextScreen != null) {
            this.nextScreen.dispose();
        }
        this.nextScreen = null;
        if (this.levelLoader != null) {
            this.levelLoader.dispose();
        }
        this.levelLoader = null;
        this.actionGroups = null;
        if (this.world != null) {
            this.world.dispose();
        }
        this.world = null;
        if (this.backScreen != null) {
            this.backScreen.dispose();
        }
        this.backScreen = null;
        if (this.statsTracker != null) {
            // statsTracker is released through _deallocateClass, not dispose.
            this.statsTracker._deallocateClass();
        }
        this.statsTracker = null;
        this.disposing = false;
    }

    @Override
    public void onResume() {
        // Entities and statics are torn down first, then sounds, store state and weapons are reset
        // and statics reinitialised; GameEvents.releaseAll runs both before and after these
        // resets.
        AnimationIds.initClass();
        this.clearEntities();
        StaticDeallocator.releaseAllStatics();
        if (this.screen != null) {
            this.screen.release(true);
        }
        if (this.backScreen != null) {
            this.backScreen.release(true);
            this.backScreen = null;
        }
        GameEvents.releaseAll();
        GameEvents.stopAllSounds();
        // Music stops when a level set was reset (resetPending) or when the pending state is 500 or 506.
        if ((com.taltavik.newgameproject.LevelManager.resetPending) || this.getPendingStateId() == 500 || this.getPendingStateId() == 506) {
            MusicManager.stopPlayback();
            MusicManager.clearState();
        }
        StoreUtils.clearAll();
        WeaponItem.initWeapons();
        GameResetter.initStatics();
        GameEvents.releaseAll();
    }

    @Override
    public void onMouseMove(int x, int y) {
        if (this.screen != null) {
            this.screen.onMouseMoved(x, y);
        }
    }

    @Override
    public void onMouseDown(int keyId, int modifiers) {
        if (this.world != null) {
            if (GameScreen.overlayScreen != null) {
                // With both an overlay and a world, only KEY_SELECT can reach world.keyDown and
                // the screen receives no key; with no world, keys go straight to the screen.
                if (keyId == Actor.KEY_RIGHT || keyId == Actor.KEY_LEFT || keyId == Actor.KEY_LEFT || keyId == Actor.KEY_UP || keyId != Actor.KEY_SELECT) {
                    return;
                }
                this.world.keyDown(keyId);
                return;
            } else {
                this.world.keyDown(keyId);
            }
        }
        if (this.screen != null) {
            this.screen.keyPressed(keyId);
        }
    }

    @Override
    public void onMouseUp(int keyId, int code) {
        if (this.world != null) {
            // With an overlay, the right, left and up keys refocus the world on the overlay,
            // KEY_SELECT goes to world.keyUp and other keys are dropped; the screen receives
            // nothing.
            if (GameScreen.overlayScreen != null) {
                if (keyId != Actor.KEY_RIGHT && keyId != Actor.KEY_LEFT && keyId != Actor.KEY_LEFT && keyId != Actor.KEY_UP) {
                    if (keyId == Actor.KEY_SELECT) {
                        this.world.keyUp(keyId);
                    }
                } else {
                    this.world.setFocus(GameScreen.overlayScreen);
                }
                return;
            } else {
                this.world.keyUp(keyId);
            }
        }
        if (this.screen != null) {
            this.screen.keyReleased(keyId);
        }
    }

    @Override
    public void onResize(int w, int h) {
        if (this.world != null) {
            this.world.resize(w, h);
        }
        if (this.screen != null) {
            this.screen.onResize(w, h);
        }
    }
}
