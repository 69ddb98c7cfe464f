/*
 * Tracks a static streak counter and compares it with a threshold to decide whether the HP
 * multipliers apply. They take effect only when the streak reaches the threshold and the last
 * unlocked level is at least GameConfigManager.startDifficultyLevel; otherwise both getters return
 * 1.0. saveState records the current values to DebugOverlay.
 */
package com.taltavik.newgameproject;

import app.debug.DebugOverlay;

public class DifficultyManager {
    
    // Multipliers
    public static float playerHpMultiplier = 1.0f;
    public static float enemyHpMultiplier = 1.0f;
    
    // Configuration
    public static float difficultyThreshold = 9999.0f;
    public static float difficultyStreak = 0;

    // Returns Enemy HP Multiplier if difficulty is active, else 1.0
    public static float getEnemyHpMultiplier() {
        return isDifficultyActive() ? enemyHpMultiplier : 1.0f;
    }

    // Returns Player HP Multiplier if difficulty is active, else 1.0
    public static float getPlayerHpMultiplier() {
        return isDifficultyActive() ? playerHpMultiplier : 1.0f;
    }
    
    public static void incrementStreak() {
        difficultyStreak++;
    }
    
    public static boolean isThresholdReached() {
        return difficultyStreak >= difficultyThreshold;
    }
    
    public static void resetStreak() {
        difficultyStreak = 0;
    }
    
    /**
     * For example, threshold 3, streak 3, last unlocked level 5 and a start level of 4 make
     * difficulty active.
     */
    public static boolean isDifficultyActive() {
        return isThresholdReached() && LevelManager.getLastUnlocked() >= GameConfigManager.startDifficultyLevel;
    }
    
    public static void saveState() {
        DebugOverlay.recordValueA("dynamicDifficultyThreshold", difficultyThreshold);
        DebugOverlay.recordValueA("CurrentStreak", difficultyStreak);
        DebugOverlay.recordValueA("PlayerHpMultiplier", playerHpMultiplier);
        DebugOverlay.recordValueA("enemyHpMultiplier", enemyHpMultiplier);
    }
}
