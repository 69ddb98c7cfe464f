/*
 * Prepares game state and returns the starting view based on GameConfigManager flags. Before data
 * is loaded, with animations on, it starts level 0 in a GameplayView. With directLoadLevels it
 * starts the last unlocked level, or, once level 29 has stars, either a bonus mission or a plain
 * SplashScreen.
 */
package com.taltavik.newgameproject;

import app.menu.GameplayView;
import app.menu.SplashScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;

/**
 * Picks the first screen to show.
 */
public class ScreenSelector {
	public static GameView createInitialScreen() {
		if (!GameConfigManager.dataLoaded && GameConfigManager.animationsEnabled) {
			GameConfigManager.initAds();
			LevelManager.startLevelById(0);
			try {
				return new GameplayView();
			} catch (Exception e){
				if(GameConfigManager.debugLogging){
					e.printStackTrace();
				}
			}
		}
		if (GameConfigManager.directLoadLevels) {
			GameConfigManager.initAds();
			GameManager.tickCount = 500;

			if (LevelManager.getLastUnlocked() == 29 && LevelManager.getLevelStars(LevelManager.getLastUnlocked()) > 0) {
				if (!GameConfigManager.randomLevelsOnGameComplete) {
					return new SplashScreen();
				} else {
					LevelManager.startBonusMission();
				}
			} else {
				LevelManager.startLevelById(LevelManager.getLastUnlocked());
			}

			// A started level and a bonus mission both open through SplashScreenView.
			return new SplashScreenView();
		}

		return new SplashScreen();
	}
}
