/*
 * Hosts the libGDX game as the Android activity and connects it to ad, in-app purchase,
 * crash-report and input services. onCreate builds the game view and must run first, because the
 * game, the layout and the lifecycle hooks that the other methods use are all created there.
 * Joystick, d-pad and gamepad events are turned into game key presses, and moveAction and
 * lookDuckAction record which key is currently held on each axis. Pause, resume and audio-focus
 * callbacks share the pausedWithAudio and audioPausedByFocus flags, which decide whether music is
 * restored later in onResume or onStateChanged.
 */
package com.taltavik.newgameproject.android;

import app.base.Analytics;
import base.TouchInput;
import app.core.GamePrefs;
import app.core.IapListener;
import app.gameobjects.PlayerProgress;
import app.iap.IapConfigManager;
import app.platform.HomeKeyListener;
import app.platform.HomeKeyWatcher;
import app.platform.LoadingSpinner;
import app.platform.PlatformBridge;

import setup.GdxSetup;

import launcher.LauncherCallbacks;

import callbacks.AppCallbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.buongiorno.wrapper.util.Utils;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameResetter;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GdxFileAccess;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Action;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.AdContext;

import crash.CrashReporter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import utils.AppInfo;

import app.data.PropertyBag;

public class AndroidLauncher extends AndroidApplication implements AppCallbacks, ANRWatchDogListener, AudioManager.OnAudioFocusChangeListener, LauncherCallbacks {
	/**
	 * Created in onCreate, so the input handlers and callbacks below need onCreate to have run
	 * before they reach it.
	 */
	public GameGDX game;


	//ANDROID VARIABLES
	public RelativeLayout layout;
	public static ProgressBar progressBar;
	/**
	 * Static, so it is shared by every instance of the launcher; initAds assigns it a new
	 * LinearInterpolator on each call.
	 */
	public static Interpolator interpolator;
	/**
	 * Kept up to date by the lifecycle callbacks registered in onCreate: it takes the name of each
	 * activity as it is created and goes back to this launcher's name whenever any activity stops.
	 */
	public String activityName = "";
	/**
	 * Written in onPause from PlayerProgress.isMusicOn and read in onResume to decide whether
	 * audio should be resumed.
	 */
	public boolean pausedWithAudio;
	/**
	 * Set on a permanent audio-focus loss to whether music was playing, and read through
	 * isAudioPausedByFocus when onStateChanged runs.
	 */
	public boolean audioPausedByFocus;
	/**
	 * Assigned on the background thread started in initAds, so it stays null until that thread
	 * gets there; onPause and onResume check for null first.
	 */
	public HomeKeyWatcher adManager;
	/**
	 * Each field holds the action whose key is currently pressed for that input; NO_ACTION means
	 * no key is held.
	 */
	public Action primaryAction = Action.NO_ACTION, moveAction = Action.NO_ACTION, lookDuckAction = Action.NO_ACTION;



	/**
	 * The IAP configuration is reset only when IAP is not disabled; any exception is printed and
	 * swallowed, so initAds goes on even if the reset fails.
	 */
	public static void initGameServices() {
		try {
			if (!GameConfigManager.iapDisabled) {

				IapConfigManager.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isAudioPausedByFocus() {
		return audioPausedByFocus;
	}

	/**
	 * Uses layout, so it must run after onCreate; it sets up the ad context on the calling thread
	 * and then loads the ad SDK on a new thread.
	 */
	public void initAds() {

		IapListener.register();
		// Unit IDs, placement names and keys that the ad and analytics setup reads, keyed by name.
		PropertyBag props = new PropertyBag();

		props.put("admob_start", "YOUR_ADMOB_START_UNIT_ID");
		props.put("admob_middle", "YOUR_ADMOB_MIDDLE_UNIT_ID");
		props.put("admob_end", "YOUR_ADMOB_END_UNIT_ID");
		props.put("admobVideo_unitID", "YOUR_ADMOB_REWARDED_UNIT_ID");

		props.put("facebook_start","YOUR_FACEBOOK_START_PLACEMENT_ID");
		props.put("facebook_middle","YOUR_FACEBOOK_MIDDLE_PLACEMENT_ID");
		props.put("facebookVideo","YOUR_FACEBOOK_VIDEO_PLACEMENT_ID");

		props.put("flurry_key","YOUR_FLURRY_KEY");
		props.put("unity_key","YOUR_UNITY_GAME_ID");
		props.put("unity_start","start");
		props.put("unity_middle","middle");
		props.put("unity_end","end");
		props.put("admob_mediation","true");
		props.put("unityVideo_video","rewardedVideo");
		props.put("iap_publickey","YOUR_IAP_PUBLIC_KEY");

		initGameServices();

		// The spinner is created inside layout, which is null until onCreate has run.
		LoadingSpinner.createSpinner(layout,AndroidLauncher.this);
		interpolator = new LinearInterpolator();
		AdContext.setTestMode(false);
		AdContext.setActivity(AndroidLauncher.this);
		AdContext.initialize(AndroidLauncher.this,props,layout);

		// Work on this thread runs at the same time as the caller. If loadAdSdk throws, the
		// home-key watcher is never created and adManager stays null.
		new Thread(new Runnable() {

			public void run(){
				try
				{
					AdContext.loadAdSdk();
					adManager = new HomeKeyWatcher(AndroidLauncher.this);
					adManager.setListener(new HomeKeyListener() {
						@Override
						public void onHomeKey() {
							// A home-key press is passed on to the game as an event, while the
							// recent-apps key only leads to game.noOp().
							game.sendHomePressedEvent();
						}

						@Override
						public void onRecentApps() {
							game.noOp();
						}
					});
					adManager.register();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Returns true only when a key was pressed or released. Example: 0.8 with nothing held presses
	 * MOVE_FORWARD; then -0.5 releases MOVE_FORWARD and presses MOVE_BACKWARD; then 0 releases
	 * MOVE_BACKWARD and returns true; a further 0 returns false. A non-zero value in the same
	 * direction as the held key calls pressKey again without a release.
	 */
	public final boolean handleMoveAxis(float moveAxis) {
		// Any positive value means forward and any negative value means backward; the result is
		// used only in the non-zero branch.
		Action newDirection = moveAxis > 0 ? Action.MOVE_FORWARD : Action.MOVE_BACKWARD;
		if (moveAxis == 0) {
            // no move
            if (moveAction != Action.NO_ACTION) {
                game.releaseKey(moveAction.keycode);
                moveAction = Action.NO_ACTION;
				return true;
            }
        } else {
            // move in either direction
            if (moveAction != Action.NO_ACTION && moveAction != newDirection) game.releaseKey(moveAction.keycode);
            game.pressKey(newDirection.keycode);
            moveAction = newDirection;
			return true;
        }
		return false;
	}

	/**
	 * Works like handleMoveAxis with its own held-key field: a negative value presses LOOK_UPWARD
	 * and a positive value presses DUCK, and the value 0 releases whichever of the two is held.
	 */
	public final boolean handleLookDuckAxis(float duckAxis) {
		Action newDirection = duckAxis < 0 ? Action.LOOK_UPWARD : Action.DUCK;
		if (duckAxis == 0) {
            // no move
            if (lookDuckAction != Action.NO_ACTION) {
                game.releaseKey(lookDuckAction.keycode);
                lookDuckAction = Action.NO_ACTION;
				return true;
            }
        } else {
            // move in either direction
            if (lookDuckAction != Action.NO_ACTION && lookDuckAction != newDirection) game.releaseKey(lookDuckAction.keycode);
            game.pressKey(newDirection.keycode);
            lookDuckAction = newDirection;
			return true;
        }
		return false;
	}


	/**
	 * Takes a single snapshot of every live thread's stack and formats each thread as a header
	 * line, its frames and a separator line. The main-looper thread and any thread whose text
	 * contains "glthread" go into dump. Threads that match the crash reporter's thread filter are
	 * collected, printed, gzipped and Base64 encoded.
	 */
	@Override
	public void uploadThreadDump(final long currTime) {
		final StringBuilder dump = new StringBuilder();
		final Map<Thread, StackTraceElement[]> threadStackTraces = Thread.getAllStackTraces();
		Set<Thread> threads = threadStackTraces.keySet();
		StringBuilder combinedStackTrace = new StringBuilder();

		String rawCrashCodes = CrashReporter.getInstance().getThreadFilter();

		// The filter is a comma-separated list of substrings. With "main,ads", a thread is kept
		// when its lowercased text contains "main" or "ads".
		final String[] crashCodeList = rawCrashCodes.split(",");

		// Only the exact string "*" turns on logging of all threads; a value such as "*,main" is
		// handled as a list of substrings.
		final boolean logAll = rawCrashCodes.equals("*");		//"*" logs every thread

		for (Thread t : threads) {

			StringBuilder stack = new StringBuilder();
			StackTraceElement[] stackTrace = threadStackTraces.get(t);

			//log Thread info
			stack.append("tname:");
			stack.append(t.getName());
			stack.append(" tid:");
			stack.append(t.getId());
			stack.append(" state:");
			stack.append(t.getState());
			stack.append(" Group:");
			stack.append(t.getThreadGroup() != null ? t.getThreadGroup().getName() : "null");
			stack.append("\n");

			if (stackTrace != null) {
				for (StackTraceElement element : stackTrace) {
					stack.append(element.toString());
					stack.append("\n");
				}
			}

			stack.append("--------------------------------------------------------\n");

			// Lowercased once, so the "glthread" check and every filter entry match regardless of
			// case.
			String str = stack.toString().toLowerCase();

			// The main thread is found by comparing IDs with the thread of the main Looper.
			if (str.contains("GLThread".toLowerCase()) || Looper.getMainLooper().getThread().getId() == t.getId()) {
				dump.append(stack);
			}

			if (logAll) {
				combinedStackTrace.append(stack);
			} else
				for (String id : crashCodeList) {
				// The break adds a thread's text at most once, even when several filter entries
				// match it.
				if (str.contains(id.toLowerCase())) {
					combinedStackTrace.append(stack);
					break;
				}
			}
		}

		System.out.println(combinedStackTrace);
		// Lowercased, so the "firebase", "flurry" and "ri" checks below ignore case. The "ri"
		// check matches any filter text that contains those two letters.
		String currentFilter = CrashReporter.getInstance().getLogFilter().toLowerCase();
		final boolean logEveryThing = currentFilter.equals("*");


		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(combinedStackTrace.toString().getBytes(StandardCharsets.UTF_8));
			// Closing the gzip stream writes its trailer into out; toByteArray is only complete
			// after this call.
			gzip.close();
			// Base64.DEFAULT inserts line breaks into the encoded text.
			String encodedString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

		} catch (Exception e) {
			final String segpathMsg = e.getMessage() != null ? e.getMessage() : null;
			e.printStackTrace();
		}

		final boolean logCrashlytics = currentFilter.contains("firebase");
		final boolean logFlurry = currentFilter.contains("flurry");
		final boolean logRI = currentFilter.contains("ri");

	}

	@Override
	public void onAppReady() {
	}

	@Override
	public void onAppStopped() {
	}
	/**
	 * Does nothing unless the crash reporter holds a crash time other than -1, in which case the
	 * process is always killed at the end. Each optional report is followed by a short sleep (10
	 * ms, then 25 ms) before the kill.
	 */
	@Override
	public void onAppNotResponding(ANRError anrError) {

		if(CrashReporter.getInstance().getCrashTime() != -1)
		{
			if(CrashReporter.getInstance().shouldPauseBeforeReport())
			{
				AppInfo.logEvent("anrCrashed", "" + CrashReporter.getInstance().getCrashTime());
				try{Thread.sleep(10);}catch (InterruptedException e){e.printStackTrace();}
			}
			if(CrashReporter.getInstance().shouldSendReport()) {
				PropertyBag prop = new PropertyBag();
				prop.put("report_time", CrashReporter.getInstance().getReportTime());
				prop.put("crash_time", CrashReporter.getInstance().getCrashTime());
				Analytics.logEvent("anrCrashConfirmed", prop, false);
				try {
					Thread.sleep(25);
				} catch (InterruptedException exc) {
					exc.printStackTrace();
				}
			}
			Utils.kill(android.os.Process.myPid());

		}
	}
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {

		// The suspended flag is set again on every generic motion event, from the source bits and
		// the device's keyboard type, before the joystick handling below.
		int result = event.getSource();
		if ((result & 0x00000201) == 0x00000201 && event.getDevice().getKeyboardType() == 1) {
			GameManager.isSuspended = true;
		} else {
			GameManager.isSuspended = false;
		}
		// Only move events from a joystick or gamepad are turned into game keys; all other events
		// fall through to the framework.
		if (((result & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
				(result & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) &&
				event.getAction() == MotionEvent.ACTION_MOVE) {
			float moveX = readAxis(event, MotionEvent.AXIS_X); //primary stick; move L/R
			// Each axis falls back in order when the one before reads zero. Example: with the
			// stick centred and the d-pad pressed right, AXIS_X reads 0, so AXIS_HAT_X gives 1.0
			// and the move is forward.
			float moveAxis = moveX == 0 ? readAxis(event, MotionEvent.AXIS_HAT_X) : moveX;
			moveAxis = moveAxis == 0 ? readAxis(event, MotionEvent.AXIS_Z) : moveAxis;

			float moveY = readAxis(event, MotionEvent.AXIS_Y); //primary stick: look U/D
			float lookDuckAxis = moveY == 0 ? readAxis(event, MotionEvent.AXIS_HAT_Y) : moveY;
			lookDuckAxis = lookDuckAxis == 0 ? readAxis(event, MotionEvent.AXIS_RZ) : lookDuckAxis;

			// the look/duck axis is only handled when the move axis changed nothing
			if (handleMoveAxis(moveAxis) || handleLookDuckAxis(lookDuckAxis)) {
				return true;
			}
		}
		// Events not used as game keys still reach the default libGDX and Android dispatch.
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Returns 0 when there is no device, when the value lies inside the flat zone, or when any
	 * exception is thrown, for example when the device reports no motion range for the axis. With
	 * a flat of 0.1, a value of 0.05 gives 0 and 0.3 gives 0.3.
	 */
	public final float readAxis(MotionEvent event, int axis) {
		InputDevice inputDevice = event.getDevice();

		// Events without a device report no axis value
		if (inputDevice == null){
			return 0;
		}
		try {
			// Values inside the flat (dead) zone count as zero
			float deviceRange = event.getDevice().getMotionRange(axis, event.getSource()).getFlat();
			float value = event.getAxisValue(axis);

			if (Math.abs(value) > deviceRange) {
				return value;
			} else {
				return 0.0f;
			}

		} catch (Exception e) {
			return 0.0f;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event == null) {
			// A null event is reported as consumed and goes no further.
			return true;
		}
		// Checks the InputDevice from which this KeyEvent originated.
		if ((event.getSource() & 0x00000201) == 0x00000201 && event.getDevice() != null && event.getDevice().getKeyboardType() == 1) {
			//Do Something to stop game

			GameManager.isSuspended = true;
		} else {
			// This is a virtual keyboard.
			// Another possible use case: this is a physical keyboard but the system's key map has been set
			// in such a  way that the keys don't match with the labels. Therefore, the system did not set
			// the keyboard type.
			GameManager.isSuspended = false;

		}
		// The switch below maps only the face and shoulder buttons; X and Y both map to FIRE.
		Action gameAction = Action.NO_ACTION;
		int keyCode = event.getKeyCode();

		switch (keyCode) {
			case Keys.BUTTON_A:
				// While input is locked, button A selects instead of jumping.
				if (GameState.lockInput) {
					gameAction = Action.SELECT;
				} else {
					gameAction = Action.JUMP;
				}
				break;



			case Keys.BUTTON_B:
				gameAction = Action.SWITCHGUN;
				break;

			case Keys.BUTTON_X:
				gameAction = Action.FIRE;
				break;

			case Keys.BUTTON_Y:
				gameAction = Action.FIRE;
				break;

			case Keys.BUTTON_L1:
				gameAction = Action.HUDMISSILE2;
				break;

			case Keys.BUTTON_R1:
				gameAction = Action.HUDMISSILE1;
				break;
		}

		// ACTION_DOWN presses the key and every other action releases it. Mapped buttons are
		// consumed here and never reach the framework.
		if (gameAction != Action.NO_ACTION) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				game.pressKey(gameAction.keycode);
			else
				game.releaseKey(gameAction.keycode);
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touches go to TouchInput first and then to the framework, so libGDX still receives them.
		TouchInput.dispatch(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onActivityResult(int requestId, int responseCode, Intent intent) {
		super.onActivityResult(requestId, responseCode, intent);
		AdContext.onActivityResult(requestId, responseCode, intent);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		try {
			System.out.println("<<AUDIO>> Focus " + focusChange);

			// Nothing is done before the preferences are loaded.
			if (GamePrefs.prefs == null) {
				return;
			}

			// Only a permanent loss is handled. The playing state of the music is stored first, so
			// onStateChanged can resume the music only if it was playing at that time.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				//Lost focus for an unbounded amount of time
				audioPausedByFocus = !MusicManager.isPaused();

				PlayerProgress.setMusicReady(false);
				PlayerProgress.setMusicOn(false, false, null);
			}
		}
		catch (Throwable t){
			t.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key goes to the inner game when it exists and then to the ad context.
		// super.onBackPressed is not called, so the default back handling does not run.
		if(game.game != null){
			game.game.onBackKey();
		}
		AdContext.onBackPressed(null);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityName = this.getLocalClassName();
		// Runs before the new GameGDX and its view are created.
		GameResetter.disposeGdx();
		// GameGDX.instance is static, so it can still hold the game from an earlier activity; its
		// loading flag is cleared here.
		if(GameGDX.instance != null){
			GameGDX.instance.loadingActive = false;
		}

		// Create the libgdx View
		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();

		configuration.useAccelerometer = false;
		configuration.useCompass = false;

		configuration.useImmersiveMode = true;


		game = new GameGDX(new PlatformBridge(this));
		// initializeForView creates the libGDX view, which is then attached to the platform bridge
		// and placed in layout as the content.
		final View gameView = initializeForView(game, configuration);

		layout = new RelativeLayout(this);
		game.platform.attachView(gameView);
		layout.addView(gameView);

		setContentView(layout);

		AdContext.attachActivity(this);
		AdContext.initLifecycle(this);
		// The watchdog calls onAppNotResponding on this activity when the main thread stops
		// responding.
		new ANRWatchDog().setANRListener(this).start();

		GdxSetup.setFiles(new GdxFileAccess());

		//Request a 60 Hz frame rate on Android 11 and above
		try {
			((SurfaceView) gameView).getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						// Surface.setFrameRate exists only from API level 30, so older versions
						// skip it; any Error it throws is printed and ignored.
						if (Build.VERSION.SDK_INT >= 30) {
							holder.getSurface().setFrameRate(60.0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
						}
					}catch (Error e){
						e.printStackTrace();
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {

				}
			});
		}catch (Error e){
			e.printStackTrace();
		}

		// Registered on the Application, so these callbacks run for every activity of the app and
		// not only this one.
		getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {
				activityName = activity.getLocalClassName();
			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}
			@Override
			public void onActivityStopped(Activity activity) {
				activityName = AndroidLauncher.this.getLocalClassName();
			}
		});
	}
	@Override
	public void onContentChanged() {
		super.onContentChanged();

	}
	@Override
	public void onDestroy() {

		try{
			super.onDestroy();
			AdContext.detachActivity(null);
			// Stops a running loader: the flag is cleared, the thread is interrupted and the
			// reference is dropped.
			if (GameGDX.instance.loadingThread != null) {
				GameGDX.instance.loadingActive = false;
				GameGDX.instance.loadingThread.interrupt();
				GameGDX.instance.loadingThread = null;
			}
		}catch (Exception e){

		}
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AdContext.onNewIntent(intent);
	}
	@Override
	public void onPause() {
		System.out.println(">>TEST>> onPause");
		// Set before super.onPause and cleared only at the very end of onResume, so it stays true
		// for the whole pause and resume.
		GameConfigManager.activityPaused = true;

		super.onPause();
		try
		{
			// The music state is recorded here so that onResume can decide whether to resume
			// audio.
			pausedWithAudio = PlayerProgress.isMusicOn();
		}
		catch (Exception e)
		{
		}
		try
		{
			if(adManager != null)
				adManager.unregister();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AdContext.onPause(null);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AdContext.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onResume() {
		System.out.println(">>TEST>> onResume");
		super.onResume();
		try {
			if(pausedWithAudio && !PlayerProgress.isMusicReady())
			{
				AdContext.resumeAudio(this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try {

			if(adManager != null)
				adManager.register();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AdContext.onResume(null);
		GameConfigManager.activityPaused = false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStart () {
		super.onStart();
		AdContext.onStart();
	}
	@Override
	public void onStop () {
		super.onStop();
		AdContext.onStop();
	}
	/**
	 * Any exception is printed and swallowed, so the focus change still counts even if super
	 * throws.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		try{
			System.out.println("<<GG>> onWindowFocusChanged " + hasFocus +"Name = "+Thread.currentThread().getName());
			// The game counts as paused while the window has no focus.
			GameConfigManager.paused=!hasFocus;
			super.onWindowFocusChanged(hasFocus);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onStateChanged(int state) {
		try {
			if (!MusicManager.hasFinished()) {
				if (state == 1) {
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							PlayerProgress.setMusicReady(true);
							PlayerProgress.setMusicOn(true, false, null);
							if(isAudioPausedByFocus()){
								MusicManager.resumeMusic();
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
