/*
 * Returns the game's process-wide static state to a fresh start by calling reset, init and release
 * hooks across the codebase in a fixed order. resetGame is the entry point. It resets collision,
 * cloud, platform, preference, audio and ad state, then runs resetStatics and initStatics, then
 * clears store, dialog, particle, input and difficulty state. resetStatics covers configuration,
 * menu, store, economy and timer classes. initStatics covers bullets, effects, weapons, rides,
 * screens and waves. disposeGdx resets GameManager, stops any loading thread and creates a new
 * executor.
 */
package com.taltavik.gamemanager;

import app.levels.ArmoryLevel;
import app.bullet.CollisionGrid;
import app.enemy.MachineGunBullet;
import app.cloud.CloudPrefs;
import app.core.GamePrefs;
import app.core.MusicTrack;
import app.core.PlatformService;
import app.core.SoundPlayer;
import app.debug.DebugManager;
import app.dialog.DialogAssets;
import app.drone.ChaserDrone;
import app.drone.HeavyDrone;
import app.drone.MachineGunDrone;
import playerbullets.AirStrikeBomb;
import playerbullets.AircraftMissile;
import app.enemy.AriesBossBullet;
import app.enemy.BazookaBullet;
import app.enemy.BouncyBallBullet;
import app.enemy.CannonBallBullet;
import app.enemy.ChaserBullet;
import app.enemy.CustomBullet;
import app.enemy.GroundEffect;
import app.enemy.HelicopterBomb;
import app.enemy.KomodoAirBullet;
import app.enemy.KomodoMissile;
import app.enemy.LaserBullet;
import app.enemy.PistolBullet;
import app.enemy.PooledAnimatedBullet;
import app.enemy.ReturningBullet;
import app.enemy.RifleBullet;
import app.enemy.RoundingBullet;
import app.enemy.ScorpioBossBullet;
import app.enemy.SideCollidingBullet;
import app.enemy.SniperMarker;
import app.enemy.SniperMarkerMissile;
import app.enemy.WalkingBombBullet;
import app.enemy.WaveBullet;
import app.gameobjects.AirStrikePlane;
import app.gameobjects.CrateRechargeTimer;
import app.gameobjects.ExplosiveObject;
import app.game.GameClock;
import app.gameobjects.GameComponent;
import app.gameobjects.ItemTable;
import app.gameobjects.PlayerProgress;
import app.gameobjects.RareLootCrateTimer;
import app.gameobjects.StaminaRechargeTimer;
import app.gameobjects.Wallet;
import app.weapons.BaseGun;
import app.weapons.FireGun;
import app.weapons.Gun;
import app.weapons.Type7Gun;
import app.weapons.Type8Gun;
import app.weapons.Type12Gun;
import app.weapons.Type27Gun;
import app.weapons.Type6Gun;
import app.weapons.Type31Gun;
import app.weapons.HammerGun;
import app.weapons.LaserGun;
import app.weapons.MachineGun;
import app.weapons.NuclearBlaster;
import app.weapons.PlasmaGun;
import app.weapons.WideGun;
import app.controls.InputManager;
import laser.Laser;
import laser.LaserNode;
import app.hud.LevelLockSprite;
import app.store.MainMenuButton;
import app.menu.MenuItem;
import app.store.ScrollingButtonBar;
import app.store.StoreItemButton;
import app.mission.GameScreen;
import app.mission.RankUpScreen;
import app.mission.SceneTransition;
import app.mission.StoreUtils;
import app.panels.Panel;
import app.panels.PanelItem;
import app.audio.ParticleManager;
import playerbullets.AlienGunBullet;
import app.bullet.BaseBullet;
import playerbullets.Bouncy;
import playerbullets.FireGunBullet;
import playerbullets.Hammer;
import playerbullets.HomingBullet;
import playerbullets.LaserBeam;
import playerbullets.NuclearBlasterBullet;
import playerbullets.PlasmaGunBullet;
import playerbullets.PlayerCustomBullet;
import playerbullets.PlayerGrenadeBullet;
import playerbullets.PlayerMachineGunBullet;
import playerbullets.PlayerTankMachineGunBullet;
import app.enemy.SagittariusBossBullet;
import playerbullets.ShotgunBullet;
import playerbullets.RocketBullet;
import playerbullets.WeaponXBullet;
import playerbullets.WideGunBullet;
import app.powerups.PowerUpManager;
import app.powerups.RideHud;
import app.screens.DroneOverlay;
import app.screens.LevelClearScreen;
import app.screens.LoadingScreen;
import app.menu.MenuScreen;
import app.screens.PauseScreen;
import app.shop.BuildQueue;
import app.shop.ConfigStore;
import app.shop.PurchaseDispatcher;
import app.shop.ShopManager;
import app.menu.CreditsScreen;
import app.menu.GameplayView;
import app.menu.TextGroup;
import app.menu.TextLabel;
import app.widgets.HudWidget;
import app.asset.cache.AssetBundleCache;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdConfig;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AirStrikeActivator;
import com.taltavik.newgameproject.AirStrikeScene;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.BoosterList;
import com.taltavik.newgameproject.CameraFollowFormation;
import com.taltavik.newgameproject.CustomVfxObject;
import com.taltavik.newgameproject.DifficultyManager;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.ExperienceManager;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.SpriteReleaser;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.StageData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.AdContext;

public class GameResetter {
    // Clears and reinitialises the static state of the game so it can start over
    public static void resetGame() {
        // The live grid is read and reset before CollisionGrid.instance is set to null below, so
        // these two steps must stay in this order.
        CollisionGrid grid = CollisionGrid.instance;
        if (grid != null) {
            grid.resetState();
        }
        // A PlatformServicesStub is installed as the cloud services before initialize runs, so
        // cloud preferences start from that stub.
        CloudPrefs.services = new PlatformServicesStub();
        CloudPrefs.initialize();
        CollisionGrid.instance = null;
        SpriteVFX.pool = null;
        // Drops any screen change queued in GameplayView, clearing both the target screen and its
        // pending flag.
        GameplayView.pendingScreen = null;
        GameplayView.screenChangePending = false;
        DebugManager.resetDebug();
        com.taltavik.newgameproject.LevelManager.resetStatics();
        // Marks the asset bundle cache as uninitialised; AssetBundleCache.reset is also called
        // later from resetStatics.
        AssetBundleCache.initialized = false;
        // Platform service state is reset before the preferences are initialised.
        PlatformService.reset();
        GamePrefs.init();
        GameEvents.initMaps();
        Bitmap.initStatics();
        MusicTrack.resetActiveCount();
        MusicManager.resetState();
        // Music readiness follows the music setting as read after MusicManager.resetState. The ad
        // listener is cleared only when music is enabled.
        if (MusicManager.isMusicEnabled()) {
            PlayerProgress.setMusicReady(true);
            AdContext.setListener(null);
        } else {
            PlayerProgress.setMusicReady(false);
        }
        SoundPlayer.initSlots();
        // GamePrefs.init is called again here, after the audio and sound-slot setup above.
        GamePrefs.init();
        AdConfig.resetAdState();
        GameObjectManager.releaseStatics();
        resetStatics();
        // Only initStatics is wrapped. If one of its hooks throws, the exception is printed, the
        // hooks after it inside initStatics are skipped, and the rest of the reset still runs,
        // starting with LevelManager.
        try{
            initStatics();
        }catch(Exception e){
            e.printStackTrace();
        }
        // This unqualified LevelManager is the class in this package, not the
        // com.taltavik.newgameproject.LevelManager reset earlier.
        LevelManager.resetStatics();
        // The store caches are disposed before the store state itself is reset.
        StoreUtils.disposeCaches();
        StoreUtils.reset();
        DialogAssets.releasePatches();
        ParticleManager.clearInstance();
        ParticleEffect.resetStatics();
        // Input handling is restarted near the end, after screens, the store, dialogs and
        // particles have been cleared.
        InputManager.start();
        DifficultyManager.resetStreak();
    }

    /**
     * Resets configuration, menu and store widgets, level select, panels, screen transitions,
     * economy and timer statics. resetGame calls it before initStatics without a try block, so an
     * exception here propagates out of resetGame.
     */
    public static void resetStatics() {
        // Clears both cached JSON fields so no parsed config from the previous run remains.
        GameConfigManager.saveMeWatchAdJson = null;
        GameConfigManager.hpJson = null;
        GunArmory.initLists();
        StageData.reset();
        BoosterList.initBoosterList();
        MenuItem._initStatic();
        StoreItemButton._initStatic();
        ScrollingButtonBar.resetScrollOrigin();
        MainMenuButton._initStatic();
        app.levelselect.LevelNode._initStatic();
        LevelLockSprite._initStatic();
        GameScreen.resetStatics();
        PanelItem._initStatic();
        Panel.reset();
        HudWidget._initStatic();
        RankUpScreen._initStatic();
        SceneTransition.reset();
        ArmoryLevel.resetStatics();
        AssetBundleCache.reset();
        // The item table and wallet balances are cleared together with the stamina, crate and rare
        // crate timers, so the economy starts over.
        ItemTable.clearEntries();
        Wallet.resetBalances();
        StaminaRechargeTimer.onInit();
        CrateRechargeTimer.resetTimer();
        RareLootCrateTimer.onInit();
        ShopManager.resetRegistries();
        BuildQueue.resetQueue();
        PurchaseDispatcher.reset();
        ConfigStore.reset();
        com.taltavik.newgameproject.ShopHud.resetStatics();
        TextGroup.releaseStatic();
        TextLabel.releaseStatic();
        CreditsScreen.reset();
    }

    /**
     * Re-initialises per-class statics for enemy and player bullets, effects, lasers, spawners,
     * weapons, player rides, screens and waves, and unloads the drone configs. resetGame calls it
     * inside a try block.
     */
    public static void initStatics() {
        DrawOrderObject._initStatic();
        AdditiveVFX._initStatic();
        AnimationIds.resetAll();
        SniperMarker._initStatic();
        // Enemy bullet hooks from app.enemy come first; hooks for the playerbullets package
        // follow.
        AriesBossBullet._initStatic();
        BazookaBullet._initStatic();
        BouncyBallBullet._initStatic();
        WalkingBombBullet._initStatic();
        CannonBallBullet._initStatic();
        ChaserBullet._initStatic();
        CustomBullet._initStatic();
        PooledAnimatedBullet._initStatic();
        HelicopterBomb._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();
        MachineGunBullet._initStatic();
        WaveBullet._initStatic();
        PistolBullet._initStatic();
        ReturningBullet._initStatic();
        RifleBullet._initStatic();
        RoundingBullet._initStatic();
        BaseBullet._initStatic();
        ReturningBullet._initStatic();
        SagittariusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();
        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        GroundEffect._initStatic();
        AircraftMissile._initStatic();
        AirStrikeBomb._initStatic();
        AlienGunBullet._initStatic();
        Bouncy._initStatic();
        Hammer._initStatic();
        LaserBeam._initStatic();
        NuclearBlasterBullet._initStatic();
        PlasmaGunBullet._initStatic();
        PlayerCustomBullet._initStatic();
        FireGunBullet._initStatic();
        HomingBullet._initStatic();
        PlayerGrenadeBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        MachineGunBullet._initStatic();
        ShotgunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();
        // Fully qualified because PistolBullet alone already refers to the imported
        // app.enemy.PistolBullet; this one is the player pistol bullet.
        playerbullets.PistolBullet._initStatic();
        RocketBullet._initStatic();
        ExperienceManager.reset();
        CustomVfxObject._initStatic();
        DirectionPointer._initStatic();
        SpriteReleaser.clearLoadingFlag();
        com.taltavik.newgameproject.LightningBolt._initStatic();
        // Trail releases its VFX pool rather than re-initialising it.
        com.taltavik.newgameproject.Trail.deallocateVFXPool();
        BombSite._initStatic();
        com.taltavik.newgameproject.debrisEngine.Debris._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        PowerUpManager.clearReferences();
        RideHud.resetCount();
        Laser._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        // Each gun class, including the BaseGun and Gun bases, drops its static configuration.
        FireGun.resetStaticConfig();
        BaseGun.resetStaticConfig();
        Gun.resetStaticConfig();
        HammerGun.resetStaticConfig();
        Type7Gun.resetStaticConfig();
        LaserGun.resetStaticConfig();
        Type6Gun.resetStaticConfig();
        MachineGun.resetStaticConfig();
        PlasmaGun.resetStaticConfig();
        NuclearBlaster.resetStaticConfig();
        Type8Gun.resetStaticConfig();
        Type12Gun.resetStaticConfig();
        Type27Gun.resetStaticConfig();
        Type31Gun.resetStaticConfig();
        WideGun.resetStaticConfig();
        GameComponent.onShutdown();
        GameComponent.onShutdown();
        GameComponent.onShutdown();
        GameComponent.onShutdown();
        // The player ride classes (aircraft, submarine, tank) are re-initialised after the weapon
        // configs.
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        PowerUp._initStatic();
        GameProgress.reset();
        // The menu, shop, loading, level clear, pause and drone overlay screens release their
        // static assets or state.
        MenuScreen.resetStatics();
        com.taltavik.newgameproject.shop.ShopScreen.disposeStatics();
        LoadingScreen.clearShared();
        LevelClearScreen.resetStatics();
        PauseScreen.resetStatics();
        DroneOverlay.clearAssets();
        CameraFollowFormation._initStatic();
        // Sounds are stopped before the air strike, wave and clock statics are reset; the drone
        // configs are unloaded last.
        GameEvents.stopAllSounds();
        AirStrikeActivator._initStatic();
        AirStrikeScene._initStatic();
        Wave._initStatic();
        WaveManager._initStatic();
        GameClock.reset();
        HeavyDrone.unloadConfig();
        ChaserDrone.unloadConfig();
        MachineGunDrone.unloadConfig();
    }

    /**
     * Resets GameManager. If a GameGDX instance exists, it interrupts and drops the loading thread
     * and clears loadingActive. It then creates a new executor whether or not an instance exists.
     */
    public static void disposeGdx() {
        GameManager.reset();
        if (GameGDX.instance != null) {
            // Exceptions from stopping the loader are printed rather than thrown, so initExecutor
            // below still runs.
            try {
                if (GameGDX.instance.loadingThread != null) {
                    // interrupt only signals the loading thread and does not wait for it, so the
                    // thread may still be finishing when the new executor is created.
                    GameGDX.instance.loadingThread.interrupt();
                    GameGDX.instance.loadingThread = null;
                }
                GameGDX.instance.loadingThread = null;
                GameGDX.instance.loadingActive = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GameGDX.initExecutor();
    }
}
