/*
 * Loads the gameplay assets and systems for a level while it draws a title image and a progress
 * bar, then hands over to the store or to a gameplay screen. onPause creates the bar bitmaps and
 * sizes the bar. The first call to start only resumes the game and marks loading as begun. A later
 * call from a thread other than the GL thread runs every load step once, raising the static
 * progress through setProgress. paintOverlay eases smoothProgress toward progress at the rate held
 * in speed. Every start call that gets past the load block compares that eased value with barWidth
 * to decide when to hand over.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScreen;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Cooldown;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LightningBoltPool;
import com.taltavik.newgameproject.MarkerMissleManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.SpecialSpawner;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.WarningScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.InputMapper;
import app.base.Analytics;
import app.bullet.BaseBullet;
import app.bullet.CollisionGrid;
import app.bullet.TrailManager;
import app.controls.InputManager;
import app.core.ObjectIterator;
import app.core.PlatformService;
import app.debris.DebrisManager;
import app.debug.DebugManager;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerProgress;
import app.gameobjects.PolygonMap;
import app.gameobjects.VehicleSwapper;
import app.menu.GameplayView;
import app.powerups.PowerUpCache;
import app.powerups.PowerUpManager;
import camera.CameraController;
import app.data.PropertyBag;
import com.taltavik.newgameproject.ExperienceManager;
import soldabex.RemoteConfig;

public class LoadingScreen2 extends GameScreen {

    /**
     * Set true by load and false by unload.
     */
    public static boolean resetStatic = false;

    /**
     * Taken when the load steps begin, from PlatformService.currentTimeMillis.
     */
    public static long loadStartMillis;

    public static void clearStatics() {
    }

    /**
     * Target fill in pixels of barWidth, not a percentage: setProgress(50) on a 400-pixel bar
     * stores 200. It is static, so every instance shares it, and onPause resets it to 0.
     */
    public static float progress = 0;
    /**
     * Eased fill that paintOverlay moves toward progress each frame; start hands over based on
     * this value, not on progress.
     */
    public float smoothProgress;
    /**
     * Passed to GeometryUtils.lerp as the blend factor; start changes it between phases to slow
     * down or speed up the bar.
     */
    public float speed = 0.01f;
    public Vector22 barCenter, barStart;
    public Bitmap fillBitmap, frameBitmap, cornerBitmap, titleBitmap, planeBitmap;
    public SpriteFont font;

    public int barWidth;
    public float progressStep;
    public boolean ready, loadingStarted, loadComplete;//loadComplete means loading thread finished

    public CountdownTimer timer;
    public CountdownTimer blinkTimer;
    public String statusText;
    public float fillWidth;
    public float scale;
    // guards dispose against being re-entered while it runs
    public boolean disposing = false;

    @Override
    public void start() {
        try {
            // The first call only resumes the game and flags loading as started; the load steps
            // wait for a later call.
            if (!loadingStarted) {

                DebugManager.log("loading screen startLoadingThread");
                PlatformService.resumeGame();
                loadingStarted = true;
                return;
            }

            // loading only runs off the gl thread and only once
            if (GameGDX.glThreadId != Thread.currentThread().getId() && !loadComplete) {

                RemoteConfig.load();
                GameConfigManager.loadingInProgress = false;

                if (CollisionGrid.instance != null) {
                    CollisionGrid.instance.resetState();
                }

                GameManager.s_cameraManager.setFade(0);
                DebugManager.log("Creating Atlas");

                loadStartMillis = PlatformService.currentTimeMillis();

                // Atlases are rebuilt only when they are empty.
                if (Bitmap.atlasesEmpty()) {
                    Bitmap.reinitAtlases();
                }

                // The power-up cache is cleared only when the current level's index equals
                // Level.totalLevels.
                if (LevelManager.getCurrentLevel() != null && LevelManager.getCurrentLevel().getIndex() == Level.totalLevels) {
                    PowerUpCache.clear();
                }

                // Each setPacking call sets the packing mode for the steps after it, so the order
                // of these calls against the loads matters; DEFAULT is set again after each group.
                Bitmap.setPacking(Bitmap.Packing.HUD);

                // The targets climb 0, 10, 15, 20, 23, 25, 30, 80, 95, 100, 105; setProgress
                // ignores any value below the current one.
                setProgress(0);
                DebugManager.log("Init Controller");
                InputManager.reset(true);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);


                DebugManager.log("Loading loadConfigFiles");
                Cooldown.loadConfigFiles();

                GameplayView.startSlowMotion(1f, 1f, 0f);
                GameplayView.loadConfigs();

                setProgress(10);

                DebugManager.log("Loading loadGeneralBitmaps");
                AnimationIds.loadGameplayAssets();
                DebugManager.log("Loading loadViewGamePlayScreens");
                Bitmap.setPacking(Bitmap.Packing.NONE);
                createScreens();
                setProgress(15);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                DebugManager.log("Loading initObjectPools");
                BaseBullet.createAllPools();
                DebugManager.log("Loading initVFXPool");
                VFX.initVFXPool();
                Trail.initTrailPool();
                SmokeTrailVFX.initVFXPool();
                SpriteVFX.initVFXPool();
                setProgress(20);


                DebugManager.log("Loading initAdditiveVFXPool");
                AdditiveVFX.initAdditiveVFXPool();

                ParticleFX.initVFXPool();

                DebugManager.log("Loading initFireVFXPool");

                DebugManager.log("loading Sounds");
                GameEvents.loadSounds();
                setProgress(23);

                GameEvents.loadMusic();
                GameEvents.initSounds();
                GameEvents.loadVoices();
                GameEvents.loadEffects();

                setProgress(25);

                DebugManager.log("Loading initializePolygonMap");
                PolygonMap.initialize();
                PlayerProgress.refreshCashMultiplier();

                setProgress(30);

                Bitmap.setPacking(Bitmap.Packing.HUD);
                PowerUpManager.init();
                // The target jumps to 80 with a tenfold lower speed, so the bar creeps while
                // loadGameData and preloadEffects run; speed returns to 0.01 at 95.
                speed = 0.001f;
                setProgress(80);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                GameplayView.loadGameData();
                preloadEffects();
                setProgress(95);
                speed = 0.01f;

                // Every world object is cast to PlayerCharacter, then gets its cooldowns and is
                // registered on the polygon map; a failed cast ends up in the catch below and
                // stops the load.
                for (ObjectIterator iterator = GameplayView.gameWorld.getObjects().iterator(); iterator.next(); ) {
                    PlayerCharacter cb = (PlayerCharacter) iterator.current();
                    Cooldown.initCooldowns(cb);
                    PolygonMap.registerEntity(cb);
                }

                GameplayView.runLevelEvents();
                setProgress(100);

                // The camera controller is enabled only when level scripts exist.
                CameraController.setEnabled(GameplayView.levelScripts != null);

                // Input is bound to the world's player at that player's index, so getPlayer must
                // be non-null here.
                InputManager.setListenerFor(GameplayView.gameWorld.getPlayer(), GameplayView.gameWorld.getPlayer().playerIndex);
                GameplayView.levelLoader = new VehicleSwapper();

                DebugManager.log("Loading ScoreManager");

                GameProgress.startLevel();

                ExperienceManager.onStart();

                Bitmap.setPacking(Bitmap.Packing.NONE);

                InputMapper.setActive(false);
                // 105 sets the target past barWidth (420 on a 400-pixel bar); paint2 clamps it
                // back to barWidth, so the eased bar can pass the barWidth - 2 check.
                setProgress(105);
                ParticleEffect.finishLoading();
                speed = 0.1f;

                // If the eased bar is already within 5 pixels of the target, speed 1 snaps it
                // there; otherwise 0.1 closes the gap over a few frames.
                if (Math.abs(smoothProgress - progress) < 5) {
                    speed = 1f;
                }

                // Keeps the load block from running again on later calls.
                loadComplete = true;

                if (GameGDX.flagS) {
                    InputManager.flushAll();
                }

                PlatformService.clearGameState();
            }
        } catch (Exception e) {
            // Any exception ends this call with no hand-off. Game state is cleared when no loading
            // thread is recorded, or when this thread is that thread. The stack trace prints only
            // when both debug flags are on.
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());

            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.clearGameState();
                }
            }else {
                PlatformService.clearGameState();
            }
            if (DebugManager.topLevelDebug && GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
            return;
        }

        // Hands over once the eased fill is within 2 pixels of the full bar, e.g. above 398 on a
        // 400-pixel bar; this check runs on every call that reaches it, whatever the thread.
        if (smoothProgress > barWidth - 2) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            // Keys were held off while loading; play takes them again.
            InputMapper.setActive(true);
            sendLevelStart();
            // The store is shown when boosters are enabled and either the level index reaches
            // startBoosterLevel or BoosterScreen is already active.
            if(GameConfigManager.showBoosters && (LevelManager.getCurrentLevel().getIndex() >= GameConfigManager.startBoosterLevel || BoosterScreen.active)){
                GameplayView.getInstance().showStore();
            } else {
                // A skippable cinematic started by the map plays on LoadingScreen (413) first.
                GameplayView.setScreen(LoadingScreen.sharedResource != null ? GameplayView.resultScreen : null);
            }
        }
    }

    /**
     * Scale comes from height / width: above 1.78 it is divided by 1.77, so 2400 / 1080 ≈ 2.22
     * gives ≈ 1.25; otherwise it is 1. Only the title image uses it.
     */
    public LoadingScreen2(int id, GameView gameView) {
        super(id, gameView, "screenLoading");
        scale = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();
        if(scale > 1.78f) scale = scale / 1.77f;
        else scale = 1;
    }

    /**
     * Centers the text on (x, y) by subtracting half its width and half the line height, both
     * multiplied by scale, and draws it opaque white.
     */
    private void drawCentered(PolygonSpriteBatch spriteBatch, String str, float x, float y, SpriteFont spriteFont, float scale) {
        spriteFont.drawTinted(str, spriteBatch, x - (spriteFont.getTextWidth(str) / 2) * scale, y - (spriteFont.getLineHeight() / 2) * scale, 255, 255, 255, 255, scale);
    }

    @Override
    public void onCommand(final int command, final int param, final String[] string) {

    }

    @Override
    public void onMessage2(final String msg) {

    }

    @Override
    public void onPause() {
        // Loads the bar bitmaps with packing off and lays out the bar; paintOverlay and
        // setProgress read these fields and barWidth, so this must run first. Bitmap load failures
        // are only logged.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            ready = false;
            titleBitmap = new Bitmap("Images/GUI/Title/TitleScreen.png");
            fillBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            planeBitmap = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            cornerBitmap = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            frameBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

        } catch (Exception e) {
            if(GameConfigManager.debugLogging) e.printStackTrace();
        }

        barCenter = new Vector22(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);
        // The fill starts six fill-widths in from the frame's left edge: with the frame 400 wide,
        // centered at 640, and the fill 3 wide, x = 640 - 200 + 18 = 458. Drawing uses barCenter.y
        // rather than this y.
        barStart = new Vector22(barCenter.x - frameBitmap.getWidth() / 2f + fillBitmap.getWidth() * 6, GameManager.screenHeight * 0.8f);

        barWidth = frameBitmap.getWidth();
        progress = 0;

        progressStep = barWidth * 0.0005f;
    }


    @Override
    public void paint2(PolygonSpriteBatch spriteBatch) {
        // Clamps the target so overshooting values such as setProgress(105) end at a full bar.
        if (progress > barWidth) {
            progress = barWidth;
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        Bitmap.drawBitmapFloat(g, titleBitmap, GameManager.screenWidth / 2f - titleBitmap.getWidth() / 2f, GameManager.screenHeight / 2f - titleBitmap.getHeight() / 2f, titleBitmap.getWidth() / 2f, titleBitmap.getHeight()/2f, 0, 1, scale );
        smoothProgress = GeometryUtils.lerp(smoothProgress, progress, speed);
        // fillWidth is a horizontal scale in fill-bitmap widths, capped at 116: with
        // smoothProgress 300 and a 3-pixel fill it is 100, and the fill draws 300 pixels wide.
        fillWidth = this.smoothProgress / this.fillBitmap.getWidth();
        if (fillWidth > 116) {
           fillWidth = 116;
        }
        Bitmap.drawBitmap(g, frameBitmap, barCenter.x - frameBitmap.getWidth() / 2f, barCenter.y - frameBitmap.getHeight() / 2f);
        Bitmap.drawBitmapFloat(g, fillBitmap, barStart.x, barCenter.y - fillBitmap.getHeight() / 2f, 0, 0, 0f, fillWidth, 1f);
        // The corner cap sits two fill-widths left of barStart, at native scale.
        Bitmap.drawBitmapFloat(g, cornerBitmap, barStart.x - (fillBitmap.getWidth() * 2), barCenter.y - fillBitmap.getHeight() / 2f, 0, 0, 0f, 1f, 1f);
        // Drawn only while statusText is set, which load clears; it sits 2.4 line heights above
        // the frame's left edge at scale 1.2.
        if(this.statusText != null) this.font.drawScaled(g, this.statusText, barCenter.x - frameBitmap.getWidth()/2f,  barCenter.y - frameBitmap.getHeight()/2f - this.font.getLineHeight() * 2 * 1.2f, 1.2f );


        if (DebugManager.topLevelDebug) {
            this.drawCentered(g, LevelManager.getCurrentLevel().getDisplayName(), GameManager.screenWidth/2, GameManager.screenHeight*0.05f, GameConfigManager.smallFont, 1);
        }


        // When hideDebugText is set, the level name is not drawn in red at (100, 100).
        if (GameConfigManager.hideDebugText) {
            return;
        }
        try {

            Bitmap.drawTextRed(g, LevelManager.getCurrentLevel().getDisplayName(), 100, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a percentage to pixels of barWidth and only moves forward. With barWidth 400 and
     * progress 100 (25%), a call with 20 returns early, while a call with 30 sets 120.
     */
    public void setProgress(int percentage) {

        if ((progress * 100) / barWidth > percentage) {
            return;
        }

        progress = (percentage / 100f) * barWidth;

    }


    @Override
    public void setState(final int state) {

    }

    @Override
    public void onTouch(final int code) {

    }

    @Override
    public void update3() {

    }

    @Override
    public void load() {
        // Also clears the status text so paintOverlay skips it.
        resetStatic = true;
        this.statusText= null;
    }

    @Override
    public void unload() {
        // Releases the bar resources before clearing the flag.
        dispose();
        resetStatic = false;
    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerDragged(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void dispose() {
        // Guards against re-entry; each resource is disposed if present and its field nulled, so a
        // second call finds nothing to release. The flag is reset at the end so a later dispose
        // runs again.
        if (disposing) {
            return;
        }
        disposing = true;
        if (barStart != null) {
            barStart.dispose();
        }
        barStart = null;
        if (barCenter != null) {
            barCenter.dispose();
        }
        barCenter = null;
        if (fillBitmap != null) {
            fillBitmap.dispose();
        }
        fillBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.dispose();
        }
        frameBitmap = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (timer != null) {
            timer.dispose();
        }
        timer = null;
        if (blinkTimer != null) {
            blinkTimer.dispose();
        }
        blinkTimer = null;
        if (transition != null) {
            transition.dispose();
        }
        transition = null;
        disposing = false;
    }

    public static void preloadEffects() {

        for (int i = 0; i < 5; i++) {
            // Loads smokeSlow1 through smokeSlow5, each path repeating the name as both folder and
            // file; the boosters, trails, marker missiles, debris and lightning pools are then set
            // up.
            SpriteVFX.loadSpriteFrame(GeometryUtils.normalizePath("Images/Sprites/smokeSlow" + (i + 1) + "/smokeSlow" + (i + 1)));
        }

        SpecialSpawner.clearBoosters();
        TrailManager.load();

        MarkerMissleManager.getInstance().init();

        DebrisManager.load();
        LightningBoltPool.initPool();

    }

    public final void createScreens() {
        // Each GameplayView screen slot gets a new instance with its id and this screen's manager;
        // the slot names differ from the classes (gameOverScreen holds a LevelClearScreen), so
        // look slots up by field. start calls this with packing NONE.
        GameplayView.pauseScreen = new PauseScreen(401, manager);

        GameplayView.rewardScreen = new InfoPanelScreen(419, manager);
        GameplayView.gameOverScreen = new LevelClearScreen(404, manager);
        GameplayView.nextLevelScreen = new SaveMeScreen(418, manager);
        GameplayView.mainMenuScreen = new GameOverScreen(405, manager);
        GameplayView.extraScreen = new FadeOutScreen(410, manager);
        GameplayView.resultScreen = new LoadingScreen(413, manager);
        GameplayView.pauseMenuScreen = new TransitionScreen(406, manager);
        GameplayView.lastScreen = new WarningScreen(421, manager);
        GameplayView.shopScreen = new DroneOverlay(412, manager);
        GameplayView.inventoryScreen = new BoosterScreen(424, manager, "BoosterScreen");
        GameplayView.continueScreen = new NoInternetScreen(425, manager);
        // The controller hint popup (ControllerHintView), updated every frame beside any current screen; its id only names it.
        GameplayView.persistentScreen = new TutorialPopup(420, manager);
    }

    /**
     * send level_start event to analytics
     */
    public final void sendLevelStart(){
        try {
            // unlockedLevel is getLastUnlocked() + 1 and attempt is restartCount; any exception,
            // such as having no current level, is only logged, so the hand-off still goes ahead.
            PropertyBag eventProp1 = new PropertyBag();
            eventProp1.put("lives", "NA");
            eventProp1.put("currency", "" + GameProgress.getCoins());
            eventProp1.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());
            eventProp1.put("unlockedLevel", LevelManager.getLastUnlocked() + 1);
            eventProp1.put("attempt", GameplayView.restartCount);

            eventProp1.put("dynamicDifficultyActive", "" + DifficultyManager.isThresholdReached());
            eventProp1.put("playerHpMultiplier", "" + DifficultyManager.getPlayerHpMultiplier());
            eventProp1.put("enemyHpMultiplier", "" + DifficultyManager.getEnemyHpMultiplier());
            eventProp1.put("currentStreak", "" + DifficultyManager.difficultyStreak);

            Analytics.sendEvent("Level_Start",eventProp1,false);
        } catch (Exception e) {
            DebugManager.log("Error While Creating Analytics View gamePlay Event");
        }
    }
}
