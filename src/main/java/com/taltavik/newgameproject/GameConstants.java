/*
 * Collects ids and lookup tables shared across the game. Animation ids are computed once at class
 * load by hashing names with PlatformService.hashString, so two constants built from the same
 * name, such as PauseStates.idle and AnimIds.idle, hold the same value. The entity-type tests all
 * go through one linear search over public arrays that start empty, so each test returns false
 * until other code assigns those arrays. View ids come from AssetBundleCache.viewIds, and
 * LevelData keeps per-view tables keyed by view id.
 */
package com.taltavik.newgameproject;

import app.core.ObjectList;
import app.core.PlatformService;

/**
 * Shared constants of the game: animation ids (hashes of the Spine animation names, as
 * PlatformService.hashString gives them), dialog and view ids, and the tests on entity type ids.
 */
public class GameConstants {
    /**
     * Like every hashed constant here, the id comes from the text alone. The string must match the
     * animation name in the skeleton exactly.
     */
    public static final int HIT_ANIMATION = PlatformService.hashString("hit");
    public static final int SHOCK_HIT_ANIMATION = PlatformService.hashString("shockHit");

    /**
     * Activate and deactivate transitions, plus on and off idle loops, for levers and lights.
     */
    public static final int leverActivateAnim = PlatformService.hashString("leverActivate");
    public static final int leverDeactivateAnim = PlatformService.hashString("leverDeactivate");
    public static final int leverOnIdleAnim = PlatformService.hashString("leverOnIdle");
    public static final int leverOffIdleAnim = PlatformService.hashString("leverOffIdle");
    public static final int lightsActivateAnim = PlatformService.hashString("lightsActivate");
    public static final int lightsDeactivateAnim = PlatformService.hashString("lightsDeactivate");

    /** Remote config keys that GameConfigManager reads once the config has arrived. */
    public static final String SESSION_LIMIT_KEY = "sessionLimit";
    public static final String SHOP_UNLOCK_LEVEL_KEY = "shopUnlockLevel";
    public static final String MAX_BATCH_KEY = "maxBatch";

    /** Dialog id of the "Insufficient Credits" dialog; GameManager routes its buttons by it. */
    public static final int insufficientCreditsDialogId = 2015;

    /** Level select areas and side mission spots, collected while a map is loaded. */
    public static ObjectList levelSelectAreas = new ObjectList();
    public static ObjectList sideMissionSpots = new ObjectList();

    /** Entity type ids of each kind; each test below checks one of these tables. */
    public static int[] bossIds = {};
    /**
     * Empty by default, so each test returns false until these arrays are replaced. They are
     * public and not final, so a whole table can be swapped at run time.
     */
    public static int[] miniBossIds = {};
    public static int[] eliteIds = {};
    public static int[] milestoneIds = {};
    public static int[] harmlessIds = {};
    public static int[] pickupEnemyIds = {};
    public static int[] vehicleIds = {};
    public static int[] carrierIds = {};
    public static int[] flyingUnitIds = {};
    public static int[] groundFixedIds = {};
    public static int[] heavyUnitIds = {};
    public static int[] platformTypeIds = {};
    /** View ids of the platform (map) views and of the custom platforms. */
    public static int[] platformViewIds = {};
    /**
     * Kept apart from platformViewIds. A view id may appear in both, and the two tests are
     * independent.
     */
    public static int[] customPlatformIds = {};

    /**
     * Linear scan that stops at the first match. An empty array gives false, and duplicate entries
     * change nothing.
     */
    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return true;
        }
        return false;
    }

    public static boolean isBossId(int id) {
        return contains(bossIds, id);
    }

    public static boolean isMiniBossId(int id) {
        return contains(miniBossIds, id);
    }

    /**
     * True when the id is in bossIds or miniBossIds. The mini boss table is searched only when the
     * boss search fails.
     */
    public static boolean isBossEnemy(int id) {
        return isBossId(id) || isMiniBossId(id);
    }

    public static boolean isEliteEnemy(int id) {
        return contains(eliteIds, id);
    }

    public static boolean isMilestoneEnemy(int id) {
        return contains(milestoneIds, id);
    }

    public static boolean isHarmlessId(int id) {
        return contains(harmlessIds, id);
    }

    public static boolean isPickupEnemy(int id) {
        return contains(pickupEnemyIds, id);
    }

    public static boolean isVehicle(int id) {
        return contains(vehicleIds, id);
    }

    public static boolean isCarrier(int id) {
        return contains(carrierIds, id);
    }

    public static boolean isFlyingUnit(int id) {
        return contains(flyingUnitIds, id);
    }

    public static boolean isGroundFixed(int id) {
        return contains(groundFixedIds, id);
    }

    public static boolean isHeavyUnit(int id) {
        return contains(heavyUnitIds, id);
    }

    public static boolean isPlatformType(int id) {
        return contains(platformTypeIds, id);
    }

    /**
     * Takes a view id, not an entity type id, as isCustomPlatform does.
     */
    public static boolean isPlatformView(int viewId) {
        return contains(platformViewIds, viewId);
    }

    public static boolean isCustomPlatform(int viewId) {
        return contains(customPlatformIds, viewId);
    }

    /** The view id registered for a view (bundle) name, or -1 when none is. */
    public static int getViewId(String viewName) {
        // viewIds must map names to Integer values, or the cast throws ClassCastException. A
        // missing or null entry gives -1.
        Object id = AssetBundleCache.viewIds.get(viewName);
        return id == null ? -1 : ((Integer) id).intValue();
    }

    /** True when the text carries a placeholder that is filled at run time. */
    public static boolean shouldRefresh(String text) {
        // Null gives false. "Score: {0}" gives true and "Score: 10" gives false. A lone "{" with
        // no closing brace also gives true, since only the opening brace is looked for.
        return text != null && text.indexOf('{') >= 0;
    }

    /** Animations of the pause screen's skeleton (app.screens.PauseScreen), by name. */
    public static class PauseStates {
        /**
         * resume and resumeAlt are distinct ids, while idle equals the idle ids of the other
         * groups.
         */
        public static final int enter = PlatformService.hashString("enter");
        public static final int idle = PlatformService.hashString("idle");
        public static final int hide = PlatformService.hashString("hide");
        public static final int standby = PlatformService.hashString("standby");
        public static final int optionsIdle = PlatformService.hashString("optionsIdle");
        public static final int resume = PlatformService.hashString("resume");
        public static final int resumeAlt = PlatformService.hashString("resumeAlt");
        public static final int exit = PlatformService.hashString("exit");
        public static final int restart = PlatformService.hashString("restart");
        public static final int musicOff = PlatformService.hashString("musicOff");
        public static final int musicOn = PlatformService.hashString("musicOn");
        public static final int soundOff = PlatformService.hashString("soundOff");
        public static final int soundOn = PlatformService.hashString("soundOn");
        public static final int vibrationOff = PlatformService.hashString("vibrationOff");
        public static final int vibrationOn = PlatformService.hashString("vibrationOn");
    }

    public static class AnimIds {
        public static final int idle = PlatformService.hashString("idle");
        public static final int on = PlatformService.hashString("on");
        public static final int off = PlatformService.hashString("off");
    }

    /**
     * attack and attackAnim hash the same name and are equal, as are death and deathAnim. idle and
     * standAnim differ because their names differ.
     */
    public static class AnimationStates {
        public static final int idle = PlatformService.hashString("idle");
        public static final int attack = PlatformService.hashString("attack");
        public static final int death = PlatformService.hashString("death");
        public static final int standAnim = PlatformService.hashString("stand");
        public static final int attackAnim = PlatformService.hashString("attack");
        public static final int unlimitedAttackAnim = PlatformService.hashString("unlimitedAttack");
        public static final int deathAnim = PlatformService.hashString("death");
        public static final int heavyStandAnim = PlatformService.hashString("heavyStand");
        public static final int heavyAttackAnim = PlatformService.hashString("heavyAttack");
        public static final int heavyDeathAnim = PlatformService.hashString("heavyDeath");
    }

    /**
     * Equal to BulletAnims.ANIM_FLY, because both hash "fly".
     */
    public static class AirStrikePlaneAnims {
        public static final int fly = PlatformService.hashString("fly");
    }

    public static class BombSiteAnimations {
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int EXPLODE = PlatformService.hashString("explode");
        public static final int BLINK = PlatformService.hashString("blink");
        public static final int BLINK_LOOP = PlatformService.hashString("blinkLoop");
        public static final int CANCEL = PlatformService.hashString("cancel");
    }

    public static class BulletAnims {
        public static final int ANIM_LAUNCH = PlatformService.hashString("launch");
        public static final int ANIM_TURN = PlatformService.hashString("turn");
        public static final int ANIM_FLY = PlatformService.hashString("fly");
        public static final int ANIM_DROP = PlatformService.hashString("drop");
        public static final int ANIM_DROP_ADDITIVE = PlatformService.hashString("dropAdditive");
    }

    public static class ButtonAnimations {
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SELECT = PlatformService.hashString("select");
        public static final int ACTION = PlatformService.hashString("action");
        public static final int CLICK = PlatformService.hashString("click");
    }

    public static class CharacterAnim {
        public static final int preview = PlatformService.hashString("preview");
    }

    public static class EnemyAnim {
        public static final int SPAWN = PlatformService.hashString("spawn");
        public static final int JUMP_START = PlatformService.hashString("jumpStart");
        public static final int JUMP_LOOP = PlatformService.hashString("jumpLoop");
        public static final int JUMP_LAND = PlatformService.hashString("jumpLand");
        public static final int ROLL_START = PlatformService.hashString("rollStart");
        public static final int ROLL_LOOP = PlatformService.hashString("rollLoop");
        public static final int ROLL_LAND = PlatformService.hashString("rollLand");
        public static final int BAZOOKA_JUMP = PlatformService.hashString("bazookaJump");
        public static final int CHASER_JUMP = PlatformService.hashString("chaserJump");
        public static final int HEAVY_JUMP = PlatformService.hashString("heavyJump");
        public static final int PISTOL_JUMP = PlatformService.hashString("pistolJump");
        public static final int SHIELD_JUMP = PlatformService.hashString("shieldJump");
        public static final int KNIFE_JUMP = PlatformService.hashString("knifeJump");
        public static final int KNIFE_SHIELD_JUMP = PlatformService.hashString("knifeShieldJump");
    }

    public static class ExplosiveObjectAnims {
        public static final int idle = PlatformService.hashString("idle");
        public static final int explode = PlatformService.hashString("explode");
        public static final int destroyed = PlatformService.hashString("destroyed");
    }

    public static class GameAnimations {
        public static final int idleId = PlatformService.hashString("idle");
        public static final int resumeId = PlatformService.hashString("resume");
        public static final int levelSelectId = PlatformService.hashString("levelSelect");
    }

    public static class LootCardAnim {
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int OPEN = PlatformService.hashString("open");
    }

    public static class OverlayAnim {
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SHOOT = PlatformService.hashString("shoot");
    }

    public static class ParachuteAnimations {
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int OPEN = PlatformService.hashString("open");
        public static final int CLOSE = PlatformService.hashString("close");
    }

    public static class TankGunAnim {
        public static final int idle = PlatformService.hashString("idle");
        public static final int shoot = PlatformService.hashString("shoot");
    }

    public static class TutorialPanel {
        public static final int animation = PlatformService.hashString("idle");
    }

    /**
     * Ids for the wave announcement and countdown sequences. All names differ, so no two ids here
     * share a hash input.
     */
    public static class SkeletonAnims {
        public static final int waveIntro = PlatformService.hashString("waveIntro");
        public static final int waveShow = PlatformService.hashString("waveShow");
        public static final int waveHold = PlatformService.hashString("waveHold");
        public static final int waveOutro = PlatformService.hashString("waveOutro");
        public static final int waveIdle = PlatformService.hashString("waveIdle");
        public static final int countdownIntro = PlatformService.hashString("countdownIntro");
        public static final int countdownReady = PlatformService.hashString("countdownReady");
        public static final int countdownSet = PlatformService.hashString("countdownSet");
        public static final int countdownGo = PlatformService.hashString("countdownGo");
        public static final int countdownStart = PlatformService.hashString("countdownStart");
        public static final int countdownRunning = PlatformService.hashString("countdownRunning");
        public static final int countdownFinish = PlatformService.hashString("countdownFinish");
    }

    /**
     * Health bar states (constants.BarState): the bar at the right screen edge is the
     * foreground one, the bar at the left edge the background one.
     */
    public static class HealthBarState {
        /**
         * Aliases of the constants.BarState values, so a state compares equal whether it is
         * checked against these or against BarState.
         */
        public static final int ATTACHED = constants.BarState.ATTACHED;
        public static final int FOREGROUND = constants.BarState.SCREEN_RIGHT;
        public static final int BACKGROUND = constants.BarState.SCREEN_LEFT;
    }

    public static class GameDefines {
        /**
         * Set at class load, unlike the other fields of this class, which stay 0 until assigned.
         */
        public static final int TANK_MACHINE_GUN_BULLET = PlatformService.hashString("tankMachineGunBullet");
        /** Bullet animation ids (hashes, as TrailSettings.colorR holds) of the machine gun drones; 0 is the default animation. */
        public static int impactColorR;
        public static int altImpactColorR;
        /** Animations of the enemy bullet skeleton for BouncyBallBullet, LaserBullet (when colorR is 0) and
         *  SniperMarkerMissile. No name for them is in the tree: 0, which the skeleton logs as not found. */
        public static int bulletAnim;
        public static int defaultAnim;
        public static int MARKER_ANIMATION;
    }

    public static class Gravity {
        /**
         * Public and mutable, starting at 1. Every reader sees the latest value written.
         */
        public static float value = 1f;
    }

    /** Y offset of the adder, read from the level config ("adderY"); 2 when it is missing. */
    public static class AdderConfig {
        public static float adderY = 2;
    }

    public static class CameraConfig {
        /**
         * Starts at 0 and is a single value shared by the whole game.
         */
        public static float speedOffset;
    }

    public static class Vector2Float {
        /**
         * One global pair, not one per object. Two users writing x and y overwrite each other, and
         * both start at 0.
         */
        public static float x;
        public static float y;
    }

    /**
     * Per-view data of the level views, by view id: the action list played by the level's
     * buttons, the cinematics started when a view loads, and the config passed on to its screen.
     */
    public static class LevelData {
        /**
         * Keys are view ids. Values are a String in actionLists and String arrays in startActions
         * and configs, matching the casts in the getters below.
         */
        public static app.core.ObjectMap actionLists = new app.core.ObjectMap();
        public static app.core.ObjectMap startActions = new app.core.ObjectMap();
        public static app.core.ObjectMap configs = new app.core.ObjectMap();

        /**
         * Returns null when the view has no entry. A value of another type stored under the key
         * makes the cast throw ClassCastException.
         */
        public static String getActionList(int viewId) {
            return (String) actionLists.get(viewId);
        }

        /**
         * Null when the view has no start actions. The same cast rule holds as for action lists.
         */
        public static String[] getStartActions(int viewId) {
            return (String[]) startActions.get(viewId);
        }

        /**
         * Same lookup on configs, with null when the view has none.
         */
        public static String[] getConfig(int viewId) {
            return (String[]) configs.get(viewId);
        }
    }
}
