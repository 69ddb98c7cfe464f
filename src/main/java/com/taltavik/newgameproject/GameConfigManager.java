/*
 * Global settings, screen routing and ad handling for the game, kept in static fields that any
 * code can read or write. initGame must run first: it loads saved preferences and fonts, builds
 * the first screen, and registers one instance as the listener for both remote config and ads.
 * onRemoteConfigUpdated later replaces the built-in defaults with remote string values. Each group
 * of values is parsed in its own try block, so a bad value only stops the rest of its own group.
 * The ad callbacks share state with the request methods: showRewardedAdWithListener sets
 * rewardPlacement and rewardListener, and changeScreen sets lastLevelId. onRewardedVideoComplete
 * and onReturnFromAdEvent then use these values.
 */
package com.taltavik.newgameproject;

import screens.DebugScreen;
import adevents.AdEventListener;
import app.base.Analytics;
import app.data.PropertyBag;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameState;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.PointOffset;
import com.taltavik.gamemanager.RenderState;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.ViewChanger;
import com.taltavik.newgameproject.shop.ShopScreen;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import app.debug.DebugManager;
import utils.AppInfo;
import app.dialog.DialogAssets;
import app.mission.CinematicScreen;
import app.mission.StoryScreen;
import app.mission.SceneTransition;
import app.mission.TransitionListener;
import com.taltavik.newgameproject.ViewDownloader;
import app.levels.ArmoryLevel;
import app.shop.BuildQueue;
import app.shop.ConfigStore;
import app.shop.PowerupRegistry;
import app.shop.ShopManager;
import menus.BuyShipScreen;
import app.menu.PauseScreen;
import app.levels.StartLevel;
import collision.CollisionManager;
import plugins.PluginState;
import app.gameobjects.CrateRechargeTimer;
import app.gameobjects.ItemTable;
import app.gameobjects.PlayerProgress;
import app.gameobjects.RareLootCrateTimer;
import app.gameobjects.StaminaRechargeTimer;
import app.gameobjects.Wallet;
import app.menu.WarehouseScreen;
import app.menu.GameplayView;
import app.menu.HelpScreen;
import app.menu.LevelSelectScreen;
import app.menu.CreditsScreen;
import soldabex.SoldaBexScreen;
import app.menu.SplashScreen;
import screens.UpdateScreen;
import pushnotify.PushNotificationHandler;
import app.core.GamePrefs;
import app.core.IapManager;
import app.core.LowEndConfig;
import app.core.PlatformService;
import app.core.RatingPrompt;

import java.io.IOException;

import org.json.JSONObject;

public class GameConfigManager implements AdEventListener, RemoteConfigListener {
    /**
     * Default of 10 sessions. onRemoteConfigUpdated replaces it with the value stored under
     * GameConstants.SESSION_LIMIT_KEY.
     */
    public static int sessionLimit = 10;
    public static String rewardPlacement;
    public static String lastAdPlacement;
    /**
     * Holds the ad placement most recently chosen by setRewardPlacement, such as "start",
     * "middle", "video1" or "video2".
     */
    public static String currentVideoPlacement = "";
    /**
     * Stays null until the first loadRemoteConfig call. getConfigString and
     * getConfigStringOrDefault read it directly, so they must not run before then.
     */
    public static PropertyBag remoteConfigValues;
    /**
     * Set to true at the end of each onRemoteConfigUpdated, even when some config groups failed to
     * parse and kept their defaults.
     */
    public static boolean configLoaded = false;
    public static int skipLimit = 50;
    public static boolean directLoadLevels = true;
    public static boolean randomLevelsOnGameComplete = true;
    public static int minRandomLevel = 40;
    public static int maxRandomLevel = 60;
    public static String cloudSyncSignInLabel;
    public static boolean adsDisabled;
    /**
     * Set to true only from the second loadRemoteConfig call onward. The first call only fetches
     * the value map.
     */
    public static boolean remoteConfigReady = false;
    public static int bossRushLevelCap = 50;
    public static GameView gameView;
    public static boolean adPlaying = false;
    public static int rateMeLevel = 4;
    public static int ratePromptChance = 1;//will be in between 1 to 3 (inclusive)
    public static float rewardAdDelay = 0.2f;
    public static TransitionListener rewardListener;
    public static int bossRushLevels = 6;
    /**
     * Stays -1 until changeScreen records a target id. onReturnFromAdEvent schedules a view change
     * to this id.
     */
    public static int lastLevelId = -1;
    public static float maxDistance = 10000.0f;
    public static float maxPercent = 100.0f;
    /**
     * While the last unlocked level is below this cap, changeScreen switches screens without
     * touching ads. The default is 5, and remote config can change it.
     */
    public static int interstitialLevelCap = 5;
    /**
     * Level number from which hasEnoughLevelsForAd returns true. The default is 50, and remote
     * config can change it.
     */
    public static int shopUnlockLevel = 50;
    public static float defaultScale = 1.0f;
    public static SpriteFont smallFont, titleFont, mediumFont, largeFont, hugeFont, giantFont;
    public static boolean giveHeartOnDifficultLevel = true;
    public static JSONObject saveMeWatchAdJson, hpJson;
    public static float saveMeCostMultiplier = 1;
    public static int startDifficultyLevel = 25;
    public static JSONObject activationEvent;
    public static boolean adsPending, adsShowing, adsLoading;
    public static boolean initialised = false;
    public static PointOffset cloudSyncButtonPosition;
    public static PointOffset cloudSyncLevelSelectButton;
    public static boolean adsAllowed = true;
    public static boolean showShipSelect;
    public static float speedScale = 1.0f;
    /**
     * A boolean setting that defaults to false. onRemoteConfigUpdated loads it from the
     * "saveProgressBtnLvlRange" key, and isAdsDisabledByConfig reads it.
     */
    public static RemoteLevelSetting adsFlagValue = new RemoteLevelSetting("boolean", false);
    /**
     * Created once in initGame, then registered as both the RemoteConfigManager listener and the
     * AdManager listener.
     */
    public static GameConfigManager instance;
    /**
     * When true, createScreen sends ids 515, 517 and 518 to ArmoryLevel(519). initGame also sets
     * initialised, which turns rewarded ads and regular ads off.
     */
    public static boolean editorMode = true;
    public static boolean showBoosters;
    public static int startBoosterLevel = 25;
    public static boolean showPlayerId;
    public static boolean debugLogging = false;
    /**
     * Reset to -1 when a video is skipped or an ad download fails.
     */
    public static int skipCounter = -1;
    public static boolean showAds = true;
    public static boolean videoInProgress;
    /**
     * setRewardPlacement resets it to 0 each time a placement is chosen.
     */
    public static int videoTimer;
    /**
     * Parsed from the remote "playerBoosters" and "playerSkins" JSON. initGame sets both to null,
     * and readJsonValue leaves them null when the text does not parse.
     */
    public static JsonValue playerBoosters;
    public static JsonValue playerSkins;
    public static boolean paused;
    public static boolean hudHidden;
    public static boolean levelRestarted;
    /** When set, restarting from the pause screen asks first (dialog 3). */
    public static boolean confirmRestart = true;
    public static boolean bossRushActive;
    public static boolean showingExitInterstitial;
    public static boolean tutorialActive;
    public static boolean offerShown;
    public static boolean rateMeShown;
    public static boolean cloudSyncPending;
    public static boolean dailyRewardClaimed;
    public static boolean soundMuted;
    public static boolean musicMuted;
    // Switches of features and effects; the enabled ones are on unless a config turns them off.
    public static boolean animationsEnabled = true, effectsEnabled = true, particleEffectsEnabled = true,
            timelineFxEnabled = true, enableImpactVfx = true, useAnimatedLasers = true, preloadAnimations = true,
            levelLockEnabled = true, useBundledMaps = true, isReleaseBuild = true;
    public static boolean isTestMode, lowEndMode, isPaidBuild, isIndia, isOffline, isCloudSyncEnabled, isReady,
            dataLoaded, loadingInProgress, loadingDecoration, activityPaused, isUpdateUnguarded, testMapEnabled;
    public static boolean goldDisabled, goldHidden, cashOnlyMode, useSingleCurrency, levelRewardMode, staminaMode,
            hideStaminaStats, forceDisplayTarget, keepHideConditions, hideConditionsActive, compactLayout, offerActive,
            liveOpsUnlocked, unlockAllLevels, skipTutorials, nextButtonDisabled, formationDisabled, softStopParticles,
            iapSuppressed, iapDisabled, usePolygonCollision, useCompositeCollider;
    public static boolean debugToggle, showDebugInfo, showDebugButtons, showClearButton, hideDebugText;
    public static float volumeMultiplier = 1f, masterVolume = 1f;
    /** View change asked for after an ad: 52 main menu, 53 game over, 54 or 50 none (ViewChanger). */
    public static int screenState = 50;
    /** How many levels a cached asset bundle is kept for; -999 when bundles are not cached. */
    public static int shopCoinsPerLevel = -999;
    /**
     * Instance field, set when a rewarded video completes. onReturnFromAdEvent uses it to play
     * sound 153 once and then clears it.
     */
    public boolean returnedFromAd;

    /**
     * Example: with the default cap of 50, level number 49 gives false and level number 50 gives
     * true. This needs a current level, because getCurrentLevel() is dereferenced.
     */
    public static boolean hasEnoughLevelsForAd() {
        return LevelManager.getCurrentLevel().getNumber() >= GameConfigManager.shopUnlockLevel;
    }


    /**
     * The body is empty, so calls have no effect.
     */
    public static void logTrace(String classNmae,int lineNumber){

    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void logMessage(String msg){

    }

    /**
     * Does nothing when the player has turned vibration off. Otherwise it passes the same value as
     * both start and end, which gives a constant vibration, and eventId is passed as the third
     * argument.
     */
    public static void sendEvent(int eventId,float x){
        if(!PlayerProgress.vibrationEnabled){
            return;
        }
        PlatformService.vibrateGamepad((float)x, (float)x, eventId);
    }

    /**
     * Same check as sendEvent, but the vibration value moves from startX to endX.
     */
    public static void sendEventRange(int eventId, float startX, float endX){
        if(!PlayerProgress.vibrationEnabled){
            return;
        }
        PlatformService.vibrateGamepad((float)startX, (float)endX, eventId);
    }

    // arguments: duration in seconds, start value and an optional end value
    public static void sendEventFromArgs(String[] sep) {
        // The first element must be present, and all elements must be numeric, or parsing throws.
        // An array with fewer than two elements throws ArrayIndexOutOfBoundsException.
        float duration = Float.parseFloat(sep[0]);
        float startX  = Float.parseFloat(sep[1]);
        float endX = startX;
        // The end value is used only when exactly three arguments are given. With four or more,
        // the extra ones are ignored and the vibration stays constant.
        if(sep.length == 3){
            endX = Float.parseFloat(sep[2]);
        }
        // Seconds become whole milliseconds by truncation. Example: "0.25","0.5" gives 250 ms at a
        // constant 0.5, and "0.0015" gives 1 ms.
        sendEventRange((int)(duration*1000), startX, endX);
    }


    /** Opens the privacy policy (CreditsScreen's privacy button); no policy address is in the tree, so it opens nothing. */
    public static void openPrivacyPolicy() {
    }

    /**
     * Needs a current canvas. The transition starts from that canvas's platformType, and only then
     * is levelID recorded as its pending state.
     */
    public static void startLevel(int levelID) {
        SceneTransition.start(GameManager.currentCanvas.platformType, levelID);
        GameManager.currentCanvas.setPendingStateId(levelID);
    }

    /**
     * Replaces GameManager.currentCanvas with the screen for a numeric id, and stores the id in
     * tickCount first. For an id not listed, the canvas is left unchanged. Under changeScreen,
     * that means it stays null.
     */
    public static void createScreen(int id) {
        GameManager.tickCount=id;
        switch (id) {
            case 500:
                GameManager.currentCanvas = new GameplayView();
                break;

            case 502:
                GameManager.currentCanvas = new CreditsScreen();
                break;

            case 504:
                GameManager.currentCanvas = new HelpScreen();
                break;

            case 505:
                GameManager.currentCanvas = new LevelSelectScreen();
                break;

            case 506:
                // Id 506 falls back to level select when there is no current level.
                // StoryScreen.nextScreen would otherwise need one.
                if (LevelManager.getCurrentLevel() == null) {
                    GameManager.currentCanvas = new LevelSelectScreen();
                } else {
                    GameManager.currentCanvas = StoryScreen.nextScreen();
                }
                break;

            case 508:
                GameManager.currentCanvas = new PauseScreen();
                break;

            case 509:
                GameManager.currentCanvas = new StartLevel();
                break;

            case 514:
                // The cinematic is marked as seen before the screen is built, so the flag is
                // already set while CinematicScreen constructs.
                CinematicScreen.cinematicSeen = true;
                GameManager.currentCanvas = new CinematicScreen();
                break;

            case 515:
                // In editor mode, ids 515, 517 and 518 all open the ArmoryLevel(519) variant.
                // Otherwise each id passes its own value.
                if (editorMode) {
                    GameManager.currentCanvas = new ArmoryLevel(519);
                } else {
                    GameManager.currentCanvas = new ArmoryLevel(515);
                }
                break;

            case 516:
                GameManager.currentCanvas = new SplashScreen();
                break;

            case 517:
                if (editorMode) {
                    GameManager.currentCanvas = new ArmoryLevel(519);
                } else {
                    GameManager.currentCanvas = new ArmoryLevel(517);
                }
                break;

            case 518:
                if (editorMode) {
                    GameManager.currentCanvas = new ArmoryLevel(519);
                } else {
                    GameManager.currentCanvas = new ArmoryLevel(518);
                }
                break;

            case 519:
                GameManager.currentCanvas = new ArmoryLevel(519);
                break;

            case 523:
                GameManager.currentCanvas = new BuyShipScreen();
                break;

            case 524:
                GameManager.currentCanvas = new SoldaBexScreen();
                break;

            case 525:
                GameManager.currentCanvas = new ShopScreen();
                break;

            case 526:
            case 527:
            case 528:
            case 529:
                // All four ids share one screen. It reads tickCount, which was set to the id at
                // the top of this method, to pick its variant.
                GameManager.currentCanvas = new WarehouseScreen(GameManager.tickCount);
                break;

            case 530:
                GameManager.currentCanvas = new ViewDownloader();
                break;

            // Id 531 builds the same screen type as id 524.
            case 531:
                GameManager.currentCanvas = new SoldaBexScreen();
                break;

            case 540:
                GameManager.currentCanvas = new UpdateScreen();
                break;

            case 999:
                GameManager.currentCanvas = new EmptyGameView();
                break;

            case 9999:
                GameManager.currentCanvas = new DebugScreen();
                break;

        }
    }

    // shows an interstitial on the way when one is ready, otherwise switches the screen directly
    public static void changeScreen(int id) {
        // Needs a non-null current canvas, because onResume is called on it below. The current
        // canvas is set to null and render state is cleared before any new screen is created.
        GameView oldCanvas = GameManager.currentCanvas;
        GameManager.currentCanvas = null;
        RenderState.clear();
        oldCanvas.onResume();
        // Saved so that, after an interstitial, onReturnFromAdEvent can schedule the change to
        // this id.
        lastLevelId = id;
        // Example: with cap 5 and last unlocked level 3, the screen switches at once and no ad is
        // loaded or chosen.
        if (LevelManager.getLastUnlocked() < interstitialLevelCap) {
            createScreen(id);
            return;
        }
        if (GameManager.showIntro && adsAllowed) {
            // Leaving gameplay for level select picks "start" if it is ready, otherwise "middle",
            // and preloads the other one. In these two branches createScreen is not called, and
            // only the placement is recorded.
            if (oldCanvas instanceof GameplayView && id == 505) {
                if (!adsDisabled && AdManager.isAdReady("start")) {
                    showingExitInterstitial = true;
                    setRewardPlacement("start");
                    AdManager.loadAd("middle");
                } else if (!adsDisabled && AdManager.isAdReady("middle")) {
                    showingExitInterstitial = true;
                    setRewardPlacement("middle");
                    AdManager.loadAd("start");
                } else {
                    createScreen(id);
                }
            } else if (id == 500) {
                if (!adsDisabled && AdManager.isAdReady("start")) {
                    setRewardPlacement("start");
                    AdManager.loadAd("middle");
                    AdManager.loadAd("end");
                }
                if (!adsDisabled && AdManager.isAdReady("middle")) {
                    setRewardPlacement("middle");
                    AdManager.loadAd("start");
                } else if (!adsDisabled && !(AdManager.isAdLoading("start") || AdManager.isAdLoading("middle") || AdManager.isAdReady("middle"))) {
                    AdManager.loadAd("middle");
                    createScreen(id);
                } else {
                    createScreen(id);
                }
            } else {
                createScreen(id);
            }
        } else {
            createScreen(id);
        }
    }

    public static boolean isAdsDisabledByConfig() {
        // True only when the plugin is enabled and the remote boolean is true. The cast requires
        // getCurrentValue to return a Boolean.
        return PluginState.enabled && (boolean) adsFlagValue.getCurrentValue();
    }

    public static String getConfigString(String name) {
        // A missing key gives "". A value that is not a String throws ClassCastException.
        String value = (String) remoteConfigValues.get(name);
        return value == null ? "" : value;
    }

    public static String getConfigStringOrDefault(String name, String defaultValue) {
        // A null result becomes "". This includes a missing key with a null default, as
        // onRemoteConfigUpdated passes for the notification condition.
        String value = (String) remoteConfigValues.getOrDefault(name, defaultValue);
        return value == null ? "" : value;
    }

    /**
     * Puts ad-related state back to idle. Input is re-enabled, adPlaying is cleared and speed is
     * set to 1. Dropping rewardListener means a late reward callback finds no listener to notify.
     */
    public static void resetAdState() {
        adsPending = false;

        InputMapper.setEnabled(true);
        BuildQueue.resetQueue();
        DialogAssets.loadAssets();
        adPlaying = false;
        speedScale = 1;
        rewardListener = null;
    }

    /**
     * Loads the saved game data, then decides whether ads run.
     */
    public static void initAds() {
        StageConfig.initTable();
        ItemTable.onEntriesLoaded();
        IapManager.initIapMappings();
        ShopManager.initialize();
        PlayerProgress.resetProgress();
        GunArmory.resetGuns();
        ConfigStore.load();
        Wallet.loadBalances();
        // Coins as last saved (GameProgress writes CoinsCollected on each change); a new install keeps its 200.
        GameProgress.coins = Integer.parseInt(GamePrefs.getString("CoinsCollected", "" + GameProgress.coins));
        GameProgress.reset();
        SceneTransition.reset();
        GunArmory.doNothing();
        StaminaRechargeTimer.startRecharge();
        PowerupRegistry.resetSkills();
        CrateRechargeTimer.checkRecharge();
        RareLootCrateTimer.refresh();
        CollisionManager.registerLayers();
        LevelManager.startMode(1);
        BoosterList.loadBoosters();
        BuildQueue.load();
        // A remove-ads purchase disables ads. So do an earlier initGame in editor mode (which sets
        // initialised), editorMode itself, or adsAllowed being false.
        adsDisabled = IapManager.isRemoveAdsPurchased();
        if (initialised || editorMode || !adsAllowed) {
            adsDisabled = true;
        }

        // AdManager is told the final adsDisabled state so both agree.
        if (adsDisabled) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }

        DebugManager.logInternal("disable Ads:" + adsDisabled, (short) 1);

        // Only when ads are on, the "start" interstitial and the "nativeAd1" ad are preloaded.
        if (!adsDisabled) {
            AdManager.loadAd("start");
            AdManager.loadAd("nativeAd1");
        }
    }


    public static boolean hasInternet() {
        // Desktop always reports no connection. showRewardedAdWithListener handles desktop before
        // it checks the connection.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        }
        return AppInfo.isNetworkAvailable();
    }

    public static boolean isVideoAvailable() {
        // Also counts "video3", a placement that showRewardedAdWithListener never chooses. Only
        // "video1" and "video2" are chosen there.
        return AdManager.isAdReady("video1") || AdManager.isAdReady("video2") || AdManager.isAdReady("video3");
    }

    public static void showHint() {
        // Only plays sound 157.
        GameEvents.playSoundSimple(157, false);
    }

    public static void loadRemoteConfig(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        // The first call fetches the value map. Later calls do not fetch it again; they log the
        // state and set remoteConfigReady.
        if (GameConfigManager.remoteConfigValues == null)
            GameConfigManager.remoteConfigValues = RemoteConfigManager.getRemoteConfigValues();
        else {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + remoteConfigState);
            remoteConfigReady = true;
        }
    }

    public static JsonValue readJsonValue(JsonReader json, String fileString) {

        // Any parse exception is swallowed, and the result stays null. Callers must handle null
        // for malformed text.
        JsonValue jsonValue = null;
        try {
            jsonValue = json.parse(fileString);
        } catch (Exception e) {
        }
        return jsonValue;
    }

    public static void removeAds() {
        // The REMOVE_ADS flag is saved for later sessions, and ads stop at once for the current
        // one.
        GamePrefs.putString("REMOVE_ADS", "true");
        AdManager.disableAds();
        adsDisabled = true;
    }

    public static void setRewardPlacement(String name) {
        currentVideoPlacement = name;
        videoTimer = 0;
    }

    /**
     * Same flow as showRewardedAdWithListener, with no listener to notify.
     */
    public static void showRewardedAd(String reason, String BoosterName) {
        showRewardedAdWithListener(reason, null, BoosterName);
    }

    public static void showRewardedAdWithListener(String reason, TransitionListener listener, String BoosterName) {
        //if was initialised do no play ad
        if (initialised) {
            return;
        }
        rewardListener = listener;
        // On desktop the reward is granted at once through the listener, with no ad and no
        // placement recorded.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (rewardListener != null) {
                rewardListener.onRewardGranted();
            }
            return;
        }
        // With no connection, the listener gets onNoInternet and the user sees a message.
        // rewardListener still holds the listener afterwards.
        if (!hasInternet()) {
            if (rewardListener != null) {
                rewardListener.onNoInternet();
            }
            DebugManager.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showOkMessage("No Internet Connection.", "Please Connect to Internet");
            return;
        }
        // onRewardedVideoComplete later passes this reason to PlayerProgress.grantReward.
        rewardPlacement = reason;
        // Analytics errors are caught so they cannot stop the ad request. The level index is added
        // only when the current screen is gameplay (500).
        try {
            PropertyBag data = new PropertyBag();
            data.put("place", "" + BoosterName);
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 500) {
                data.put("level", "" + LevelManager.getCurrentLevel().getIndex());
            }
            Analytics.logEvent("rewarded_ad", data, false);
        } catch (Exception e) {
            if (debugLogging) {
                e.printStackTrace();
            }
        }

        //show ads
        if (AdManager.isAdReady("video1")) {
            // "video1" is preferred, and the other video is preloaded each time so the next
            // request has one ready.
            DebugManager.log("//**  Showing video1 for reward = " + reason);
            setRewardPlacement("video1");
            AdManager.loadAd("video2");
        } else if (AdManager.isAdReady("video2")) {
            DebugManager.log("//** Showing video2");
            setRewardPlacement("video2");
            AdManager.loadAd("video1");
        } else {
            // With neither video ready, "video1" starts loading and the user is told. The listener
            // gets onNoVideo but stays assigned.
            DebugManager.log("NO VIDEO DOWNLOAD");
            AdManager.loadAd("video1");

            PlatformService.showOkMessage("No Video", "Sorry No Video Available try after sometime.");
            if (rewardListener != null) {
                rewardListener.onNoVideo();
            }
        }
    }

    public static void initGame() {
        // Startup sequence. instance must exist before it is registered as the config listener and
        // as the ad listener.
        PushNotificationHandler.startFetchThread();
        LowEndConfig.init();
        playerBoosters = playerSkins = null;
        activationEvent = null;
        // Desktop shows the ship select. onRemoteConfigUpdated later sets showShipSelect from
        // config, and a missing key gives false.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {

            showShipSelect = true;
        }
        instance = new GameConfigManager();

        playerBoosters = playerSkins = null;
        RemoteConfigManager.setListener(instance);
        app.config.BackendClient.loadAppManifestInfo();
        app.config.BackendClient.sendBackendRequest();

        // Restores the two values that onRemoteConfigUpdated saved during an earlier session.
        // Until a saved value exists, "true" is used.
        directLoadLevels = Boolean.parseBoolean(GamePrefs.getString("directLoadLevel", "true"));
        randomLevelsOnGameComplete = Boolean.parseBoolean(GamePrefs.getString("enableRandomLevelsAfterGameComplete", "true"));
        // True from the second launch onward.
        dataLoaded = GameManager.launchCount > 1;


        // Editor mode sets initialised, which makes showRewardedAdWithListener return at once and
        // makes initAds force ads off.
        if (editorMode) {
            SpriteFont.separator = "";
            initialised = true;

        }
        RenderState.active = false;
        GameState.initialize();

        //Debugger init
        if (!GameConfigManager.adsAllowed) {
            DebugManager.initDebug();
        }
        // Fonts load in order. An IOException leaves the failing font and every font after it
        // unassigned.
        try {
            titleFont = new SpriteFont("fonts/fonts");
            mediumFont = new SpriteFont("fonts/1/fonts");
            smallFont = new SpriteFont("fonts/2/fonts");
            largeFont = new SpriteFont("fonts/3/fonts");
            hugeFont = new SpriteFont("fonts/4/fonts");
            giantFont = new SpriteFont("fonts/5/fonts");
        } catch (IOException e) {
            if (debugLogging) {
                e.printStackTrace();
            }
        }


        //initialize general bit mask
        DebugManager.logMask = 231;
        // Ad state is reset before the first screen is built and before this instance is
        // registered with AdManager.
        resetAdState();
        GameManager.currentCanvas = ScreenSelector.createInitialScreen();
        AdManager.setAdListener(instance);
        // A rewarded video is preloaded right away, so "video1" may already be ready when the
        // first reward is asked for.
        AdManager.loadAd("video1");
        ObjectPool.init();

    }


    @Override
    public void onAdClicked() {

    }

    @Override
    public void onReturnFromAdEvent() {
        // The app is resumed first. If the last rewarded video finished, sound 153 plays once.
        GameGDX.instance.resume();

        if (returnedFromAd) {
            GameEvents.playSoundSimple(153, false);
            returnedFromAd = false;
        }

        DebugManager.logInternal("onReturnFromAdEvent ", (short) 1);
        adPlaying = false;

        // Switches to the screen id that changeScreen last recorded. If changeScreen has not run
        // yet, the id is -1.
        ViewChanger.scheduleViewChange(lastLevelId);
        videoInProgress = false;

    }

    @Override
    public void onAdDownloadEvent(String key) {
        DebugManager.log("onAdDownloadEvent(" + key + ")");
        // The null check matters because changeScreen sets the current canvas to null while it
        // switches screens.
        if (GameManager.currentCanvas != null)
            GameManager.currentCanvas.onEnterState(key);
    }

    @Override
    public void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        // Loaded first so the getConfigString calls below have a map to read.
        loadRemoteConfig(remoteConfigState);
        AdConfig.fetchRemoteConfig(true);
        String str = "";
        try {
            cloudSyncSignInLabel = getConfigString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Push messaging is turned off here whatever the config says.
            PushNotificationHandler.setFcmEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            RatingPrompt.loadConfig(GameConfigManager.getConfigStringOrDefault("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LowEndConfig.loadRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            JsonReader jsonReader = new JsonReader();
            // parseBoolean of an empty string, meaning a missing key, gives false. The first of
            // these calls to throw stops the rest of this block.
            showPlayerId = Boolean.parseBoolean(getConfigString("showPlayerID"));
            playerBoosters = readJsonValue(jsonReader, getConfigString("playerBoosters"));
            playerSkins = readJsonValue(jsonReader, getConfigString("playerSkins"));
            showShipSelect = Boolean.parseBoolean(getConfigString("showShipSelect"));
            try {
                // A bad activation_event string leaves activationEvent as it was. The button
                // positions after it are still parsed.
                activationEvent = new JSONObject(getConfigString("activation_event"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String temp = getConfigString("cloudSyncBtnPosition");
                // A position is replaced only when the config has a non-empty value. Otherwise the
                // earlier object stays.
                if (temp != null && !temp.equals("")) {
                    cloudSyncButtonPosition = new PointOffset(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String temp = getConfigString("cloudSyncBtnPositionLvlSelect");
                if (temp != null && !temp.equals("")) {
                    cloudSyncLevelSelectButton = new PointOffset(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            cloudSyncSignInLabel = getConfigString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Loads the remote-disable-ads flag from the "saveProgressBtnLvlRange" key.
            adsFlagValue.loadRemoteValues("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            str = GameConstants.SESSION_LIMIT_KEY;
            // Values are applied in order. Example: if the session limit parses but the shop key
            // is missing, sessionLimit changes while shopUnlockLevel stays 50. maxBatch is then
            // unchanged, deleteMaps is skipped and the splash screen is held.
            sessionLimit = Integer.parseInt(getConfigString(str));

            str = GameConstants.SHOP_UNLOCK_LEVEL_KEY;
            shopUnlockLevel = Integer.parseInt(getConfigString(str));


            str = GameConstants.MAX_BATCH_KEY;
            AssetBundleCache.maxBatch = Integer.parseInt(getConfigString(str));

            LevelManager.deleteMaps();
        } catch (Exception e) {
            SplashScreen.splashHeld = true;
            if (debugLogging) {
                e.printStackTrace();
            }
        }

        //parsing this cap
        try {
            // The key is spelled "interstitalLevelCap". A missing or non-numeric value keeps the
            // current cap, 5 by default.
            interstitialLevelCap = Integer.parseInt(getConfigString("interstitalLevelCap"));
        } catch (Exception e) {
            if (debugLogging) {
                e.printStackTrace();
            }
        }

        try {
            //after which level rate me will come
            rateMeLevel = Integer.parseInt(getConfigString("rateMeLevel"));
            ratePromptChance = (int) GeometryUtils.clamp(1, 3, Integer.parseInt(getConfigString("rateMePrompt")));

            // If a later key here fails, the values set before it stay in memory but are not
            // saved. The preference writes come after the random-level bounds.
            bossRushLevelCap = Integer.parseInt(getConfigString("bossRushLevelCap"));
            directLoadLevels = Boolean.parseBoolean(getConfigString("directLoadLevels"));
            randomLevelsOnGameComplete = Boolean.parseBoolean(getConfigString("randomLevelsOnGameComplete"));

            minRandomLevel = Integer.parseInt(getConfigString("minRandomLevel"));
            maxRandomLevel = Integer.parseInt(getConfigString("maxRandomLevel"));
            bossRushLevels = Integer.parseInt(getConfigString("bossRushLevels"));
            GamePrefs.putString("directLoadLevel", directLoadLevels + "");
            GamePrefs.putString("enableRandomLevelsAfterGameComplete", randomLevelsOnGameComplete + "");
            // Each JSON is replaced only when non-empty, so LevelManager may receive null if
            // neither was ever set.
            if (!getConfigString("hpJson").equals("")) {
                hpJson = new JSONObject(getConfigString("hpJson"));
            }

            if (!getConfigString("saveMe_watchAd").equals("")) {
                saveMeWatchAdJson = new JSONObject(getConfigString("saveMe_watchAd"));
            }
            // A missing multiplier throws here, so the two LevelManager loads below are skipped.
            saveMeCostMultiplier = Float.parseFloat(getConfigString("saveMeCostMultiplierFloat"));

            LevelManager.loadLevelDataJson(saveMeWatchAdJson);
            LevelManager.loadRankValues(hpJson);
        } catch (Exception e) {
            if (debugLogging) {
                e.printStackTrace();
            }
        }
        try {
            // Errors in the difficulty settings are ignored. Values parsed before the first bad
            // key are kept.
            DifficultyManager.difficultyThreshold = Float.parseFloat(GameConfigManager.getConfigString("dynamicDifficultyThreshold"));
            DifficultyManager.playerHpMultiplier = Float.parseFloat(GameConfigManager.getConfigString("playerHpMultiplier"));
            DifficultyManager.enemyHpMultiplier = Float.parseFloat(GameConfigManager.getConfigString("enemyHpMultiplier"));

            startBoosterLevel = Integer.parseInt(GameConfigManager.getConfigString("startBoosterLevel"));
            startDifficultyLevel = Integer.parseInt(getConfigString("startDynamicDifficultyLevel"));
            showBoosters = Boolean.parseBoolean(GameConfigManager.getConfigString("showBoosters"));
            giveHeartOnDifficultLevel = Boolean.parseBoolean(getConfigString("giveHeartOnDifficultLevel"));
        } catch (Exception e) {

        }
        try {
            // Runs after maxBatch may have been updated above.
            AssetBundleCache.preloadAll();
        } catch (Exception e) {
            if (debugLogging) {
                e.printStackTrace();
            }
        }
        configLoaded = true;
    }

    @Override
    public void onUserSkippedVideo() {
        // No reward is granted, and rewardListener keeps its value.
        DebugManager.log("//** User Skipped Video");
        skipCounter = -1;
    }

    @Override
    public void onAdShown(String key) {
        // Marks an ad as playing until onReturnFromAdEvent clears the flag.
        adPlaying = true;

        DebugManager.logInternal("onadshown", (short) 1);
    }

    @Override
    public void onRewardedVideoComplete() {
        // The listener is notified first. The reward sound is in its own try, so a sound error
        // cannot stop the reward.
        if (rewardListener != null) {
            rewardListener.onRewardGranted();
            try {
                GameEvents.playSoundWithVolume(222, 1f, false);
            } catch (Exception e) {
                if (debugLogging) {
                    e.printStackTrace();
                }
            }
        }
        // Tells onReturnFromAdEvent to play its sound once.
        returnedFromAd = true;
        if (rewardPlacement != null) {
            // rewardPlacement is never cleared, so a later completion without a new request grants
            // the same reason again.
            PlayerProgress.grantReward(rewardPlacement);
        }
        // The listener is cleared so each request notifies it at most once.
        rewardListener = null;
    }

    @Override
    public void onAdDownloadFailed(String key) {
        // Tells the current screen that the download for this key failed. There is no screen while
        // changeScreen is switching.
        if (GameManager.currentCanvas != null) {
            GameManager.currentCanvas.onExitState(key);
        }
        DebugManager.log("onAdDownloadFailed(" + key + ")");
        skipCounter = -1;
    }
}
