/*
 * Shows a centred splash image while startup runs, then opens the first level. updateLogic counts
 * frames and checks the time since construction: once config is loaded and two seconds have
 * passed, or after fifteen seconds on even frames, it starts ads once. It then waits until
 * splashHeld is set or twenty-five seconds have passed before choosing a level by launch count.
 * clearEntities disposes every bitmap, the particle list and the skeleton, with the disposing flag
 * guarding against re-entry.
 */
package app.menu;

import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.debug.DebugManager;
import app.dialog.DialogAssets;
import app.gameobjects.CrateRechargeTimer;
import app.gameobjects.PlayerProgress;
import app.gameobjects.RareLootCrateTimer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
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

public class SplashScreen extends GameView implements SkeletonListener{
	public boolean finished;
	/**
	 * Static switch that, when true, skips the twenty-five second wait before a level is started.
	 */
	public static boolean splashHeld;
	public int frameCount;
	public Bitmap spinnerBitmap;
	public float alphaTimer = 0;
	public float fadeDuration = 3 * 60;
	public static void initialize() {
	}
	public Bitmap logoBitmap;
	public Bitmap buttonBitmap;
	public Bitmap iconBitmap;
	public Bitmap frameBitmap;
	public Bitmap glowBitmap;
	public Bitmap loadedBitmap;
	public Thread loadThread;
	public Bitmap splashBitmap;
	/**
	 * Alpha used when drawing the splash image; it stays 255 in this class.
	 */
	public int alpha = 255;
	public boolean introStarted;
	public boolean disposing = false;
	public SpineSkeleton animation;
	public SpriteFont clearColor;
	public String continueText;
	public float pulseSpeed = 2.0f;
	/**
	 * Taken at construction; every timeout in updateLogic is measured from it.
	 */
	public long startTime;
	public int enterAnimId;
	public int idleAnimId;
	public int textY;
	public int stateIndex;
	public boolean navigated;
	
	public SplashScreen() {
		clearColor = DialogAssets.owner;
		continueText = "Press Ok to continue".toUpperCase();

		// Hashed ids compared with the id from animationStateCompleteOfSkeleton.
		enterAnimId = PlatformService.hashString("enter");
		idleAnimId = PlatformService.hashString("idle");
		textY = 160;
		stateIndex = 0;
		DebugManager.log("hey5");
		Bitmap.setPacking(Bitmap.Packing.NONE);
		CrateRechargeTimer.checkRecharge();
		RareLootCrateTimer.refresh();
		introStarted = false;
		platformType = 516;
		splashBitmap = new Bitmap("Images/GUI/" + "splashScreen.png");
		initSplash();
		navigated = false;
		GameManager.s_cameraManager.setZoom(1f);
		DebugManager.log("hey7");
		// Fifteen particles get random positions up front; the pool starts empty.
		particles = new ObjectList();
		int count = 15;
		for (int i = 0; i < count; i++) {
			Particle particle = new Particle();
			particles.add(particle);
		}
		particlePool = new ObjectList();
		startTime = PlatformService.currentTimeMillis();

	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void renderSprites(PolygonSpriteBatch spriteBatch, float gameTime) {
		// The image is centred using integer division, so odd sizes shift it by half a pixel.
		Bitmap.drawBitmapAtInts(spriteBatch, splashBitmap, (GameManager.screenWidth/2) - splashBitmap.getWidth()/2, (GameManager.screenHeight/2) - splashBitmap.getHeight()/2, 255, 255, 255, alpha);

	}

	@Override
	public void render3D(ModelBatch modelBatch) {
	}

	@Override
	public void renderHud(PolygonSpriteBatch spriteBatch) {
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onTouchDown(int pointerId, int x, int y) {

	}

	@Override
	public void onTouchUp(int pointerId, int x, int y) {

	}

	@Override
	public void onTouchDragged(int pointerId, int x, int y) {

	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void updateLogic() {
		if (finished == true)
			return;
		// On the eighth frame the update returns early, skipping the timing checks once.
		frameCount++;
		if (frameCount == 8)
		{

			return;
		}
		// Example: with config loaded, the block runs from just past 2 seconds; without it, only
		// after 15 seconds and on even frames.
		if (((frameCount % 2 == 0) && (introStarted == false) && (PlatformService.currentTimeMillis() - startTime) > 15000)
				|| ((PlatformService.currentTimeMillis() - startTime) > 2000 && GameConfigManager.configLoaded)) {
			// Ads are started once; on later frames the block goes straight to the hold check.
			if (introStarted == false) {
				GameConfigManager.initAds();
				introStarted = true;
			}
			// Until the hold is set or 25 seconds pass, each frame returns here.
			if (!splashHeld && ((PlatformService.currentTimeMillis() - startTime) < 25000)) {
				return;
			}
			if (!navigated) {
				// The first launch starts level 0 with id 500; later launches resume the last
				// unlocked level with id 505.
				if (GameManager.launchCount == 1) {
					LevelManager.startLevelById(0);
					GameConfigManager.startLevel(500);
				} else {
					LevelManager.startLevelById(LevelManager.getLastUnlocked());
					GameConfigManager.startLevel(505);
				}
			}
		}
	}

	@Override
	public void onAnalyticsEvent(int eventId, String arguments) {

	}

	@Override
	public void onCommand(int buttonId, int windowId, String[] arguments) {

	}

	public void initSplash() {
	}

	@Override
	public void animationEventOfSkeleton(int eventId, float arg1, String name) {
		// Skeleton event 10 switches music to track 1 and fades it in.
		if (10 == eventId) {
			MusicManager.switchTo(1);
			MusicManager.fadeIn();
		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int arg0, int arg1) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		// Once the enter animation finishes, the idle animation is set with -1.
		if (animationId == enterAnimId) {
			animation.setAnimation(idleAnimId, -1);
		}
	}

	@Override
	public void clearEntities() {

		// The flag blocks nested calls and is reset at the end, so a later call disposes again.
		if (disposing)
			return;
		disposing = true;
		if (particles != null) {
			particles.clear();
		}
		particles = null;

		loadThread = null;
		if (splashBitmap != null)
			splashBitmap.dispose();
		splashBitmap = null;
		if (spinnerBitmap != null)
			spinnerBitmap.dispose();
		spinnerBitmap = null;
		if (logoBitmap != null)
			logoBitmap.dispose();
		logoBitmap = null;
		if (buttonBitmap != null)
			buttonBitmap.dispose();
		buttonBitmap = null;
		if (iconBitmap != null)
			iconBitmap.dispose();
		iconBitmap = null;
		if (frameBitmap != null)
			frameBitmap.dispose();
		frameBitmap = null;
		if (glowBitmap != null)
			glowBitmap.dispose();
		glowBitmap = null;
		if (loadedBitmap != null)
			loadedBitmap.dispose();
		loadedBitmap = null;

		if (animation != null)
			animation.dispose();
		animation = null;

		disposing = false;
	}

	@Override
	public void onEnterState(String arg0) {

	}

	@Override
	public void onExitState(String arg0) {

	}

	@Override
	public void onResume() {
		// The default music fade is only requested when player setup is not needed; resources are
		// then freed and rendering turned on.
		if (!PlayerProgress.needsSetup)
			MusicManager.requestDefaultFade();
		clearEntities();
		initialize();
		RenderState.enabled = true;
	}
	public ObjectList particles;
	public final ObjectList particlePool;

	@Override
	public void onMouseMove(final int xPosition, final int yPosition) {
	}

	@Override
	public void onMouseDown(final int xPosition, final int yPosition) {
	}

	@Override
	public void onMouseUp(final int xPosition, final int yPosition) {
	}

	public class Particle {
		public Vector22 position;
		public float scale;
		public float alpha = 255;
		public float tint;
		public float speed = 2;

		public Particle() {
			// Scale is random from 0.2 to 1, and the start position spans the width and the first
			// 60% of the height.
			float s = PlatformService.randomFloat(0.2f, 1f);
			scale = s;
			position = new Vector22(PlatformService.randomIntInRange(0, GameManager.screenWidth), PlatformService.randomFloat(0, GameManager.screenHeight * 0.6f));
			speed = PlatformService.randomIntInRange(3, 6);
			tint = PlatformService.randomIntInRange(0, 255);
			// A tint above 100 makes the particle start fully transparent.
			if (tint > 100) {
				alpha = 0;
			}
		}
	}
}
