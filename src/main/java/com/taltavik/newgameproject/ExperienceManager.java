/*
 * Collects experience from enemy kills during a timed window and pays it out when the window's
 * timer reports completion. onEnemyKilled adds each kill to a pending sum weighted by a streak
 * multiplier. update grants the scaled sum to the wallet and running total, then a second timer
 * clears the last-granted value. All state is static and shared. initialize must run before kills
 * are counted, because onEnemyKilled calls xpTimer.restart outside any try block.
 */
package com.taltavik.newgameproject;

import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.shop.PowerupRegistry;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.AnimatedGameObject;

public abstract class ExperienceManager {
    public static float totalXp = 0;
    
    public static int totalXpInt = 0;
    public static CountdownTimer xpTimer = null;
    public static CountdownTimer xpDelayTimer = null;
    public static float pendingXp = 0.0f;
    public static float lastXpGain = 0;
    public static int streakMultiplier = 0;
      public static int killStreak = 0;

    public static float lastGrantedXp = 0;
    public static  int maxStreak;
    public static float xpScale;
    public static float xpBonus;


    public static void onStart() {
    }

    /**
     * Leaves both timers null, so update then throws inside its try and only logs until initialize
     * runs again. streakMultiplier and maxStreak drop to 0 here but start at 1 in initialize.
     */
    public static void reset() {
        xpTimer = null;
        xpDelayTimer = null;
        pendingXp = 0.0f;
        lastXpGain = 0;
        streakMultiplier = 0;
          killStreak = 0;
        totalXp =0;
        maxStreak = 0;
        totalXpInt = 0;
    }

    /**
     * Example: xp 10 with xpScale 1.5, factor 1 and doubleCash active gives 10 × 1.5 × 1 × 2 = 30;
     * with factor 2 the doubling is skipped, also giving 30.
     */
    public static float scaleXp(float xp){
        xp *= xpScale;
        xp *= PlayerProgress.cashMultiplierFactor;
        if (PlayerProgress.cashMultiplierFactor == 1 && PowerupRegistry.doubleCash.isActive())
            xp*=2;
        return xp;
    }
    public static int getMaxStreak() {
        return maxStreak;
    }

    public static float getTotalXp() {
        return totalXp;
    }

    public static void initialize() {
        xpTimer = new CountdownTimer(5.0f);
        xpDelayTimer = new CountdownTimer(5.0f);
        pendingXp = 0.0f;
        lastXpGain = 0;
        streakMultiplier = 1;
          killStreak = 0;
        totalXp =0;
        totalXpInt = 0;
        maxStreak = 1;
    }

/**
 * Acts only on platformType 500 and only for enemies without their own xpComponent. Each kill adds
 * streakMultiplier × maxHP × xpMultiplier × xpBonus, and the compound += on the int total
 * truncates the product. Every fifth kill raises the multiplier, capped at 5: kills 1–5 use 1 and
 * kills 6–10 use 2.
 */
public static void onEnemyKilled(AnimatedGameObject enemy){
    if (GameManager.currentCanvas.platformType != 500 ) return;
    if (enemy.isEnemy && enemy.enemy.xpComponent == null) {
        xpTimer.restart();
        killStreak++;
        pendingXp += streakMultiplier * enemy.maxHP * enemy.xpMultiplier * xpBonus;
        totalXpInt += streakMultiplier * enemy.maxHP * enemy.xpMultiplier * xpBonus;
        // Mirrors the running pending sum, not this kill's share alone.
        lastXpGain = pendingXp;
        if (killStreak % 5 == 0) {
            streakMultiplier++;
            if (streakMultiplier > 5) {
                streakMultiplier = 5;
            }
            if (streakMultiplier > maxStreak) {
                maxStreak = streakMultiplier;
            }
        }
    }
}

public static  void render(PolygonSpriteBatch spriteBatch){
}

    public static void setXpScale(float xpScale) {
        ExperienceManager.xpScale = xpScale;
    }
    public static void setXpBonus(float xpBonus) {
        ExperienceManager.xpBonus = xpBonus;
    }
    /**
     * When xpTimer reports completion, the unscaled pending sum is logged and passed to
     * onVolumeHint, while the scaled sum goes to totalXp and the wallet; the streak then restarts
     * and the delay timer starts.
     */
    public static void update() {
        try {
            if (xpTimer.tick()) {
                DebugManager.log("Got XP " + (lastGrantedXp = pendingXp));
                PlayerProgress.onVolumeHint(lastGrantedXp);
                totalXp += scaleXp(lastXpGain);
                Wallet.addCurrency(scaleXp(lastXpGain), 1);
                xpTimer.stop();
                streakMultiplier = 1;
                killStreak = 0;
                pendingXp = 0.0f;
                lastXpGain = 0;
                xpDelayTimer.restart();
            }
            if (xpDelayTimer.tick()) {
                xpDelayTimer.stop();
                lastGrantedXp = 0;
            }
        } catch (Exception e) {
            DebugManager.log("Extra update after deallocation...");
        }
    }
}
