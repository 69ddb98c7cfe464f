/*
 * Keeps the player's progress and settings in static fields and persists them to GamePrefs as
 * strings: volumes, vibration, energy, energy drinks, crates, rank, XP, skin and booster.
 * resetProgress rebuilds this state from prefs, and most setters write their pref at once. Energy
 * lives in difficulty, rank in scoreMultiplier and XP in elapsedTime; onVolumeHint raises the rank
 * against ItemTable and queues new ranks in rankRewardsPending, which onCashChanged takes from the
 * front. Temporary skin and booster choices wait in pendingSkin and pendingBooster until
 * applyEquippedSkin and applyEquippedBooster settle them. giveReward and grantReward route named
 * rewards to Wallet, DroneSpawner, ShopManager or the counters here.
 */
package app.gameobjects;

import app.config.MissionConfig;
import app.core.GamePrefs;
import app.core.ObjectList;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.menu.GameplayView;
import app.shop.ConfigStore;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import callbacks.AdCallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.AdContext;
import soldabex.RemoteConfig;
import soldabex.Skin;

public class PlayerProgress {
    /**
     * Used as the player's rank: onVolumeHint raises it against ItemTable and saves it as
     * playerRank; resetProgress zeroes it before reading the saved value.
     */
    public static int scoreMultiplier = 1;
    /**
     * Set by refreshCashMultiplier to 2 when the shop has doubleCash and to 1 otherwise; it stays
     * 0 until that runs.
     */
    public static int cashMultiplierFactor = 0;

    public static int lives;
    public static int energyDrinks;
    public static int commonCrates;
    public static int rareCrates;
    public static int legendaryCrates;
    /**
     * Cap applied by onEnergyRestored, and the energy a first launch starts with.
     */
    public static int maxEnergy = 10;
    /**
     * Accumulated XP: onVolumeHint adds to it and compares it with the next rank's ItemTable
     * weight; saved as playerXp.
     */
    public static float elapsedTime;

    /**
     * When false, switching music on with save plays a rewarded video first; the video's callback
     * sets it back to true.
     */
    public static boolean musicReady = true;

    public static int kills;
    /**
     * Kept in memory only; none of the refill methods write a pref.
     */
    public static int refillCount;

    public static boolean vibrationEnabled = true;
    public static float sfxVolume = 1, musicVolume = 1;

    public static boolean isFullscreenLoaded;
    public static boolean fullscreen;

    public static String defaultSkin = "P1";
    public static String equippedSkin = "P1";
    /**
     * The skin to go back to after temporary unlocks: set only by the first unlockSkin, then saved
     * as the player's choice and cleared by applyEquippedSkin.
     */
    public static String pendingSkin;
    public static String equippedBooster = "airstrike";
    /**
     * pendingBooster, when set, is equipped and saved by applyEquippedBooster; pendingBoosterCheck
     * names a booster that the same call unequips if it is still the equipped one.
     */
    public static String pendingBooster;
    public static String pendingBoosterCheck;
    /**
     * Names of temporarily unlocked skins, filled by loadUnlockedSkins and unlockSkin and emptied
     * by applyEquippedSkin.
     */
    public static ObjectList unlockedSkins;

    /**
     * difficulty holds the current energy: onEnergyRestored changes it and saves it as
     * storageStamina, and hasLevelAtLeast compares against it.
     */
    public static int difficulty = 1, gemCount, hpPacks, adrenalineCount, missionsDone;
    public static float sfxPitch;

    public static boolean isPaused, isRestoring;
    public static int controllerPreference;
    public static boolean needsSetup = false;

    /**
     * Sets counters to their start values and reloads volume, energy, rank, skin and booster from
     * prefs. needsSetup is set true, so onProgressLoaded is not reached from here.
     */
    public static void resetProgress() {
        Inventory.reset();

        commonCrates = 0;
        rareCrates = 0;
        legendaryCrates = 0;
        isRestoring = false;
        isPaused = false;

        missionsDone = 0;
        controllerPreference = 0;
        needsSetup = true;
        kills = 0;
        gemCount = 0;
        hpPacks = 0;
        adrenalineCount = 0;
        difficulty = 0;
        energyDrinks = 0;
        scoreMultiplier = 0;
        elapsedTime = 0;
        lives = 3;

        // Settings come back as strings, with full volume and vibration on as defaults; a stored
        // number that does not parse makes parseFloat or parseInt throw and stops the reset.
        sfxVolume = Float.parseFloat(GamePrefs.getString("storageSFXMultiplier", "1"));
        musicVolume = Float.parseFloat(GamePrefs.getString("storageMusicMultiplier", "1"));
        vibrationEnabled = Boolean.parseBoolean(GamePrefs.getString("storageVibration", "true"));
        // Energy and energy drinks as last saved; a first launch starts with full energy.
        difficulty = Integer.parseInt(GamePrefs.getString("storageStamina", "" + maxEnergy));
        energyDrinks = Integer.parseInt(GamePrefs.getString("storageEnergyDrink", "0"));
        StaminaRechargeTimer.load();
        // Rank (1-based, ItemTable) and XP as last saved.
        scoreMultiplier = Integer.parseInt(GamePrefs.getString("playerRank", "1"));
        elapsedTime = Float.parseFloat(GamePrefs.getString("playerXp", "0"));
        isFullscreenLoaded = false;
        fullscreen = false;
        app.core.PlatformService.resizeToCurrent();
        if (getLives() <= 0) resetLivesFromConfig();

        // A new list each reset, so earlier temporary unlocks are dropped before loadUnlockedSkins
        // adds the ones still flagged in prefs.
        unlockedSkins = new ObjectList();
        loadUnlockedSkins();

        // The saved skin is put back with playerChoice false, so nothing is written back.
        equippedSkin = GamePrefs.getString("EquippedSkin", "P1");
        setEquippedSkin(equippedSkin, false);

        // With no saved booster, equippedBooster becomes null; playerChoice false leaves the pref
        // untouched.
        equippedBooster = GamePrefs.getString("EquippedBooster", null);
        setEquippedBooster(equippedBooster, false);


        if (!needsSetup) {
            onProgressLoaded();
        }
    }

    /**
     * Lives equal the current mode's stage unless there is no mode, its modeId is 1001 or it is
     * unlimited, which all give 3; e.g. a limited mode with stage 5 gives 5 lives.
     */
    public static void resetLivesFromConfig() {
        MissionConfig mc = com.taltavik.newgameproject.LevelManager.currentMode;
        if (mc != null && mc.modeId != 1001 && !mc.unlimited) setLives(mc.stage);
        else setLives(3);
    }

    public static void setFullscreen(boolean value) {
        fullscreen = value;
        if (fullscreen) {
            app.core.PlatformService.restoreDisplayMode();
        } else {
            app.core.PlatformService.resizeToCurrent();
        }

        GamePrefs.putString("storageFullscreenMode", "" + fullscreen);
    }

    /**
     * Lives are kept in memory only: addLives, decrementLives and setLives write no pref, and
     * nothing here stops the count below zero.
     */
    public static void addLives(int count) {
        lives += count;
    }

    public static void decrementLives() {
        lives -= 1;
    }

    public static int getLives() {
        return lives;
    }

    public static void setLives(int count) {
        lives = count;
    }

    /**
     * A negative count spends drinks, as onPlayerDeath does with -1; the new total is saved at
     * once.
     */
    public static void addEnergyDrinks(int count) {
        energyDrinks += count;
        GamePrefs.putString("storageEnergyDrink", "" + energyDrinks);

    }

    public static int getRefillCount() {
        return refillCount;
    }

    /**
     * Compares with the current energy; e.g. at 4 energy, hasLevelAtLeast(5) is false and
     * hasLevelAtLeast(4) is true.
     */
    public static boolean hasLevelAtLeast(int level) {
        return difficulty >= level;
    }

    public static int getDifficulty() {
        return difficulty;
    }

    public static int getMaxEnergy() {
        return maxEnergy;
    }

    public static void onProgressLoaded() {

    }

    public static void setSfxOn(boolean b) {
        setSfxVolume(b ? 1f : 0f);
    }

    public static void setMusicOn(boolean enabled, boolean save, Runnable onMusicEnabled) {
        setMusicVolume(enabled ? 1f : 0f, save, onMusicEnabled);
    }

    public static void setVibration(boolean enabled) {
        vibrationEnabled = enabled;
        GamePrefs.putString("storageVibration", "" + vibrationEnabled);
    }

    public static void setMusicVolume(float volume, boolean save, Runnable onMusicEnabled) {
        musicVolume = GeometryUtils.clamp(0f, 1f, volume);

        // A volume above zero fades the music in (MusicManager.resumeWithFadeIn rises from 0), and
        // zero pauses it. When music is not ready, a rewarded video plays first.
        if (musicVolume > 0) {
            if (save) {
                if (isMusicReady()) {
                    MusicManager.resumeWithFadeIn();

                    if (onMusicEnabled != null) onMusicEnabled.run();
                } else {
                    // Any status the video returns turns music on, marks it ready and runs
                    // onMusicEnabled; Gdx.app.postRunnable moves that work onto the libGDX render
                    // thread.
                    AdContext.showRewardedVideo(new AdCallback() {
                        @Override
                        public void onResult(int status) {
                            Gdx.app.postRunnable(() -> {
                                MusicManager.resumeWithFadeIn();
                                PlayerProgress.setMusicReady(true);
                                if (onMusicEnabled != null) onMusicEnabled.run();
                            });
                        }

                    });
                }
            } else {
                // Without save, music resumes directly: no ready check, no video and no callback.
                MusicManager.resumeWithFadeIn();
            }
        } else {
            MusicManager.pauseMusic();
        }
        // Only a save writes prefs: storageMusic as on or off, and storageMusicMultiplier as the
        // volume passed in.
        if (save) {
            GamePrefs.putString("storageMusic", "" + (musicVolume > 0));
            GamePrefs.putString("storageMusicMultiplier", volume + "");
        }
    }

    public static void setSfxVolume(float volume) {
        sfxVolume = GeometryUtils.clamp(0f, 1f, volume);

        // Silence also stops sounds already playing; both SFX prefs are written on every call.
        if (sfxVolume == 0) {
            GameEvents.stopAllSounds();
        }

        GamePrefs.putString("storageSFX", (volume > 0) + "");
        GamePrefs.putString("storageSFXMultiplier", volume + "");
    }

    public static boolean isMusicReady() {
        return musicReady;
    }

    public static void setMusicReady(boolean value) {
        musicReady = value;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static boolean isMusicOn() {
        return musicVolume != 0;
    }

    public static boolean isSfxOn() {
        return sfxVolume != 0;
    }

    public static float getSfxVolume() {
        return sfxVolume;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    //Controller Preference
    public static void saveControllerPreference() {
        GamePrefs.putString("controllerPreference", "" + controllerPreference);
    }

    //Crate methods
    public static void saveCommonCrates() { GamePrefs.putString("commonLootCrate", "" + commonCrates); }
    public static void saveRareCrates() { GamePrefs.putString("rareLootCrate", "" + rareCrates); }
    public static void saveLegendaryCrates() { GamePrefs.putString("legendaryLootCrate", "" + legendaryCrates); }

    /**
     * Each add and remove saves the new count at once; remove has no lower bound, so removing 3
     * from 2 stores -1.
     */
    public static void addCommonCrates(int count) {
        commonCrates += count;
        saveCommonCrates();
    }

    public static void addRareCrates(int count) {
        rareCrates += count;
        saveRareCrates();
    }

    public static void addLegendaryCrates(int count) {
        legendaryCrates += count;
        saveLegendaryCrates();
    }

    /**
     * The crate getters report 0 while GameConfigManager.configLoaded is true, whatever count is
     * stored; adding and removing still change and save the real count.
     */
    public static int getCommonCrates() {
        return GameConfigManager.configLoaded ? 0 : commonCrates;
    }

    public static int getRareCrates() {
        return GameConfigManager.configLoaded ? 0 : rareCrates;
    }

    public static int getLegendaryCrates() {
        return GameConfigManager.configLoaded ? 0 : legendaryCrates;
    }

    public static void removeCommonCrates(int count) {
        commonCrates -= count;
        saveCommonCrates();
    }

    public static void removeRareCrates(int count) {
        rareCrates -= count;
        saveRareCrates();
    }

    public static void removeLegendaryCrates(int count) {
        legendaryCrates -= count;
        saveLegendaryCrates();
    }

    public static int getEnergyDrinks() {
        return energyDrinks;
    }

    /**
     * Uses the remote skin config when present, else the bundled playerSkins.json, and adds each
     * skin whose name_tempUnlocked pref reads true. It appends without clearing; both callers here
     * run it on an empty list.
     */
    public static void loadUnlockedSkins() {
        JsonValue cfg = soldabex.RemoteConfig.skinConfig;

        if(cfg == null) {
            JsonReader jr = new JsonReader();
            cfg = jr.parse(Gdx.files.internal("Configs/playerSkins.json"));
        }

        for (int i = 0; i < cfg.size; i++) {
            String skinName = cfg.get(i).name;
            boolean isTempUnlocked = Boolean.parseBoolean(GamePrefs.getString(skinName + "_tempUnlocked", "false"));

            if (isTempUnlocked) {
                unlockedSkins.add(skinName);
            }
        }
    }

    public static String getEquippedSkin() {
        return equippedSkin;
    }

    /**
     * Only a player choice is saved as EquippedSkin; temporary changes touch the field alone.
     */
    public static void setEquippedSkin(String skin, boolean playerChoice) {
        equippedSkin = skin;
        if (playerChoice) GamePrefs.putString("EquippedSkin", equippedSkin);
    }

    /**
     * E.g. with maxEnergy 10: 8 plus 5 gives 10, and 8 plus -3 gives 5.
     */
    public static void onEnergyRestored(int amount) {
        // A negative amount spends energy; it never goes above maxEnergy.
        difficulty = Math.min(maxEnergy, difficulty + amount);
        GamePrefs.putString("storageStamina", "" + difficulty);
    }

    /**
     * From any energy of 0 or more, adding maxEnergy lands exactly on the cap; the recharge timer
     * is refreshed after that.
     */
    public static void refillEnergy() {
        onEnergyRestored(maxEnergy);
        StaminaRechargeTimer.refresh();
    }

    public static void incrementRefill() {
        refillCount++;
    }

    public static void resetRefill() {
        refillCount = 0;
    }

    /**
     * A player choice saves the id, or removes the pref when the id is null; other calls change
     * only the field.
     */
    public static void setEquippedBooster(String id, boolean playerChoice) {
        equippedBooster = id;
        if (playerChoice) {
            if (equippedBooster != null) GamePrefs.putString("EquippedBooster", equippedBooster);
            else GamePrefs.remove("EquippedBooster");
        }

    }

    public static String getEquippedBooster() {
        return equippedBooster;
    }

    /**
     * A pending booster wins: it is equipped and saved, and both pending fields are cleared.
     * Otherwise a booster that still matches pendingBoosterCheck is unequipped and its pref
     * removed; with neither, nothing changes.
     */
    public static void applyEquippedBooster() {
        if (pendingBooster != null) {
            setEquippedBooster(pendingBooster, true);
            pendingBooster = null;
            pendingBoosterCheck = null;
        } else if (equippedBooster != null && equippedBooster.equals(pendingBoosterCheck)) {
            setEquippedBooster(null, true);
            pendingBoosterCheck = null;
            equippedBooster = null;
        }
    }

    public static void refreshCashMultiplier() {
        boolean doubleCash = ShopManager.isItemInShop("doubleCash");
        cashMultiplierFactor = doubleCash ? 2 : 1;
    }

    /**
     * Draws only while DebugManager.topLevelDebug is set: lives and five DroneSpawner counts, one
     * line each.
     */
    public static void drawDebugHud(PolygonSpriteBatch spriteBatch) {
        if (!DebugManager.topLevelDebug) return;

        ObjectList items = new ObjectList();
        items.add("Lives: " + PlayerProgress.getLives());
        items.add("MG Drone: " + DroneSpawner.getCount("machineGunDrone", null));
        items.add("Heavy Drone: " + DroneSpawner.getCount("heavyDrone", null));
        items.add("ChaserF Drone: " + DroneSpawner.getCount("chaserDrone", null));
        items.add("Adrenaline: " + DroneSpawner.getCount("adrenaline", null));
        items.add("Airstrike: " + DroneSpawner.getCount("airstrike", null));

        for (int i = 0; i < items.size(); i++) {
            // Lines start at 60% of screen width and 20% of its height and sit 25 px apart; the
            // sixth line (i = 5) is 125 px from the first.
            Bitmap.drawTextScaled(spriteBatch, (String) items.get(i), GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.2f + i * 25, 1);
        }
    }

    /**
     * The new skin is worn without saving and listed for later clearing; pendingSkin keeps the
     * skin from before the first unlock, so a chain of unlocks still returns to it.
     */
    public static void unlockSkin(String id) {
        if (pendingSkin == null) pendingSkin = getEquippedSkin();
        setEquippedSkin(id, false);
        if (unlockedSkins == null) unlockedSkins = new ObjectList();
        unlockedSkins.add(id);
    }

    /**
     * Without a pending skin, the player's own choice stays on. Every temporary unlock is then
     * cleared and the list is emptied.
     */
    public static void applyEquippedSkin() {
        if (pendingSkin != null) {
            setEquippedSkin(pendingSkin, true);
            pendingSkin = null;
        }

        // An empty list is refilled from prefs, so skins still flagged _tempUnlocked there reach
        // Skin.clearTempUnlock too.
        if (unlockedSkins.size() == 0) loadUnlockedSkins();

        for (int i = 0; i < unlockedSkins.size(); i++) {
            Skin.clearTempUnlock((String) unlockedSkins.get(i));
        }

        unlockedSkins.clear();
    }

    /**
     * The first matching case acts. The three promo codes match ignoring case, add promoReward as
     * currency type 0 and mark the code done in prefs; the two gift codes need only appear inside
     * the code; one literal code opens the pause screen. A null code throws at the first
     * comparison.
     */
    public static void handlePromoCode(String code) {
        if (code.equalsIgnoreCase(ConfigStore.RewardKeys.firstPromoCode)) {
            Wallet.addCurrency(ConfigStore.RewardKeys.promoReward, 0);
            GamePrefs.putString(ConfigStore.RewardKeys.firstPromoCode, "done");
        } else if (code.equalsIgnoreCase("guntry")) {
            app.menu.PauseScreen.enterPauseScreen();
        } else if (code.equalsIgnoreCase(ConfigStore.RewardKeys.secondPromoCode)) {
            Wallet.addCurrency(ConfigStore.RewardKeys.promoReward, 0);
            GamePrefs.putString(ConfigStore.RewardKeys.secondPromoCode, "done");
        } else if (code.equalsIgnoreCase(ConfigStore.RewardKeys.thirdPromoCode)) {
            Wallet.addCurrency(ConfigStore.RewardKeys.promoReward, 0);
            GamePrefs.putString(ConfigStore.RewardKeys.thirdPromoCode, "done");
        } else if (code.contains(ConfigStore.GiftKeys.premiumGiftCode)) {
            Wallet.addCurrency(ConfigStore.GiftKeys.premiumGiftAmount, 0);
            app.core.PlatformService.showOkMessage("Thank You", "You received " + SpriteFont.separator + " " + ConfigStore.GiftKeys.premiumGiftAmount);
        } else if (code.contains(ConfigStore.GiftKeys.energyGiftCode)) {

            onEnergyRestored(ConfigStore.GiftKeys.energyGiftAmount);
            app.core.PlatformService.showOkMessage("Thank You", "You received # # #");
        } else if (ShopManager.containsItem(code)) {
            ShopManager.resetItemState(code);
            if (code.contains("Gold")) {
                app.core.PlatformService.showOkMessage("Thank You", "You received " + SpriteFont.separator + " " + ConfigStore.GiftKeys.premiumGiftAmount);
            } else if (code.contains("Cash")) {
                String msg = "You received  " + ShopManager.getStatLabel(0, code);
                app.core.PlatformService.showOkMessage("Thank You", msg);
            }
        }
    }

    /** The rank-up screen has given rank value's rewards: it leaves the front of rankRewardsPending. */
    public static void onCashChanged(int value) {
        String pending = GamePrefs.getString("rankRewardsPending", "");
        // Drops everything up to the first comma: "3,4" becomes "4", and "4" becomes empty.
        GamePrefs.putString("rankRewardsPending", pending.contains(",") ? pending.substring(pending.indexOf(',') + 1) : "");
    }

    /**
     * With a drink in stock, one is spent to refill energy, and the game resumes only for canvas
     * platformType 500 on screen 401. Without one, an energy-drink purchase is offered, with the
     * source button's name when given.
     */
    public static void onPlayerDeath(ButtonEntity source) {
        if (getEnergyDrinks() > 0) {
            addEnergyDrinks(-1);
            refillEnergy();
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 500 && GameplayView.currentScreen.screenId == 401) {
                app.screens.GameOverScreen.resumeGame();
            }
        } else {
            if (source == null) {
                InsufficientCredits.confirmPurchase(ConfigStore.PurchaseKeys.energyDrink, null);
            } else {
                InsufficientCredits.confirmPurchase(ConfigStore.PurchaseKeys.energyDrink, source.name);
            }
        }

    }

    public static void onLivesHint(int delta) {
    }

    /**
     * The XP of a kill streak (ExperienceManager.update). Each rank whose XP the total reaches is
     * queued in rankRewardsPending, which the next menu view shows on its rank-up screen.
     */
    public static void onVolumeHint(float volume) {
        elapsedTime += volume;
        // Several ranks can pass in one call: at rank 1 with XP 0, rank 2 needing 100 and rank 3
        // needing 200, adding 250 lifts the rank to 3 and the queue goes from empty to "2" to
        // "2,3". The loop stops at the table's last rank, and ItemTable must be loaded or getCount
        // throws.
        while (scoreMultiplier < ItemTable.getCount() && elapsedTime >= ItemTable.getEntryWeight(scoreMultiplier + 1)) {
            scoreMultiplier++;
            String pending = GamePrefs.getString("rankRewardsPending", "");
            GamePrefs.putString("rankRewardsPending", pending.equals("") ? "" + scoreMultiplier : pending + "," + scoreMultiplier);
        }
        GamePrefs.putString("playerXp", "" + elapsedTime);
        GamePrefs.putString("playerRank", "" + scoreMultiplier);
    }

    /**
     * The reward of a rewarded video (GameConfigManager, by the placement it was shown for): the
     * stamina placement refills energy; any other placement names the reward itself.
     */
    public static void grantReward(String placement) {
        if (placement.equals(ConfigStore.instance.rewardedAdPlacement)) {
            refillEnergy();
        } else {
            giveReward(placement, "1");
        }
    }

    /** Grants the named reward; shop items with a count of one are handed to the shop instead. */
    public static void giveReward(String name, String count) {
        // count must be numeric: it is parsed as float here and again as int for EnergyDrink, so
        // "2.5" works for other rewards but throws there.
        float value = Float.parseFloat(count);
        DebugManager.log("giveReward: " + name + ", count: " + value);
        // A shop item with count 1 is reset in the shop and skips the name matching; with count
        // "2" the same name falls through to it.
        if (ShopManager.hasItem(name) && value == 1) {
            ShopManager.resetItemState(name);
            return;
        }
        // Both sides are upper-cased, so "airstrike" and "AirStrike" reach the same branch.
        String key = name.toUpperCase();
        if (key.equals("HealthPack".toUpperCase())) {
            // health packs grant nothing here
        } else if (key.equals("PremiumCurrency".toUpperCase())) {
            Wallet.addCurrency(value, 0);
        } else if (key.equals("RegularCurrency".toUpperCase())) {
            Wallet.addCurrency(value, 1);
        } else if (key.equals("Adrenaline".toUpperCase()) || key.equals("AdrenalinePack".toUpperCase())) {
            // Spawn counts are truncated to int: 2.9 spawns 2.
            DroneSpawner.spawnAdrenaline((int) value, true, null);
        } else if (key.equals("AirStrike".toUpperCase())) {
            DroneSpawner.spawnAirstrike((int) value, true, null);
        } else if (key.equals("EnergyDrink".toUpperCase())) {
            PlayerProgress.addEnergyDrinks(Integer.parseInt(count));
        } else if (key.equals("RefillEnergyBar".toUpperCase())) {
            PlayerProgress.refillEnergy();
        } else if (key.equals("chaserDrone".toUpperCase())) {
            DroneSpawner.spawnChaserDrone((int) value, true, null);
        } else if (key.equals("heavyDrone".toUpperCase())) {
            DroneSpawner.spawnHeavyDrone((int) value, true, null);
        } else if (key.equals("lives".toUpperCase())) {
            PlayerProgress.addLives((int) value);
        } else if (key.equals("mgDrone".toUpperCase()) || key.equals("machineGunDrone".toUpperCase())) {
            DroneSpawner.spawnMachineGunDrone((int) value, true, null);
        } else {
            // Unknown names are only logged.
            DebugManager.logInternal("REWARD NOT FOUND: " + key + ", " + value, (short) 4);
        }
    }
}
