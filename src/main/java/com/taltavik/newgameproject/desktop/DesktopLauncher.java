package com.taltavik.newgameproject.desktop;

import setup.GdxSetup;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.gamemanager.GameResetter;
import com.taltavik.gamemanager.GdxFileAccess;
import com.taltavik.platform.GameGDX;

/**
 * The Desktop start: GameGDX on libGDX's LWJGL3 backend in a portrait 720x1280 window (the size GameGDX.keyUp returns to from full screen). Internal
 * files resolve against the working directory, which must be the game's files, src/main/assets
 * (README).
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration configuration = new Lwjgl3ApplicationConfiguration();
		configuration.setTitle("NewGameProject Desktop");
		// Width 720, height 1280, so the window is portrait.
		configuration.setWindowedMode(720, 1280);
		// At most 60 frames per second while the window is in front; vsync also ties frames to the
		// display refresh.
		configuration.setForegroundFPS(60);
		configuration.useVsync(true);

		// Set before the application starts, so reads from the first frame go through this file
		// access.
		GdxSetup.setFiles(new GdxFileAccess());
		// As AndroidLauncher.onCreate: also makes GameGDX's background executor (GameGDX.postRunnable, async sounds).
		GameResetter.disposeGdx();

		// -Dstart.adsAllowed=false: the debug build's switch (DebugManager.initDebug, the scene editor on F2).
		if (System.getProperty("start.adsAllowed") != null)
			com.taltavik.newgameproject.GameConfigManager.adsAllowed = Boolean.getBoolean("start.adsAllowed");
		try {
			// Blocks until the window closes.
			new Lwjgl3Application(new GameGDX(new DesktopPlatformBridge()), configuration);
		} catch (Throwable t) {
			t.printStackTrace();
			// Exit code 1 for any error thrown during the run.
			System.exit(1);
		}
		// GameGDX's background executor is no daemon thread: the program ends with its window.
		System.exit(0);
	}
}
