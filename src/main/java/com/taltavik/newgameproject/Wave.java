/*
 * Runs one enemy wave for its wave manager, spawning a list of template entities at spawn points
 * at random intervals and finishing once every template has spawned and, if required, its enemies
 * are gone. The static attachEntitiesToWaves gives each template to the wave named in its
 * parentWave attribute, and sorts sequence waves by order_in_wave. start() sets the counters and
 * spawns the first template. Each update() then runs either checkFinishedSpawns or updateSpawning.
 * updateSpawning ticks a timer and calls advanceSpawn, then spawnNext, then activateEntity for
 * each later template. Finishing goes through tryFinishWave or checkFinishedSpawns into
 * finishWave, which resets switches and restarts the manager's delay. All waves share one static
 * config, which supplies defaults for missing map attributes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationEventListener;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.EntityLinker;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.MovementPath;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;

import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;
import app.mission.SideMissionManager;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerProgress;
import app.powerups.PowerUpManager;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.menu.GameplayView;

import java.util.Collections;

/**
 * Registers itself as its own lifecycle listener; the overrides near the end keep it out of
 * collisions and grid cells, and shouldUpdateObject always returns true so update runs wherever
 * the camera is.
 */
public class Wave extends AnimatedGameObject implements AnimationEventListener
{
    /**
     * Owner of this wave; supplies loopCount, waveCounter, waves, isLoop, waveDelay,
     * linkedEntities and waveSpawner, and is the last-resort spawn position in selectSpawnPoint.
     */
    public WaveManager waveManager;

    /**
     * Recreated on every spawn with a random duration taken from intervalRange; updateSpawning
     * advances it by deltaTime.
     */
    public CountdownTimer spawnTimer;
    /**
     * Bag of indices into spawnEntities, filled by buildSpawnOrder; start builds it only for
     * non-sequence waves.
     */
    public ShuffleBag spawnOrder;
    /**
     * Rebuilt from the whole spawnPointList each time setSpawnPoints adds a point.
     */
    public ShuffleBag spawnPoints;
    /**
     * When true, start skips the shuffle bag and spawnNext takes templates in list order through
     * spawnIndex.
     */
    public boolean isSequence;
    public boolean isActive;

    /**
     * Raised on event 606 and lowered on event 607 in onExternalEvent; updateSpawning pauses while
     * it is at or above spawnLimit.
     */
    public int totalSpawnedEnemies;
    /**
     * Set from spawnEntities.size() in start; remainingObjects is always recomputed as
     * totalObjects - spawnCounter. Example: 3 templates give remaining 2 after start, then 1 and 0
     * after two advanceSpawn calls.
     */
    public int totalObjects;
    public int remainingObjects;
    public int spawnIndex;
    public int spawnCounter;
    /**
     * Compared with the last index of waveManager.waves in finishWave to decide whether the combo
     * is activated.
     */
    public int waveIndex;

    /**
     * Same event counting as totalSpawnedEnemies; canAdvance needs it at zero or below when
     * waitForEnemiesToDie is set.
     */
    public int aliveEnemies;
    /**
     * Two parts of a "min-max" string split on '-', parsed on every spawn as the bounds of the
     * next interval. Example: "1.5-3" gives a delay between 1.5 and 3.
     */
    public String[] intervalRange;
    /**
     * Template currently being spawned; selectSpawnPoint and activateEntity read it instead of
     * taking it as a parameter.
     */
    public GameEntity waveEntity;

    public float startDelay;

    /**
     * Templates reused for every spawn, so spawnNext writes HP, position and flags straight onto
     * these objects.
     */
    public ObjectList spawnEntities;
    public ObjectList spawnPointList;

    /**
     * Shared by every wave; loaded once by loadConfig and released by _deallocateStatic.
     */
    public static EnemyConfig waveConfig;

    /**
     * Set by the mere presence of the key, so a value of "false" still makes the wave count as
     * survival.
     */
    public boolean countsAsSurvival;

    public int spawnLimit;
    public boolean hasSpawnLimit;

    /** Switches that are reset when the wave finishes. */
    public ObjectList waveEndSwitches;

    /**
     * Defaults to true when the attribute is absent; any value other than "true" (case ignored)
     * turns waiting off.
     */
    public boolean waitForEnemiesToDie;

    /**
     * Initialize a wave from an array of key-value variables
     */
    public Wave(MapObjectData actor){
        super(-1, actor);

        // Must run before readParameters, which falls back to waveConfig fields for missing
        // attributes.
        loadConfig();

        // Created before readParameters and before any spawn, because activateEntity may store
        // pending entities in it.
        pendingVfxEntities = new ObjectMap<>();
        readParameters(actor.attributes);

        spawnEntities = new ObjectList<>(); //SpawnEntities within a wave, not spawn points.
        spawnPointList = new ObjectList<>();
        registerForlifecycleListener(this);
        // Holds the spawn points picked for this wave or for the current spawn, depending on
        // spawnType.
        chosenSpawnPoints = new ObjectList<>();
    }

    //STATIC METHODS
    public static void _deallocateStatic() {
        // Disposes and nulls the config so the next loadConfig reads the CSV again.
        if (waveConfig != null) waveConfig.dispose();
        waveConfig = null;
    }

    public static void _initStatic() {
        // Only drops the reference, without disposing the old config.
        waveConfig = null;
    }

    public static void loadConfig() {
        // Early return keeps the CSV to a single parse shared by all waves.
        if (waveConfig != null)
            return;

        waveConfig = new EnemyConfig("Configs/GameObjects/Wave.csv");
    }

    /**
     * perObject picks a random eligible point on every spawn; perWave picks one random set on the
     * first spawn and cycles through it.
     */
    public randomType spawnType = randomType.perObject;

    /**
     * Incremented once per spawn; perWave selection wraps it back to 0 when it passes the chosen
     * set.
     */
    public int spawnCursor = 0;
    public int pointsToPick = 1;
    /**
     * Read parameters from waveData map into wave variables
     */
    private void readParameters(ObjectMap<String, String> waveData){
        isFinished = false;

        // A map value wins over the config default. Either source must contain a '-' with numbers
        // on both sides, or parsing in spawnNext fails.
        intervalRange = GeometryUtils.splitByRegex((waveData.containsKey("intervalBetweenTwoObjects"))? waveData.get("intervalBetweenTwoObjects") : waveConfig.intervalBetweenTwoObjects, "-");
        isSequence = (waveData.containsKey("isSequence"))? Boolean.parseBoolean(waveData.get("isSequence")) : waveConfig.isSequence;
        countsAsSurvival = waveData.containsKey("countAsSurvivalWave");

        waitForEnemiesToDie = Boolean.parseBoolean(waveData.getOrDefault("waitForEnemiesToDie", "true"));

        if(waveData.containsKey("limitSpawnedEnemies"))
        {
            hasSpawnLimit = true;
            // Integer.parseInt throws NumberFormatException for a non-integer value; a switch
            // event can later replace this limit.
            spawnLimit = Integer.parseInt(waveData.get("limitSpawnedEnemies"));
        }
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for any name other
        // than perObject or perWave.
        spawnType = randomType.valueOf(waveData.getOrDefault("randomSpawnType", "perObject"));
        pointsToPick = Integer.parseInt(waveData.getOrDefault("randomSpawnPointsToPick", "1"));

    }

    /**
     * Fills the template's spawnPointsFromWave from the comma-separated spawnlocations attribute
     * and applies an optional scale. It returns the parentWave name so callers can look up the
     * owning wave.
     */
    public static String applyEntityConfig(GameEntity entity) {
        String waveName = (String) entity.entityMapInfo.attributes.get("parentWave");

        entity.spawnPointsFromWave = GeometryUtils.splitByRegex((String) entity.entityMapInfo.attributes.get("spawnlocations"), ",");
        if (entity.entityMapInfo.attributes.get("scale") != null) {
            entity.setScale(Float.parseFloat((String) entity.entityMapInfo.attributes.get("scale")));
        }
        return waveName;
    }

    public static void applyOrderInWave(GameEntity entity) {
        // A template without the attribute takes slot 0. In a sequence wave, two such templates
        // make sortEntitiesByOrder throw.
        entity.order_in_wave = Integer.parseInt(((String) entity.entityMapInfo.attributes.getOrDefault("order_in_wave", "0")));
    }

    /**
     * Templates whose parentWave names no known wave still get their spawn locations and scale
     * applied, but are not attached, ordered or completed.
     */
    public static void attachEntitiesToWaves(ObjectMap spawnEntities) {
        //Assign the SpawnObjects to the corresponding instances of the Wave (via the parentWave attribute).
        Object[] geKeys = spawnEntities.keys();
        for (int i = 0; i < geKeys.length; i++) {
            GameEntity entity = (GameEntity) spawnEntities.get(geKeys[i]);
            String waveName = applyEntityConfig(entity);
            Wave wave = (Wave) LevelManager.waveEntities.get(waveName);
            if (wave != null) {
                //Any SpawnEntities with the same parentWave value are added to the spawnEntities array of respective Wave.
                wave.addEntity(entity);
                applyOrderInWave(entity);
                entity.createdAllObjects();
            }
        }

        // Sorting waits for this second pass so that every sequence wave already holds all of its
        // templates.
        ObjectIterator<String> miterator = LevelManager.waveEntities.keyIterator();

        while (miterator.next()) {
            if (((Wave) LevelManager.waveEntities.get(miterator.current())).isSequence) {
                ((Wave) LevelManager.waveEntities.get(miterator.current())).sortEntitiesByOrder();
            }
        }
    }

    /** Resets assigned switches. */
    public final void resetSwitches()
    {
        // Null when the wave had no waveEndSwitch attribute in onCreatedAllObjects.
        if(waveEndSwitches == null) return;
        ObjectIterator<Switch_v2> iterator = waveEndSwitches.iterator();
        while(iterator.next())
            iterator.current().resetGameObject();
    }

    /**
     * Setup points from which objects can spawn
     * @see SpawnPoint
     */

    public void setSpawnPoints(SpawnPoint s){
        // Each call appends the point, then copies the whole list into a new ShuffleBag.
        spawnPointList.add(s);
        int length = spawnPointList.size();
        SpawnPoint[] n = new SpawnPoint[length];
        for(int i = 0; i < length; i++){
            n[i] = (SpawnPoint)spawnPointList.get(i);
        }

        spawnPoints = new ShuffleBag(n);
    }

    /**
     * Associate an entity object template with the wave. This can be used to spawn multiple objects with same values
     */
    public void addEntity(GameEntity gameEntity){
        spawnEntities.add(gameEntity);
    }

    /** Returns true if deployed all objects, but does not guarantee they are in active state */
    public boolean allSpawned(){
        // spawnCounter already counts the first spawn from start. Example: with 2 templates this
        // is true after one advanceSpawn.
        return spawnEntities != null && spawnCounter >= spawnEntities.size();
    }

    /** Returns true if the wave does not wait for its enemies or none of them is alive. */
    public final boolean canAdvance(){
        // A wave with waitForEnemiesToDie off can advance while enemies are still alive.
        return !waitForEnemiesToDie || aliveEnemies <= 0;
    }

    /** Entities waiting for their spawn VFX to complete, keyed by the VFX UID. */
    public ObjectMap pendingVfxEntities;

    /**
     * Templates with ID 9992 are never added to the level; the wave moves straight on to the next
     * spawn or tries to finish, which recurses through advanceSpawn and spawnNext. ID 44 adds
     * nothing. Every other ID is added, immediately or after its marker VFX.
     */
    public final void activateEntity(){
        GameEntity entity = null;
        if(waveEntity.ID == 9992) {
            if(remainingObjects > 0)
            {
                // Stops the timer that spawnNext just started, so the next template spawns now
                // rather than after the interval.
                spawnTimer.stop();
                advanceSpawn();
            }
            else
            {
                if(remainingObjects <= 0)
                {
                    tryFinishWave();
                }
            }
        }
        else if(waveEntity.ID != 44)
        {
            // Only ID 432 templates with showWarningLine get a marker; the X and Y flags choose a
            // line along the matching player axis.
            if(waveEntity.ID == 432 && waveEntity.showWarningLine) {

                if(waveEntity.SpawnAtPlayerX) {
                    // Half the screen height, converted to world Y, centres the vertical marker on
                    // the template's x. Example: a screen 1080 high gives 540 before conversion.
                    float markerOffset = GameManager.screenHeight / 2.0f;
                    entity = VFX.createVFX(VFX.SPAWN_EFFECT_X, waveEntity.position.x, GeometryUtils.toWorldY(markerOffset), 120, 5.0f, this);
                } else if(waveEntity.SpawnAtPlayerY) {
                    float markerOffset = GameManager.screenWidth / 2.0f;
                    entity = VFX.createVFX(VFX.SPAWN_EFFECT_Y, GeometryUtils.toWorldX(markerOffset), waveEntity.position.y, 120, 5.0f, this);
                }

            }

            // entity stays null when no marker was made, including ID 432 templates with neither
            // axis flag, and then the template is added at once.
            if(entity !=null)
            {
                System.out.println("Adding TO list = " + entity.UID + " currentGameEntity " + waveEntity);
                pendingVfxEntities.put(entity.UID, waveEntity);
            }else
            {
                // The template is added under this wave's map name and attributes.
                LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), waveEntity, entityMapInfo.name,  entityMapInfo.attributes);
            }
        }
    }
    /** Builds a bag of indices corresponding with spawn order */
    public final void buildSpawnOrder() {
        // Builds indices 0 to n-1. Example: 3 templates give a bag of {0, 1, 2}, and spawnNext
        // draws the next index from it.
        int length = spawnEntities.size();
        Integer[] order = new Integer[length];
        for (int i = 0; i < length; i++)
            order[i] = i;
        spawnOrder = new ShuffleBag(order);
    }

    /** Spawns next entity from spawn order */
    public final void spawnNext() {
        // The shuffle branch serves non-sequence waves and any call where spawnIndex has reached
        // the list size. The else branch takes the template at spawnIndex.
        if (!isSequence || !(spawnIndex < spawnEntities.size())) {
            if (spawnCounter <= spawnEntities.size()) {
                spawnIndex = (Integer) spawnOrder.next();
                waveEntity = (GameEntity) spawnEntities.get(spawnIndex);
                DebugManager.log("SPAWNING OBJ: " + waveEntity);

                // Adds loopCount * maxHP * waveCounter / 100 onto the template's own maxHP.
                // Example: 100 HP, loopCount 2 and waveCounter 10 give 100 + 2 * 100 * 0.1 = 120.
                waveEntity.maxHP += waveManager.loopCount * waveEntity.maxHP * (waveManager.waveCounter / 100f);
                // The HP scaling runs before this assignment, so the entity spawns at its new full
                // HP.
                waveEntity.currentHP = waveEntity.maxHP;

                // Unlimited mode also multiplies maxHP by the current side mission's hpMultiplier,
                // then resets HP to the new value.
                if(com.taltavik.newgameproject.LevelManager.currentMode.unlimited && waveEntity.isEnemy) {
                    waveEntity.maxHP *= SideMissionManager.progress.currentMission.hpMultiplier;
                    waveEntity.resetHP(waveEntity.maxHP);
                }

                // Clears any remove flag left on the reused template and points it back at this
                // wave.
                waveEntity.setRemove(false);
                waveEntity.parentWave = this;
                if(waveEntity.enemy != null) {
                    waveEntity.enemy.enemyNotNormalSpawn = true;
                    waveEntity.enemy.onWaveSpawn();
                }
                waveEntity.onExternalEvent(606, waveEntity);


                // The returned position object is the spawn point's own vector, so the player-axis
                // overrides below write into that point's position until it is restored below.
                Vector22 spawnPosition = selectSpawnPoint().position;
                // Saved values are written back below, after the player-axis override.
                float spawnPointX = spawnPosition.x;
                float spawnPointY = spawnPosition.y;

                spawnCursor++;

                // The X flag wins when both are set; only one axis is moved to the player, the
                // other stays at the spawn point.
                if(waveEntity.SpawnAtPlayerX) {
                    spawnPosition.x = GameplayView.gameWorld.getPlayer().position.x;
                } else if(waveEntity.SpawnAtPlayerY) {
                    spawnPosition.y = GameplayView.gameWorld.getPlayer().position.y;
                }

                // A parachute spawn takes the position even for ID 9992 templates, and fixes an
                // enemy's movement speed at 10.
                if(waveEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                    waveEntity.position.set(spawnPosition);
                    waveEntity.createParachuteObject();
                    if(waveEntity.enemy != null)
                        waveEntity.enemy.movementSpeed = 10;
                } else {
                    if(waveEntity.ID != 9992) { //Delays do not have a position.
                        waveEntity.position.set(spawnPosition);
                    }
                }

                // Restoring here keeps the shared spawn point from drifting to the player's axis
                // for later spawns.
                spawnPosition.x = spawnPointX;
                spawnPosition.y = spawnPointY;

                waveEntity.onExternalEvent(604, waveManager);
                if (waveEntity.pathWay != null) waveEntity.pathWay.reattach(waveEntity,-1);
                // A fresh timer whose duration is random between the two intervalRange bounds.
                spawnTimer = new CountdownTimer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]),Float.parseFloat(intervalRange[1])));
                spawnTimer.restart();
                // Runs last because the ID 9992 path stops this new timer and advances at once,
                // which needs the position and timer already set.
                activateEntity();
            }
        }
        else
        {
            waveEntity = (GameEntity) spawnEntities.get(spawnIndex);
            DebugManager.log("SPAWNING OBJ: " + waveEntity);

            // The same HP scaling as the shuffle branch.
            waveEntity.maxHP += waveManager.loopCount * waveEntity.maxHP * (waveManager.waveCounter / 100f);

            if(com.taltavik.newgameproject.LevelManager.currentMode.unlimited && waveEntity.isEnemy) {
                waveEntity.maxHP *= SideMissionManager.progress.currentMission.hpMultiplier;
                waveEntity.resetHP(waveEntity.maxHP);
            }
            // Here currentHP is set after the unlimited multiplier rather than before it.
            waveEntity.currentHP = waveEntity.maxHP;

            waveEntity.setRemove(false);
            waveEntity.parentWave = this;
            if(waveEntity.enemy != null) {
                waveEntity.enemy.enemyNotNormalSpawn = true;
            }
            waveEntity.onExternalEvent(606, waveEntity);
            Vector22 spawnPosition = selectSpawnPoint().position;
            float spawnPointX = spawnPosition.x;
            float spawnPointY = spawnPosition.y;
            spawnCursor++;
            if (waveEntity.SpawnAtPlayerX) {
                spawnPosition.x = GameplayView.gameWorld.getPlayer().position.x;
            } else if (waveEntity.SpawnAtPlayerY) {
                spawnPosition.y = GameplayView.gameWorld.getPlayer().position.y;
            }

            if (waveEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                waveEntity.position.set(spawnPosition);
                waveEntity.createParachuteObject();
                if (waveEntity.enemy != null)
                    waveEntity.enemy.movementSpeed = 10;
            } else {
                if(waveEntity.ID != 9992) { //Delays do not have a position.
                    // The sequence branch saves the old parameters and updates children around the
                    // move, which the shuffle branch does not do.
                    waveEntity.saveOldParameters();
                    waveEntity.position.set(spawnPosition);
                    waveEntity.updateChildren();
                }
            }

            spawnPosition.x = spawnPointX;
            spawnPosition.y = spawnPointY;

            // This branch calls onWaveSpawn only after positioning; the shuffle branch calls it
            // before.
            if(waveEntity.enemy != null) waveEntity.enemy.onWaveSpawn();

            waveEntity.onExternalEvent(604, waveManager);
            if (waveEntity.pathWay != null) waveEntity.pathWay.reattach(waveEntity,-1);
            spawnTimer = new CountdownTimer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.restart();
            activateEntity();
        }
    }

    /** Ends the wave and notifies the wave manager */
    public final void finishWave() {
        // Stops spawning before any bookkeeping, so no further spawn fires from this wave.
        if(spawnTimer != null) spawnTimer.stop();

        // Survival waves add one to the refill count; if the side mission unlocks at the new count,
        // controllers reset and the wave returns before resetting switches, marking itself
        // finished, or resetting the manager delay.
        if (countsAsSurvival) {

            PlayerProgress.incrementRefill();

            if (com.taltavik.newgameproject.LevelManager.currentMode.unlimited && SideMissionManager.isUnlocked(PlayerProgress.getRefillCount())) {
                // Resets the controller of every object in the world's object list before the
                // early return.
                ObjectIterator it = GameplayView.gameWorld.getObjects().iterator();
                while (it.next()) {
                    ((PlayerCharacter)it.current()).controller.reset();
                }
                return;
            }

            // Only the wave whose index is the manager's last activates the combo.
            if (waveIndex >= (waveManager.waves.size() - 1))
                PowerUpManager.activateCombo();

            // The combo value is the manager's wave delay in seconds.
            PowerUpManager.setComboValue(waveManager.waveDelay.getDurationSeconds());
        }

        // Order: switches reset first, then the finished flag, then the manager restarts its
        // delay.
        resetSwitches();
        isFinished = true;
        waveManager.restartDelay();
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call during this teardown return at once; it is cleared at the
        // end, so a later call runs again.
        if(isDeallocated == true)
        {
            return;
        }
        isDeallocated = true;

        if(waveManager != null)
        {
            // Tears down the owning manager as well as this wave's own timer, switches and spawn
            // points.
            waveManager._deallocateClass();
        }
        waveManager = null;

        if(spawnTimer != null)
        {
            spawnTimer.clearFlag();
        }
        spawnTimer = null;

        spawnOrder = null;

        if(waveEndSwitches != null)
        {
            // Null entries are skipped before each switch is deallocated.
            for(int i = 0; i < waveEndSwitches.size(); i++)
            {
                if(waveEndSwitches.get(i) != null)
                {
                    ((Switch_v2)waveEndSwitches.get(i))._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }
        if(spawnPointList != null)
        {
            for(int i = 0; i < spawnPointList.size(); i++)
            {
                if(spawnPointList.get(i) != null)
                {
                    ((SpawnPoint)spawnPointList.get(i))._deallocateClass();
                }
            }
            spawnPointList.clear();
        }
        spawnPointList = null;
        waveEndSwitches = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    public enum randomType {
        perObject,
        perWave;

        /**
         * Returns a new array on every call.
         */
        public static randomType[] getValues() {
            return new randomType[]{
                    perObject,
                    perWave
            };
        }


    }

    public ObjectList<GameEntity> chosenSpawnPoints;
    /**
     * Tries, in order: the template's parent if it serves as a spawn point, then the named points
     * from spawnlocations, then this wave's enabled points, then the manager's enabled linked
     * points. If none is found it returns the manager itself.
     */
    public GameEntity selectSpawnPoint() {
        if (waveEntity.parent != null && waveEntity.parent.useAsSpawnPointForChildren())
            return waveEntity.parent;

        ObjectList<Integer> randomAllSpawnPoints = new ObjectList<>();
        ObjectList<SpawnPoint> paramSpawnPoints = new ObjectList<>();
        // The starting best distance means only points within 9999 horizontal units can win the
        // closest-to-player search.
        float closest = 9999;
        int bestIndex = -1;
        if (spawnType == randomType.perWave) {
            // The set is picked only once per run of the wave; the clear is a no-op on an already
            // empty list.
            if (chosenSpawnPoints.size() == 0) // only select one set for the wave
            {
                chosenSpawnPoints.clear();
                String[] points = waveEntity.spawnPointsFromWave;
                for (int i = 0; i < points.length; i++) {
                    // Unlike perObject, named points are taken here whether or not they are
                    // enabled.
                    SpawnPoint sp = (SpawnPoint) LevelManager.namedEntities.get(points[i]);
                    if (sp != null) {
                        // Shuffled indices into paramSpawnPoints give a random subset without
                        // repeats. Example: 4 points shuffled to [2, 0, 3, 1] with pointsToPick 2
                        // choose points 2 and 0.
                        randomAllSpawnPoints.add(paramSpawnPoints.size());
                        paramSpawnPoints.add(sp);
                    }
                }
                if (randomAllSpawnPoints.size() == 0) {
                    for (int i = 0; i < spawnPointList.size(); i++) {
                        SpawnPoint spawnPoint = (SpawnPoint) spawnPointList.get(i);
                        if (spawnPoint.enabled) {
                            randomAllSpawnPoints.add(paramSpawnPoints.size());
                            paramSpawnPoints.add(spawnPoint);
                        }
                    }
                    if (randomAllSpawnPoints.size() == 0) {
                        for (int i = 0; i < waveManager.linkedEntities.size(); i++) {
                            SpawnPoint spawnPoint = waveManager.linkedEntities.get(i);
                            if (spawnPoint.enabled) {
                                randomAllSpawnPoints.add(paramSpawnPoints.size());
                                paramSpawnPoints.add(spawnPoint);
                            }
                        }
                    }
                }
                Collections.shuffle(randomAllSpawnPoints.items);
                for (int i = 0; i < pointsToPick && i < randomAllSpawnPoints.size(); i++) {
                    chosenSpawnPoints.add(paramSpawnPoints.get(randomAllSpawnPoints.get(i)));
                }
            }
            if (chosenSpawnPoints.size() > 0) {
                if (spawnCursor >= chosenSpawnPoints.size())
                    spawnCursor = 0;

                // The player-X search returns the point with the smallest horizontal distance; on
                // a tie, the first point found is kept.
                if (waveEntity.SpawnAtPlayerX) {
                    for (int i = 0; i < chosenSpawnPoints.size(); i++) {
                        GameEntity obj = chosenSpawnPoints.get(i);
                        float v = Math.abs(GameplayView.gameWorld.getPlayer().position.x - obj.position.x);
                        if (v < closest) {
                            closest = v;
                            bestIndex = i;
                        }
                    }
                    if (bestIndex >= 0) {
                        return chosenSpawnPoints.get(bestIndex);
                    }
                    return chosenSpawnPoints.get(spawnCursor);
                } else
                    return chosenSpawnPoints.get(spawnCursor);
            }

        } else {
            // perObject rebuilds its candidates on every call, taking only enabled named points.
            chosenSpawnPoints.clear();
            String[] points = waveEntity.spawnPointsFromWave;
            for (int i = 0; i < points.length; i++) {
                SpawnPoint sp = (SpawnPoint) LevelManager.namedEntities.get(points[i]);
                if (sp != null && sp.enabled)
                    chosenSpawnPoints.add(sp);
            }
            if (chosenSpawnPoints.size() == 0) {
                for (int i = 0; i < spawnPointList.size(); i++) {
                    SpawnPoint spawnPoint = (SpawnPoint) spawnPointList.get(i);
                    if (spawnPoint.enabled) {
                        chosenSpawnPoints.add(spawnPoint);
                    }
                }
                if (chosenSpawnPoints.size() == 0) {
                    for (int i = 0; i < waveManager.linkedEntities.size(); i++) {
                        SpawnPoint spawnPoint = waveManager.linkedEntities.get(i);
                        if (spawnPoint.enabled) {
                            chosenSpawnPoints.add(spawnPoint);
                        }
                    }
                }
            }
            if (chosenSpawnPoints.size() > 0) {
                if (waveEntity.SpawnAtPlayerX) {
                    for (int i = 0; i < chosenSpawnPoints.size(); i++) {
                        GameEntity obj = chosenSpawnPoints.get(i);
                        float v = Math.abs(GameplayView.gameWorld.getPlayer().position.x - obj.position.x);
                        if (v < closest) {
                            closest = v;
                            bestIndex = i;
                        }
                    }
                    if (bestIndex >= 0) {
                        return chosenSpawnPoints.get(bestIndex);
                    }
                    // Reached only if no candidate was within the 9999 limit.
                    return chosenSpawnPoints.get(PlatformService.randomIntBelow(chosenSpawnPoints.size()));
                } else
                    return chosenSpawnPoints.get(PlatformService.randomIntBelow(chosenSpawnPoints.size()));
            }
        }

        // No eligible point anywhere, so the manager's own position is used.
        return waveManager;
    }

    public boolean isDeallocated=false;
    public boolean isFinished =false;

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect)
    {
        // Reports the manager's activity whatever rect is passed in.
        return waveManager.isActive;
    }

    public boolean isFinished(){
        return isFinished;
    }

    @Override
    public void onAnimationStart(GameEntity gameEntity) {
    }

    /**
     * Example: totalObjects 3 and spawnCounter 1 become spawnCounter 2 and remainingObjects 1,
     * then the next template spawns.
     */
    public final void advanceSpawn() {
        spawnIndex++;
        spawnCounter++;
        remainingObjects = totalObjects - spawnCounter;
        spawnNext();
    }

    @Override
    public void onAnimationEvent(int eventIndex, GameEntity gameEntity, Object[] variableTimeline) {


    }

    @Override
    public void onAnimationEnd(GameEntity gameEntity) {
    }

    public void deactivate(){
        isActive = false;
    }
    public void activate(){
        isActive = true;
    }

    /** Recreates spawn entities from their stored map info and links them again. */
    public void recreateEntities() {
        for (int i = 0; i < spawnEntities.size(); i++) {
            GameEntity entity = (GameEntity) spawnEntities.get(i);
            if (!ObjectTypes.isPersistent(entity.ID) && entity.ID != 9992) {
                MapObjectData storedInfo = entity.storedEntityMapInfo;
                // Removing and inserting at the same index keeps each recreated template at its
                // old position in the order.
                spawnEntities.removeAt(i);
                GameEntity recreated = waveManager.waveSpawner.createEntity(LevelManager.getInstance(), storedInfo);
                spawnEntities.insert(i, recreated);
                LevelManager.namedEntities.put(recreated.name, recreated);
            }
        }
        for (int i = 0; i < spawnEntities.size(); i++) {
            GameEntity entity = (GameEntity) spawnEntities.get(i);
            if (!ObjectTypes.isPersistent(entity.ID) && entity.ID != 9992) {
                EntityLinker.linkToParent(entity);
                entity.createdAllObjects();
                applyEntityConfig(entity);
                applyOrderInWave(entity);
            }
        }
        MovementPath.attachToWaves(LevelManager.getInstance().pathsByName, spawnEntities);
    }

    /**
     * At the spawn limit it returns before ticking the timer, so spawning pauses until enemy
     * counts fall or a switch raises the limit.
     */
    public final void updateSpawning(){
        if (remainingObjects > 0) {
            if (hasSpawnLimit && totalSpawnedEnemies >= spawnLimit) return;
            if (spawnTimer != null && spawnTimer.advance(deltaTime)) {
                spawnTimer.stop();
                advanceSpawn();
            }
        }
        else
        {
            // Clearing lets a perWave wave pick a fresh set the next time it runs.
            chosenSpawnPoints.clear();
            tryFinishWave();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector22 cam) {
        if (!DebugManager.topLevelDebug) return;

        if (isActive && DebugManager.topLevelDebug)
            DebugOverlay.recordValueA(this, aliveEnemies);
    }

    @Override
    public void resetEntity() {
        // Only the spawn counters and activity are reset; start rebuilds them from spawnEntities.
        totalObjects = 0;
        spawnCounter = 0;
        spawnIndex = 0;
        remainingObjects = 0;
        isActive = false;
        if(spawnTimer != null)
            spawnTimer.stop();
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraQuadBounds){
        return true;
    }
    @Override
    public void update() {
        if (isActive) {
            // A one-template wave has nothing left to spawn after start (remaining is 0), so it
            // only checks for finishing.
            if (spawnEntities.size() == 1) {
                checkFinishedSpawns();
            } else {
                updateSpawning();
            }
        }
    }

    public final void checkFinishedSpawns() {


        if (remainingObjects > 0)
            return;

        // Three cases. A non-looping wave is removed and finished once it can advance. A looping
        // wave is reset and finished once it can advance. A looping manager with a single wave
        // resets and finishes even while enemies are alive.
        if (!waveManager.isLoop && canAdvance()) {
            setRemove(true);
            finishWave();
        }
        else if (waveManager.isLoop && canAdvance()) {
            resetEntity();
            finishWave();
        }
        else if (waveManager.isLoop && waveManager.waves.size() == 1) {
            resetEntity();
            finishWave();
        }
    }

    public final void tryFinishWave() {
        // Same three cases as checkFinishedSpawns, each also requiring every template to have
        // spawned.
        if (allSpawned() && !waveManager.isLoop && canAdvance()) {
            setRemove(true);
            finishWave();
        } else if (allSpawned() && waveManager.isLoop && canAdvance()) {
            resetEntity();
            finishWave();
        } else if (allSpawned() && waveManager.isLoop && waveManager.waves.size() == 1) {
            resetEntity();
            finishWave();
        }
    }

    /**
     * Puts each template at the index given by its order_in_wave. Example: orders 1, 0, 2 become
     * the list order 0, 1, 2. A taken slot throws RuntimeException. An index outside the list is
     * logged and that template is dropped, and every slot, empty ones included, is added back.
     */
    public final void sortEntitiesByOrder() {
        int length = spawnEntities.size();
        GameEntity[] sortedEntities = new GameEntity[length];
        for(int i = 0; i < spawnEntities.size(); i++) {
            GameEntity e = (GameEntity)spawnEntities.get(i);
            try {
                if(sortedEntities[e.order_in_wave] == null) {
                    sortedEntities[e.order_in_wave] = e;
                } else {
                    throw new RuntimeException("Order In Wave slot is not empty: " + e + ", " + (name + ", order:" + e.order_in_wave));
                }
            } catch(ArrayIndexOutOfBoundsException ex) {
                GameLog.logMessage(name + ": invalid order_in_wave: " + e.order_in_wave + ", " + e.name);
            }
        }

        spawnEntities.clear();
        for(int i = 0; i < length; i++) {
            spawnEntities.add(sortedEntities[i]);
        }
    }

    public void start() {
        if (countsAsSurvival) PowerUpManager.resetCombo();
        // totalObjects is set before spawnCounter counts the first spawn, which spawnNext performs
        // below without going through advanceSpawn.
        totalObjects = spawnEntities.size();
        if (!isSequence) buildSpawnOrder();
        spawnCounter++;
        remainingObjects = totalObjects - spawnCounter;
        isActive = true;
        waveManager.setWaveDelay(startDelay);
        spawnNext();
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // Switch names are looked up only now, once all objects exist in namedEntities.
        if(entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ObjectList<Switch_v2>();
            String[] switches = GeometryUtils.splitByRegex((String)entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for(int i = 0; i < switches.length; i++) {
                Switch_v2 waveEndSwitch = (Switch_v2)LevelManager.namedEntities.get(switches[i]);
                waveEndSwitches.add(waveEndSwitch);
            }
        }
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity entity) {
        super.onExternalEvent(eventId, entity);
        // 606 counts a spawned enemy and 607 removes one from both counters.
        if(eventId == 606) {
            aliveEnemies++;
            totalSpawnedEnemies++;
        }
        else if(eventId == 607) {
            aliveEnemies--;
            totalSpawnedEnemies--;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sender, String eventName, float value) {
        if(eventName.equals("limitSpawnedEnemies"))
        {
            hasSpawnLimit = true;
            // The switch value is truncated to an int and turns the limit on even if the map set
            // none.
            spawnLimit = (int)value;
        }
    }

    @Override
    public void onVFXComplete(VFX sender, int animId) {
        System.out.println("VFX oomplete = " + sender.UID + " anim " + PlatformService.getCachedString(animId));
        super.onVFXComplete(sender, animId);

        // Only VFX started by activateEntity have an entry; others are ignored.
        GameEntity ge = (GameEntity) pendingVfxEntities.get(sender.UID);
        if(ge != null)
        {
            LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), ge, entityMapInfo.name,  entityMapInfo.attributes);
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    /**
     * With shouldUpdateGridCell, keeps the wave out of the spatial grid, since it has no body of
     * its own.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    /**
     * Left empty; the wave's counters are reset through resetEntity.
     */
    @Override
    public void resetGameObject() {
    }

    @Override
    public void onAwake() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int frameID, float trackTime, String myEvent) {
    }

    @Override
    public void animationStateComplete(int track) {
    }
}
