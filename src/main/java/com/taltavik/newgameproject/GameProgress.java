/*
 * Holds per-level statistics as static fields: kill tallies, score, a health counter, coins, shot
 * accuracy and a level timer. startLevel zeroes the tallies and creates the timer.
 * tryContinueLevel is the per-frame step: it advances experience, may switch to a result screen,
 * and ticks the timer. onEnemyDestroyed updates the tallies. Coin totals are written to GamePrefs
 * under CoinsCollected as text, and two helpers report currency flows to analytics.
 */
package com.taltavik.newgameproject;

import app.base.Analytics;
import app.core.GamePrefs;
import app.core.ObjectMap;
import app.data.PropertyBag;
import events.EventManager;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.Wallet;
import app.mission.SideMissionManager;
import app.menu.GameplayView;
import app.weapons.HammerGun;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;

public abstract class GameProgress {

    public static int score = 0;

    public static int eliteKills = 0;

    public static int standardKills = 0;

    public static CountdownTimer levelTimer = null;

    public static int attempts = 0;

    public static int health = 0;

    public static ShotAccuracy accuracy = new ShotAccuracy();

    public static int coins = 200;

    public static int enemyCount = 0;

    /**
     * Keys and values are the same id string. recordKilledEnemy adds ids and onEnemyDestroyed
     * removes regular enemies' names, so the map holds recorded ids not yet removed.
     */
    public static ObjectMap killedEnemies = new ObjectMap();
    public static int regularKills = 0;
    public static int specialKills = 0;
    public static int getSpecialKills(){
        return specialKills;
    }
    public static int getHealth() {
        return health;
    }
    /**
     * Zero health also zeroes enemyCount but leaves killedEnemies untouched.
     */
    public static void setHealth(int health) {
        GameProgress.health = health;
        if (health == 0){
            enemyCount = 0;
        }
    }
    public static int getTimerValue() {
        // Throws after reset and before startLevel, since reset leaves levelTimer null.
        return levelTimer.getWholeSeconds();
    }
    public static void resetLevelTimer() {
        levelTimer.restart();
    }

    /**
     * Example: three recorded ids give enemyCount 3 and size 3, so 0; after one regular kill
     * removes its name, size is 2 and the result is 1.
     */
    public static float getRemainingEnemies() {
        return enemyCount - killedEnemies.size();
    }

    public static int getEliteKills() {
        return eliteKills;
    }

    public static int getStandardKills() {
        return standardKills;
    }

    /**
     * ExperienceManager.update runs on every call, even on frames that then switch to a result
     * screen; the null check lets this run safely after reset.
     */
    public static void tryContinueLevel() {
        ExperienceManager.update();
        // Once the mode's goal is reached, its result screen is shown instead of ticking the timer
        if (LevelManager.currentMode.unlimited && GameplayView.currentScreen == null) {
            if (SideMissionManager.isMissionComplete()) {
                GameplayView.setScreen(GameplayView.sideMissionScreen);
                return;
            }
        } else if (LevelManager.currentMode.modeId == 1009 && GameplayView.currentScreen == null && EventManager.shouldShowResult()) {
            GameplayView.setScreen(GameplayView.eventScreen);
            return;
        }
        CountdownTimer timer = levelTimer;
        if (timer != null) {
            timer.tick();
        }
    }

    public static int getMissCount() {
        return attempts;
    }

    public static void reset() {
        score = 0;
        eliteKills = 0;
        standardKills = 0;
        levelTimer = null;
        attempts = 0;
        accuracy = new ShotAccuracy();
    }

    public static int getCoins() {
        return coins;
    }
    public static void setCoins(int amount) {
        coins = amount;
        GamePrefs.putString("CoinsCollected", getCoins() + "");
    }

    public static void addScore(int points) {
        score += points;
    }

    public static void clearCoinsCollected() {
        setHealth(0);
        GamePrefs.putString("CoinsCollected", getCoins() + "");
    }

    /**
     * Increments health and coins together but does not write CoinsCollected, unlike setCoins and
     * addCoins.
     */
    public static void collectCoin() {
        health++;
        coins++;
    }

    public static void addCoins(int amt) {
        coins += amt;
        GamePrefs.putString("CoinsCollected", getCoins() + "");
    }

    public static float getEnemyCount() {
        return enemyCount;
    }


    /**
     * Calls ExperienceManager.initialize so the XP timers exist before the first kill is counted.
     */
    public static void startLevel() {
        killedEnemies.clear();
        enemyCount = 0;
        score = 0;
        specialKills = 0;
        regularKills = 0;
        ExperienceManager.initialize();
        levelTimer = new CountdownTimer(Float.MAX_VALUE);
        resetLevelTimer();
        eliteKills = 0;
        standardKills = 0;
        accuracy.reset();
        attempts = 0;
        health = 0;
    }

    /**
     * ExperienceManager.onEnemyKilled runs on every call; the rest depends on the killer object
     * and the enemy's type.
     */
    public static void onEnemyDestroyed(AnimatedGameObject enemy, GameEntity bullet){
        ExperienceManager.onEnemyKilled(enemy);
        if (bullet.isBullet) {
           StageConfig.handleEvent(bullet.bullet.bulletType, bullet);
        }
         // The condition reduces to: the killer has the player ID, is not a bullet and is on the
         // ground; the cast depends on that ID check.
         if ((bullet.ID == PlayerCharacter.PLAYER_ID || bullet.isBullet) && !bullet.isBullet && ((PlayerCharacter)bullet).isOnGround()){
            StageConfig.onStart();
        }
       if (GameConstants.isMilestoneEnemy(enemy.ID)) {
            StageConfig.onUnload();
        }
        if (enemy.enemy != null) {
            // Boss and elite ids count as special kills and keep their entry in killedEnemies; in
            // mode 1008 each also adds 2.0 of currency type 0.
            if (GameConstants.isBossEnemy(enemy.ID) || GameConstants.isEliteEnemy(enemy.ID)) {
                specialKills++;
                if (LevelManager.currentMode != null && LevelManager.currentMode.modeId == 1008){
                Wallet.addCurrency(2.0f, 0);
                }
            } else {
                killedEnemies.remove(enemy.name);
                regularKills++;

            }

            // This split uses the enemy's isElite flag, independent of the ID checks above, so an
            // enemy counted as special can also land in standardKills.
            if (enemy.enemy.isElite) {
                eliteKills++;
            } else {
                standardKills++;
            }
        }
    }

    /**
     * Ids containing enemyMissile are skipped, and a repeated id is counted only once.
     */
    public static void recordKilledEnemy(String enemyId) {
        if (enemyId.contains("enemyMissile")){
            return;
        }
        if (!killedEnemies.containsKey(enemyId)) {
            killedEnemies.put(enemyId, enemyId);
            enemyCount++;
        }
    }

    public static void recordMiss() {
        attempts++;
    }

    public static void render(PolygonSpriteBatch spriteBatch) {
        ExperienceManager.render(spriteBatch);
    }

    /**
     * Calls pause on the level timer; pauseLevelTimer below calls resume.
     */
    public static void updateLevelTimer() {
        levelTimer.pause();
    }

    public static void applyDamage(int damage) {
        health-= damage;
        if(health < 0) health = 0;
    }

    public static void pauseLevelTimer() {
        levelTimer.resume();
    }

    /**
     * Passes the seconds straight to the timer's rewind.
     */
    public static void advanceTimer(float deltaSeconds) {
        levelTimer.rewind(deltaSeconds);
    }

    /**
     * Counts shots fired and hits; recordHit adds one hit whatever the bullet type.
     */
    public static class ShotAccuracy {
        public int shots;
        public int hits;

        public void recordHit(int bulletType) {
            hits++;
        }

        /**
         * Type 4 adds 6 shots, and only when a HammerGun built for the shooter has no projectiles;
         * otherwise it adds none. Any other type adds 1.
         */
        public void recordShot(int bulletType, PlayerCharacter shooter) {
            if (bulletType != 4) {
                shots++;
            }else{
                HammerGun gun = (HammerGun) HammerGun.createGun(shooter);
                if( gun.projectiles == null || gun.projectiles.size() == 0) {
                    shots += 6;
                }
            }
        }

        public float getAccuracy() {
            // Gives a percentage rounded to two decimals: 2 hits of 3 shots give 6666.67, rounded
            // to 6667 and returned as 66.67. With no shots and no hits, 0/0 is NaN and 100 is
            // returned.
            float ratio = hits*10000.0f/shots;
            if (Float.isNaN(ratio)) {
                return 100.0f;
            }
            return Math.round(ratio) / 100.0f;
        }

        public void reset() {
            shots = 0;
            hits = 0;
        }
    }

    /**
     * Sends every value as text and adds the dynamic difficulty state; any exception is swallowed
     * and printed only when debugLogging is on.
     */
    public static void sendCurrencySinkEvent(String place, int amount, String description) {
        try {
            PropertyBag properties = new PropertyBag();
            properties.put("place", place);
            properties.put("level", description);
            properties.put("count", amount+"");
            properties.put("currencyName", "Regular");
            properties.put("dynamicDifficultyActive", "" + DifficultyManager.isThresholdReached());
            properties.put("playerHpMultiplier", "" + DifficultyManager.getPlayerHpMultiplier());
            properties.put("enemyHpMultiplier", "" + DifficultyManager.getEnemyHpMultiplier());
            properties.put("currentStreak", "" + DifficultyManager.difficultyStreak);
            Analytics.logEvent("currencySink", properties, false);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Same shape as the sink event, without the difficulty fields.
     */
    public static void sendCurrencySourceEvent(String place, int amount, String description) {
        try {
            PropertyBag properties = new PropertyBag();
            properties.put("place", place);
            properties.put("count", amount+"");
            properties.put("level", description);
            properties.put("currencyName", "Regular");
            Analytics.logEvent("currencySource", properties, false);
        } catch (Exception e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }
}
