/*
 * Runs a splash screen that draws a Spine play button, feeds touches through a hit grid and moves
 * on to a level. The constructor resets the crate timers, sets the time scale and render
 * resolution, builds a set of particles and records a start time. Each updateLogic tick advances
 * the skeleton and hit grid and, after a two-second delay, starts ads once and may request level
 * 505. Skeleton callbacks switch the music on a track event and start levels when an animation
 * completes. onResume releases the screen's bitmaps and skeleton overlay through clearEntities.
 */
package app.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.debug.DebugManager;
import app.dialog.DialogAssets;
import app.gameobjects.CrateRechargeTimer;
import app.gameobjects.PlayerProgress;
import app.gameobjects.RareLootCrateTimer;
import collision.HitGrid;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.RenderState;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class SplashScreen extends GameView implements SkeletonListener {
    public int frameCount;
    public Bitmap background;
    public SpineSkeleton overlay;
    public boolean musicStarted;
    public boolean introSent;
    public SpineSkeleton playButton;
    public HitGrid input;
    public Thread loadThread;
    public Bitmap imageA, imageB, imageC, imageD, imageE, imageF, imageG;
    public float sceneTime = 0.0f;
    public float spawnAngle = 180.0f;
    public int alpha = 255;
    public boolean disposed = false;
    public SpriteFont theme = DialogAssets.owner;
    public String message = "Press Ok to continue".toUpperCase();
    public float particleSpeed = 2f;
    public ObjectList particles;

    /**
     * Animation names are stored as hashes from PlatformService.hashString, not as strings.
     */
    public int enterAnim = PlatformService.hashString("enter");
    public int idleAnim = PlatformService.hashString("idle");

    public int spawnY = 160;
    public int waitFrames = 0;
    public boolean skipped;
    public final ObjectList particlePool;
    public long startTime;

    public SplashScreen() {
        DebugManager.log("hey5");

        // These steps run before setupScene, so the bitmap packing and crate timers are already
        // set when the scene is built.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CrateRechargeTimer.checkRecharge();
        RareLootCrateTimer.refresh();

        musicStarted = false;

        platformType = 540;

        setupScene();
        skipped = false;


        GameManager.timeScale.set(1f);
        DebugManager.log("hey7");
        particles = new ObjectList();

        // Builds a fixed set of 15 particles; each one picks its own random values in the Particle
        // constructor.
        int nbParticles = 15;

        for (int i = 0; i < nbParticles; i++) {
            Particle p = new Particle();
            particles.add(p);
        }

        particlePool = new ObjectList();

        // The render resolution is half the screen width and 60% of its height, the same band the
        // particles are placed in.
        PlatformService.setResolution((int) (GameManager.screenWidth / 2), (int) (GameManager.screenHeight * 0.60f));
        // The start time is the reference point for the two-second delay checked in updateLogic.
        startTime = PlatformService.currentTimeMillis();
    }

    public static void initialize() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void renderSprites(PolygonSpriteBatch pbr, float a) {
        SpineSkeleton.drawSkeleton(pbr, playButton.skeleton);
    }

    @Override
    public void render3D(ModelBatch perspectiveBatch) {
    }

    @Override
    public void renderHud(PolygonSpriteBatch pb) {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onTouchDown(int actionCode, int x, int y) {
    }

    @Override
    public void onTouchUp(int actionCode, int x, int y) {
        // Only a touch released over the "play_Box" region of the hit grid reacts; any other
        // region is ignored.
        if (input.hitTest(x, y).equals("play_Box")) {
            // The false argument plays the "play" animation once instead of looping it.
            playButton.setAnimationByNameLooped("play", false);
        }
    }

    @Override
    public void onTouchDragged(int actionCode, int x, int y) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void updateLogic() {
        // the spine skeleton's library methods keep their shrunk names
        if (GameManager.launchCount != 1) playButton.skeleton.b("play").u(1000.0f, 1000.0f);

        playButton.update();

        input.update();

        // Nothing in this class sets introSent, so this block keeps running unless another class
        // sets it.
        if (!introSent) {
            frameCount++;

            // Frame 8 returns early and skips the time check; with the even-frame rule below, the
            // check runs on frames 2, 4, 6, 10, 12 and so on.
            if (frameCount == 8) {
                return;
            }

            if (frameCount % 2 == 0) {
                // Once musicStarted is true this outer test fails, so ads start at most once and
                // level 505 is requested at most once.
                if (!musicStarted && PlatformService.currentTimeMillis() - startTime > 2000) {
                    if (!musicStarted) {
                        GameConfigManager.initAds();
                        musicStarted = true;
                    }
                    // Level 505 is not requested when skipped is set or when launchCount is 1.
                    if (!skipped && GameManager.launchCount != 1)
                        GameConfigManager.startLevel(505);
                }
            }
        }

    }

    @Override
    public void onAnalyticsEvent(int iCmd, String sCmd) {
    }

    @Override
    public void onCommand(int cmd, int arg, String[] args) {

    }

    public void setupScene() {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
        // Only events on track 10 switch the music to track 1 and fade it in; events on other
        // tracks are ignored.
        if (trackIndex == 10) {
            MusicManager.switchTo(1);
            MusicManager.fadeIn();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Any completed animation on any track starts level 0 and then requests level 500.
        LevelManager.startLevelById(0);
        GameConfigManager.startLevel(500);
    }

    @Override
    public void clearEntities() {
        // The flag blocks a nested call only while disposal is running; it is cleared again at the
        // end, so a later call disposes again.
        if (disposed)
            return;
        disposed = true;

        if (particles != null) particles.clear();
        particles = null;

        loadThread = null;

        if (imageA != null) imageA.dispose();
        imageA = null;
        if (imageB != null) imageB.dispose();
        imageB = null;
        if (imageC != null) imageC.dispose();
        imageC = null;
        if (imageD != null) imageD.dispose();
        imageD = null;
        if (imageE != null) imageE.dispose();
        imageE = null;
        if (imageF != null) imageF.dispose();
        imageF = null;
        if (imageG != null) imageG.dispose();
        imageG = null;

        if (background != null) background.dispose();
        background = null;

        if (overlay != null) overlay.dispose();
        overlay = null;

        disposed = false;

    }

    /**
     * A particle has a random scale from 0.2 to 1, a position across the full width and the top
     * 60% of the height, and a speed from 3 to 6.
     */
    public class Particle {
        public Vector22 position;
        public float speed = 2.0f;
        public float phase;
        public float alpha = 255;
        public float scale;

        public Particle() {
            scale = PlatformService.randomFloat(0.2f, 1f);
            position = new Vector22(PlatformService.randomIntInRange(0, GameManager.screenWidth),
                    PlatformService.randomFloat(0, GameManager.screenHeight * 0.60f));
            speed = PlatformService.randomIntInRange(3, 6);
            phase = PlatformService.randomIntInRange(0, 255);
            // A particle with a phase above 100 starts fully transparent.
            if (phase > 100) alpha = 0;
        }


    }

    @Override
    public void onEnterState(String stateTo) {

    }

    @Override
    public void onExitState(String stateFrom) {

    }

    @Override
    public void onResume() {
        // The default music fade is skipped while PlayerProgress.needsSetup is true.
        if (!PlayerProgress.needsSetup) MusicManager.requestDefaultFade();
        clearEntities();
        initialize();
        // The refresh is flagged after the entities are cleared, so the next frame is drawn
        // without the released bitmaps.
        RenderState.needsRefresh = true;
    }

    @Override
    public void onMouseMove(int x, int y) {

    }

    @Override
    public void onMouseDown(int x, int y) {

    }

    @Override
    public void onMouseUp(int x, int y) {
    }
}
