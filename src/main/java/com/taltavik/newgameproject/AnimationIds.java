/*
 * Holds the game's shared graphics as static fields (Spine skeleton loaders, bitmaps, sprite-frame
 * arrays, fonts and per-object scale factors), plus the static methods that fill and release them.
 * Most load methods build a resource only while its field is still null, so repeated calls reuse
 * one instance. Others, such as the level clear, level select, skin select, booster, bullet and
 * cost-icon loaders, rebuild some or all of their resources on every call. Scale factors come from
 * a properties file through loadScales and are read when a loader is constructed, so loadScales
 * has to run before the loaders that take those scales. disposeAll disposes a long list of these
 * fields and nulls them, while resetAll mostly just nulls references and zeroes scales.
 */
package com.taltavik.newgameproject;

import app.entities.SpineLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.StubDispatcher;
import com.taltavik.gamemanager.permanence.BloodSplatterParticle;
import com.taltavik.platform.Bitmap;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.mission.StoreUtils;
import app.store.StoreItemButton;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.SpriteFrame;
import app.core.TextResourceLoader;

import java.io.IOException;

public class AnimationIds {
    public static SpineLoader levelSkeleton11;
    public static Bitmap objectBitmap4;
    /**
     * Like the other plain float scale fields here, this starts at the Java default of 0, is
     * overwritten by loadScales only when its key is present, and is set back to 0 by resetAll.
     * Any SpineLoader built from such a field takes the value current at construction, so building
     * one before loadScales gives it scale 0.
     */
    public static float bugBossScale;
    public static float wallMachineBossSpawnerScale;
    public static Bitmap guiBitmap13;
    public static Bitmap hudBitmap7;
    /**
     * Built by loadHumanRescue with humanRescueScale. The null test on this field also decides
     * whether halfCircleBitmap is loaded, so the two appear together and the icon lookups'
     * fallback depends on this loader having run.
     */
    public static SpineLoader humanRescueAnim;
    public static SpineLoader levelSkeleton12;
    public static Bitmap objectBitmap5;
    public static float jumBossScale;
    public static float wallMachineBossWeakSpotScale;
    public static Bitmap guiBitmap14;
    public static Bitmap hudBitmap8;
    /**
     * loadHudIcons tests only this field, so all nine HUD icons and all nine cooldown icons are
     * loaded as one group or skipped as one group. disposeAll still disposes and nulls each of
     * them separately with its own null check.
     */
    public static Bitmap laserHudIcon;
    public static SpineLoader levelSkeleton13;
    /**
     * One of the player drone skeletons, all built with the playerDrone scale. Each drone loader
     * checks its own field, except that the mgDroneAnim check in loadMachineGunDrone also governs
     * mgDroneAltAnim.
     */
    public static SpineLoader heavyDroneAnim;
    public static float jumBossWaveScale;
    public static float komodoBossScale;
    /**
     * Loaded only together with quickShopAnim, because loadQuickShop tests quickShopAnim, not this
     * field. If quickShopAnim is already set, this bitmap is not reloaded even when it is null.
     */
    public static Bitmap quickShopCrossBitmap;
    public static Bitmap hudBitmap9;
    public static Bitmap airstrikeHudIcon;
    public static SpineLoader levelSkeleton14;
    public static SpineLoader chaserDroneAnim;
    public static float motherSpawnerBossScale;
    public static float dropPodScale;
    /**
     * Replaced on every loadGuiAssets call. It is loaded while packing is set to NONE and released
     * by disposeAll.
     */
    public static Bitmap droneBulletBitmap;
    public static Bitmap hudBitmap10;
    public static Bitmap magnetHudIcon;
    public static SpineLoader levelSkeleton15;
    public static SpineLoader mgDroneAnim;
    public static float smallBugBotScale;
    public static float bombSiteScale;
    /**
     * Loaded once by loadNoAds, which loadGuiAssets calls. resetAll drops the reference without
     * disposing it, so the next loadNoAds builds a fresh bitmap.
     */
    public static Bitmap noAdsBitmap;
    /** Assigned by the screens and objects that load them (LevelClearScreen, GameOverScreen, ClearScreenTutorial, ExplosiveObject). */
    public static Bitmap levelClearBackground, transparentScreen;
    /** Alpha of the dimmed background behind the rank-up screen (RankUpScreen sets it). */
    public static float backgroundAlpha;
    public static SpineLoader explosiveObjectSkeleton;
    public static Bitmap hudBitmap11;
    public static Bitmap shieldHudIcon;
    public static SpineLoader levelSkeleton16;
    public static SpineLoader mgDroneAltAnim;
    public static float robotWithShieldScale;
    public static SpineLoader armyTruckAnim;
    public static Bitmap guiBitmap15;
    public static Bitmap hudBitmap12;
    public static Bitmap omniDroneHudIcon;
    public static SpineLoader levelSkeleton17;
    public static SpineLoader extraSkeleton1;
    public static float tank1Scale;
    public static SpineLoader enemyFormationAnim;
    public static Bitmap guiBitmap16;
    public static Bitmap hudBitmap13;
    public static Bitmap machineGunDroneHudIcon;
    public static SpineLoader levelSkeleton18;
    public static SpineLoader extraSkeleton2;
    public static float tank2Scale;
    public static SpineLoader directionAnim;
    public static Bitmap guiBitmap17;
    public static Bitmap hudBitmap14;
    public static Bitmap chaserDroneHudIcon;
    public static SpineLoader levelSkeleton19;
    public static SpineLoader extraSkeleton3;
    public static float tank3Scale;
    public static Bitmap levelBitmap1;
    public static Bitmap guiBitmap18;
    public static SpineLoader boostersAnim;
    public static Bitmap rocketLauncherDroneHudIcon;
    public static SpineLoader levelSkeleton20;
    public static SpineLoader extraSkeleton4;
    public static float tank4Scale;
    public static Bitmap levelBitmap2;
    public static Bitmap guiBitmap19;
    public static SpineLoader boosterVfxAnim;
    public static Bitmap autoHealDroneHudIcon;
    public static SpineLoader levelSkeleton21;
    public static SpineLoader extraSkeleton5;
    public static float tank5Scale;
    public static Bitmap levelBitmap3;
    public static Bitmap guiBitmap20;
    public static SpineLoader droneSmallAnim;
    public static Bitmap laserCooldownIcon;
    public static SpineLoader levelSkeleton22;
    public static SpineLoader extraSkeleton6;
    public static float jellyFishScale;
    public static Bitmap levelBitmap4;
    public static Bitmap guiBitmap21;
    public static SpineLoader levelClearAnim;
    public static Bitmap airstrikeCooldownIcon;
    public static SpineLoader levelSkeleton23;
    public static SpineLoader extraSkeleton7;
    public static float submarine1Scale;
    public static Bitmap levelBitmap5;
    public static Bitmap guiBitmap22;
    public static Bitmap halfCircleBitmap;
    public static Bitmap magnetCooldownIcon;
    public static SpineLoader levelSkeleton24;
    public static SpineLoader extraSkeleton8;
    public static float submarine2Scale;
    public static Bitmap levelBitmap6;
    public static Bitmap guiBitmap23;
    public static SpineLoader markerMissileAnim;
    public static Bitmap shieldCooldownIcon;
    public static SpineLoader levelSkeleton25;
    public static SpineLoader extraSkeleton9;
    public static float submarine3Scale;
    public static Bitmap levelBitmap7;
    public static SpineLoader levelSelectPalette;
    public static SpineLoader miscSkeleton3;
    public static Bitmap omniDroneCooldownIcon;
    public static SpineLoader levelSkeleton26;
    public static SpineLoader extraSkeleton10;
    public static float parachuteScale;
    public static Bitmap bubblesBitmap;
    public static Bitmap smallBarBitmap;
    /**
     * Set by loadLasers to a one-entry map holding "thunder" with the float 0.4f. The laser speeds
     * that the same method reads from its CSV are strings parsed to int, so readers of this map
     * must expect a Float value, not a String.
     */
    public static ObjectMap thunderSpeeds;
    public static Bitmap machineGunDroneCooldownIcon;
    public static SpineLoader levelSkeleton27;
    public static SpineLoader extraSkeleton11;
    /**
     * Passed to the power-up SpineLoader when loadPowerUp first builds it; it comes from the
     * powerUpScale key in loadScales.
     */
    public static float powerUpScale;
    public static Bitmap levelBitmap8;
    public static Bitmap smallFillBitmap;
    public static Bitmap smallHealthBarGuard;
    public static Bitmap chaserDroneCooldownIcon;
    public static SpineLoader levelSkeleton28;
    public static SpineLoader extraSkeleton12;
    /**
     * Read by loadPlayerAirSkeleton and loadPlayerWaterSkeleton (through SkeletonBinary.setScale)
     * and by loadPlayerSkin, but only when playerSkeletonAnim is null. A new value takes effect
     * only after disposePlayerSkeleton or resetAll clears that skeleton.
     */
    public static float playerScale;
    public static Bitmap levelBitmap9;
    public static Bitmap smallBarOutlineBitmap;
    public static Bitmap hudExtraBitmap1;
    public static Bitmap rocketLauncherDroneCooldownIcon;
    public static SpineLoader levelSkeleton29;
    public static SpineLoader extraSkeleton13;
    public static float ninjaRoboScale;
    /**
     * Paired with trailFrames. loadTrailFrames reloads both on every call, replacing whatever
     * arrays these fields held.
     */
    public static SpriteFrame[] trailArmFrames;
    public static Bitmap healthBarBitmap1;
    public static Bitmap hudExtraBitmap2;
    public static Bitmap autoHealDroneCooldownIcon;
    public static SpineLoader levelSkeleton30;
    public static SpineLoader extraSkeleton14;
    public static float aerialAI;
    public static SpriteFrame[] trailFrames;
    public static Bitmap healthBarBitmap2;
    public static Bitmap hudExtraBitmap3;
    public static Bitmap bossRushButton;
    public static SpineLoader levelSkeleton31;
    public static SpineLoader extraSkeleton15;
    public static float mothertankBossScale;
    /**
     * Loaded once by loadCoinFrames. It stays null if the coin sprites cannot be read, because the
     * IOException is caught and printed only when debug logging is on.
     */
    public static SpriteFrame[] coinFrames;
    public static Bitmap healthBarBitmap3;
    public static Bitmap hudExtraBitmap4;
    public static Bitmap bossRushButtonPressed;
    public static SpineLoader levelSkeleton32;
    public static SpineLoader extraSkeleton16;
    public static float smasherScale;
    public static Bitmap levelBitmap10;
    public static Bitmap healthBarBitmap4;
    public static Bitmap labelBackground, labelFrame, barLeftCap, barRightCap, rainbowBar, rainbowHolder, trailFill;
    public static Bitmap hudExtraBitmap5;
    public static Bitmap levelSelectButton;
    public static SpineLoader landMinesAnim;
    public static SpineLoader extraSkeleton17;
    public static float dancingBotScale;
    public static SpineLoader levelSelectTickAnim;
    public static float formationBlastScale;
    public static Bitmap hudExtraBitmap6;
    public static SpineLoader miscSkeleton4;
    public static SpineLoader levelSkeleton33;
    public static SpineLoader laserNodeAnim;
    public static float crawlerScale;
    public static Bitmap levelBitmap11;
    public static SpineLoader shakeSkeletonAnim;
    public static float tutorialSceneScale;
    public static SpineLoader droneAnim;
    public static SpineLoader levelSkeleton34;
    public static SpineLoader bombSiteAnim;
    public static float switchScale;
    /**
     * Created by loadWhiteFont only while null. It is disposed by disposeAll, and resetAll only
     * drops the reference.
     */
    public static SpriteFont whiteFont;
    public static SpineLoader shotGunBulletAnim;
    public static float tutorialPanelScale;
    public static Bitmap laserNodeBitmap;
    public static SpineLoader playerBulletAnim;
    public static SpineLoader boostersGuiAnim;
    public static float giantRoboBossScale;
    public static Bitmap usdCostIcon;
    public static SpineLoader gunAnim;
    public static float watchScale;
    public static SpineLoader cloudSyncAnim;
    public static SpineLoader objectSkeleton1;
    public static SpineLoader boostersScreenAnim;
    public static float wallTurretScale;
    public static Bitmap rcCostIcon;
    public static SpineLoader levelSelectAnim;
    /**
     * This is the only float field here with a non-zero initial value. resetAll puts it back to
     * 1.0, and loadScales never sets it, so loadLevelSelectTick builds its skeleton at 1.0 unless
     * other code assigns a different value.
     */
    public static float levelSelectScale = 1.0F;
    public static SpineLoader shootAnim;
    public static SpineLoader enemyBulletAnim;
    public static SpineLoader quickShopAnim;
    public static float waterMineScale;
    public static Bitmap pcCostIcon;
    public static SpineLoader shipSelectAnim;
    public static float bulletsGUIScale;
    public static SpineLoader patternsAnim;
    public static SpineLoader fireVfxAnim;
    public static SpineLoader miscSkeleton1;
    public static float sensorBombScale;
    public static Bitmap timeCostIcon;
    public static SpriteFont smallFont;
    /**
     * Used instead of vfxScale by loadVfx, loadAdditiveVfx and loadSmokeVfx when drawOnGUIActors
     * is true. loadScales sets it from the vfxScaleGUI key; resetAll does not zero it.
     */
    public static float vfxScaleGUI;
    public static SpineLoader redScreenAnim;
    public static SpineLoader additiveVfxAnim;
    public static SpineLoader parachuteAnim;
    public static float motherbotScale;
    public static Bitmap guiBitmap1;
    /**
     * Rebuilt from Configs/GameObjects/Booster.csv on every loadBoosterData call. No method in
     * this class releases it.
     */
    public static EnemyConfig boosterConfig;
    public static SpineLoader sceneSkeleton1;
    public static SpineLoader slowMoAnim;
    public static SpineLoader vfxAnim;
    public static SpineLoader airStrikerAnim;
    public static float runningBombScale;
    public static Bitmap guiBitmap2;
    public static SpineLoader airStrikeAnim;
    public static SpineLoader sceneSkeleton2;
    public static SpineLoader warningScreenAnim;
    public static SpineLoader smokeVfxAnim;
    public static SpineLoader miscSkeleton2;
    public static float antBossScale;
    public static Bitmap guiBitmap3;
    public static Bitmap effectBitmap1;
    public static SpineLoader sceneSkeleton3;
    /**
     * Loaded together with effectFrames1 to effectFrames8 by loadBullets. That block runs again
     * whenever this field or effectFrames2 is null.
     */
    public static SpriteFrame[] laserBeamFrames;
    public static SpineLoader sideMissionAnim;
    public static SpineLoader tutorialPanelAnim;
    public static float airStrikePlaneScale;
    public static Bitmap guiBitmap4;
    public static Bitmap effectBitmap2;
    public static SpineLoader sceneSkeleton4;
    /**
     * effectFrames1 to effectFrames8 hold the eight laser-beam sequences that loadBullets loads in
     * order. They load as a set, but disposeAll and resetAll handle each one separately.
     */
    public static SpriteFrame[] effectFrames1;
    public static SpineLoader powerUpAnim;
    public static SpineLoader tutorialSceneAnim;
    public static float explosiveObjectScale;
    public static Bitmap guiBitmap5;
    public static Bitmap effectBitmap3;
    public static SpineLoader sceneSkeleton5;
    public static SpriteFrame[] effectFrames2;
    public static SpineLoader objectSkeleton2;
    /**
     * Holds the string-valued map parsed by the last loadScales call. resetAll replaces it with an
     * empty map, and disposeAll sets it to null, so code reading it after disposeAll must allow
     * for null.
     */
    public static ObjectMap scaleConfig;
    public static float armyTruckScale;
    public static SpineLoader pauseSkeletonAnim;
    public static Bitmap effectBitmap4;
    public static SpineLoader sceneSkeleton6;
    public static SpriteFrame[] effectFrames3;
    public static SpineLoader objectSkeleton3;
    public static float humanRescueScale;
    /**
     * Scale for the player drone skeletons (heavy, machine gun with its alternate, and chaser),
     * read from the playerDrone key. At 0 the drones are built at scale 0.
     */
    public static float playerDrone;
    public static Bitmap rateSubmit;
    public static Bitmap statsPanelBitmap;
    public static Bitmap statsRowBitmap;
    public static Bitmap continueButtonUp, continueButtonDown;
    public static Bitmap retryButtonBitmap, retryButtonPressedBitmap;
    public static Bitmap menuButtonBitmap, menuButtonPressedBitmap;
    public static Bitmap effectBitmap5;
    public static SpineLoader sceneSkeleton7;
    public static SpriteFrame[] effectFrames4;
    public static SpineLoader objectSkeleton4;
    public static float powerUpGUIScale;
    public static float directionScale;
    public static Bitmap rateSubmitPressed;
    public static Bitmap effectBitmap6;
    public static SpineLoader sceneSkeleton8;
    public static SpriteFrame[] effectFrames5;
    public static SpineLoader objectSkeleton5;
    public static float shotGunBulletScale;
    public static float laserNodeScale;
    public static Bitmap rateBase;
    public static Bitmap effectBitmap7;
    public static SpineLoader sceneSkeleton9;
    public static SpriteFrame[] effectFrames6;
    public static SpineLoader objectSkeleton6;
    public static float bulletsScale;
    public static float platformScale;
    public static Bitmap rateReviewFull;
    public static Bitmap effectBitmap8;
    public static SpineLoader sceneSkeleton10;
    public static SpriteFrame[] effectFrames7;
    public static SpineLoader objectSkeleton7;
    public static float vfxScale;
    public static float collapsingPlatformScale;
    public static Bitmap rateReviewEmpty;
    public static Bitmap effectBitmap9;
    public static SpineLoader sceneSkeleton11;
    /**
     * Shared by loadPlayerAirSkeleton, loadPlayerWaterSkeleton and loadPlayerSkin. Each builds it
     * only when it is null, so whichever runs first decides the variant until
     * disposePlayerSkeleton clears it.
     */
    public static SpineLoader playerSkeletonAnim;
    public static SpineLoader objectSkeleton8;
    public static float flyingBot1Scale;
    public static float raftPlatformScale;
    public static Bitmap guiBitmap6;
    public static Bitmap effectBitmap10;
    public static SpineLoader sceneSkeleton12;
    public static SpineLoader levelSkeleton1;
    public static SpineLoader objectSkeleton9;
    public static float flyingBot2Scale;
    public static float machineGunScale;
    public static Bitmap guiBitmap7;
    public static Bitmap effectBitmap11;
    public static SpineLoader sceneSkeleton13;
    public static SpineLoader levelSkeleton2;
    public static SpineLoader objectSkeleton10;
    /**
     * Filled from the helicopterScale key in loadScales, not from a key spelled like this field.
     */
    public static float helicopterScaleLower;
    public static float crawlerBotScale;
    public static Bitmap guiBitmap8;
    public static Bitmap effectBitmap12;
    public static SpineLoader sceneSkeleton14;
    public static SpineLoader levelSkeleton3;
    public static SpineLoader objectSkeleton11;
    public static float bigGuyScale;
    public static float directionPointerScale;
    public static Bitmap guiBitmap9;
    public static Bitmap effectBitmap13;
    public static SpineLoader sceneSkeleton15;
    public static SpineLoader levelSkeleton4;
    public static SpineLoader objectSkeleton12;
    public static float fatGuyScale;
    public static float wallCrawlerBossScale;
    public static Bitmap guiBitmap10;
    public static Bitmap effectBitmap14;
    public static SpineLoader sceneSkeleton16;
    public static SpineLoader levelSkeleton5;
    public static SpineLoader objectSkeleton13;
    public static float smallGuyScale;
    public static float formationAttackScale;
    public static SpriteFrame[] effectFrames8;
    public static Bitmap effectBitmap15;
    public static SpineLoader sceneSkeleton17;
    public static SpineLoader waveHudAnim;
    public static SpineLoader objectSkeleton14;
    public static float humanTurretScale;
    public static float ariesBossScale;
    /**
     * Maps each animated laser's file name (the last path segment, without extension) to its
     * SpriteAnimation. The outer null test in loadLasers uses this map, so the whole laser set
     * loads only once.
     */
    public static ObjectMap laserAnims;
    public static Bitmap hudBitmap1;
    public static SpineLoader sceneSkeleton18;
    public static SpineLoader levelSkeleton6;
    public static SpineLoader objectSkeleton15;
    public static float bombThrowerPlane;
    public static float scorpioBossScale;
    /**
     * Uses the same keys as laserAnims and holds the very SpriteFrame arrays handed to those
     * animations.
     */
    public static ObjectMap laserFrames;
    public static Bitmap hudBitmap2;
    public static SpineLoader sceneSkeleton19;
    public static SpineLoader levelSkeleton7;
    public static SpineLoader switchAnim;
    public static float smasherPlane;
    public static float sagittariusBossScale;
    /**
     * Unlike the other laser maps, its keys keep the file extension, because loadLasers collects
     * these paths with appendParent false. For example, an anticipation file red.png is stored
     * under "red.png".
     */
    public static ObjectMap laserAnticipations;
    public static Bitmap hudBitmap3;
    public static SpineLoader sceneSkeleton20;
    public static SpineLoader levelSkeleton8;
    public static Bitmap objectBitmap1;
    public static float policeJeepScale;
    public static float geminiBossScale;
    public static Bitmap redTickBitmap;
    public static Bitmap hudBitmap4;
    public static SpineLoader victoryDefeatedAnim;
    public static SpineLoader levelSkeleton9;
    public static Bitmap objectBitmap2;
    public static float truckScale;
    public static float zodiacBossScale;
    public static Bitmap guiBitmap11;
    public static Bitmap hudBitmap5;
    public static SpineLoader trailAnim;
    public static SpineLoader levelSkeleton10;
    public static Bitmap objectBitmap3;
    /**
     * Passed to loadWaveHud's SpineLoader; resetAll zeroes it with the other scales.
     */
    public static float waveCompleteScale;
    public static float wallMachineBossScale;
    public static Bitmap guiBitmap12;
    public static Bitmap hudBitmap6;
    public static SpineLoader planeSelectorAnim;
    public boolean initialized = false;


    /**
     * Builds the heavy drone skeleton from its folder at the playerDrone scale. The scale must
     * already be set by loadScales, or the drone is built at 0.
     */
    public static void loadHeavyDrone() {
        if (heavyDroneAnim == null) {
            heavyDroneAnim = new SpineLoader("Images/GameObjects/Player/Drones/Heavy", playerDrone);
        }
    }


    /**
     * Builds three laser maps and one speed map in a single pass, guarded by laserAnims. Animated
     * lasers are found by walking Images/lasers/animated, preferring the extracted bundle folder
     * when it exists. Each is loaded as sprite frames, given a speed from laserAnimSpeeds.csv, and
     * stored under its file name in laserFrames and laserAnims. Anticipation images are then
     * collected from Images/lasers/anticipations into laserAnticipations. A failure on one
     * animated file skips only that file.
     */
    public static void loadLasers() { //Laser
        if (laserAnims == null) {
            laserAnims = new ObjectMap();
            laserFrames = new ObjectMap();
            // Maps a laser file name to its speed as a string, and is used only within this call.
            // A name with no entry falls back to the default below.
            ObjectMap map = TextResourceLoader.loadProperties("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ObjectList objectList = new ObjectList();
            // appendParent true makes collectPngFiles add paths without the .png extension.
            // SpriteFrame.loadSprites then receives the bare path, and the key derived below has
            // no extension.
            collectImages("Images/lasers/animated", objectList, true);
            for (int i = 0; i < objectList.size(); i++) {

                // Created before the try. If loadSprites throws IOException, this animation is
                // discarded and no entry is added for that file under either map.
                SpriteAnimation spriteAnimation = new SpriteAnimation(null);
                try {
                    SpriteFrame[] spriteFrames = SpriteFrame.loadSprites((String) objectList.get(i));
                    for (int i2 = 0; i2 < spriteFrames.length; i2++) {
                        spriteFrames[i2].image.setWrap(1, 0);
                    }
                    // Only the last path segment is kept. For example,
                    // Images/lasers/animated/beams/blue becomes key "blue", the same whether the
                    // path came from the local bundle folder or from internal assets.
                    String[] split = ((String) objectList.get(i)).split("/");

                    // Default second argument to setFrames when the CSV has no row for this laser.
                    // If the map returns "120" for key "blue", the animation gets 120 instead.
                    int parseInt = 150;
                    if (map.get(split[split.length - 1]) != null) {
                        // A value that is not a valid integer throws NumberFormatException. The
                        // catch below handles only IOException, so that exception leaves
                        // loadLasers.
                        parseInt = Integer.parseInt((String) map.get(split[split.length - 1]));
                    }
                    // The same array goes into laserFrames and, through setFrames, into the
                    // animation, so both maps share one set of frames per laser.
                    laserFrames.put(split[split.length - 1], spriteFrames);
                    spriteAnimation.setFrames(spriteFrames, parseInt);
                    laserAnims.put(split[split.length - 1], spriteAnimation);
                } catch (IOException e) {
                    if (GameConfigManager.debugLogging) e.printStackTrace();
                }
            }
            laserAnticipations = new ObjectMap();
            objectList = new ObjectList();
            // appendParent false keeps the full path with .png, so the Bitmap gets the real file
            // path and the map key includes the extension.
            collectImages("Images/lasers/anticipations", objectList, false);
            for (int i3 = 0; i3 < objectList.size(); i3++) {
                String[] split2 = ((String) objectList.get(i3)).split("/");
                laserAnticipations.put(split2[split2.length - 1], new Bitmap((String) objectList.get(i3)));
            }
            thunderSpeeds = new ObjectMap();
            // Filled only once, inside the laserAnims guard, so a later loadLasers call while
            // laserAnims is set leaves it unchanged.
            thunderSpeeds.put("thunder", 0.4f);
        }
    }

    /**
     * Loads the laser node image with packing set to NONE, then restores the default with
     * resetPacking. The setting applies only to this bitmap and does not carry into later loads.
     */
    public static void loadLaserNodeBitmap() { //Laser
        if (laserNodeBitmap == null) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            laserNodeBitmap = new Bitmap("Images/GameObjects/laserNode/laser.png");
            Bitmap.resetPacking();
        }

    }

    /**
     * Uses laserNodeScale from loadScales; built at 0 if called before that key is read.
     */
    public static void loadLaserNode() { //Laser
        if (laserNodeAnim == null) {
            laserNodeAnim = new SpineLoader("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    /**
     * Rebuilds the level clear and victory/defeated skeletons on every call, replacing earlier
     * loaders without disposing them here. The remaining bitmaps load in separate groups, and each
     * group is guarded by one field.
     */
    public static void loadLevelClearScreen() { //Level_Clear
        levelClearAnim = new SpineLoader("Images/GUI/LevelClearScreen/", 1);
        victoryDefeatedAnim = new SpineLoader("Images/GUI/VictoryDefeatedAnim/", 1);
        // The stats panel and its row bar, shared by the level clear, game over and result screens.
        if (statsPanelBitmap == null) {
            statsPanelBitmap = new Bitmap("Images/GUI/LevelClearScreen/statsPanel.png");
            statsRowBitmap = new Bitmap("Images/GUI/LevelClearScreen/statsRow.png");
        }
        // The buttons under the stats panel: continue, retry and menu, each with its pressed frame.
        if (continueButtonUp == null) {
            continueButtonUp = new Bitmap("Images/GUI/LevelClearScreen/continue.png");
            continueButtonDown = new Bitmap("Images/GUI/LevelClearScreen/continuePressed.png");
            retryButtonBitmap = new Bitmap("Images/GUI/LevelClearScreen/retry.png");
            retryButtonPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/retryPressed.png");
            menuButtonBitmap = new Bitmap("Images/GUI/LevelClearScreen/menu.png");
            menuButtonPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/menuPressed.png");
        }
        // The three rate-us images are guarded one by one, so a missing one is reloaded without
        // touching the others.
        if (rateReviewEmpty == null) {
            rateReviewEmpty = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (rateReviewFull == null) {
            rateReviewFull = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateBase == null) {
            rateBase = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        // rateSubmitPressed shares rateSubmit's guard, so it is reloaded only when rateSubmit
        // itself is null.
        if (rateSubmit == null) {
            rateSubmit = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            rateSubmitPressed = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }

    }

    /**
     * All three buttons sit behind the bossRushButton test. resetAll nulls bossRushButton and
     * levelSelectButton, which makes the next call reload all three.
     */
    public static void loadBossRushButtons() {
        if (bossRushButton == null) {
            bossRushButton = new Bitmap("Images/bossRush.png");
            bossRushButtonPressed = new Bitmap("Images/bossRush_pressed.png");
            levelSelectButton = new Bitmap("Images/levelSelect.png");
        }
    }

    /**
     * Both skeletons are rebuilt on every call at scale 1, with no null check, unlike most loaders
     * here.
     */
    public static void loadLevelSelectView() {
        levelSelectAnim = new SpineLoader("Images/GUI/viewLevelSelect", 1);
        levelSelectPalette = new SpineLoader("Images/GUI/viewLevelSelect/pallette", 1);
    }

    /**
     * The alternate MG skeleton loads only with the main one, since only mgDroneAnim is tested.
     * Both use the playerDrone scale.
     */
    public static void loadMachineGunDrone() {
        if (mgDroneAnim == null) {
            mgDroneAnim = new SpineLoader("Images/GameObjects/Player/Drones/MG", playerDrone);
            mgDroneAltAnim = new SpineLoader("Images/GameObjects/Player/Drones/MG/alternate", playerDrone);
        }
    }

    /**
     * Built once at a fixed scale of 1, independent of loadScales.
     */
    public static void loadMarkerMissile() {
        if (markerMissileAnim == null) {
            markerMissileAnim = new SpineLoader("Images/GameObjects/markerMissile", 1);
        }
    }

    /**
     * The tick skeleton and redTickBitmap have independent null checks, so either can be reloaded
     * alone. The skeleton uses levelSelectScale, which defaults to 1.0.
     */
    public static void loadLevelSelectTick() { //SelectLevel
        if (levelSelectTickAnim == null) {
            levelSelectTickAnim = new SpineLoader("Images/GUI/viewLevelSelect/", levelSelectScale);
        }
        if (redTickBitmap == null) {
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }

    /**
     * Loaded once; disposeAll disposes it, and resetAll only clears the reference.
     */
    public static void loadNoAds() {

        if (noAdsBitmap == null) {
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }

    }

    /**
     * parachuteScale comes from loadScales and is read once here, when the loader is first built.
     */
    public static void loadParachute() {
        if (parachuteAnim == null) {
            parachuteAnim = new SpineLoader("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    /**
     * Built once at scale 1 from Images/patterns; released by disposeAll.
     */
    public static void loadPatterns() {
        if (patternsAnim == null) {
            patternsAnim = new SpineLoader("Images/patterns/", 1);
        }
    }

    /**
     * Built once at scale 1. disposeAll disposes it, while resetAll only nulls it so that the next
     * call rebuilds it.
     */
    public static void loadPauseScreen() { //Pause
        if (pauseSkeletonAnim == null) {
            pauseSkeletonAnim = new SpineLoader("Images/GUI/PauseScreen/skeleton/", 1);
        }
    }

    /**
     * Builds the player skeleton by hand from the equipped skin's atlas and the binary skeleton in
     * skel/max_air, then loads the gun skeleton. playerScale is applied through
     * SkeletonBinary.setScale, so bone and attachment values are scaled as the data is read. This
     * differs from loadPlayerWaterSkeleton only in the max_air folder. The gun has its own null
     * check, so it loads even when the player skeleton already exists.
     */
    public static void loadPlayerAirSkeleton() { //player
        if (playerSkeletonAnim == null) {
            DebugManager.log("Loading loadPlayerSkeleton");
            float atlasScale = playerScale;
            // The atlas is always read from the skin's root folder; only the .skel file differs
            // between the air and water variants.
            TextureAtlas skeletonAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/"+PlayerProgress.getEquippedSkin()+"/skeleton.atlas");
            SkeletonBinary spineSkeletonBinary = new SkeletonBinary(skeletonAtlas);
            spineSkeletonBinary.setScale(atlasScale);
            String path = "Images/GameObjects/Player/Skin/"+PlayerProgress.getEquippedSkin()+"/skel/max_air/";
            // A true result from AssetBundleCache.ensureAssetAvailable ends the call before the
            // skeleton is read. playerSkeletonAnim then stays null and the gun is not loaded on
            // this call, so a later call goes through the whole block again.
            if(AssetBundleCache.ensureAssetAvailable(path+"/skeleton.skel")) return;
            // resolveAssetFile supplies the file handle for the skeleton file. readSkeletonData
            // applies the scale set above while decoding.
            SkeletonData skeletonData = spineSkeletonBinary.readSkeletonData(AssetBundleCache.resolveAssetFile(path+"/skeleton.skel"));
            playerSkeletonAnim = new SpineLoader(skeletonAtlas, skeletonData);
        }
        if (gunAnim == null) {
            // The gun skeleton uses a fixed 0.1f scale, not playerScale.
            gunAnim = new SpineLoader("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * Uses a fixed 0.1f scale, unlike the player drones, which use playerDrone. loadBoosterData
     * loads the same folder separately at 0.2f into droneSmallAnim.
     */
    public static void loadDrone() { //Drones
        if (droneAnim == null) {
            droneAnim = new SpineLoader("Images/GameObjects/Drone", 0.1f);
        }
    }

    /**
     * Loads the whole folder of the given skin through SpineLoader at playerScale, instead of the
     * equipped skin's max_air or max_water skeleton. It fills the same field as the two player
     * skeleton loaders, so a skin already loaded by either of them is kept.
     */
    public static void loadPlayerSkin(String skinName) {
        if (playerSkeletonAnim == null) {
            playerSkeletonAnim = new SpineLoader("Images/GameObjects/Player/Skin/"+skinName+"/", playerScale);
        }
    }

    /**
     * Same steps as loadPlayerAirSkeleton, but it reads the skeleton from skel/max_water. Since
     * both fill playerSkeletonAnim, switching between air and water needs disposePlayerSkeleton in
     * between.
     */
    public static void loadPlayerWaterSkeleton() { //player
        if (playerSkeletonAnim == null) {
            DebugManager.log("Loading loadPlayerSkeleton");
            float atlasScale = playerScale;
            TextureAtlas skeletonAtlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/"+PlayerProgress.getEquippedSkin()+"/skeleton.atlas");
            SkeletonBinary spineSkeletonBinary = new SkeletonBinary(skeletonAtlas);
            spineSkeletonBinary.setScale(atlasScale);
            String path = "Images/GameObjects/Player/Skin/"+PlayerProgress.getEquippedSkin()+"/skel/max_water/";
            // As in the air variant, a true result returns before the skeleton and the gun are
            // built.
            if(AssetBundleCache.ensureAssetAvailable(path+"/skeleton.skel")) return;

            SkeletonData skeletonData = spineSkeletonBinary.readSkeletonData(AssetBundleCache.resolveAssetFile(path+"/skeleton.skel"));
            playerSkeletonAnim = new SpineLoader(skeletonAtlas, skeletonData);
        }
        if (gunAnim == null) {
            gunAnim = new SpineLoader("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * Built once at powerUpScale.
     */
    public static void loadPowerUp() {
        if (powerUpAnim == null) {
            powerUpAnim = new SpineLoader("Images/GameObjects/PowerUp/", powerUpScale);
        }

    }

    /**
     * The cross bitmap is created inside the quickShopAnim guard, so it exists only once the quick
     * shop skeleton has been loaded by this method.
     */
    public static void loadQuickShop() {
        if (quickShopAnim == null) {
            quickShopCrossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            quickShopAnim = new SpineLoader("Images/GUI/quickShop", 1);
        }
    }

    /**
     * Built once at a fixed 0.67 scale.
     */
    public static void loadRedScreen() {  //Red_Screen
        if (redScreenAnim == null) {
            redScreenAnim = new SpineLoader("Images/GUI/Red_screen_image/redScreen/", .67f);
        }
    }

    /**
     * halfCircleBitmap is loaded here and nowhere else in this class. Until this runs,
     * getCooldownIcon and getHudIcon return null for unknown ids.
     */
    public static void loadHumanRescue() {
        if (humanRescueAnim == null) {
            halfCircleBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/half_circle");
            humanRescueAnim = new SpineLoader("Images/GameObjects/humanRescue", humanRescueScale);
        }
    }

    /**
     * Built once at 0.5 scale. Its counterpart disposeCloudSync is also the first step of
     * disposeAll.
     */
    public static void loadCloudSync() {  //cloudSync
        if(cloudSyncAnim==null){
            cloudSyncAnim=new SpineLoader("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton",0.5F);
        }
    }

    /**
     * Loads a properties file into scaleConfig and copies each recognised key into its scale
     * field, parsing the string with Float.parseFloat. Keys absent from the file leave their field
     * at its current value, which is 0 after resetAll or the value from an earlier loadScales
     * call. A malformed number throws NumberFormatException and stops the remaining assignments.
     * For example, a map entry playerScale with value "0.35" sets playerScale to 0.35f.
     */
    public static void loadScales(String configFile) {
        // Replaces the previous map entirely; the fields are not cleared first.
        scaleConfig = TextResourceLoader.loadProperties(configFile);
        if (scaleConfig.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat((String) scaleConfig.get("tutorialSceneScale"));
        }
        if (scaleConfig.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) scaleConfig.get("tutorialPanelScale"));
        }
        if (scaleConfig.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) scaleConfig.get("watchScale"));
        }
        if (scaleConfig.containsKey("bigGuyScale")) {
            bigGuyScale = Float.parseFloat((String) scaleConfig.get("bigGuyScale"));
        }
        if (scaleConfig.containsKey("smallGuyScale")) {
            smallGuyScale = Float.parseFloat((String) scaleConfig.get("smallGuyScale"));
        }
        if (scaleConfig.containsKey("fatGuyScale")) {
            fatGuyScale = Float.parseFloat((String) scaleConfig.get("fatGuyScale"));
        }
        if (scaleConfig.containsKey("humanTurretScale")) {
            humanTurretScale = Float.parseFloat((String) scaleConfig.get("humanTurretScale"));
        }
        if (scaleConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlane = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        }
        if (scaleConfig.containsKey("smasherPlane")) {
            smasherPlane = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
        }
        if (scaleConfig.containsKey("flyingBot1Scale")) {
            flyingBot1Scale = Float.parseFloat((String) scaleConfig.get("flyingBot1Scale"));
        }
        if (scaleConfig.containsKey("flyingBot2Scale")) {
            flyingBot2Scale = Float.parseFloat((String) scaleConfig.get("flyingBot2Scale"));
        }
        if (scaleConfig.containsKey("wallTurretScale")) {
            wallTurretScale = Float.parseFloat((String) scaleConfig.get("wallTurretScale"));
        }
        if (scaleConfig.containsKey("tank1Scale")) {
            tank1Scale = Float.parseFloat((String) scaleConfig.get("tank1Scale"));
        }
        if (scaleConfig.containsKey("tank2Scale")) {
            tank2Scale = Float.parseFloat((String) scaleConfig.get("tank2Scale"));
        }
        if (scaleConfig.containsKey("tank3Scale")) {
            tank3Scale = Float.parseFloat((String) scaleConfig.get("tank3Scale"));
        }
        if (scaleConfig.containsKey("tank4Scale")) {
            tank4Scale = Float.parseFloat((String) scaleConfig.get("tank4Scale"));
        }
        if (scaleConfig.containsKey("tank5Scale")) {
            tank5Scale = Float.parseFloat((String) scaleConfig.get("tank5Scale"));
        }
        if (scaleConfig.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat((String) scaleConfig.get("bulletsScale"));
        }
        if (scaleConfig.containsKey("powerUpGUIScale")) {
            powerUpGUIScale = Float.parseFloat((String) scaleConfig.get("powerUpGUIScale"));
        }
        if (scaleConfig.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat((String) scaleConfig.get("shotGunBulletScale"));
        }
        if (scaleConfig.containsKey("bulletsGUIScale")) {
            bulletsGUIScale = Float.parseFloat((String) scaleConfig.get("bulletsGUIScale"));
        }
        if (scaleConfig.containsKey("vfxScaleGUI")) {
            vfxScaleGUI = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
        }
        if (scaleConfig.containsKey("formationBlastScale")) {
            formationBlastScale = Float.parseFloat((String) scaleConfig.get("formationBlastScale"));
        }
        if (scaleConfig.containsKey("policeJeepScale")) {
            policeJeepScale = Float.parseFloat((String) scaleConfig.get("policeJeepScale"));
        }
        if (scaleConfig.containsKey("truckScale")) {
            truckScale = Float.parseFloat((String) scaleConfig.get("truckScale"));
        }
        if (scaleConfig.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat((String) scaleConfig.get("waveCompleteScale"));
        }
        if (scaleConfig.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat((String) scaleConfig.get("armyTruckScale"));
        }
        // The config key is helicopterScale, while the field it fills is helicopterScaleLower.
        if (scaleConfig.containsKey("helicopterScale")) {
            helicopterScaleLower = Float.parseFloat((String) scaleConfig.get("helicopterScale"));
        }
        if (scaleConfig.containsKey("smallBugBotScale")) {
            smallBugBotScale = Float.parseFloat((String) scaleConfig.get("smallBugBotScale"));
        }
        if (scaleConfig.containsKey("robotWithShieldScale")) {
            robotWithShieldScale = Float.parseFloat((String) scaleConfig.get("robotWithShieldScale"));
        }
        if (scaleConfig.containsKey("jellyFishScale")) {
            jellyFishScale = Float.parseFloat((String) scaleConfig.get("jellyFishScale"));
        }
        if (scaleConfig.containsKey("submarine1Scale")) {
            submarine1Scale = Float.parseFloat((String) scaleConfig.get("submarine1Scale"));
        }
        if (scaleConfig.containsKey("submarine2Scale")) {
            submarine2Scale = Float.parseFloat((String) scaleConfig.get("submarine2Scale"));
        }
        if (scaleConfig.containsKey("submarine3Scale")) {
            submarine3Scale = Float.parseFloat((String) scaleConfig.get("submarine3Scale"));
        }
        if (scaleConfig.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat((String) scaleConfig.get("vfxScale"));
        }
        if (scaleConfig.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat((String) scaleConfig.get("waterMineScale"));
        }
        if (scaleConfig.containsKey("sensorBombScale")) {
            sensorBombScale = Float.parseFloat((String) scaleConfig.get("sensorBombScale"));
        }
        if (scaleConfig.containsKey("bugBossScale")) {
            bugBossScale = Float.parseFloat((String) scaleConfig.get("bugBossScale"));
        }
        if (scaleConfig.containsKey("jumBossScale")) {
            jumBossScale = Float.parseFloat((String) scaleConfig.get("jumBossScale"));
        }
        if (scaleConfig.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat((String) scaleConfig.get("jumBossWaveScale"));
        }
        if (scaleConfig.containsKey("ninjaRoboScale")) {
            ninjaRoboScale = Float.parseFloat((String) scaleConfig.get("ninjaRoboScale"));
        }
        if (scaleConfig.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale = Float.parseFloat((String) scaleConfig.get("motherSpawnerBossScale"));
        }
        if (scaleConfig.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat((String) scaleConfig.get("parachuteScale"));
        }
        if (scaleConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) scaleConfig.get("playerScale"));
        }
        if (scaleConfig.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        }
        if (scaleConfig.containsKey("mothertankBossScale")) {
            mothertankBossScale = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        }
        if (scaleConfig.containsKey("aerialAI")) {
            aerialAI = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        }
        if (scaleConfig.containsKey("motherbotScale")) {
            motherbotScale = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("antBossScale")) {
            antBossScale = Float.parseFloat((String) scaleConfig.get("antBossScale"));
        }
        if (scaleConfig.containsKey("smasherScale")) {
            smasherScale = Float.parseFloat((String) scaleConfig.get("smasherScale"));
        }
        if (scaleConfig.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat((String) scaleConfig.get("airStrikePlaneScale"));
        }
        if (scaleConfig.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat((String) scaleConfig.get("explosiveObjectScale"));
        }
        if (scaleConfig.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat((String) scaleConfig.get("formationAttackScale"));
        }
        // playerDrone is shared by the heavy, machine gun, alternate machine gun and chaser drone
        // loaders.
        if (scaleConfig.containsKey("playerDrone")) {
            playerDrone = Float.parseFloat((String) scaleConfig.get("playerDrone"));
        }
        if (scaleConfig.containsKey("dancingBotScale")) {
            dancingBotScale = Float.parseFloat((String) scaleConfig.get("dancingBotScale"));
        }
        if (scaleConfig.containsKey("switchScale")) {
            switchScale = Float.parseFloat((String) scaleConfig.get("switchScale"));
        }
        if (scaleConfig.containsKey("crawlerScale")) {
            crawlerScale = Float.parseFloat((String) scaleConfig.get("crawlerScale"));
        }
        if (scaleConfig.containsKey("humanRescueScale")) {
            humanRescueScale = Float.parseFloat((String) scaleConfig.get("humanRescueScale"));
        }
        if (scaleConfig.containsKey("directionScale")) {
            directionScale = Float.parseFloat((String) scaleConfig.get("directionScale"));
        }
        if (scaleConfig.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale = Float.parseFloat((String) scaleConfig.get("wallCrawlerBossScale"));
        }
        if (scaleConfig.containsKey("ariesBossScale")) {
            ariesBossScale = Float.parseFloat((String) scaleConfig.get("ariesBossScale"));
        }
        if (scaleConfig.containsKey("scorpioBossScale")) {
            scorpioBossScale = Float.parseFloat((String) scaleConfig.get("scorpioBossScale"));
        }
        if (scaleConfig.containsKey("sagittariusBossScale")) {
            sagittariusBossScale = Float.parseFloat((String) scaleConfig.get("sagittariusBossScale"));
        }
        if (scaleConfig.containsKey("geminiBossScale")) {
            geminiBossScale = Float.parseFloat((String) scaleConfig.get("geminiBossScale"));
        }
        if (scaleConfig.containsKey("zodiacBossScale")) {
            zodiacBossScale = Float.parseFloat((String) scaleConfig.get("zodiacBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossScale")) {
            wallMachineBossScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossSpawnerScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossWeakSpotScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("giantRoboBossScale")) {
            giantRoboBossScale = Float.parseFloat((String) scaleConfig.get("giantRoboBossScale"));
        }
        // laserNodeScale is read later by loadLaserNode, so that loader must come after this call.
        if (scaleConfig.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat((String) scaleConfig.get("laserNodeScale"));
        }
        if (scaleConfig.containsKey("platformScale")) {
            platformScale = Float.parseFloat((String) scaleConfig.get("platformScale"));
        }
        if (scaleConfig.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale = Float.parseFloat((String) scaleConfig.get("collapsingPlatformScale"));
        }
        if (scaleConfig.containsKey("raftPlatformScale")) {
            raftPlatformScale = Float.parseFloat((String) scaleConfig.get("raftPlatformScale"));
        }
        if (scaleConfig.containsKey("machineGunScale")) {
            machineGunScale = Float.parseFloat((String) scaleConfig.get("machineGunScale"));
        }
        if (scaleConfig.containsKey("crawlerBotScale")) {
            crawlerBotScale = Float.parseFloat((String) scaleConfig.get("crawlerBotScale"));
        }
        if (scaleConfig.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat((String) scaleConfig.get("directionPointerScale"));
        }
        if (scaleConfig.containsKey("dropPodScale")) {
            dropPodScale = Float.parseFloat((String) scaleConfig.get("dropPodScale"));
        }
        if (scaleConfig.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat((String) scaleConfig.get("bombSiteScale"));
        }
    }

    /**
     * Built once at scale 1. disposeAll reaches this field twice, and the second pass finds null
     * and does nothing.
     */
    public static void loadShakeSkeleton() {
        if (shakeSkeletonAnim == null) {
            shakeSkeletonAnim = new SpineLoader("Images/GameObjects/enemies/shakeSkeleton", 1);
        }
    }

    /**
     * Built once at scale 1 from Images/shootAnims.
     */
    public static void loadShootAnims() {
        if (shootAnim == null) {
            shootAnim = new SpineLoader("Images/shootAnims/", 1);
        }
    }

    /**
     * Disposes each loaded resource it lists and sets the field to null, so the matching load
     * methods build fresh instances on their next call. Each step checks for null first, so it can
     * run when only some assets were loaded. Helper calls release the cloud sync skeleton, the HUD
     * bitmaps and the effect bitmaps. The method ends with the laser maps, whose stored values are
     * disposed one by one before the maps are cleared.
     */
    public static void disposeAll() {
        // Runs first, so the cloud sync skeleton is released even though it is not in the list
        // below.
        disposeCloudSync();
        if (bossRushButton != null) {
            bossRushButton.dispose();
        }
        bossRushButton = null;
        if (bossRushButtonPressed != null) {
            bossRushButtonPressed.dispose();
        }
        bossRushButtonPressed = null;
        if (levelSelectButton != null) {
            levelSelectButton.dispose();
        }
        levelSelectButton = null;
        if (laserNodeBitmap != null) {
            laserNodeBitmap.dispose();
        }
        laserNodeBitmap = null;
        // Only the reference held in AssetCacheHolder is dropped; nothing is disposed for it here.
        AssetCacheHolder.cached = null;
        // disposeHudBitmaps and disposeEffectBitmaps assume that their whole groups were loaded
        // whenever the first bitmap of a group is non-null.
        disposeHudBitmaps();
        disposeEffectBitmaps();
        if (miscSkeleton3 != null) {
            miscSkeleton3.dispose();
        }
        miscSkeleton3 = null;
        if (droneAnim != null) {
            droneAnim.dispose();
        }
        droneAnim = null;
        if (markerMissileAnim != null) {
            markerMissileAnim.dispose();
        }
        markerMissileAnim = null;
        if (miscSkeleton4 != null) {
            miscSkeleton4.dispose();
        }
        miscSkeleton4 = null;
        if (laserHudIcon != null) {
            laserHudIcon.dispose();
        }
        laserHudIcon = null;
        if (airstrikeHudIcon != null) {
            airstrikeHudIcon.dispose();
        }
        airstrikeHudIcon = null;
        if (magnetHudIcon != null) {
            magnetHudIcon.dispose();
        }
        magnetHudIcon = null;
        if (shieldHudIcon != null) {
            shieldHudIcon.dispose();
        }
        shieldHudIcon = null;
        if (autoHealDroneHudIcon != null) {
            autoHealDroneHudIcon.dispose();
        }
        autoHealDroneHudIcon = null;
        if (machineGunDroneHudIcon != null) {
            machineGunDroneHudIcon.dispose();
        }
        machineGunDroneHudIcon = null;
        if (omniDroneHudIcon != null) {
            omniDroneHudIcon.dispose();
        }
        omniDroneHudIcon = null;
        if (rocketLauncherDroneHudIcon != null) {
            rocketLauncherDroneHudIcon.dispose();
        }
        rocketLauncherDroneHudIcon = null;
        if (chaserDroneHudIcon != null) {
            chaserDroneHudIcon.dispose();
        }
        chaserDroneHudIcon = null;
        if (laserCooldownIcon != null) {
            laserCooldownIcon.dispose();
        }
        laserCooldownIcon = null;
        if (airstrikeCooldownIcon != null) {
            airstrikeCooldownIcon.dispose();
        }
        airstrikeCooldownIcon = null;
        if (magnetCooldownIcon != null) {
            magnetCooldownIcon.dispose();
        }
        magnetCooldownIcon = null;
        if (shieldCooldownIcon != null) {
            shieldCooldownIcon.dispose();
        }
        shieldCooldownIcon = null;
        if (autoHealDroneCooldownIcon != null) {
            autoHealDroneCooldownIcon.dispose();
        }
        autoHealDroneCooldownIcon = null;
        if (machineGunDroneCooldownIcon != null) {
            machineGunDroneCooldownIcon.dispose();
        }
        machineGunDroneCooldownIcon = null;
        if (omniDroneCooldownIcon != null) {
            omniDroneCooldownIcon.dispose();
        }
        omniDroneCooldownIcon = null;
        if (rocketLauncherDroneCooldownIcon != null) {
            rocketLauncherDroneCooldownIcon.dispose();
        }
        rocketLauncherDroneCooldownIcon = null;
        if (chaserDroneCooldownIcon != null) {
            chaserDroneCooldownIcon.dispose();
        }
        chaserDroneCooldownIcon = null;
        if (patternsAnim != null) {
            patternsAnim.dispose();
        }
        patternsAnim = null;
        if (humanRescueAnim != null) {
            humanRescueAnim.dispose();
        }
        humanRescueAnim = null;
        if (halfCircleBitmap != null) {
            halfCircleBitmap.dispose();
        }
        halfCircleBitmap = null;
        // SpriteFrame arrays go through SpriteFrame.disposeFrames, while SpineLoader and Bitmap
        // fields are disposed directly.
        if (laserBeamFrames != null) {
            SpriteFrame.disposeFrames(laserBeamFrames);
        }
        laserBeamFrames = null;
        if (trailAnim != null) {
            trailAnim.dispose();
        }
        trailAnim = null;
        if (effectFrames8 != null) {
            SpriteFrame.disposeFrames(effectFrames8);
        }
        effectFrames8 = null;
        if (effectFrames1 != null) {
            SpriteFrame.disposeFrames(effectFrames1);
        }
        effectFrames1 = null;
        if (effectFrames2 != null) {
            SpriteFrame.disposeFrames(effectFrames2);
        }
        effectFrames2 = null;
        if (effectFrames3 != null) {
            SpriteFrame.disposeFrames(effectFrames3);
        }
        effectFrames3 = null;
        if (trailFrames != null) {
            SpriteFrame.disposeFrames(trailFrames);
        }
        trailFrames = null;
        if (trailArmFrames != null) {
            SpriteFrame.disposeFrames(trailArmFrames);
        }
        trailArmFrames = null;
        if (coinFrames != null) {
            SpriteFrame.disposeFrames(coinFrames);
        }
        coinFrames = null;
        if (effectFrames4 != null) {
            SpriteFrame.disposeFrames(effectFrames4);
        }
        effectFrames4 = null;
        if (effectFrames5 != null) {
            SpriteFrame.disposeFrames(effectFrames5);
        }
        effectFrames5 = null;
        if (effectFrames6 != null) {
            SpriteFrame.disposeFrames(effectFrames6);
        }
        effectFrames6 = null;
        if (effectFrames7 != null) {
            SpriteFrame.disposeFrames(effectFrames7);
        }
        effectFrames7 = null;
        if (playerSkeletonAnim != null) {
            playerSkeletonAnim.dispose();
        }
        playerSkeletonAnim = null;
        if (levelSkeleton1 != null) {
            levelSkeleton1.dispose();
        }
        levelSkeleton1 = null;
        if (levelSkeleton2 != null) {
            levelSkeleton2.dispose();
        }
        levelSkeleton2 = null;
        if (levelSkeleton3 != null) {
            levelSkeleton3.dispose();
        }
        levelSkeleton3 = null;
        if (levelSkeleton4 != null) {
            levelSkeleton4.dispose();
        }
        levelSkeleton4 = null;
        if (levelSkeleton5 != null) {
            levelSkeleton5.dispose();
        }
        levelSkeleton5 = null;
        if (shakeSkeletonAnim != null) {
            shakeSkeletonAnim.dispose();
        }
        shakeSkeletonAnim = null;
        if (waveHudAnim != null) {
            waveHudAnim.dispose();
        }
        waveHudAnim = null;
        if (levelSkeleton6 != null) {
            levelSkeleton6.dispose();
        }
        levelSkeleton6 = null;
        if (levelSkeleton7 != null) {
            levelSkeleton7.dispose();
        }
        levelSkeleton7 = null;
        if (levelSkeleton8 != null) {
            levelSkeleton8.dispose();
        }
        levelSkeleton8 = null;
        if (levelSkeleton9 != null) {
            levelSkeleton9.dispose();
        }
        levelSkeleton9 = null;
        if (levelSkeleton10 != null) {
            levelSkeleton10.dispose();
        }
        levelSkeleton10 = null;
        if (levelSkeleton11 != null) {
            levelSkeleton11.dispose();
        }
        levelSkeleton11 = null;
        if (levelSkeleton12 != null) {
            levelSkeleton12.dispose();
        }
        levelSkeleton12 = null;
        if (levelSkeleton13 != null) {
            levelSkeleton13.dispose();
        }
        levelSkeleton13 = null;
        if (levelSkeleton14 != null) {
            levelSkeleton14.dispose();
        }
        levelSkeleton14 = null;
        if (levelSkeleton15 != null) {
            levelSkeleton15.dispose();
        }
        levelSkeleton15 = null;
        if (levelSkeleton16 != null) {
            levelSkeleton16.dispose();
        }
        levelSkeleton16 = null;
        if (levelSkeleton17 != null) {
            levelSkeleton17.dispose();
        }
        levelSkeleton17 = null;
        if (levelSkeleton18 != null) {
            levelSkeleton18.dispose();
        }
        levelSkeleton18 = null;
        if (levelSkeleton19 != null) {
            levelSkeleton19.dispose();
        }
        levelSkeleton19 = null;
        if (levelSkeleton20 != null) {
            levelSkeleton20.dispose();
        }
        levelSkeleton20 = null;
        if (levelSkeleton21 != null) {
            levelSkeleton21.dispose();
        }
        levelSkeleton21 = null;
        if (levelSkeleton22 != null) {
            levelSkeleton22.dispose();
        }
        levelSkeleton22 = null;
        if (levelSkeleton23 != null) {
            levelSkeleton23.dispose();
        }
        levelSkeleton23 = null;
        if (levelSkeleton24 != null) {
            levelSkeleton24.dispose();
        }
        levelSkeleton24 = null;
        if (levelSkeleton25 != null) {
            levelSkeleton25.dispose();
        }
        levelSkeleton25 = null;
        if (levelSkeleton26 != null) {
            levelSkeleton26.dispose();
        }
        levelSkeleton26 = null;
        if (levelSkeleton27 != null) {
            levelSkeleton27.dispose();
        }
        levelSkeleton27 = null;
        if (levelSkeleton28 != null) {
            levelSkeleton28.dispose();
        }
        levelSkeleton28 = null;
        if (levelSkeleton29 != null) {
            levelSkeleton29.dispose();
        }
        levelSkeleton29 = null;
        if (levelSkeleton30 != null) {
            levelSkeleton30.dispose();
        }
        levelSkeleton30 = null;
        if (levelSkeleton31 != null) {
            levelSkeleton31.dispose();
        }
        levelSkeleton31 = null;
        if (levelSkeleton32 != null) {
            levelSkeleton32.dispose();
        }
        levelSkeleton32 = null;
        if (landMinesAnim != null) {
            landMinesAnim.dispose();
        }
        landMinesAnim = null;
        if (levelSkeleton33 != null) {
            levelSkeleton33.dispose();
        }
        levelSkeleton33 = null;
        if (levelSkeleton34 != null) {
            levelSkeleton34.dispose();
        }
        levelSkeleton34 = null;
        if (playerBulletAnim != null) {
            playerBulletAnim.dispose();
        }
        playerBulletAnim = null;
        if (objectSkeleton1 != null) {
            objectSkeleton1.dispose();
        }
        objectSkeleton1 = null;
        if (enemyBulletAnim != null) {
            enemyBulletAnim.dispose();
        }
        enemyBulletAnim = null;
        if (fireVfxAnim != null) {
            fireVfxAnim.dispose();
        }
        fireVfxAnim = null;
        if (additiveVfxAnim != null) {
            additiveVfxAnim.dispose();
        }
        additiveVfxAnim = null;
        if (vfxAnim != null) {
            vfxAnim.dispose();
        }
        vfxAnim = null;
        if (smokeVfxAnim != null) {
            smokeVfxAnim.dispose();
        }
        smokeVfxAnim = null;
        if (sideMissionAnim != null) {
            sideMissionAnim.dispose();
        }
        sideMissionAnim = null;
        if (warningScreenAnim != null) {
            warningScreenAnim.dispose();
        }
        warningScreenAnim = null;
        if (redScreenAnim != null) {
            redScreenAnim.dispose();
        }
        redScreenAnim = null;
        if (powerUpAnim != null) {
            powerUpAnim.dispose();
        }
        powerUpAnim = null;
        if (objectSkeleton2 != null) {
            objectSkeleton2.dispose();
        }
        objectSkeleton2 = null;
        if (objectSkeleton3 != null) {
            objectSkeleton3.dispose();
        }
        objectSkeleton3 = null;
        if (objectSkeleton4 != null) {
            objectSkeleton4.dispose();
        }
        objectSkeleton4 = null;
        if (objectSkeleton6 != null) {
            objectSkeleton6.dispose();
        }
        objectSkeleton6 = null;
        if (objectSkeleton5 != null) {
            objectSkeleton5.dispose();
        }
        objectSkeleton5 = null;
        if (miscSkeleton1 != null) {
            miscSkeleton1.dispose();
        }
        miscSkeleton1 = null;
        if (objectSkeleton7 != null) {
            objectSkeleton7.dispose();
        }
        objectSkeleton7 = null;
        if (objectSkeleton8 != null) {
            objectSkeleton8.dispose();
        }
        objectSkeleton8 = null;
        if (objectSkeleton9 != null) {
            objectSkeleton9.dispose();
        }
        objectSkeleton9 = null;
        if (objectSkeleton10 != null) {
            objectSkeleton10.dispose();
        }
        objectSkeleton10 = null;
        if (objectSkeleton11 != null) {
            objectSkeleton11.dispose();
        }
        objectSkeleton11 = null;
        if (objectSkeleton12 != null) {
            objectSkeleton12.dispose();
        }
        objectSkeleton12 = null;
        if (objectSkeleton13 != null) {
            objectSkeleton13.dispose();
        }
        objectSkeleton13 = null;
        if (objectSkeleton14 != null) {
            objectSkeleton14.dispose();
        }
        objectSkeleton14 = null;
        if (objectSkeleton15 != null) {
            objectSkeleton15.dispose();
        }
        objectSkeleton15 = null;
        if (switchAnim != null) {
            switchAnim.dispose();
        }
        switchAnim = null;
        if (objectBitmap1 != null) {
            objectBitmap1.dispose();
        }
        objectBitmap1 = null;
        if (objectBitmap2 != null) {
            objectBitmap2.dispose();
        }
        objectBitmap2 = null;
        if (objectBitmap3 != null) {
            objectBitmap3.dispose();
        }
        objectBitmap3 = null;
        if (objectBitmap4 != null) {
            objectBitmap4.dispose();
        }
        objectBitmap4 = null;
        if (objectBitmap5 != null) {
            objectBitmap5.dispose();
        }
        objectBitmap5 = null;
        if (heavyDroneAnim != null) {
            heavyDroneAnim.dispose();
        }
        heavyDroneAnim = null;
        if (chaserDroneAnim != null) {
            chaserDroneAnim.dispose();
        }
        chaserDroneAnim = null;
        if (mgDroneAnim != null) {
            mgDroneAnim.dispose();
        }
        mgDroneAnim = null;
        if (mgDroneAltAnim != null) {
            mgDroneAltAnim.dispose();
        }
        mgDroneAltAnim = null;
        if (extraSkeleton1 != null) {
            extraSkeleton1.dispose();
        }
        extraSkeleton1 = null;
        if (extraSkeleton2 != null) {
            extraSkeleton2.dispose();
        }
        extraSkeleton2 = null;
        if (extraSkeleton3 != null) {
            extraSkeleton3.dispose();
        }
        extraSkeleton3 = null;
        if (extraSkeleton4 != null) {
            extraSkeleton4.dispose();
        }
        extraSkeleton4 = null;
        if (extraSkeleton5 != null) {
            extraSkeleton5.dispose();
        }
        extraSkeleton5 = null;
        if (extraSkeleton6 != null) {
            extraSkeleton6.dispose();
        }
        extraSkeleton6 = null;
        if (extraSkeleton7 != null) {
            extraSkeleton7.dispose();
        }
        extraSkeleton7 = null;
        if (extraSkeleton8 != null) {
            extraSkeleton8.dispose();
        }
        extraSkeleton8 = null;
        if (extraSkeleton9 != null) {
            extraSkeleton9.dispose();
        }
        extraSkeleton9 = null;
        if (extraSkeleton10 != null) {
            extraSkeleton10.dispose();
        }
        extraSkeleton10 = null;
        if (extraSkeleton11 != null) {
            extraSkeleton11.dispose();
        }
        extraSkeleton11 = null;
        if (extraSkeleton12 != null) {
            extraSkeleton12.dispose();
        }
        extraSkeleton12 = null;
        if (extraSkeleton13 != null) {
            extraSkeleton13.dispose();
        }
        extraSkeleton13 = null;
        if (extraSkeleton14 != null) {
            extraSkeleton14.dispose();
        }
        extraSkeleton14 = null;
        if (extraSkeleton15 != null) {
            extraSkeleton15.dispose();
        }
        extraSkeleton15 = null;
        if (extraSkeleton16 != null) {
            extraSkeleton16.dispose();
        }
        extraSkeleton16 = null;
        if (extraSkeleton17 != null) {
            extraSkeleton17.dispose();
        }
        extraSkeleton17 = null;
        if (laserNodeAnim != null) {
            laserNodeAnim.dispose();
        }
        laserNodeAnim = null;
        if (bombSiteAnim != null) {
            bombSiteAnim.dispose();
        }
        bombSiteAnim = null;
        if (boostersGuiAnim != null) {
            boostersGuiAnim.dispose();
        }
        boostersGuiAnim = null;
        if (boostersScreenAnim != null) {
            boostersScreenAnim.dispose();
        }
        boostersScreenAnim = null;
        if (quickShopAnim != null) {
            quickShopAnim.dispose();
        }
        quickShopAnim = null;
        if (parachuteAnim != null) {
            parachuteAnim.dispose();
        }
        parachuteAnim = null;
        if (airStrikerAnim != null) {
            airStrikerAnim.dispose();
        }
        airStrikerAnim = null;
        if (miscSkeleton2 != null) {
            miscSkeleton2.dispose();
        }
        miscSkeleton2 = null;
        if (tutorialPanelAnim != null) {
            tutorialPanelAnim.dispose();
        }
        tutorialPanelAnim = null;
        if (tutorialSceneAnim != null) {
            tutorialSceneAnim.dispose();
        }
        tutorialSceneAnim = null;
        // scaleConfig becomes null here, unlike resetAll, which leaves an empty map. Reading it
        // before the next loadScales therefore needs a null check.
        scaleConfig = null;
        if (armyTruckAnim != null) {
            armyTruckAnim.dispose();
        }
        armyTruckAnim = null;
        if (enemyFormationAnim != null) {
            enemyFormationAnim.dispose();
        }
        enemyFormationAnim = null;
        if (directionAnim != null) {
            directionAnim.dispose();
        }
        directionAnim = null;
        if (levelBitmap1 != null) {
            levelBitmap1.dispose();
        }
        levelBitmap1 = null;
        if (levelBitmap2 != null) {
            levelBitmap2.dispose();
        }
        levelBitmap2 = null;
        if (levelBitmap3 != null) {
            levelBitmap3.dispose();
        }
        levelBitmap3 = null;
        if (levelBitmap4 != null) {
            levelBitmap4.dispose();
        }
        levelBitmap4 = null;
        if (levelBitmap5 != null) {
            levelBitmap5.dispose();
        }
        levelBitmap5 = null;
        if (levelBitmap6 != null) {
            levelBitmap6.dispose();
        }
        levelBitmap6 = null;
        if (bubblesBitmap != null) {
            bubblesBitmap.dispose();
        }
        bubblesBitmap = null;
        if (levelBitmap8 != null) {
            levelBitmap8.dispose();
        }
        levelBitmap8 = null;
        if (levelBitmap9 != null) {
            levelBitmap9.dispose();
        }
        levelBitmap9 = null;
        if (levelBitmap10 != null) {
            levelBitmap10.dispose();
        }
        levelBitmap10 = null;
        if (levelSelectTickAnim != null) {
            levelSelectTickAnim.dispose();
        }
        levelSelectTickAnim = null;
        if (levelBitmap11 != null) {
            levelBitmap11.dispose();
        }
        levelBitmap11 = null;
        // The font is disposed and nulled, so loadWhiteFont builds a new one on its next call.
        if (whiteFont != null) {
            whiteFont.dispose();
        }
        whiteFont = null;
        if (shakeSkeletonAnim != null) {
            shakeSkeletonAnim.dispose();
        }
        shakeSkeletonAnim = null;
        if (sceneSkeleton1 != null) {
            sceneSkeleton1.dispose();
        }
        sceneSkeleton1 = null;
        if (sceneSkeleton2 != null) {
            sceneSkeleton2.dispose();
        }
        sceneSkeleton2 = null;
        if (sceneSkeleton3 != null) {
            sceneSkeleton3.dispose();
        }
        sceneSkeleton3 = null;
        if (sceneSkeleton4 != null) {
            sceneSkeleton4.dispose();
        }
        sceneSkeleton4 = null;
        if (sceneSkeleton5 != null) {
            sceneSkeleton5.dispose();
        }
        sceneSkeleton5 = null;
        if (sceneSkeleton6 != null) {
            sceneSkeleton6.dispose();
        }
        sceneSkeleton6 = null;
        if (sceneSkeleton7 != null) {
            sceneSkeleton7.dispose();
        }
        sceneSkeleton7 = null;
        if (sceneSkeleton8 != null) {
            sceneSkeleton8.dispose();
        }
        sceneSkeleton8 = null;
        if (sceneSkeleton9 != null) {
            sceneSkeleton9.dispose();
        }
        sceneSkeleton9 = null;
        if (sceneSkeleton10 != null) {
            sceneSkeleton10.dispose();
        }
        sceneSkeleton10 = null;
        if (sceneSkeleton11 != null) {
            sceneSkeleton11.dispose();
        }
        sceneSkeleton11 = null;
        if (sceneSkeleton12 != null) {
            sceneSkeleton12.dispose();
        }
        sceneSkeleton12 = null;
        if (sceneSkeleton13 != null) {
            sceneSkeleton13.dispose();
        }
        sceneSkeleton13 = null;
        if (sceneSkeleton14 != null) {
            sceneSkeleton14.dispose();
        }
        sceneSkeleton14 = null;
        if (sceneSkeleton15 != null) {
            sceneSkeleton15.dispose();
        }
        sceneSkeleton15 = null;
        if (sceneSkeleton16 != null) {
            sceneSkeleton16.dispose();
        }
        sceneSkeleton16 = null;
        if (sceneSkeleton17 != null) {
            sceneSkeleton17.dispose();
        }
        sceneSkeleton17 = null;
        if (sceneSkeleton18 != null) {
            sceneSkeleton18.dispose();
        }
        sceneSkeleton18 = null;
        if (sceneSkeleton19 != null) {
            sceneSkeleton19.dispose();
        }
        sceneSkeleton19 = null;
        if (sceneSkeleton20 != null) {
            sceneSkeleton20.dispose();
        }
        sceneSkeleton20 = null;
        if (shotGunBulletAnim != null) {
            shotGunBulletAnim.dispose();
        }
        shotGunBulletAnim = null;
        if (usdCostIcon != null) {
            usdCostIcon.dispose();
        }
        usdCostIcon = null;
        if (rcCostIcon != null) {
            rcCostIcon.dispose();
        }
        rcCostIcon = null;
        if (pcCostIcon != null) {
            pcCostIcon.dispose();
        }
        pcCostIcon = null;
        if (timeCostIcon != null) {
            timeCostIcon.dispose();
        }
        timeCostIcon = null;
        if (guiBitmap1 != null) {
            guiBitmap1.dispose();
        }
        guiBitmap1 = null;
        if (guiBitmap2 != null) {
            guiBitmap2.dispose();
        }
        guiBitmap2 = null;
        if (guiBitmap3 != null) {
            guiBitmap3.dispose();
        }
        guiBitmap3 = null;
        if (guiBitmap4 != null) {
            guiBitmap4.dispose();
        }
        guiBitmap4 = null;
        if (guiBitmap5 != null) {
            guiBitmap5.dispose();
        }
        guiBitmap5 = null;
        if (pauseSkeletonAnim != null) {
            pauseSkeletonAnim.dispose();
        }
        pauseSkeletonAnim = null;
        if (rateSubmit != null) {
            rateSubmit.dispose();
        }
        rateSubmit = null;
        if (rateSubmitPressed != null) {
            rateSubmitPressed.dispose();
        }
        rateSubmitPressed = null;
        if (rateBase != null) {
            rateBase.dispose();
        }
        rateBase = null;
        if (rateReviewFull != null) {
            rateReviewFull.dispose();
        }
        rateReviewFull = null;
        if (rateReviewEmpty != null) {
            rateReviewEmpty.dispose();
        }
        rateReviewEmpty = null;
        if (guiBitmap6 != null) {
            guiBitmap6.dispose();
        }
        guiBitmap6 = null;
        if (guiBitmap7 != null) {
            guiBitmap7.dispose();
        }
        guiBitmap7 = null;
        if (guiBitmap8 != null) {
            guiBitmap8.dispose();
        }
        guiBitmap8 = null;
        if (guiBitmap9 != null) {
            guiBitmap9.dispose();
        }
        guiBitmap9 = null;
        if (guiBitmap10 != null) {
            guiBitmap10.dispose();
        }
        guiBitmap10 = null;
        if (redTickBitmap != null) {
            redTickBitmap.dispose();
        }
        redTickBitmap = null;
        if (gunAnim != null) {
            gunAnim.dispose();
        }
        gunAnim = null;
        if (guiBitmap11 != null) {
            guiBitmap11.dispose();
        }
        guiBitmap11 = null;
        if (guiBitmap12 != null) {
            guiBitmap12.dispose();
        }
        guiBitmap12 = null;
        if (guiBitmap13 != null) {
            guiBitmap13.dispose();
        }
        guiBitmap13 = null;
        if (guiBitmap14 != null) {
            guiBitmap14.dispose();
        }
        guiBitmap14 = null;
        if (quickShopCrossBitmap != null) {
            quickShopCrossBitmap.dispose();
        }
        quickShopCrossBitmap = null;
        if (droneBulletBitmap != null) {
            droneBulletBitmap.dispose();
        }
        droneBulletBitmap = null;
        if (noAdsBitmap != null) {
            noAdsBitmap.dispose();
        }
        noAdsBitmap = null;
        if (guiBitmap15 != null) {
            guiBitmap15.dispose();
        }
        guiBitmap15 = null;
        if (guiBitmap16 != null) {
            guiBitmap16.dispose();
        }
        guiBitmap16 = null;
        if (guiBitmap17 != null) {
            guiBitmap17.dispose();
        }
        guiBitmap17 = null;
        if (guiBitmap18 != null) {
            guiBitmap18.dispose();
        }
        guiBitmap18 = null;
        if (guiBitmap19 != null) {
            guiBitmap19.dispose();
        }
        guiBitmap19 = null;
        if (guiBitmap20 != null) {
            guiBitmap20.dispose();
        }
        guiBitmap20 = null;
        if (guiBitmap21 != null) {
            guiBitmap21.dispose();
        }
        guiBitmap21 = null;
        if (guiBitmap22 != null) {
            guiBitmap22.dispose();
        }
        guiBitmap22 = null;
        if (guiBitmap23 != null) {
            guiBitmap23.dispose();
        }
        guiBitmap23 = null;
        if (smallHealthBarGuard != null) {
            smallHealthBarGuard.dispose();
        }
        smallHealthBarGuard = null;
        if (hudExtraBitmap1 != null) {
            hudExtraBitmap1.dispose();
        }
        hudExtraBitmap1 = null;
        if (hudExtraBitmap2 != null) {
            hudExtraBitmap2.dispose();
        }
        hudExtraBitmap2 = null;
        if (hudExtraBitmap3 != null) {
            hudExtraBitmap3.dispose();
        }
        hudExtraBitmap3 = null;
        if (hudExtraBitmap6 != null) {
            hudExtraBitmap6.dispose();
        }
        hudExtraBitmap6 = null;
        if (hudExtraBitmap4 != null) {
            hudExtraBitmap4.dispose();
        }
        hudExtraBitmap4 = null;
        if (hudExtraBitmap5 != null) {
            hudExtraBitmap5.dispose();
        }
        hudExtraBitmap5 = null;
        if (smallBarBitmap != null) {
            smallBarBitmap.dispose();
        }
        smallBarBitmap = null;
        if (smallFillBitmap != null) {
            smallFillBitmap.dispose();
        }
        smallFillBitmap = null;
        if (smallBarOutlineBitmap != null) {
            smallBarOutlineBitmap.dispose();
        }
        if (healthBarBitmap1 != null) {
            healthBarBitmap1.dispose();
        }
        healthBarBitmap1 = null;
        if (healthBarBitmap2 != null) {
            healthBarBitmap2.dispose();
        }
        healthBarBitmap2 = null;
        if (healthBarBitmap3 != null) {
            healthBarBitmap3.dispose();
        }
        if (healthBarBitmap4 != null) {
            healthBarBitmap4.dispose();
        }
        // The outline and the remaining health bar references are cleared after all their dispose
        // calls.
        smallBarOutlineBitmap = null;
        healthBarBitmap4 = null;
        healthBarBitmap3 = null;
        healthBarBitmap2 = null;
        healthBarBitmap1 = null;
        // Every stored value is cast to SpriteAnimation and disposed before the map is cleared and
        // dropped. A value of another type here would throw ClassCastException and end disposeAll.
        if (laserAnims != null) {
            Object[] keys = laserAnims.keys();
            for (int i = 0; i < keys.length; i++) {
                ((SpriteAnimation) laserAnims.get((String) keys[i])).dispose();
            }
            laserAnims.clear();
            laserAnims = null;
        }
        // Each anticipation bitmap is disposed, then the map is emptied.
        if (laserAnticipations != null) {
            Object[] keys = laserAnticipations.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) laserAnticipations.get((String) keys[i])).dispose();
            }
            laserAnticipations.clear();
            laserAnims = null;
        }
        // These arrays are the same ones handed to the laser animations in loadLasers. They are
        // released here through SpriteFrame.disposeFrames, after the animations above have been
        // disposed.
        if (laserFrames != null) {
            Object[] keys = laserFrames.keys();
            for (int i = 0; i < keys.length; i++) {
                SpriteFrame.disposeFrames((Object[]) laserFrames.get((String) keys[i]));
            }
            laserFrames.clear();
            laserFrames = null;
        }
    }

    /**
     * Built once at shotGunBulletScale, which loadScales must set first.
     */
    public static void loadShotGunBullets() {
        if (shotGunBulletAnim == null) {
            shotGunBulletAnim = new SpineLoader("Images/GameObjects/Bullets/shotGunBullets", shotGunBulletScale);
        }
    }

    /**
     * Puts the class back to a near-initial state without releasing most resources. It disposes
     * the booster loaders through disposeBoosterData, clears a large set of references, zeroes the
     * scale factors, restores levelSelectScale to 1.0 and leaves scaleConfig as an empty map.
     * After this, every loader it cleared rebuilds on its next call, using whatever scales
     * loadScales has set by then, or 0 if it has not run.
     */
    public static void resetAll() {
        // disposeBoosterData has no null checks and throws when the booster loaders were never
        // built or are already gone. The catch prints the trace and lets the reset continue.
        try {
            disposeBoosterData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on, fields are only set to null or 0. Objects they held are not disposed by
        // this method.
        boostersScreenAnim = null;
        trailFrames = null;
        trailArmFrames = null;
        sideMissionAnim = null;
        // Also clears a static image held by StoreItemButton, so that image is loaded again by its
        // own code.
        StoreItemButton.popularImage = null;
        noAdsBitmap = null;
        effectFrames8 = null;
        effectFrames4 = null;
        effectFrames5 = null;
        effectFrames6 = null;
        effectFrames7 = null;
        redTickBitmap = null;
        waveHudAnim = null;
        objectSkeleton1 = null;
        smokeVfxAnim = null;
        scaleConfig = null;
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScaleLower = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlane = 0;
        smasherPlane = 0;
        policeJeepScale = 0;
        truckScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        waveCompleteScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAI = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDrone = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckAnim = null;
        enemyFormationAnim = null;
        directionAnim = null;
        levelBitmap1 = null;
        levelBitmap2 = null;
        levelBitmap3 = null;
        levelBitmap4 = null;
        levelBitmap5 = null;
        levelBitmap6 = null;
        levelBitmap7 = null;
        bubblesBitmap = null;
        levelBitmap8 = null;
        levelBitmap9 = null;
        levelBitmap10 = null;
        levelSelectTickAnim = null;
        levelBitmap11 = null;
        whiteFont = null;
        usdCostIcon = null;
        rcCostIcon = null;
        pcCostIcon = null;
        timeCostIcon = null;
        guiBitmap1 = null;
        guiBitmap2 = null;
        guiBitmap3 = null;
        guiBitmap4 = null;
        guiBitmap5 = null;
        pauseSkeletonAnim = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        // Restored to 1.0, not 0, matching its field initialiser.
        levelSelectScale = 1.0F;
        laserBeamFrames = null;
        effectFrames1 = null;
        playerSkeletonAnim = null;
        levelSkeleton2 = null;
        levelSkeleton3 = null;
        levelSkeleton4 = null;
        levelSkeleton5 = null;
        levelSkeleton6 = null;
        levelSkeleton7 = null;
        levelSkeleton8 = null;
        levelSkeleton9 = null;
        levelSkeleton10 = null;
        levelSkeleton11 = null;
        levelSkeleton12 = null;
        levelSkeleton13 = null;
        levelSkeleton14 = null;
        levelSkeleton15 = null;
        levelSkeleton16 = null;
        levelSkeleton17 = null;
        levelSkeleton18 = null;
        levelSkeleton19 = null;
        levelSkeleton20 = null;
        levelSkeleton21 = null;
        levelSkeleton22 = null;
        levelSkeleton23 = null;
        levelSkeleton24 = null;
        levelSkeleton25 = null;
        levelSkeleton26 = null;
        levelSkeleton27 = null;
        levelSkeleton28 = null;
        levelSkeleton29 = null;
        levelSkeleton30 = null;
        levelSkeleton31 = null;
        levelSkeleton32 = null;
        landMinesAnim = null;
        levelSkeleton33 = null;
        levelSkeleton34 = null;
        playerBulletAnim = null;
        enemyBulletAnim = null;
        fireVfxAnim = null;
        additiveVfxAnim = null;
        vfxAnim = null;
        powerUpAnim = null;
        objectSkeleton2 = null;
        objectSkeleton3 = null;
        objectSkeleton4 = null;
        objectSkeleton6 = null;
        objectSkeleton5 = null;
        objectSkeleton7 = null;
        objectSkeleton8 = null;
        objectSkeleton9 = null;
        objectSkeleton10 = null;
        objectSkeleton11 = null;
        objectSkeleton12 = null;
        objectSkeleton13 = null;
        objectSkeleton14 = null;
        objectSkeleton15 = null;
        switchAnim = null;
        objectBitmap1 = null;
        objectBitmap2 = null;
        objectBitmap3 = null;
        objectBitmap4 = null;
        objectBitmap5 = null;
        heavyDroneAnim = null;
        chaserDroneAnim = null;
        mgDroneAnim = null;
        mgDroneAltAnim = null;
        extraSkeleton1 = null;
        extraSkeleton2 = null;
        extraSkeleton3 = null;
        extraSkeleton4 = null;
        extraSkeleton5 = null;
        extraSkeleton6 = null;
        extraSkeleton7 = null;
        extraSkeleton8 = null;
        extraSkeleton9 = null;
        extraSkeleton10 = null;
        extraSkeleton11 = null;
        extraSkeleton12 = null;
        extraSkeleton13 = null;
        extraSkeleton14 = null;
        extraSkeleton15 = null;
        extraSkeleton16 = null;
        extraSkeleton17 = null;
        laserNodeAnim = null;
        effectFrames2 = null;
        effectFrames3 = null;
        parachuteAnim = null;
        airStrikerAnim = null;
        miscSkeleton2 = null;
        tutorialPanelAnim = null;
        tutorialSceneAnim = null;
        // After resetAll, scaleConfig is an empty map rather than null, so lookups on it find no
        // keys until loadScales runs again.
        scaleConfig = new ObjectMap();
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScaleLower = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlane = 0;
        smasherPlane = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAI = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDrone = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckAnim = null;
        directionAnim = null;
        levelBitmap1 = null;
        levelBitmap2 = null;
        levelBitmap3 = null;
        levelBitmap4 = null;
        levelBitmap5 = null;
        levelBitmap6 = null;
        levelBitmap7 = null;
        bubblesBitmap = null;
        levelBitmap8 = null;
        levelBitmap9 = null;
        levelBitmap10 = null;
        levelSelectTickAnim = null;
        levelBitmap11 = null;
        whiteFont = null;
        usdCostIcon = null;
        rcCostIcon = null;
        pcCostIcon = null;
        timeCostIcon = null;
        guiBitmap1 = null;
        guiBitmap2 = null;
        guiBitmap3 = null;
        guiBitmap4 = null;
        guiBitmap5 = null;
        pauseSkeletonAnim = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        levelSelectScale = 1.0F;
        laserBeamFrames = null;
        effectFrames1 = null;
        playerSkeletonAnim = null;
        levelSkeleton2 = null;
        levelSkeleton3 = null;
        levelSkeleton4 = null;
        levelSkeleton5 = null;
        levelSkeleton6 = null;
        levelSkeleton7 = null;
        levelSkeleton8 = null;
        levelSkeleton9 = null;
        levelSkeleton10 = null;
        levelSkeleton11 = null;
        levelSkeleton12 = null;
        levelSkeleton13 = null;
        levelSkeleton14 = null;
        levelSkeleton15 = null;
        levelSkeleton16 = null;
        levelSkeleton17 = null;
        levelSkeleton18 = null;
        levelSkeleton19 = null;
        levelSkeleton20 = null;
        levelSkeleton21 = null;
        levelSkeleton22 = null;
        levelSkeleton23 = null;
        levelSkeleton24 = null;
        levelSkeleton25 = null;
        levelSkeleton26 = null;
        levelSkeleton27 = null;
        levelSkeleton28 = null;
        levelSkeleton29 = null;
        levelSkeleton30 = null;
        levelSkeleton31 = null;
        levelSkeleton32 = null;
        landMinesAnim = null;
        levelSkeleton33 = null;
        levelSkeleton34 = null;
        playerBulletAnim = null;
        enemyBulletAnim = null;
        fireVfxAnim = null;
        additiveVfxAnim = null;
        vfxAnim = null;
        powerUpAnim = null;
        objectSkeleton2 = null;
        objectSkeleton3 = null;
        objectSkeleton4 = null;
        objectSkeleton6 = null;
        objectSkeleton5 = null;
        objectSkeleton7 = null;
        objectSkeleton8 = null;
        objectSkeleton9 = null;
        objectSkeleton10 = null;
        objectSkeleton11 = null;
        objectSkeleton12 = null;
        objectSkeleton13 = null;
        objectSkeleton14 = null;
        objectSkeleton15 = null;
        switchAnim = null;
        objectBitmap1 = null;
        objectBitmap2 = null;
        objectBitmap3 = null;
        objectBitmap4 = null;
        objectBitmap5 = null;
        heavyDroneAnim = null;
        chaserDroneAnim = null;
        mgDroneAnim = null;
        mgDroneAltAnim = null;
        extraSkeleton1 = null;
        extraSkeleton2 = null;
        extraSkeleton3 = null;
        extraSkeleton4 = null;
        extraSkeleton5 = null;
        extraSkeleton6 = null;
        extraSkeleton7 = null;
        extraSkeleton8 = null;
        extraSkeleton9 = null;
        extraSkeleton10 = null;
        extraSkeleton11 = null;
        extraSkeleton12 = null;
        extraSkeleton13 = null;
        extraSkeleton14 = null;
        extraSkeleton15 = null;
        extraSkeleton16 = null;
        extraSkeleton17 = null;
        laserNodeAnim = null;
        effectFrames2 = null;
        effectFrames3 = null;
        parachuteAnim = null;
        airStrikerAnim = null;
        miscSkeleton2 = null;
        tutorialPanelAnim = null;
        tutorialSceneAnim = null;
        scaleConfig = new ObjectMap();
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScaleLower = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlane = 0;
        smasherPlane = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAI = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDrone = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckAnim = null;
        directionAnim = null;
        levelBitmap1 = null;
        levelBitmap2 = null;
        levelBitmap3 = null;
        levelBitmap4 = null;
        levelBitmap5 = null;
        levelBitmap6 = null;
        levelBitmap7 = null;
        bubblesBitmap = null;
        levelBitmap8 = null;
        levelBitmap9 = null;
        levelBitmap10 = null;
        levelSelectTickAnim = null;
        levelBitmap11 = null;
        whiteFont = null;
        usdCostIcon = null;
        rcCostIcon = null;
        pcCostIcon = null;
        timeCostIcon = null;
        guiBitmap1 = null;
        guiBitmap2 = null;
        guiBitmap3 = null;
        // Also resets the blood splatter particle pool as part of the same reset.
        BloodSplatterParticle.resetPool();
        guiBitmap4 = null;
        guiBitmap5 = null;
        pauseSkeletonAnim = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        levelSelectScale = 1.0F;
        laserBeamFrames = null;
        effectFrames1 = null;
        playerSkeletonAnim = null;
        levelSkeleton2 = null;
        levelSkeleton3 = null;
        levelSkeleton4 = null;
        levelSkeleton6 = null;
        levelSkeleton7 = null;
        levelSkeleton5 = null;
        levelSkeleton14 = null;
        levelSkeleton15 = null;
        levelSkeleton16 = null;
        levelSkeleton17 = null;
        levelSkeleton18 = null;
        levelSkeleton19 = null;
        levelSkeleton20 = null;
        levelSkeleton21 = null;
        levelSkeleton22 = null;
        levelSkeleton23 = null;
        levelSkeleton24 = null;
        levelSkeleton25 = null;
        levelSkeleton26 = null;
        levelSkeleton27 = null;
        levelSkeleton28 = null;
        levelSkeleton29 = null;
        levelSkeleton30 = null;
        levelSkeleton31 = null;
        levelSkeleton32 = null;
        landMinesAnim = null;
        levelSkeleton33 = null;
        levelSkeleton34 = null;
        playerBulletAnim = null;
        enemyBulletAnim = null;
        fireVfxAnim = null;
        additiveVfxAnim = null;
        vfxAnim = null;
        powerUpAnim = null;
        objectSkeleton2 = null;
        objectSkeleton3 = null;
        objectSkeleton4 = null;
        objectSkeleton6 = null;
        objectSkeleton5 = null;
        objectSkeleton7 = null;
        objectSkeleton8 = null;
        objectSkeleton9 = null;
        objectSkeleton10 = null;
        objectSkeleton11 = null;
        objectSkeleton12 = null;
        objectSkeleton13 = null;
        objectSkeleton14 = null;
        objectSkeleton15 = null;
        switchAnim = null;
        objectBitmap1 = null;
        objectBitmap2 = null;
        objectBitmap3 = null;
        objectBitmap4 = null;
        objectBitmap5 = null;
        heavyDroneAnim = null;
        chaserDroneAnim = null;
        mgDroneAnim = null;
        mgDroneAltAnim = null;
        extraSkeleton1 = null;
        extraSkeleton2 = null;
        extraSkeleton3 = null;
        extraSkeleton4 = null;
        extraSkeleton5 = null;
        extraSkeleton6 = null;
        extraSkeleton7 = null;
        extraSkeleton8 = null;
        shotGunBulletAnim = null;
        extraSkeleton9 = null;
        extraSkeleton10 = null;
        extraSkeleton11 = null;
        extraSkeleton12 = null;
        extraSkeleton13 = null;
        extraSkeleton14 = null;
        extraSkeleton15 = null;
        extraSkeleton16 = null;
        extraSkeleton17 = null;
        laserNodeAnim = null;
        effectFrames2 = null;
        effectFrames3 = null;
        parachuteAnim = null;
        airStrikerAnim = null;
        miscSkeleton2 = null;
        tutorialPanelAnim = null;
        tutorialSceneAnim = null;
        scaleConfig = new ObjectMap();
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScaleLower = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlane = 0;
        smasherPlane = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        waveCompleteScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAI = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDrone = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckAnim = null;
        directionAnim = null;
        levelBitmap1 = null;
        levelBitmap2 = null;
        levelBitmap3 = null;
        levelBitmap4 = null;
        levelBitmap5 = null;
        levelBitmap6 = null;
        levelBitmap7 = null;
        bubblesBitmap = null;
        levelBitmap8 = null;
        levelBitmap9 = null;
        levelBitmap10 = null;
        levelSelectTickAnim = null;
        levelBitmap11 = null;
        whiteFont = null;
        usdCostIcon = null;
        rcCostIcon = null;
        pcCostIcon = null;
        timeCostIcon = null;
        guiBitmap1 = null;
        guiBitmap2 = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        guiBitmap3 = null;
        guiBitmap4 = null;
        guiBitmap5 = null;
        pauseSkeletonAnim = null;
        // Clearing bossRushButton makes loadBossRushButtons reload all three of its bitmaps on its
        // next call, since that method tests only this field.
        bossRushButton = null;
        levelSelectButton = null;
    }

    /**
     * Built once at scale 1 from the side mission GUI folder.
     */
    public static void loadSideMission() {
        if (sideMissionAnim == null) {
            sideMissionAnim = new SpineLoader("Images/GUI/SideMission/", 1);
        }
    }

    /**
     * Passes this class to StubDispatcher.dispatch with a null second argument and true; the
     * effect is defined by StubDispatcher.
     */
    public static void initClass() {
        StubDispatcher.dispatch(AnimationIds.class, null, true);
    }

    /**
     * Both skin select skeletons are rebuilt at scale 1 on every call, replacing any earlier
     * loaders.
     */
    public static void loadSkinSelect() {
        shipSelectAnim = new SpineLoader("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1);
        planeSelectorAnim = new SpineLoader("Images/GUI/SkinSelect/planeSelector_skeleton", 1);
    }

    /**
     * Null-safe and repeatable: a second call finds null and only reassigns null.
     */
    public static void disposeCloudSync() {
        if (cloudSyncAnim != null) {
            cloudSyncAnim.dispose();
        }
        cloudSyncAnim = null;
    }

    /**
     * The scale is chosen on each call, but it matters only when smokeVfxAnim is still null. For
     * example, after loadGameplayAssets has called this with false, a later call with true keeps
     * the loader built at vfxScale.
     */
    public static void loadSmokeVfx(boolean drawOnGUIActors) {
        float temp = vfxScale;
        if (drawOnGUIActors) temp = vfxScaleGUI;
        if (smokeVfxAnim == null) {
            smokeVfxAnim = new SpineLoader("Images/GameObjects/SmokeVFX/", temp);
        }
        // The packing mode is set and then restored with nothing loaded in between, so the default
        // setting is left in place after this method.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }


    /**
     * Maps a power-up or drone id to its cooldown icon. String switch cases compare with equals
     * and are case-sensitive, so "Magnet" falls through to halfCircleBitmap, and a null id throws
     * NullPointerException. A matched icon is null until loadHudIcons has run.
     */
    public static Bitmap getCooldownIcon(String id) {

        switch (id) {
            case "magnet":
                return magnetCooldownIcon;
            case "shield":
                return shieldCooldownIcon;
            case "rocketLauncherDrone":
                return rocketLauncherDroneCooldownIcon;
            case "chaserDrone":
                return chaserDroneCooldownIcon;
            case "omniDrone":
                return omniDroneCooldownIcon;
            case "autoHealDrone":
                return autoHealDroneCooldownIcon;
            case "machineGunDrone":
                return machineGunDroneCooldownIcon;
            case "laser":
                return laserCooldownIcon;
            case "airstrike":
                return airstrikeCooldownIcon;

        }
        // Fallback for any unmatched id; it is null unless loadHumanRescue has loaded it.
        return halfCircleBitmap;
    }

    /**
     * Built once at switchScale, which comes from loadScales.
     */
    public static void loadSwitch() {

        if (switchAnim == null) {
            switchAnim = new SpineLoader("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * Same id set and rules as getCooldownIcon, returning the HUD icon instead. An unknown id
     * returns halfCircleBitmap, a null id throws NullPointerException, and matched icons are null
     * before loadHudIcons.
     */
    public static Bitmap getHudIcon(String id) {

        switch (id) {
            case "magnet":
                return magnetHudIcon;
            case "shield":
                return shieldHudIcon;
            case "rocketLauncherDrone":
                return rocketLauncherDroneHudIcon;
            case "chaserDrone":
                return chaserDroneHudIcon;
            case "omniDrone":
                return omniDroneHudIcon;
            case "autoHealDrone":
                return autoHealDroneHudIcon;
            case "machineGunDrone":
                return machineGunDroneHudIcon;
            case "laser":
                return laserHudIcon;
            case "airstrike":
                return airstrikeHudIcon;

        }
        return halfCircleBitmap;
    }

    /**
     * Built once at a fixed 0.67 scale.
     */
    public static void loadSlowMo() {
        if (slowMoAnim == null) {
            slowMoAnim = new SpineLoader("Images/GUI/GamePlayView/slowMo", 0.67f);
        }
    }

    // Walks the directory tree and adds every png file found to the list
    public static void collectPngFiles(FileHandle parent, ObjectList list, boolean appendParent) {
        // Recurses depth-first into each subdirectory, in the order list() returns entries. Files
        // whose extension contains "png" are added and all others are ignored.
        for (FileHandle fileHandle : parent.list()) {
            if (fileHandle.isDirectory()) {
                collectPngFiles(fileHandle, list, appendParent);
            } else if (fileHandle.extension().contains("png")) {
                // appendParent true adds the path without its extension, and false adds the full
                // path. For example, lasers/a/blue.png is added as lasers/a/blue or as
                // lasers/a/blue.png.
                if (appendParent)
                    list.add(fileHandle.pathWithoutExtension());
                else
                    list.add(fileHandle.path());
            }
        }
    }

    /**
     * Not guarded, so every call reloads both arrays. The arm frames are loaded first: if they
     * throw, the trail frames are not attempted, and if only the trail frames throw, the new arm
     * frames are kept.
     */
    public static void loadTrailFrames() {
        try {
            trailArmFrames = SpriteFrame.loadSprites("Images/GameObjects/Trail/arms");
            trailFrames = SpriteFrame.loadSprites("Images/GameObjects/Trail/trail");
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Same scale choice as the other VFX loaders: vfxScaleGUI for GUI actors, otherwise vfxScale,
     * applied only when the loader is first built.
     */
    public static void loadAdditiveVfx(boolean drawOnGUIActors) {
        float temp = vfxScale;
        if (drawOnGUIActors) temp = vfxScaleGUI;
        if (additiveVfxAnim == null) {
            additiveVfxAnim = new SpineLoader("Images/GameObjects/AdditiveVFX/", temp);
        }
    }

    /**
     * Built once at scale 1; disposeAll releases it.
     */
    public static void loadTrail() {
        if (trailAnim == null) {
            trailAnim = new SpineLoader("Images/GameObjects/Trail/", 1);
        }
    }

    /**
     * Built once at airStrikePlaneScale. It is separate from airStrikeAnim, which loadBoosterData
     * loads from a different folder.
     */
    public static void loadAirStriker() {
        if (airStrikerAnim == null) {
            airStrikerAnim = new SpineLoader("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    /**
     * Built once at tutorialPanelScale. resetAll zeroes that scale and nulls this loader, so it
     * must be loaded again after loadScales.
     */
    public static void loadTutorialPanel() {
        if (tutorialPanelAnim == null) {
            tutorialPanelAnim = new SpineLoader("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    /**
     * Built once at bombSiteScale from the config.
     */
    public static void loadBombSite() {
        if (bombSiteAnim == null) {
            bombSiteAnim = new SpineLoader("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    /**
     * Built once at tutorialSceneScale, with the same reset rules as the tutorial panel.
     */
    public static void loadTutorialScene() {
        if (tutorialSceneAnim == null) {
            tutorialSceneAnim = new SpineLoader("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * The whole group of eighteen bitmaps is guarded by laserHudIcon alone. A partly disposed set
     * is not refilled while laserHudIcon is still non-null.
     */
    public static void loadHudIcons() {
        if (laserHudIcon == null) {
            laserHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/laser");
            airstrikeHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/airstrike");
            magnetHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/magnet");
            shieldHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/shield");
            autoHealDroneHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/autoHealDrone");
            machineGunDroneHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDrone");
            rocketLauncherDroneHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/rocketLauncherDrone");
            chaserDroneHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDrone");
            omniDroneHudIcon = new Bitmap("Images/GUI/GamePlayView/HUD/omniDrone");

            laserCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/laserCooldown");
            airstrikeCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/airstrikeCooldown");
            magnetCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/magnetCooldown");
            shieldCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/shieldCooldown");
            autoHealDroneCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/autoHealDroneCooldown");
            machineGunDroneCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDroneCooldown");
            rocketLauncherDroneCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/rocketLauncherDroneCooldown");
            chaserDroneCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDroneCooldown");
            omniDroneCooldownIcon = new Bitmap("Images/GUI/GamePlayView/HUD/omniDroneCooldown");
        }
    }

    /**
     * Chooses vfxScaleGUI or vfxScale as the other VFX loaders do, and builds the loader only
     * once. After loadGameplayAssets has built it with vfxScale, a later loadGuiAssets call keeps
     * that scale.
     */
    public static void loadVfx(boolean drawOnGUIActors) {
        float temp = vfxScale;
        if (drawOnGUIActors) temp = vfxScaleGUI;
        if (vfxAnim == null) {
            vfxAnim = new SpineLoader("Images/GameObjects/VFX/", temp);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    /**
     * The GUI skeleton at 0.3 and the screen skeleton at 1 have independent guards, so each can be
     * reloaded alone.
     */
    public static void loadBoostersGui() {
        if (boostersGuiAnim == null) {
            boostersGuiAnim = new SpineLoader("Images/GUI/Boosters", .3f);
        }
        if (boostersScreenAnim == null) {
            boostersScreenAnim = new SpineLoader("Images/GUI/Boosters/screen", 1);
        }
    }

    /**
     * Built once at scale 1 from the warning screen folder.
     */
    public static void loadWarningScreen() {
        if (warningScreenAnim == null) {
            warningScreenAnim = new SpineLoader("Images/GUI/GamePlayView/warningScreen", 1);
        }
    }

    /**
     * Rebuilds the booster config and four booster loaders on every call, with no null checks.
     * boosterVfxAnim reads the same folder as vfxAnim and droneSmallAnim the same folder as
     * droneAnim, but each is a separate loader at its own fixed scale.
     */
    public static void loadBoosterData() {
        boosterConfig = new EnemyConfig("Configs/GameObjects/Booster.csv");
        airStrikeAnim = new SpineLoader("Images/GameObjects/AirStrike/", 1f);
        boostersAnim = new SpineLoader("Images/GameObjects/Boosters/", 1f);
        boosterVfxAnim = new SpineLoader("Images/GameObjects/VFX/", 1f);
        droneSmallAnim = new SpineLoader("Images/GameObjects/Drone/", 0.2f);
    }


    /**
     * Built once at waveCompleteScale.
     */
    public static void loadWaveHud() {
        if (waveHudAnim == null) {
            waveHudAnim = new SpineLoader("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    /**
     * Rebuilds the player and enemy bullet skeletons on each call at bulletsScale. The sprite
     * sequences for the laser beam are loaded only while laserBeamFrames or effectFrames2 is null.
     * A current level must exist, because getCurrentLevel() is dereferenced directly.
     */
    public static void loadBullets(boolean drawOnGUIActors) {
        // Default folder used when the current level names no bullet folder of its own.
        String bulletsFolder = "enemyBullets";
        if (LevelManager.getCurrentLevel().enemyBulletFolder != null) {
            bulletsFolder = LevelManager.getCurrentLevel().enemyBulletFolder;
        }
        // The player bullets follow the level's folder. For example, a level whose
        // enemyBulletFolder is "desert" loads Images/GameObjects/Bullets/desert/, while a level
        // with null uses enemyBullets.
        playerBulletAnim = new SpineLoader("Images/GameObjects/Bullets/" + bulletsFolder + "/", bulletsScale);
        // Enemy bullets always come from the enemyBullets folder, whatever the level sets.
        enemyBulletAnim = new SpineLoader("Images/GameObjects/Bullets/enemyBullets/", bulletsScale);


        if (laserBeamFrames == null || effectFrames2 == null) {
            try {
                // Packing is switched off while the trails atlas package and the beam frames load,
                // then restored.
                Bitmap.setPacking(Bitmap.Packing.NONE);
                Bitmap.loadAtlasPackage("Images/trails/package");
                laserBeamFrames = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserBeam");
                // The player laser's start, mid, end and flash parts, each an intro and a loop.
                effectFrames1 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserStart");
                effectFrames2 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserStartLoop");
                effectFrames3 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserMid");
                effectFrames4 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserMidLoop");
                effectFrames5 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserEnd");
                effectFrames6 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserEndLoop");
                effectFrames7 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserFlash");
                effectFrames8 = SpriteFrame.loadSprites("Images/lasers/animated/laserBeam/laserFlashLoop");
                Bitmap.resetPacking();
            } catch (IOException e) {
                if (GameConfigManager.debugLogging) e.printStackTrace();
            }
        }

    }

    /**
     * Reloads all four currency icons through StoreUtils.loadImage on every call. clearCostIcons
     * and resetAll drop these references without disposing them, while disposeAll disposes them.
     */
    public static void loadCostIcons() {//Cost Icons
        usdCostIcon = StoreUtils.loadImage("USD");
        rcCostIcon = StoreUtils.loadImage("RC");
        pcCostIcon = StoreUtils.loadImage("PC");
        timeCostIcon = StoreUtils.loadImage("time");
    }

    /**
     * Built once at the playerDrone scale, like the other player drones.
     */
    public static void loadChaserDrone() {
        if (chaserDroneAnim == null) {
            chaserDroneAnim = new SpineLoader("Images/GameObjects/Player/Drones/Chaser", playerDrone);
        }
    }

    // Prefers the extracted asset bundle folder when it exists
    public static boolean collectImages(String filePath, ObjectList objectList, boolean z) {
        // Checks the local folder assets_bundles_extracted/ plus the given path first. For
        // Images/lasers/animated, that means assets_bundles_extracted/Images/lasers/animated when
        // it exists, and otherwise the internal asset directory. Only one of the two trees is
        // scanned, never both.
        if (Gdx.files.local("assets_bundles_extracted/" + filePath).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + filePath), objectList, z);
        } else {
            collectPngFiles(Gdx.files.internal(filePath), objectList, z);
        }
        return false;
    }

    /**
     * Loaded once; on IOException the field stays null and the next call tries again.
     */
    public static void loadCoinFrames() {
        if (coinFrames == null) {
            try {
                coinFrames = SpriteFrame.loadSprites("Images/GameObjects/coinSprites/coin");
            } catch (IOException e) {
                if (GameConfigManager.debugLogging) e.printStackTrace();
            }
        }

    }

    /**
     * Disposes the four loaders built by loadBoosterData without null checks. Calling it before
     * loadBoosterData, or twice in a row, throws NullPointerException, which is why resetAll wraps
     * it in a try.
     */
    public static void disposeBoosterData() {
        airStrikeAnim.dispose();
        airStrikeAnim = null;
        boostersAnim.dispose();
        boostersAnim = null;
        boosterVfxAnim.dispose();
        boosterVfxAnim = null;
        droneSmallAnim.dispose();
        boosterVfxAnim = null;
    }

    /**
     * Built once at directionScale; loadGuiAssets calls it.
     */
    public static void loadDirection() {
        if (directionAnim == null) {
            directionAnim = new SpineLoader("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Disposes all fifteen effect bitmaps when effectBitmap1 is set, then nulls them all. The
     * group must be loaded in full, because effectBitmap2 to effectBitmap15 are disposed without
     * their own null checks.
     */
    public static void disposeEffectBitmaps() {
        if (effectBitmap1 != null) {
            effectBitmap1.dispose();
            effectBitmap2.dispose();
            effectBitmap3.dispose();
            effectBitmap4.dispose();
            effectBitmap5.dispose();
            effectBitmap6.dispose();
            effectBitmap7.dispose();
            effectBitmap8.dispose();
            effectBitmap9.dispose();
            effectBitmap10.dispose();
            effectBitmap11.dispose();
            effectBitmap12.dispose();
            effectBitmap13.dispose();
            effectBitmap14.dispose();
            effectBitmap15.dispose();
        }

        effectBitmap1 = null;
        effectBitmap2 = null;
        effectBitmap3 = null;
        effectBitmap4 = null;
        effectBitmap5 = null;
        effectBitmap6 = null;
        effectBitmap7 = null;
        effectBitmap8 = null;
        effectBitmap9 = null;
        effectBitmap10 = null;
        effectBitmap11 = null;
        effectBitmap12 = null;
        effectBitmap13 = null;
        effectBitmap14 = null;
        effectBitmap15 = null;
    }

    /**
     * Built once at armyTruckScale from the enemies folder.
     */
    public static void loadArmyTruck() {
        if (armyTruckAnim == null) {
            armyTruckAnim = new SpineLoader("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * Releasing this skeleton is what lets loadPlayerAirSkeleton, loadPlayerWaterSkeleton or
     * loadPlayerSkin build a different skin or variant on their next call.
     */
    public static void disposePlayerSkeleton() {
        if (playerSkeletonAnim != null) {
            playerSkeletonAnim.dispose();
        }
        playerSkeletonAnim = null;
    }


    /**
     * Built once at a fixed scale of 1.
     */
    public static void loadEnemyFormation() {
        if (enemyFormationAnim == null) {
            enemyFormationAnim = new SpineLoader("Images/GameObjects/enemyFormation/", 1f);
        }
    }

    /**
     * When hudBitmap1 is set, hudBitmap2 to hudBitmap11 must also be set, since they are disposed
     * without checks. hudBitmap12 to hudBitmap14 are checked one by one, so they may be missing.
     * All fourteen are nulled afterwards.
     */
    public static void disposeHudBitmaps() {
        if (hudBitmap1 != null) {
            hudBitmap1.dispose();
            hudBitmap2.dispose();
            hudBitmap3.dispose();
            hudBitmap4.dispose();
            hudBitmap5.dispose();
            hudBitmap6.dispose();
            hudBitmap7.dispose();
            hudBitmap8.dispose();
            hudBitmap9.dispose();
            hudBitmap10.dispose();
            hudBitmap11.dispose();
            if (hudBitmap12 != null) {
                hudBitmap12.dispose();
            }
            if (hudBitmap13 != null) {
                hudBitmap13.dispose();
            }
            if (hudBitmap14 != null) {
                hudBitmap14.dispose();
            }
        }
        hudBitmap1 = null;
        hudBitmap2 = null;
        hudBitmap3 = null;
        hudBitmap4 = null;
        hudBitmap5 = null;
        hudBitmap6 = null;
        hudBitmap7 = null;
        hudBitmap8 = null;
        hudBitmap9 = null;
        hudBitmap10 = null;
        hudBitmap11 = null;
        hudBitmap12 = null;
        hudBitmap13 = null;
        hudBitmap14 = null;
    }

    /**
     * Built once, using waterMineScale rather than a scale of its own.
     */
    public static void loadLandMines() {
        if (landMinesAnim == null) {
            landMinesAnim = new SpineLoader("Images/GameObjects/landMines", waterMineScale);
        }
    }

    /**
     * Only the references are dropped; no dispose call is made here. Each null test guards only
     * the assignment, so the result is the same as setting all four fields to null.
     */
    public static void clearCostIcons() {
        if (usdCostIcon != null) {
            usdCostIcon = null;
        }
        if (rcCostIcon != null) {
            rcCostIcon = null;
        }
        if (pcCostIcon != null) {
            pcCostIcon = null;
        }
        if (timeCostIcon != null) {
            timeCostIcon = null;
        }
    }

    /**
     * Always uses vfxScale, with no GUI variant, and builds the loader only once.
     */
    public static void loadFireVfx() {
        if (fireVfxAnim == null) {
            fireVfxAnim = new SpineLoader("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    /**
     * Copies the current reference from GameConfigManager.smallFont. If that is null at call time,
     * smallFont is null, and it does not follow later changes there.
     */
    public static void loadSmallFont() {
        smallFont = GameConfigManager.smallFont;
    }

    /**
     * Loads the in-game set: bullets, the three VFX loaders with game scales, booster data and the
     * bubbles bitmap. Calling this before loadGuiAssets decides that the shared VFX loaders keep
     * the non-GUI scales. bubblesBitmap and the booster data are rebuilt on every call.
     */
    public static void loadGameplayAssets() {
        loadBullets(false);
        loadVfx(false);
        loadAdditiveVfx(false);
        loadSmokeVfx(false);
        loadBoosterData();
        bubblesBitmap = new Bitmap("Images/bubbles.png");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    /**
     * Loads the GUI-side set: trail frames, the no-ads image, bullets, and the VFX loaders with
     * GUI scales if they are not loaded yet, plus fire VFX, the direction skeleton and the drone
     * bullet bitmap. The drone bullet bitmap is loaded with packing off and replaced on each call.
     */
    public static void loadGuiAssets() {
        loadTrailFrames(); //Trails
        loadNoAds();
        loadBullets(true);
        loadVfx(true);
        loadAdditiveVfx(true);
        loadFireVfx();
        loadDirection();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPacking();
    }

    /**
     * Packing is restored after the try, so the default comes back even when the font fails to
     * load. On failure whiteFont stays null, and the exception is printed only when debug logging
     * is on.
     */
    public static void loadWhiteFont() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (whiteFont == null) {
                whiteFont = new SpriteFont("fonts/white/White");
            }
        } catch (IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        Bitmap.resetPacking();
    }

    /**
     * Loads the bar, fill and outline bitmaps for the small health bar; disposeAll disposes all
     * three and clears their references.
     */
    public static void loadSmallHealthBar() {
        if (smallHealthBarGuard == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }
}
