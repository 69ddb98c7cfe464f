/*
 * Runs one gameplay session: it keeps the static screen slots, drives each frame's update and
 * draw, routes touch, key and command input, and handles slow motion, booster overlay and ad
 * timing. Each updateLogic call advances slow motion, applies any pending screen change, then
 * updates either the current screen or, when none is set, the live world through updateWorld.
 * Screen changes take two steps: setScreen only records pendingScreen, and applyPendingScreen
 * swaps it in later. Most state is static and shared through instance, which the constructor must
 * set before setScreen runs. Teardown is spread over clearEntities, initialize and onResume.
 */
package app.menu;

import app.base.Analytics;
import app.nodes.MusicNode;
import app.bullet.BaseBullet;
import app.bullet.CollisionGrid;
import camera.CameraController;
import camera.GameContext;
import cinematic.CinematicManager;
import collision.CollisionManager;
import app.core.MusicTrack;
import app.core.ObjectIterator;
import app.core.PlatformService;
import app.core.SoundPlayer;
import app.data.PropertyBag;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;
import app.debug.LinkTool;
import app.drone.ChaserDrone;
import app.drone.ChaserDroneUnlimited;
import app.drone.HeavyDrone;
import app.drone.MachineGunDrone;
import app.drone.UnlimitedMachineGunDrone;
import app.entities.SpinningEntity;
import app.controls.InputManager;
import playerbullets.LaserBeam;
import app.config.Easing;
import app.audio.ParticleManager;
import app.player.CharacterRecycler;
import app.gameobjects.ExplosiveObject;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerProgress;
import app.gameobjects.VehicleSwapper;
import app.pooling.PoolManager;
import app.powerups.PowerUpManager;
import app.enemy.CustomBullet;
import app.scene.SceneRegistry;
import app.mission.SceneTransition;
import app.screens.BoosterScreen;
import app.screens.GameOverScreen;
import app.screens.LevelClearScreen;
import app.screens.InfoPanelScreen;
import app.screens.LoadingScreen2;
import app.screens.NoInternetScreen;
import app.screens.PrologueScreen;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.shop.WeaponItem;
import utils.AppInfo;
import laser.Laser;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.AnimationEventListener;
import com.taltavik.gamemanager.CameraShaker;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameResetter;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.RenderState;
import com.taltavik.gamemanager.StaticDeallocator;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CameraFollowFormation;
import app.entities.ContainerEntity;
import com.taltavik.newgameproject.Cooldown;
import com.taltavik.newgameproject.DialogIds;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.EnemyHealthBar;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.FrameSet;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.HealthBarAnimator;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LevelObjectLoader;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectPool;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.SpawnerRegistry;
import com.taltavik.newgameproject.SpecialSpawner;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.StateTrigger;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * One live view at a time, reachable through the static instance; the static fields outlive it
 * until initialize, clearEntities or onResume clear them.
 */
public class GameplayView extends GameView
  implements AnimationEventListener
{
  /**
   * Time scale in force when a timed slow motion starts; it is the starting value of the
   * time-scale blend in updateSlowMotion.
   */
  public static float savedTimeScale;
  public static boolean slowMotionActive;
  /**
   * startSlowMotion stores its target camera scale here and its target time scale in slowMotionTo;
   * updateSlowMotion blends toward these two.
   */
  public static float slowMotionFrom;
  public static float slowMotionTo;
  /**
   * Blend length in seconds; updateSlowMotion truncates it to whole milliseconds.
   */
  public static float slowMotionDuration;
  /**
   * Raised by one in exitGameplay and set back to 1 in onLevelComplete.
   */
  public static int restartCount;
  /**
   * Null means the live world is shown and receives world input; any screen here takes over the
   * update, the drawing and most input.
   */
  public static GameScreen currentScreen;
  public static GameScreen pauseScreen;
  public static GameScreen mainMenuScreen;
  public static GameScreen nextLevelScreen;
  public static GameScreen extraScreen;
  public static GameScreen introScreen;
  public static GameScreen secondaryScreen;
  public static GameScreen pauseMenuScreen;
  public static GameScreen shopScreen;
  public static GameScreen persistentScreen;
  public static GameScreen settingsScreen;
  public static GameScreen storeScreen;
  public static GameScreen helpScreen;
  public static GameScreen inventoryScreen;
  public static GameScreen rewardScreen;
  public static GameScreen resultScreen;
  public static GameScreen dialogScreen;
  public static GameScreen creditsScreen;
  public static GameScreen lastScreen;
  public static LevelClearScreen gameOverScreen;
  /**
   * Replaced by each constructor call; clearEntities and initialize destroy it and set it to null.
   */
  public static EntityManager gameWorld;
  public static NoInternetScreen continueScreen;
  public static VehicleSwapper levelLoader;
  public static EnemyHealthBar foregroundEffect;
  public static EnemyHealthBar backgroundEffect;
  public static boolean touchHandled;
  public static GameEntity levelEntity;
  public static GameScreen deathScreen;
  public static GameScreen bonusScreen;
  /** Result screens of a completed side mission and of the event mode (GameProgress.tryContinueLevel); nothing builds them yet. */
  public static GameScreen sideMissionScreen, eventScreen;
  public static GameEntity overlayUI;
  public static FrameSet levelScripts;
  public static String debugLabel;
  public static float debugValue;
  public static String debugPrefix;
  /**
   * While true the touch handlers skip world input dispatch and camera dragging.
   */
  public static boolean inputLocked;
  public static boolean isRestarting;
  public static float cameraSmoothing;
  /**
   * Paired with pendingScreen: setScreen sets both and applyPendingScreen consumes them. The flag
   * lets a null pending screen mean "return to the world".
   */
  public static boolean screenChangePending;
  public static GameScreen pendingScreen;
  /**
   * Elapsed blend time in milliseconds, raised by 16 per step and capped at the duration.
   */
  public static int slowMotionTicks;
  public static float savedCameraScale;
  /**
   * When it fires in updateLogic it stops itself and calls onLevelComplete, unless screen 404 is
   * showing; startAdCooldown restarts it.
   */
  public static final CountdownTimer adCooldown = new CountdownTimer(0.2F);
  public static CountdownTimer debugTimer = new CountdownTimer(1.0F);
  /**
   * 1 is normal speed; setTimeScale also sets the particle frame rate to 60 divided by this value.
   */
  public static float timeScale = 1.0F;
  public static GameplayView instance = null;
  public com.taltavik.gamemanager.FrameSprite background;
  public com.taltavik.newgameproject.AirStrikeActivator hud;
  /**
   * While true, renderHud grows pulseTime, and pulseTime scales the drawn height of the booster
   * overlay bitmap.
   */
  public boolean isPulsing;
  /**
   * Last touch point, created lazily by dragCamera, setTouchOrigin and recordTouchStart;
   * dragCamera measures movement from it.
   */
  public Vector22 touchPos;
  /**
   * Pointer whose down and drag events reach the world; onTouchUp captures it whenever isTouchDown
   * is false.
   */
  public int touchId;
  public boolean isTouchDown;
  /**
   * Local copies of the ObjectPool booster stocks; loadBoosterCounts and saveBoosterCounts copy
   * them in each direction.
   */
  public int booster5Count;
  public int booster4Count;
  public int booster3Count;
  public int booster2Count;
  public int booster1Count;
  public SpinningEntity cameraTarget;
  public CountdownTimer fadeTimer = new CountdownTimer(2.0F);
  public boolean isInitialised = false;

  /**
   * Guards clearEntities against re-entry while it disposes screens.
   */
  public boolean isDisposing = false;
  public float pulseTime = 0.0F;

  /**
   * Paces the offline and continue-screen checks in updateLogic; the constructor restarts it.
   */
  public final CountdownTimer adCheckTimer = new CountdownTimer(2.0F);

  /**
   * Built with ids 102 and 101; updateLogic updates these two layers around persistentScreen, and
   * renderHud draws them over the world HUD.
   */
  public HealthBarAnimator topLayer;
  public HealthBarAnimator bottomLayer;
  public CountdownTimer animTimer;

  public Bitmap overlayBitmap;

  public StateTrigger effectsManager;

  public FrameSprite boosterOverlay;

  public FrameSprite nextButton;
  public FrameSprite diaButton;
  public FrameSprite addCoinButton;
  /**
   * Makes AdConfig.removeOfflineLevel run at most once per view, on the first offline timer check.
   */
  public boolean firstFrame;
  /**
   * Set from AdConfig.getOfflineLevelCount; the continue screen is offered only while this is zero
   * or less.
   */
  public int adDelayFrames;

  public GameplayView()
  {
    super("ViewGameplay");
    gameWorld = new EntityManager();

    SpriteVFX.initVFXPool();

    SpawnerRegistry.loadSpawners();

    SceneRegistry.current = null;
    PlatformService.onGameplayCreated();

    SoundPlayer.loadTimeTotal = 0L;
    this.platformType = 500;

    // Must be set before the screen calls below, because setScreen and showGameplayScreen both use
    // instance.
    instance = this;

    this.topLayer = new HealthBarAnimator(102);
    this.bottomLayer = new HealthBarAnimator(101);
    this.animTimer = new CountdownTimer(0.1F);

    this.overlayBitmap = new Bitmap("Images/GUI/overlay.png");

    // First-time setup goes through the loading screen; otherwise the prologue screen is requested
    // and applied at once, so it is current before the first updateLogic.
    if (PlayerProgress.needsSetup) {
      showGameplayScreen();
    }
    else
    {
      introScreen = new PrologueScreen(415, this);
      setScreen(introScreen);
      applyPendingScreen();
    }

    this.effectsManager = new StateTrigger();

    // Counts must be loaded before getBoosterBackground reads them.
    loadBoosterCounts();

    if (getBoosterBackground() != null) {
      Bitmap boosterBmp = new Bitmap(getBoosterBackground());
      new Vector22(50.0F, 800.0F);
      // The booster overlay exists only when some booster is available; renderHud draws it at (50,
      // 800) with the pulsing bitmap on top.
      this.boosterOverlay = FrameSprite.createFromBitmap(0x6F, 50.0F, 800.0F, boosterBmp);
    }

    PowerUp.pickupCount = 1;
    GameProgress.setHealth(0);
    ObjectPool.resetBoosters();
    inputLocked = false;

    GameGDX.instance.hideBanner();

    // Debug buttons are placed at fractions of the screenWidth/screenHeight extents: x at 20%, y
    // at 20%, 25% and 30%.
    if (GameConfigManager.showDebugButtons) {
      this.nextButton = FrameSprite.createText(999, 
        "NEXT", (int)(GameManager.screenWidth * 0.2F), 
        (int)(GameManager.screenHeight * 0.2F), 100, 50);
      this.diaButton = FrameSprite.createText(998, 
        "Dia", (int)(GameManager.screenWidth * 0.2F), 
        (int)(GameManager.screenHeight * 0.25F), 100, 50);
      this.addCoinButton = FrameSprite.createText(997, 
        "addcoin", (int)(GameManager.screenWidth * 0.2F), 
        (int)(GameManager.screenHeight * 0.3F), 100, 50);
    }
    // Restarting here makes the first ad check come one full timer period after the view is built.
    this.adCheckTimer.restart();
    this.firstFrame = true; 
    this.adDelayFrames = AdConfig.getOfflineLevelCount();
  }

  /**
   * applyPendingScreen calls this when it switches to no screen, that is, back to live gameplay.
   */
  public static void resumeGameplay() {
    GameManager.clearDialogFlag();
  }

  public static GameplayView getInstance()
  {
    return instance;
  }

  public static float getTimeScale() {
    return timeScale;
  }

  /**
   * Loads the current level's map into a fresh com.taltavik.gamemanager.LevelManager, creates its objects, then points the
   * camera at the main entity. Object creation has to finish first, or the camera target would be
   * missing.
   */
  public static boolean loadGameData()
  {
    com.taltavik.gamemanager.LevelManager instance = com.taltavik.gamemanager.LevelManager.createInstance();
    // The map path comes from the current level; the other arguments are passed on to the loader
    // as they are.
    instance.load(101, new String[] { LevelManager.getMapPath(LevelManager.getCurrentLevel()) }, 
      null, 
      ".tex", "gameData", new LevelObjectLoader());
    instance.createAllObjects();

    CameraController.setTarget(gameWorld.getMainEntity());
    return true;
  }

  public static void loadConfigs()
  {
    AnimationIds.loadScales("Configs/GameObjects/Scales.csv");
    BaseBullet.loadPoolSizes("Configs/GameObjects/Bullets/BulletPool.csv");
    HeavyDrone.loadConfig();
    MachineGunDrone.loadConfig();
    ChaserDrone.loadConfig();
    UnlimitedMachineGunDrone.loadConfig();
    ChaserDroneUnlimited.loadConfig();
  }

  /**
   * Changes only GameConfigManager.defaultScale and re-sets the music volume; the scales
   * themselves are set elsewhere. Nothing happens unless the current or new time scale is 1, music
   * is on and a track exists. With both new values at 1 it sets 1.0; otherwise 0.3. For example,
   * with timeScale 1 and a call of (0.5, 0.3) the outer test passes, the inner one fails, and 0.3
   * is set. The else pairs with the inner if.
   */
  public static void applyTimeScale(float newCameraScale, float newTimeScale) {
    if ((timeScale == 1.0F) || (newTimeScale == 1.0F))
      if ((newCameraScale == 1.0F) && (newTimeScale == 1.0F)) {
        if (PlayerProgress.isMusicOn()) {
          MusicTrack t = MusicManager.currentMusic;
          if (t != null) {
            float f = t.getVolume();
            GameConfigManager.defaultScale = 1.0F;
            MusicManager.setVolume(f);
          }
        }
      }
      else if (PlayerProgress.isMusicOn()) {
        MusicTrack t = MusicManager.currentMusic;
        if (t != null) {
          float currentVolume = t.getVolume();
          GameConfigManager.defaultScale = 0.3F;
          MusicManager.setVolume(currentVolume);
        }
      }
  }

  public static void emptyHook()
  {
  }

  /**
   * Ends the session. Pools, lasers, power-ups and sounds are released, every world object is
   * recycled, and then toMenu picks GameManager.onDialogClosed(1) or a restart through
   * GameConfigManager.startLevel(500).
   */
  public static void exitGameplay(boolean toMenu)
  {
    restartCount += 1;

    BoosterScreen.active = DifficultyManager.isThresholdReached();

    LaserBeam._deallocateStatic();

    PoolManager.releaseAll();

    PlayerCharacter p = null;
    ObjectIterator objectIterator = gameWorld.getObjects().iterator();

    // Every world object is cast to PlayerCharacter before it goes to CharacterRecycler, so the
    // world may hold only that type here.
    while (objectIterator.next()) {
      p = (PlayerCharacter)objectIterator.current();
      CharacterRecycler.recycle(p);
    }

    PowerUpManager.dispose();
    // Needs a live instance; after initialize has set it to null this throws.
    instance.loadBoosterCounts();

    GameEvents.stopAllSounds();

    if (toMenu)
      GameManager.onDialogClosed(1);
    else
      GameConfigManager.startLevel(500);
  }

  /**
   * Fires the level's scripted start events: plays the music node named by the label, then
   * activates each named switch. Every name must resolve in com.taltavik.gamemanager.LevelManager.namedEntities, or a null
   * is dereferenced.
   */
  public static void runLevelEvents()
  {
    if (levelScripts != null) {
      String musicLabel = levelScripts.getLabel();

      if (musicLabel != null)
      {
        ((MusicNode)com.taltavik.gamemanager.LevelManager.namedEntities.get(musicLabel)).startPlayback();
      }

      String[] switchNames = levelScripts.getFrames();

      // A null frame array skips the loop; switches are activated in array order.
      for (int i = 0; (switchNames != null) && (i < switchNames.length); i++)
        ((Switch_v2)com.taltavik.gamemanager.LevelManager.namedEntities.get(switchNames[i])).activate();
    }
  }

  /**
   * Tears down the static world state in spite of its name. It releases gameWorld, levelLoader,
   * both health-bar effects, levelEntity, the death and bonus screens and any pending screen, then
   * clears the instance's entities. Each field is null-checked, so a second call or a call after
   * partial setup does no harm.
   */
  public static void initialize()
  {
    if (gameWorld != null) {
      gameWorld.initialize();
    }
    gameWorld = null;
    if (levelLoader != null) {
      levelLoader.reset();
    }
    levelLoader = null;

    if (foregroundEffect != null) {
      foregroundEffect.dispose();
    }
    foregroundEffect = null;

    if (backgroundEffect != null) {
      backgroundEffect.dispose();
    }
    backgroundEffect = null;

    if (levelEntity != null) {
      levelEntity._deallocateClass();
    }
    levelEntity = null;

    if (deathScreen != null) {
      deathScreen.dispose();
    }
    deathScreen = null;

    if (bonusScreen != null)
    {
      bonusScreen.dispose();
    }
    bonusScreen = null;

    if (pendingScreen != null) {
      pendingScreen.dispose();
    }
    pendingScreen = null;

    // clearEntities must run before instance is set to null; after this, setScreen and
    // exitGameplay cannot be used until a new view is built.
    if (instance != null) {
      instance.clearEntities();
    }
    instance = null;
  }

  /**
   * With a positive duration it records the start and target values and begins the blend, but only
   * the music scale changes now; the scales themselves move on the next updateSlowMotion. With
   * zero or a negative duration both apply at once. For example, 0.5 s gives 500 ms and ends after
   * 32 steps: 31 steps reach 496, and the 32nd is capped from 512 to 500.
   */
  public static void startSlowMotion(float targetCameraScale, float targetTimeScale, float durationSeconds)
  {
    if (durationSeconds > 0.0F)
    {
      slowMotionTicks = 0;

      slowMotionActive = true;
      slowMotionFrom = targetCameraScale;
      slowMotionTo = targetTimeScale;
      slowMotionDuration = durationSeconds;
      // Start values come from the current scales, so the blend begins where the game is now.
      savedCameraScale = PlayerCharacter.cameraScale;

      savedTimeScale = timeScale;

      applyTimeScale(targetCameraScale, targetTimeScale);
    }
    else
    {
      applyTimeScale(targetCameraScale, targetTimeScale);
      setTimeScale(targetCameraScale, targetTimeScale);
    }
  }

  /**
   * Sets the camera scale, the time scale and the particle rate together. For example, 0.5 gives a
   * particle frame rate of 120; float division by zero gives an infinite rate.
   */
  public static void setTimeScale(float newCameraScale, float newTimeScale) {
    PlayerCharacter.cameraScale = newCameraScale;
    timeScale = newTimeScale;
    ParticleEffect.setFrameRate(60.0F / newTimeScale);
  }

  
  /**
   * Sets the loading screen straight away, without the pending-screen path. It unloads the
   * previous screen, builds LoadingScreen2 (id 400) with its static reset flag set, pauses it,
   * then loads it. A failed analytics call is only logged. It is synchronized on the class.
   */
  public static synchronized void showGameplayScreen()
  {
    GameScreen loadingScreen = currentScreen;
    if (loadingScreen != null) {
      loadingScreen.unload();
    }
    LoadingScreen2.resetStatic = true;
    loadingScreen = new LoadingScreen2(400, instance);
    currentScreen = loadingScreen;
    loadingScreen.onPause();
    currentScreen.load();

    try {
      PropertyBag p = new PropertyBag();
      p.put("ScreenName", currentScreen.name);
      Analytics.logEvent("game_view_screen", p, false);
    }
    catch (Exception e) {
      DebugManager.log("Error While Creating Analytics View gamePlay Event");
    }
  }

  /**
   * Requests pauseScreen through the pending path and resumes music at once.
   */
  public static void showPauseScreen()
  {
    setScreen(pauseScreen);
    MusicManager.resumeMusic();
  }

  public static void showLevelEnd()
  {
    setScreen(nextLevelScreen);
  }

  /**
   * Shows the booster store (the BoosterScreen that LoadingScreen2 creates as inventoryScreen).
   */
  public void showStore()
  {
    setScreen(inventoryScreen);
  }

  
  // The switch itself happens in applyPendingScreen() on the next update.
  public static void setScreen(GameScreen screen)
  {
    if (screen == null)
      GameState.lockInput = false;
    screenChangePending = true;
    pendingScreen = screen;
    try {
      instance.sendGameViewEvent(instance.viewName, screen.name);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  /**
   * The old screen is unloaded before the new one loads, so both are never loaded together. The
   * updateLogic path skips this while the platform is loading; the constructor calls it directly.
   */
  public static void applyPendingScreen()
  {
    if (!screenChangePending)
    {
      return;
    }
    
    if (currentScreen != null) {
      currentScreen.unload();
    }
    if (pendingScreen != null) {
      pendingScreen.load();


      try
      {
        PropertyBag p = new PropertyBag();
        p.put("ScreenName", pendingScreen.name);
        Analytics.logEvent("game_view_screen", p, false);
      }
      catch (Exception e) {
        DebugManager.log("Error While Creating Analytics View gamePlay Event");
      }
    }
    else
    {
      // No pending screen means a return to the world; the dialog flag is cleared and the view is
      // logged as "gameplayScreen".
      resumeGameplay();
      
      try
      {
        PropertyBag p = new PropertyBag();
        p.put("ScreenName", "gameplayScreen");
        Analytics.logEvent("game_view_screen", p, false);
      }
      catch (Exception e) {
        DebugManager.log("Error While Creating Analytics View gamePlay Event");
      }
    }
    currentScreen = pendingScreen;
    pendingScreen = null;
    screenChangePending = false;
  }

  /**
   * Mode 1005 gets the bonus screen and every other mode the death screen.
   */
  public static void showResultScreen()
  {
    if (LevelManager.currentMode.modeId == 1005)
      setScreen(bonusScreen);
    else
      setScreen(deathScreen);
  }

  
  /**
   * With a screen set, its update3 runs; with none, the pause screen is requested.
   */
  @Override
  public void onCreate()
  {
    if (currentScreen != null)
      currentScreen.update3();
    else
      showPauseScreen();
  }

  /**
   * With a booster image available, pulseTime starts at 0, so the overlay grows from nothing once
   * pulsing; otherwise it stays at full height, 1.
   */
  public void resetAnimationTime()
  {
    getInstance().isPulsing = false;

    if (getBoosterBackground() != null) {
      this.pulseTime = 0.0F;
    }
    else {
      this.pulseTime = 1.0F;
    }
  }

  /**
   * Runs only when no screen is set. Order matters: level swaps, then input, then the level
   * update, so it sees this frame's input. Camera, collisions, level-continue checks and power-ups
   * follow.
   */
  public final void updateWorld()
  {
    Laser.resetStatics();

    if (levelLoader != null) {
      levelLoader.dispatchSwap();
    }

    InputManager.updateAll();

    if (com.taltavik.gamemanager.LevelManager.getInstance() != null) {
      com.taltavik.gamemanager.LevelManager.getInstance().update();
    }

    this.effectsManager.tick();

    // This line has no null check, unlike the update above, so a missing com.taltavik.gamemanager.LevelManager throws here.
    com.taltavik.gamemanager.LevelManager.getInstance().updateGui();

    CameraController.update();

    // With no camera node it reports a built NullPointerException tagged with the bounds and init
    // state. For example, null bounds with the camera not initialized gives "CamNull_gamplay
    // polygon_null_notInit". Any throwable is swallowed so the frame continues.
    try {
      if (CameraController.getCurrentNode() == null) {
        String info = "polygon_NOT_null";
        if (GameContext.bounds == null) info = "polygon_null";
        PlatformService.logException("CamNull_gamplay " + (!CameraController.isInitialized() ? info + "_notInit" : info), new NullPointerException());
      }
      }catch(Throwable th) {}

    DifficultyManager.saveState();

    // Collisions are checked after the camera update and the difficulty save for this frame.
    CollisionManager.checkCollisions();
    Laser.preload();

    GameProgress.tryContinueLevel();

    PowerUpManager.update();
  }

  // Advances the slow-motion blend by one 16 ms step.
  public final void updateSlowMotion() {
    // Each call adds 16 ms, whatever the real frame time. For example, with a duration of 0.5 s
    // the tenth call passes 160 of 500 to Easing.ease for both scales. A duration under 16 ms
    // finishes in one call, because the first step is capped to the duration.
    if (slowMotionActive) {
      int duration = (int)(slowMotionDuration * 1000.0F);
      slowMotionTicks += 16;

      if (slowMotionTicks > duration) {
        slowMotionTicks = duration;
      }

      float newCameraScale = Easing.ease(savedCameraScale, slowMotionFrom, slowMotionTicks, duration);
      float newTimeScale = Easing.ease(savedTimeScale, slowMotionTo, slowMotionTicks, duration);

      setTimeScale(newCameraScale, newTimeScale);

      // The test relies on the cap above, which makes ticks equal the duration exactly on the last
      // step.
      if (slowMotionTicks == duration)
        slowMotionActive = false;
    }
  }

  @Override
  public void renderSprites(PolygonSpriteBatch ctx, float alpha)
  {
    // Records the main entity's draw order for the debug overlay when a world exists.
    if ((gameWorld != null) && (gameWorld.getMainEntity() != null))
      DebugOverlay.recordValueA("drawOrder", gameWorld.getMainEntity().drawOrder);
    // A screen draws instead of the world, so the world is not drawn while any screen is set.
    if (currentScreen != null) {
      currentScreen.paint2(ctx);
    }
    else
      drawWorld(ctx);
  }

  @Override
  public void render3D(ModelBatch arg0)
  {
  }

  @Override
  public void renderHud(PolygonSpriteBatch ctx) {
    // 770 and 771 are the OpenGL source-alpha and one-minus-source-alpha factors, so the HUD uses
    // standard alpha blending.
    ctx.setBlendFunction(770, 771);

    // With a screen only its overlay is drawn; otherwise overlayUI, when set, replaces the world
    // HUD, and the level GUI, layers and booster overlay follow.
    if (currentScreen != null) {
      currentScreen.paintOverlay(ctx);
    }
    else {
      if (overlayUI != null) {
        overlayUI.paintOnGUI(ctx);
      }
      else {
        if (DebugManager.topLevelDebug) {
          GameProgress.render(ctx);
        }
        if (foregroundEffect != null)
          foregroundEffect.drawFrame(ctx);
        if (backgroundEffect != null)
          backgroundEffect.drawFrame(ctx);
        InputManager.renderAll(ctx);
        PowerUpManager.draw(ctx);
      }

      com.taltavik.gamemanager.LevelManager.getInstance().paintGuiOnTop(ctx);
      this.topLayer.render(ctx);
      this.bottomLayer.render(ctx);

      if (boosterOverlay != null) {
        boosterOverlay.draw(ctx);
        // The bitmap is centered on the booster sprite, and its height argument is scaled by
        // pulseTime; a pulseTime of 0.5 draws half the height.
        Bitmap.renderBitmap(ctx, this.overlayBitmap, 
          boosterOverlay.getX() - this.overlayBitmap.getWidth() / 2.0F, 
          boosterOverlay.getY() - this.overlayBitmap.getHeight() / 2.0F, 0.0F, 0.0F, 
          this.overlayBitmap.getWidth(), this.overlayBitmap.getHeight() * this.pulseTime, 255, 
          255, 255, 255, 
          this.overlayBitmap.getWidth() / 2, this.overlayBitmap.getHeight() / 2, 
          0.0F, 1.0F, 1.0F);

        if (isPulsing) {
          // Grows each HUD frame while pulsing; going from 0 to 1 takes about 667 frames.
          this.pulseTime += 0.0015F;
        }
      }
    }
    // The camera paint, debug text and debug buttons come after either branch, so they draw over
    // screens too.
    CameraController.paint(ctx);
    drawDebugInfo(ctx);
    // All three debug buttons are created together, so testing one is enough.
    if (this.nextButton != null)
    {
      this.nextButton.draw(ctx);
      this.diaButton.draw(ctx);
      this.addCoinButton.draw(ctx);
    }
  }

  
  /**
   * Requests the pause screen only when the world is showing.
   */
  @Override
  public void onDestroy()
  {
    if (currentScreen == null)
      showPauseScreen();
  }

  /**
   * The screen sees every pointer down; the world sees it only with no screen or screen 421, on
   * the tracked pointer, while input is unlocked.
   */
  @Override
  public void onTouchDown(int touchIdentity, int x, int y)
  {
    if (currentScreen != null) {
      currentScreen.onPointerDown(touchIdentity, x, y);
    }

    if (((currentScreen == null) || (currentScreen.screenId == 421)) && 
      (this.touchId == touchIdentity) && 
      (!inputLocked)) {
      InputManager.dispatchTouchDown(touchIdentity, x, y);

      // dragCamera measures from the previous touchPos, so it must run before setTouchOrigin
      // overwrites it; swapped, the delta would always be zero.
      dragCamera(x, y);
      setTouchOrigin(x, y);
    }
  }

  
  @Override
  public void onTouchUp(int touchIdentity, int x, int y)
  {
    // Debug buttons are checked first. NEXT and Dia end the handler; addcoin adds 100 coins and
    // lets normal handling go on.
    if (this.nextButton != null) {
      if (this.nextButton.hitTest(x, y)) {
        onLevelComplete();
        return;
      }
      if (this.diaButton.hitTest(x, y)) {
        showLevelEnd();
        return;
      }
      if (this.addCoinButton.hitTest(x, y)) {
        GameProgress.addCoins(100);
      }

    }

    touchHandled = false;
    if ((DebugManager.topLevelDebug) && 
      (currentScreen == null)) {
      CinematicManager.selectAtPoint(touchIdentity, x, y);
    }

    // Takes a new pointer only when isTouchDown is false, then sets it, so later downs and drags
    // from this pointer reach the world until onTouchDragged clears the flag.
    if (((currentScreen == null) || (currentScreen.screenId == 421)) && 
      (!this.isTouchDown) && (!inputLocked)) {
      this.touchId = touchIdentity;
      this.isTouchDown = true;
      InputManager.dispatchTouchUp(touchIdentity, x, y);

      recordTouchStart(x, y);
      PowerUpManager.handleTouch(x, y);
    }

    // The screen receives this event as a drag. With no screen, the HUD activates when the point,
    // mapped to world coordinates, falls inside its owner.
    if (currentScreen != null)
      currentScreen.onPointerDragged(touchIdentity, x, y);
    else if (hud != null) {
      float wx = GeometryUtils.toWorldX(x);
      float wy = GeometryUtils.toWorldY(y);

      if ((hud.owner != null) && (hud.owner.contains(wx, wy)))
        hud.checkActivation();
    }
  }

  
  @Override
  public void onTouchDragged(int touchIdentity, int x, int y)
  {
    // Same gate as onTouchDown. Clearing isTouchDown lets the next onTouchUp capture a new pointer
    // id.
    if (((currentScreen == null) || (currentScreen.screenId == 421)) && 
      (this.touchId == touchIdentity) && 
      (!inputLocked)) {
      this.isTouchDown = false;

      // World drag input is held back while LinkTool is linking; power-up touch handling still
      // runs.
      if (!LinkTool.linking) {
        InputManager.dispatchTouchDragged(touchIdentity, x, y);
      }
      
      PowerUpManager.handleNextTouch(touchIdentity, x, y);

      // A touch on the pause control shows a hint and requests the pause screen.
      if (PowerUpManager.isPauseTouched(x, y)) {
        GameConfigManager.showHint();
        showPauseScreen();
      }

    }

    // The screen receives this event as a pointer up, whatever the gate above decided.
    if (currentScreen != null)
      currentScreen.onPointerUp(touchIdentity, x, y);
  }

  
  @Override
  public void onBackPressed()
  {
  }

  
  @Override
  public void updateLogic()
  {
    String[] debugOptions = DebugManager.debugOptions;

    updateSlowMotion();

    // Screen switches wait while the platform is loading, so a loading screen is not swapped out
    // mid-load.
    if (!GameGDX.instance.loadingActive) {
      applyPendingScreen();
    }

    // Only one of the two updates runs each frame, so the world is frozen while any screen is set.
    if (currentScreen != null)
      currentScreen.restart();
    else
      updateWorld();
    this.topLayer.update();
    // The persistent screen updates every frame, with or without a current screen.
    if (persistentScreen != null)
      persistentScreen.restart();
    this.bottomLayer.update();

    if (adCooldown.tick())
    {
      adCooldown.stop();
      // Screen 404 is the game over screen in getType's mapping; the cooldown is consumed without
      // completing the level while it shows.
      if ((currentScreen == null) || (currentScreen.screenId != 404)) {
        onLevelComplete();
      }
    }

    AdConfig.showAdIfReady();

    if (adCheckTimer.tick()){
        if (currentScreen == null){
            // The continue screen is offered only from the world, with ads enabled and not
            // disabled, the delay count at zero or less, no ad showing, no network, and the level
            // at or past AdConfig.showAfterLevel. An exception from the level lookup is printed
            // and skipped.
            if(AdConfig.adsEnabled && adDelayFrames<=0 &&!GameConfigManager.adsDisabled && !AdManager.isAdShowing() && !GameGDX.instance.platform.isNetworkAvailable()){
            try {
                if(LevelManager.getCurrentLevel().getNumber()>=AdConfig.showAfterLevel)
                    setScreen(continueScreen);     
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            }
            // Runs once per view: firstFrame is cleared the first time the timer finds the app
            // offline with no screen set.
            if(!AppInfo.isOnline() && firstFrame){
                firstFrame = false;
                AdConfig.removeOfflineLevel();
            }
        }
    }
  }

  
  /**
   * Like onAnimationStart and onAnimationEnd, this only writes to the debug log.
   */
  @Override
  public void onAnimationEvent(int num, GameEntity entity, Object[] params)
  {
    DebugManager.log("Event " + num + " from " + entity.getUID());
  }

  
  @Override
  public void onAnimationStart(GameEntity entity)
  {
    DebugManager.log("Entity Destroy Event " + entity.getUID());
  }

  
  @Override
  public void onAnimationEnd(GameEntity entity)
  {
    DebugManager.log("Entity Create Event " + entity.getUID());
  }

  
  /**
   * The message is used as an entity name: a match becomes the camera target and a miss is logged.
   * The screen receives the message either way.
   */
  @Override
  public void onAnalyticsEvent(int type, String message)
  {
    GameEntity target = (GameEntity)com.taltavik.gamemanager.LevelManager.namedEntities.get(message);
    if (target == null)
      GameLog.logMessage("Entity Not Found: " + message);
    else {
      CameraController.setTarget(target);
    }

    if (currentScreen != null)
      currentScreen.onMessage2(message);
  }

  
  @Override
  public void onCommand(int commandId, int button, String[] params)
  {
    // Cleared for every command, before any branch.
    GameOverScreen.resumePending = false;

    // For 2007 and 2008, button 1 returns at once, so the screen and HUD are not told either.
    // Otherwise, like 2012 and 2013, params[0] is passed with 100 and a mode of 1, 0 or 2; params
    // must then hold at least one entry.
    if (commandId == 2007) {
      if (button == 1)
        return;
      InsufficientCredits.resolveAmount(params[0], 100, 1);
    }
    else if (commandId == 2008) {
      if (button == 1)
        return;
      InsufficientCredits.resolveAmount(params[0], 100, 0);
    }
    else if (commandId == 2012) {
      InsufficientCredits.resolveAmount(params[0], 100, 2);
    }
    else if (commandId == 2013) {
      InsufficientCredits.resolveAmount(params[0], 100, 2);
    }
    else if ((currentScreen == null) && (commandId == 2006))
    {
      PlatformService.showSimpleDialog(DialogIds.QUIT_DIALOG, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[] { "Yes", "No" });
    }
    else if ((commandId == DialogIds.QUIT_DIALOG) && (button == 0)) {
      GameConfigManager.startLevel(517);
      SceneTransition.reset();
    }
    // Unless a branch returned early, the command also goes to the current screen and the game
    // HUD.
    if (currentScreen != null) {
      currentScreen.onCommand(commandId, button, params);
    }
    if (PowerUpManager.gameHud != null)
      PowerUpManager.gameHud.onKeyDown(commandId, button);
  }

  /**
   * Shows a red prefix and a "label: value" line at 10% of the width and at 5% and 10% of the
   * height. The label is cleared when debugTimer.advance reports true, unless the camera is
   * shaking.
   */
  public final void drawDebugInfo(PolygonSpriteBatch ctx)
  {
    if ((debugLabel != null) && (DebugManager.topLevelDebug)) {
      Bitmap.drawTextRed(ctx, "" + debugPrefix, GameManager.screenWidth * 0.1F, GameManager.screenHeight * 0.05F);
      Bitmap.drawTextRed(ctx, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1F, GameManager.screenHeight * 0.1F);

      if (debugTimer.advance(1.0F))
        if (!CameraShaker.isShaking) debugLabel = null;
    }
  }

  /**
   * Returns the first booster, from 1 to 5, that is unlocked or equipped and has a positive local
   * count. For example, booster1 at 0 and booster2 unlocked with 3 gives booster2.png. It returns
   * null when none match.
   */
  public final String getBoosterBackground()
  {
    if (((ObjectPool.booster1Unlocked) || (ObjectPool.booster1Equipped)) && (this.booster1Count > 0))
      return "Images/GUI/SkinSelect/booster1.png";
    if (((ObjectPool.booster2Unlocked) || (ObjectPool.booster2Equipped)) && (this.booster2Count > 0))
      return "Images/GUI/SkinSelect/booster2.png";
    if (((ObjectPool.booster3Unlocked) || (ObjectPool.booster3Equipped)) && (this.booster3Count > 0))
      return "Images/GUI/SkinSelect/booster3.png";
    if (((ObjectPool.booster4Unlocked) || (ObjectPool.booster4Equipped)) && (this.booster4Count > 0))
      return "Images/GUI/SkinSelect/booster4.png";
    if (((ObjectPool.booster5Unlocked) || (ObjectPool.booster5Equipped)) && (this.booster5Count > 0)) {
      return "Images/GUI/SkinSelect/booster5.png";
    }
    return null;
  }

  public SpinningEntity getCameraTarget()
  {
    return this.cameraTarget;
  }

  public void drawWorld(PolygonSpriteBatch polyBatch) {
    if (com.taltavik.gamemanager.LevelManager.getInstance() != null)
      com.taltavik.gamemanager.LevelManager.getInstance().paintWorld(polyBatch);
  }

  /**
   * Refreshes the local counts from the pool; exitGameplay and the constructor rely on this to
   * show current stock.
   */
  public final void loadBoosterCounts() {
    this.booster1Count = ObjectPool.booster1Stock;
    this.booster2Count = ObjectPool.booster2Stock;
    this.booster4Count = ObjectPool.booster4Stock;
    this.booster5Count = ObjectPool.booster5Stock;
    this.booster3Count = ObjectPool.booster3Stock;
  }

  
  /**
   * gameWorld and the cooldowns are reset on every call, even nested ones. The screen teardown
   * below runs once at a time: a call made while screens are disposing returns after the cooldown
   * reset.
   */
  @Override
  public void clearEntities()
  {
    if (gameWorld != null)
    {
      gameWorld.destroy();
    }

    gameWorld = null;

    Cooldown.resetAll();

    if (this.isDisposing) {
      return;
    }
    // Each screen slot is disposed if present and then set to null, so any later use must rebuild
    // it.
    this.isDisposing = true;

    if (currentScreen != null) {
      currentScreen.dispose();
    }
    currentScreen = null;

    if (pauseScreen != null) {
      pauseScreen.dispose();
    }
    pauseScreen = null;

    if (mainMenuScreen != null) {
      mainMenuScreen.dispose();
    }
    mainMenuScreen = null;

    if (gameOverScreen != null) {
      gameOverScreen.dispose();
    }
    gameOverScreen = null;

    if (nextLevelScreen != null) {
      nextLevelScreen.dispose();
    }
    nextLevelScreen = null;

    if (extraScreen != null) {
      extraScreen.dispose();
    }
    extraScreen = null;

    if (introScreen != null) {
      introScreen.dispose();
    }
    introScreen = null;

    if (secondaryScreen != null) {
      secondaryScreen.dispose();
    }
    secondaryScreen = null;

    if (shopScreen != null) {
      shopScreen.dispose();
    }
    shopScreen = null;

    if (pauseMenuScreen != null) {
      pauseMenuScreen.dispose();
    }
    pauseMenuScreen = null;

    if (persistentScreen != null) {
      persistentScreen.dispose();
    }
    persistentScreen = null;

    if (settingsScreen != null) {
      settingsScreen.dispose();
    }
    settingsScreen = null;

    if (storeScreen != null) {
      storeScreen.dispose();
    }
    storeScreen = null;

    if (helpScreen != null) {
      helpScreen.dispose();
    }
    helpScreen = null;

    if (rewardScreen != null) {
      rewardScreen.dispose();
    }
    rewardScreen = null;

    if (resultScreen != null) {
      resultScreen.dispose();
    }
    resultScreen = null;

    if (dialogScreen != null) {
      dialogScreen.dispose();
    }
    dialogScreen = null;

    if (creditsScreen != null) {
      creditsScreen.dispose();
    }
    creditsScreen = null;

    // The continue screen is released with reset() rather than dispose().
    if (continueScreen != null) {
      continueScreen.reset();
    }
    continueScreen = null;

    if (lastScreen != null) {
      lastScreen.dispose();
    }
    lastScreen = null;

    if (background != null) {
      background.dispose();
    }
    background = null;

    this.hud = null;

    if (this.fadeTimer != null) {
      this.fadeTimer.clearFlag();
    }
    // After this the view has no fade timer; only the constructor creates one.
    this.fadeTimer = null;

    this.isDisposing = false;
  }

  /**
   * Requests the same inventory screen as showStore.
   */
  public void startBoosterAnim() {
    setScreen(inventoryScreen);
  }

  public void saveBoosterCounts() {
    ObjectPool.booster1Stock = this.booster1Count;
    ObjectPool.booster2Stock = this.booster2Count;
    ObjectPool.booster4Stock = this.booster4Count;
    ObjectPool.booster5Stock = this.booster5Count;
    ObjectPool.booster3Stock = this.booster3Count;
  }

  public void setCameraTarget(SpinningEntity cameraTarget1) {
    this.cameraTarget = cameraTarget1;
  }

  /**
   * Below the interstitial level cap it goes straight to the main menu. Otherwise it prefers a
   * ready "start" ad (and preloads "middle" and "end"), then a ready "middle" ad, and falls back
   * to the menu. The ad branches request no screen here; they only set screenState 52 and the
   * reward placement.
   */
  public void showEndAd()
  {
    if (LevelManager.getLastUnlocked() < GameConfigManager.interstitialLevelCap) {
      showMainMenu();
    }
    else if ((!GameConfigManager.adsDisabled) && (AdManager.isAdReady(
      "start")))
    {
      GameConfigManager.screenState = 52;
      GameConfigManager.setRewardPlacement("start");
      AdManager.loadAd("middle");
      AdManager.loadAd("end");

    }
    else if ((!GameConfigManager.adsDisabled) && (AdManager.isAdReady(
      "middle")))
    {
      GameConfigManager.screenState = 52;
      GameConfigManager.setRewardPlacement("middle");
    } else {
      showMainMenu();
    }
  }

  public void showMainMenu()
  {
    setScreen(mainMenuScreen);
  }

  
  /**
   * A controller disconnect during live play shows a message and pauses; with a screen up nothing
   * happens.
   */
  @Override
  public void onHide()
  {
    if (currentScreen == null) {
      PlatformService.showOkMessage("Controller", "Controller Disconnected");
      showPauseScreen();
    }
  }

  
  /**
   * Stopping adCooldown keeps updateLogic from calling this a second time. interstitial is read
   * before unlockNextLevel, so it reflects the count from before this level.
   */
  public void onLevelComplete()
  {
    restartCount = 1;
    adCooldown.stop();
    boolean interstitial = LevelManager.getLastUnlocked() < GameConfigManager.interstitialLevelCap;

    // Boss rush saves the rating only; other modes also mark the level done and unlock the next
    // while its number is below 29. For example, level 28 unlocks the next and level 29 does not.
    if (LevelManager.isBossRush()) {
      LevelManager.saveStarRating(
        GameProgress.getRemainingEnemies() / GameProgress.getEnemyCount() * 100.0F);
    } else {
      LevelManager.saveStarRating(
        GameProgress.getRemainingEnemies() / GameProgress.getEnemyCount() * 100.0F);
      LevelManager.getCurrentLevel().setCompleted(true);

      if (LevelManager.getCurrentLevel().getNumber() < 29)
        LevelManager.unlockNextLevel();
    }
    if (interstitial)
    {
      showGameOver();
      return;
    }

    // Same ad choice as showEndAd, but with screenState 53; with no ad ready it shows game over.
    if ((!GameConfigManager.adsDisabled) && (AdManager.isAdReady(
      "start")))
    {
      GameConfigManager.screenState = 53;
      GameConfigManager.setRewardPlacement("start");
      AdManager.loadAd("middle");
      AdManager.loadAd("end");

    }
    else if ((!GameConfigManager.adsDisabled) && (AdManager.isAdReady(
      "middle")))
    {
      GameConfigManager.screenState = 53;
      GameConfigManager.setRewardPlacement("middle");
    } else {
      showGameOver();
    }
  }

  
  /**
   * Resets the shared static state across many subsystems. The pending screen is cleared first so
   * no change is applied during teardown; clearEntities then disposes the screens. A failure
   * clearing boosters is printed and the reset goes on.
   */
  @Override
  public void onResume()
  {
    try {
      SpecialSpawner.clearBoosters();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    pendingScreen = null;
    screenChangePending = false;

    GameProgress.clearCoinsCollected();

    RenderState.reset();

    Bitmap.disposeAllAtlases();
    Bitmap.clearAtlasMap();

    clearEntities();

    StaticDeallocator.releaseAllStatics();
    GameEvents.releaseAll();

    ParticleManager.soundNames = null;

    MusicManager.clearState();

    CharacterRecycler.clear();

    ExplosiveObject.clearCache();
    FormationAttack.clearCache();

    SceneTransition.reset();
    PoolManager.releaseAll();
    CollisionManager.reset();
    PlayerProgress.resetRefill();
    WeaponItem.initWeapons();
    GameResetter.initStatics();
    ShopManager.resetTimers();
    Bitmap.setPacking(Bitmap.Packing.NONE);

    CustomBullet._initStatic();

    if (CollisionGrid.instance != null) {
      CollisionGrid.instance.resetState();
    }
    CollisionGrid.instance = null;
    CustomBullet._deallocateStatic();

    // The spawner map is emptied before it is set to null.
    if (SpawnerRegistry.spawnersByNamespace != null) {
      SpawnerRegistry.spawnersByNamespace.clear();
    }
    SpawnerRegistry.spawnersByNamespace = null;

    InputManager.disposeAll();
    SpawnerRegistry.clearDefault();
  }

  public void showGameOver()
  {
    // Guards against repeats: while the game over screen is current, no second rating save or ad
    // request happens.
    if (currentScreen != gameOverScreen) {
      PlatformService.flushPendingLogs();
      LevelManager.saveStarRating(GameProgress.getRemainingEnemies() / GameProgress.getEnemyCount() * 100.0F);
      // The "middle" ad is requested only when it is neither loading nor ready, so loads are not
      // doubled.
      if (!GameConfigManager.adsDisabled && !AdManager.isAdLoading("middle") && 
        !AdManager.isAdReady(
        "middle")) {
        AdManager.loadAd("middle");
      }
      setScreen(gameOverScreen);
      PowerUp.pickupCount = 1;
    }

  }

  public void startAdCooldown()
  {
    // About one cooldown period later, updateLogic calls onLevelComplete.
    adCooldown.restart();
  }

  /**
   * Maps screen ids to view types: 400 to 3, 401 to 4, 405 to 6, and 404 to 5, or to -1 while the
   * game over rating shows; no screen and any other id give -1.
   */
  @Override
  public int getType()
  {
    if (currentScreen == null)
      return -1;
    switch (currentScreen.screenId) {
    case 400:
      return 3;
    case 401:
      return 4;

    case 405:
      return 6;
    case 404:
      // The 404 case reads gameOverScreen, so that slot must be set whenever screen 404 is
      // current.
      if (gameOverScreen.isRatingShown) {
        return -1;
      }
      return 5;
    }

    return -1;
  }

  /**
   * Adds the touch delta, scaled by 1/cameraScale + 0.8, to the main entity's drag offset. For
   * example, at scale 2 a 10-pixel move gives 10 × (0.5 + 0.8) = 13. The formation camera's
   * movement since its last position is added on x only.
   */
  public final void dragCamera(int x, int y) {
    if (this.touchPos == null) {
      this.touchPos = new Vector22();
    }

    float dx = x - this.touchPos.x;
    float dy = y - this.touchPos.y;

    float newX = dx * (1.0F / GameManager.s_cameraManager.getScale()
      + 0.8F);
    float newY = dy * (1.0F / GameManager.s_cameraManager.getScale()
      + 0.8F);

    float changeInTouchX = 0.0F;
    float changeInTouchY = 0.0F;

    if (CameraFollowFormation.getInstance() != null) {
      changeInTouchX = CameraFollowFormation.getInstance().position.x - 
        CameraFollowFormation.getInstance().oldX;
      changeInTouchY = CameraFollowFormation.getInstance().position.y - 
        CameraFollowFormation.getInstance().oldY;
    }
    // Needs a world with a main entity.
    gameWorld.getMainEntity().dragOffset.x += newX + changeInTouchX;
    gameWorld.getMainEntity().dragOffset.y += newY;
  }

  public final void setTouchOrigin(int x, int y) {
    if (this.touchPos == null) {
      this.touchPos = new Vector22();
    }

    this.touchPos.x = x;
    this.touchPos.y = y;
  }

  /**
   * Same mapping as getType, except that 404 always gives 5.
   */
  @Override
  public int getSubType()
  {
    if (currentScreen == null)
      return -1;
    switch (currentScreen.screenId) {
    case 400:
      return 3;
    case 401:
      return 4;

    case 405:
      return 6;
    case 404:
      return 5;
    }

    return -1;
  }

  /**
   * Behaves like setTouchOrigin; onTouchUp uses it to set the origin for later drags.
   */
  public final void recordTouchStart(int x, int y)
  {
    if (this.touchPos == null) {
      this.touchPos = new Vector22();
    }
    this.touchPos.x = x;
    this.touchPos.y = y;
  }

  @Override
  public void onMouseMove(int mx, int my)
  {
  }

  @Override
  public void onMouseDown(int keycode, int pointer)
  {
    // The key with code 162 closes an info panel back to the world and ends the handler.
    if ((currentScreen != null) && ((currentScreen instanceof InfoPanelScreen)) && (keycode == 162)) {
      setScreen(null);
      return;
    }
    // Debug key shortcuts
    if (!GameConfigManager.isReleaseBuild) {
      if (keycode == 168) {
        GameConfigManager.debugToggle = (!GameConfigManager.debugToggle);
      }
      if (keycode == 113) {
        GameProgress.setCoins(100000);
      }

      if (keycode == 163) {
        SpecialSpawner.spawnDrone("machineGunDrone");
      }

      if (keycode == 151) {
        SpecialSpawner.spawnDrone("omniDrone");
      }

      if (keycode == 170) {
        SpecialSpawner.spawnDrone("rocketLauncherDrone");
      }

      if (keycode == 160) {
        SpecialSpawner.spawnDrone("chaserDrone");
      }

      // Stops vertical motion, plays the level-complete animation once and completes the level.
      if (keycode == 159) {
        gameWorld.getMainEntity().velocity.y = 0.0F;
        gameWorld.getMainEntity().animation.renderer.setAnimationLooped(PlatformService.hashString("levelComplete"), false);
        onLevelComplete();
      }

      // Records a miss, takes a life and runs the end-of-game ad flow.
      if (keycode == 157) {
        GameProgress.recordMiss();
        PlayerProgress.decrementLives();
        showEndAd();
      }

      if (keycode == 165) {
        gameWorld.getMainEntity().triggerDebugAction();
      }

      if (keycode == 158) {
        PowerUp.spawnPowerUp("", new Vector22(gameWorld.getMainEntity().position.x, gameWorld.getMainEntity().position.y - 5.0F));
      }

    }

    if (DebugManager.topLevelDebug) {
      CinematicManager.toggleOnKey(keycode);
    }

    // Key 109 acts only once the camera is ready.
    if ((keycode == 109) && 
      (CameraController.isReady())) {
      GameManager.onDialogClosed(2);
    }

    // Key input is held back from InputManager while LinkTool is linking, as in onTouchDragged.
    if (!LinkTool.linking)
      InputManager.dispatchKeyDown(keycode, pointer);
  }

  @Override
  public void onMouseUp(int keycode, int pointer)
  {
    // The key code is handed to the current screen as its state before the world input dispatch.
    if (currentScreen != null) {
      currentScreen.setState(keycode);
    }
    if (!LinkTool.linking)
      InputManager.dispatchKeyUp(keycode, pointer);
  }

  
  @Override
  public void onResize(int width, int height)
  {
    // Only the current screen is told of the new size.
    if (currentScreen != null)
      currentScreen.onTrackChanged(width, height);
  }
}
