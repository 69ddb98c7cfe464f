/*
 * Returns the game's static state to a blank start by calling a long, fixed list of release,
 * clear, reset and init methods across managers, pools, entities, bullets, weapons, screens and
 * UI. Everything runs in one pass from releaseAllStatics. Nothing is stored here, so the order of
 * the calls is the only contract. A few shared fields are cleared directly near the end, after the
 * method calls.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.SpawnPoint;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.LightningBoltPool;
import com.taltavik.newgameproject.MarkerMissleManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.CameraFollowFormation;
import com.taltavik.newgameproject.AirStrikeScene;

/**
 * Declares only the static releaseAllStatics and no fields.
 */
public class StaticDeallocator{

    /**
     * Steps run strictly top to bottom with no guard between them. An exception from any step
     * except the last leaves every later step unrun and reaches the caller, so a throw means a
     * partial reset.
     */
    public static void releaseAllStatics() {
        // Shared managers and pools are emptied before any entity statics are touched.
        MarkerMissleManager.getInstance().release();
        app.debris.DebrisManager.dispose();
        app.bullet.TrailManager.disposeAll();
        LightningBoltPool.clearPool();
        camera.CameraController.reset();
        camera.CameraNode.noop();
        // Not every step releases: prepare, init, initialize and onInit calls sit in the same
        // sequence, so moving one changes what state the later steps find.
        CameraManager.prepare();
        EntityLinker.clearAll();
        cinematic.CinematicManager.releaseAll();
        cinematic.CinematicSequence.clearStatics();
        collision.Collider.clearStatics();
        LevelManager.releaseStaticResources();
        // GameEntity statics are released before AnimatedGameObject and before the many subclasses
        // listed below.
        GameEntity._deallocateStatic();
        // The entity registry is cleared between the GameEntity and AnimatedGameObject releases.
        EntityRegistry.clear();
        AnimatedGameObject._deallocateStatic();
        GameObjectManager.clearAll();
        com.taltavik.gamemanager.permanence.BloodSplatterParticle.releaseFrames();
        app.config.MissionConfig.resetStatics();
        AdditiveVFX._deallocateStatic();
        AnimationIds.disposeAll();
        BombSite._deallocateStatic();
        // BaseBullet's statics are released ahead of every enemy and player bullet class that
        // follows, and released once more among the player bullets.
        app.bullet.BaseBullet._deallocateStatic();
        app.enemy.SniperMarker._deallocateStatic();
        app.enemy.AriesBossBullet._deallocateStatic();
        app.enemy.BazookaBullet._deallocateStatic();
        app.enemy.BouncyBallBullet._deallocateStatic();
        app.enemy.WalkingBombBullet._deallocateStatic();
        app.enemy.CannonBallBullet._deallocateStatic();
        app.enemy.ChaserBullet._deallocateStatic();
        app.enemy.CustomBullet._deallocateStatic();
        app.enemy.PooledAnimatedBullet._deallocateStatic();
        app.enemy.HelicopterBomb._deallocateStatic();
        // PlayerHandGrenade is released here among the enemy bullets and again with the player
        // bullets, so its release runs twice per call.
        playerbullets.PlayerHandGrenade._deallocateStatic();
        app.enemy.KomodoAirBullet._deallocateStatic();
        app.enemy.KomodoMissile._deallocateStatic();
        app.enemy.LaserBullet._deallocateStatic();
        app.enemy.MachineGunBullet._deallocateStatic();
        app.enemy.WaveBullet._deallocateStatic();
        app.enemy.PistolBullet._deallocateStatic();
        app.enemy.ReturningBullet._deallocateStatic();
        app.enemy.RifleBullet._deallocateStatic();
        app.enemy.RoundingBullet._deallocateStatic();
        app.enemy.SagittariusBossBullet._deallocateStatic();
        app.enemy.ScorpioBossBullet._deallocateStatic();
        app.enemy.GrowingBullet._deallocateStatic();
        app.enemy.SideCollidingBullet._deallocateStatic();
        app.enemy.SniperMarkerMissile._deallocateStatic();
        app.enemy.GroundEffect._deallocateStatic();
        // Player bullet classes from the playerbullets package follow the enemy ones.
        playerbullets.AirStrikeBomb._deallocateStatic();
        playerbullets.AircraftMissile._deallocateStatic();
        playerbullets.AlienGunBullet._deallocateStatic();
        playerbullets.Bouncy._deallocateStatic();
        playerbullets.Hammer._deallocateStatic();
        playerbullets.PlayerHandGrenade._deallocateStatic();
        playerbullets.HomingBullet._deallocateStatic();
        playerbullets.LaserBeam._deallocateStatic();
        playerbullets.NuclearBlasterBullet._deallocateStatic();
        playerbullets.PlasmaGunBullet._deallocateStatic();
        playerbullets.PlayerCustomBullet._deallocateStatic();
        playerbullets.FireGunBullet._deallocateStatic();
        playerbullets.PlayerMachineGunBullet._deallocateStatic();
        app.bullet.BaseBullet._deallocateStatic();
        playerbullets.PlayerTankMachineGunBullet._deallocateStatic();
        playerbullets.RocketBullet._deallocateStatic();
        playerbullets.ShotgunBullet._deallocateStatic();
        playerbullets.WeaponXBullet._deallocateStatic();
        playerbullets.WideGunBullet._deallocateStatic();
        playerbullets.PlayerGrenadeBullet._deallocateStatic();
        // SpriteVFX releases its statics and then its VFX pool; its pool field is also set to null
        // directly further down.
        SpriteVFX._deallocateStatic();
        SpriteVFX.deallocateVFXPool();
        com.taltavik.newgameproject.CustomVfxObject._deallocateStatic();
        com.taltavik.newgameproject.DailyRecord.clear();
        com.taltavik.newgameproject.DirectionPointer._deallocateStatic();
        com.taltavik.newgameproject.SpriteReleaser.resetState();
        com.taltavik.newgameproject.Parachute._deallocateStatic();
        com.taltavik.newgameproject.DamagingObject._deallocateStatic();
        com.taltavik.newgameproject.Trail._deallocateStatic();
        com.taltavik.newgameproject.LightningBolt._deallocateStatic();
        com.taltavik.newgameproject.debrisEngine.Debris._deallocateStatic();
        FireVFX._deallocateStatic();
        com.taltavik.newgameproject.PowerUp._deallocateStatic();
        // Power-up and HUD state is reset as a group, with PowerUpManager.dispose between the two
        // RideHud calls.
        app.powerups.RideHud.noOp();
        app.powerups.PowerUpManager.dispose();
        app.powerups.RideHud.resetCount();
        app.powerups.GunSlotHud.init();
        laser.Laser._deallocateStatic();
        laser.LaserNode._deallocateStatic();
        // Store, menu, mission and level-select statics are reset in one run, mixing releases with
        // initialize calls.
        app.store.StoreItemButton._deallocateStatic();
        app.hud.StoreItemEntity._deallocateStatic();
        app.store.ScrollingButtonBar.resetStatic();
        app.store.ButtonEntity._deallocateStatic();
        app.menu.PauseScreen.initialize();
        app.store.MainMenuButton._deallocateStatic();
        app.hud.LevelLockSprite._deallocateStatic();
        app.mission.RankUpScreen._deallocateStatic();
        app.gameobjects.Inventory.reset();
        app.levels.ArmoryLevel.initialize();
        app.menu.MenuScreen.resetStatics();
        app.mission.DefaultScreen.resetState();
        app.mission.StoryScreen.initialize();
        menu.LevelSelect.reset();
        app.mission.CinematicScreen.initialize();
        app.store.LevelButton._deallocateStatic();
        settings.SettingsView.disposeStatics();
        tutorial.TutorialView.disposeStatics();
        tutorial.TutorialStep.disposeStatics();
        app.levelselect.LevelSelectLayer.releaseNodes();
        app.levelselect.LevelNode._deallocateStatic();
        // Spawn points and spawners go first, then air strike planes, the crate timer, drones and
        // explosive objects.
        com.taltavik.newgameproject.SpawnPoint._deallocateStatic();
        com.taltavik.newgameproject.ObjectSpawner._deallocateStatic();
        app.gameobjects.AirStrikePlane._deallocateStatic();
        app.gameobjects.CrateRechargeTimer.resetTimer();
        app.drone.ChaserDrone._deallocateStatic();
        app.drone.HeavyDrone._deallocateStatic();
        app.drone.MachineGunDrone._deallocateStatic();
        app.gameobjects.ExplosiveObject._deallocateStatic();
        // Every listed gun class, BaseGun and Gun among them, releases its config in turn.
        app.weapons.FireGun.releaseConfig();
        app.weapons.BaseGun.releaseConfig();
        app.weapons.Gun.releaseConfig();
        app.weapons.HammerGun.releaseConfig();
        app.weapons.Type7Gun.releaseConfig();
        app.weapons.LaserGun.releaseConfig();
        app.weapons.Type6Gun.releaseConfig();
        app.weapons.MachineGun.releaseConfig();
        app.weapons.PlasmaGun.releaseConfig();
        app.weapons.NuclearBlaster.releaseConfig();
        app.weapons.Type8Gun.releaseConfig();
        app.weapons.Type12Gun.releaseConfig();
        app.weapons.Type27Gun.releaseConfig();
        app.weapons.Type31Gun.releaseConfig();
        app.weapons.WideGun.releaseConfig();
        app.gameobjects.PlayerCharacter._deallocateStatic();
        // GameComponent.onShutdown is called twice, before and after the movement and idle state
        // resets.
        app.gameobjects.GameComponent.onShutdown();
        app.gameobjects.MovementState.resetStatics();
        app.gameobjects.IdleState.resetStatics();
        app.gameobjects.GameComponent.onShutdown();
        app.gameobjects.Wallet.clearBalances();
        // Loot crate and stamina timers are re-initialised here, with the three ride types
        // released between them.
        app.gameobjects.RareLootCrateTimer.onInit();
        PlayerAircraft._deallocateStatic();
        PlayerSubmarine._deallocateStatic();
        PlayerTank._deallocateStatic();
        app.gameobjects.StaminaRechargeTimer.onInit();
        com.taltavik.newgameproject.SmokeTrailVFX._deallocateStatic();
        com.taltavik.newgameproject.ExperienceManager.reset();
        app.screen.anim.ScreenAnimImageRotate.resetStatics();
        // Screen statics follow: game, intro, loading, result, game over, level clear, pause and
        // save-me screens release or reset their shared state.
        app.mission.GameScreen.initialize();
        screens.IntroScreen.disposeStatics();
        app.screens.LoadingScreen.releaseShared();
        app.screens.ResultScreen.releaseBackground();
        app.screens.GameOverScreen.noOp();
        app.screens.BossRushResultScreen.disposeStatics();
        app.screens.GameOverScreen2.unloadBitmap();
        app.screens.GameOverScreen3.disposeStatics();
        app.screens.LevelClearScreen.reset();
        app.screens.LoadingScreen2.clearStatics();
        app.screens.PauseScreen.releaseOverlays();
        app.screens.SaveMeScreen.clearStatics();
        app.screens.LevelClearScreen2.releaseBitmap();
        app.screens.LevelClearScreen3.releaseSharedBitmap();
        app.screens.DroneOverlay.disposeAssets();
        // Shop overlays, menu panel, purchase dispatcher and shop views are released next.
        app.shop.HudOverlay.release();
        app.shop.MenuPanel.release();
        app.shop.PurchaseDispatcher.reset();
        com.taltavik.newgameproject.shop.ShopScreen.disposeStatics();
        shopui.ShopItemView.disposeStatics();
        // Camera formation, air strike scene and VFX statics are released before the text and loot
        // menus.
        CameraFollowFormation._deallocateStatic();
        AirStrikeScene._deallocateStatic();
        VFX._deallocateStatic();
        app.menu.TextGroup.releaseStatic();
        app.menu.TextLabel.releaseStatic();
        app.menu.LootCardObject._deallocateStatic();
        app.menu.LootCrateScreen.reset();
        app.menu.CreditsScreen.reset();
        app.menu.GameplayView.initialize();
        ui.ResultView.disposeStatics();
        // Waves are released before the wave manager.
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();
        utils.GameUtils.init();
        // The particle manager instance is destroyed before ParticleEffect statics are disposed.
        app.audio.ParticleManager.destroyInstance();
        ParticleEffect.disposeStatics();
        // Input mapping, the animated model's temporary vector and the skeleton statics are reset
        // last among the method calls.
        com.taltavik.platform.inputmapping.InputMapper.reset();
        app.core.AnimatedModel.clearTempVector();
        com.taltavik.platform.SpineSkeleton.initStatic();

        // Set to null here, whatever deallocateVFXPool left in it earlier.
        SpriteVFX.pool = null;

        // This is playerbullets.PistolBullet, a different class from the app.enemy.PistolBullet
        // released earlier.
        playerbullets.PistolBullet._deallocateStatic();

        // Cleared in place on the shared instances list rather than through a release method.
        DrawOrderObject.instances.clear();
        // AnimationIds was disposed earlier; its cost icons are cleared by this separate call.
        AnimationIds.clearCostIcons();

        zenrenor.BulletFormationManager.disposeAll();

        // CameraController.reset runs a second time, last of all, inside a try, so a failure is
        // printed to standard error and does not escape to the caller.
        try {
            camera.CameraController.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
