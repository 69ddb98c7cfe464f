/*
 * Runs a set of Wave objects for one level entity. Settings come from map attributes with
 * EnemyConfig CSV defaults, and static link methods attach waves and spawn points by their
 * belongsTo attribute. Activation, from a switch "activation" event or the startTimer, sorts the
 * waves by waveIndex and starts one. Waves run either in sorted order through sequenceIndex or in
 * ShuffleBag order. update advances both indexes when waveDelay elapses and hands off to
 * advanceWaveIfDone, which loops, finishes or resets at the end of the list. Other switch events
 * pause, resume, and lock the camera and player.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationEventListener;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.ShuffleBag;
import com.taltavik.gamemanager.Switch_v2;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import camera.CameraController;
import app.menu.GameplayView;

/**
 * Takes responsibility of activating and deactivating waves
 * and processes the intervals between waves.
 */
public class WaveManager extends AnimatedGameObject implements AnimationEventListener {

    /**
     * Shared by every WaveManager. loadConfig creates it lazily, and _deallocateStatic disposes
     * it.
     */
    public static EnemyConfig config;
    public boolean isLoop;
    public boolean isSequence;
    public int startWaveAt;
    public boolean isActive;
    public boolean isDeallocating = false;
    /**
     * The interval string is split on "-". Entry 0 is the initial waveDelay and the lower bound
     * for random delays, and entry 1 is the upper bound. createDelayTimer(-1) therefore needs both
     * entries present.
     */
    public String[] intervalBetweenWaves;
    /**
     * Advanced together with sequenceIndex. In shuffled mode it counts the waves started; in
     * sequence mode sequenceIndex picks the wave from the sorted list.
     */
    public int currentWaveIndex;
    public int sequenceIndex;
    public CountdownTimer waveDelay;
    public ObjectList<Wave> waves;
    public ObjectList<SpawnPoint> linkedEntities;
    public LevelObjectLoader waveSpawner;
    /**
     * Built only in shuffled mode, by startWaves. startNextWave draws wave indexes from it.
     */
    public ShuffleBag waveOrder;
    public GameEntity owningSwitch;
    /**
     * loopCount starts at 1; advanceWaveIfDone increments it each time the list wraps around.
     * Waves are added to the level only while it is 1.
     */
    public int waveCounter = 0, loopCount;
    public  Wave currentWave;
    public boolean isActivatedFromWaveSwitch;
    /**
     * Set by the "pauseAfterComplete" event. update deactivates the manager once this wave
     * finishes.
     */
    public Wave pausedWave;
    /**
     * Created only in onCreatedAllObjects, for one specific manager name. It lets update activate
     * that manager without a switch event.
     */
    public CountdownTimer startTimer;

    public WaveManager(MapObjectData mapInfo) {
        super(99998, mapInfo);
        // The config must be loaded before readConfig, which falls back to its values, and
        // readConfig must run before waveDelay is built from intervalBetweenWaves[0].
        loadConfig();
        readConfig(mapInfo.attributes);
        waves = new ObjectList<Wave>();
        linkedEntities = new ObjectList<SpawnPoint>();
        waveDelay = new CountdownTimer(Float.parseFloat(intervalBetweenWaves[0]));
        loopCount = 1;
        waveSpawner = new LevelObjectLoader();
        // Example: startWaveAt 3 in sequence mode sets both indexes to 2, so the third wave in
        // sorted order is started first. In shuffled mode the value is ignored here.
        if (startWaveAt > 1 && isSequence) {
            currentWaveIndex = sequenceIndex = startWaveAt - 1;
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        // Unlike _initStatic, this disposes the config before dropping it.
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    public static void loadConfig() {
        // Idempotent: once the config exists, later managers reuse it.
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/WaveManager.csv");
    }

    private void readConfig(ObjectMap<String, String> configMap) {
        // Each map attribute overrides the CSV default. The activation flag is read from the
        // attribute key "isActivatedFormWaveSwitch".
        String intervalBetweenTwoWaves = configMap.containsKey("intervalBetweenTwoWaves")
                ? configMap.get("intervalBetweenTwoWaves")
                : config.intervalBetweenTwoWaves;
        this.intervalBetweenWaves = GeometryUtils.splitByRegex(intervalBetweenTwoWaves, "-");
        this.isLoop = configMap.containsKey("isLoop")
                ? Boolean.parseBoolean(configMap.get("isLoop"))
                : config.isLoop;
        this.isSequence = configMap.containsKey("isSequence")
                ? Boolean.parseBoolean(configMap.get("isSequence"))
                : config.isSequence;
        this.isActivatedFromWaveSwitch = configMap.containsKey("isActivatedFormWaveSwitch")
                ? Boolean.parseBoolean(configMap.get("isActivatedFormWaveSwitch"))
                : config.isActivatedFromWaveSwitch;
        // Defaults to "1" when the attribute is absent. A non-numeric value throws
        // NumberFormatException.
        startWaveAt = Integer.parseInt(configMap.getOrDefault("startWaveAt", "1"));
    }

    public static void linkWaves(ObjectMap<String, Wave> waveList) {
        // Waves arrive in map key order, so each manager's waves list is unordered until sortWaves
        // runs.
        Object[] keys = waveList.keys();
        for (int i = 0; i < keys.length; i++) {
            Wave wave = waveList.get(keys[i]);
            String belongsTo = (String) wave.entityMapInfo.attributes.get("belongsTo");
            WaveManager waveMgr = (WaveManager) LevelManager.namedEntities.get(belongsTo);
            // delayForNextWave sets startDelay, and waveNumber sets the waveIndex that
            // sortWavesByNumber orders by. A wave whose belongsTo names no manager is not added
            // anywhere.
            if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                wave.startDelay = Float.parseFloat((String) wave.entityMapInfo.attributes.get("delayForNextWave"));
            }
            if (wave.entityMapInfo.attributes.get("waveNumber") != null) {
                wave.waveIndex = Integer.parseInt((String) wave.entityMapInfo.attributes.get("waveNumber"));
            }
            if (waveMgr != null) {
                waveMgr.addWave(wave, waveMgr);
            }


        }


    }

    public static void linkEntities(ObjectMap entities) {
        Object[] keys = entities.keys();
        for (int i = 0; i < keys.length; i++) {
            // Every value must be a SpawnPoint, or the cast throws ClassCastException.
            SpawnPoint entity = (SpawnPoint) entities.get(keys[i]);
            // belongsTo may list several names separated by commas. Each name is looked up both as
            // a WaveManager, which adds the spawn point to its linkedEntities, and as a Wave in
            // waveEntities, which gets the spawn point too.
            String[] belongsTo = GeometryUtils.splitByRegex((String) entity.entityMapInfo.attributes.get("belongsTo"), ",");
            for (int j = 0; j < belongsTo.length; j++) {
                GameEntity namedEntity = (GameEntity) LevelManager.namedEntities.get(belongsTo[j]);
                if (namedEntity instanceof WaveManager) {
                    WaveManager w = (WaveManager) namedEntity;
                    if (w != null)
                        w.addLinkedEntity(entity);
                }

                GameEntity enemy = (GameEntity) LevelManager.waveEntities.get(belongsTo[j]);
                if (enemy instanceof Wave) {
                    Wave wave = (Wave) enemy;
                    if (wave != null)
                        wave.setSpawnPoints(entity);
                }
            }
        }
    }


    // sorts the wave by ascending order of their wave numbers
    public static void sortWavesByNumber(ObjectList<Wave> waveList) {
        // Bubble sort done by remove and insert. It swaps only on a strictly greater waveIndex, so
        // waves with equal numbers keep their relative order. Example: indexes 3, 1, 2 become 1,
        // 3, 2 and then 1, 2, 3 in the first pass.
        int length = waveList.size();

        for (int i = 0; i < length; i++) {
            for (int j = 1; j < (length - i); j++) {
                if (waveList.get(j - 1).waveIndex > waveList.get(j).waveIndex) {
                    Wave temp = waveList.get(j - 1);
                    Wave lessWave = waveList.get(j);
                    waveList.removeAt(j - 1);
                    waveList.insert(j - 1, lessWave);
                    waveList.removeAt(j);
                    waveList.insert(j, temp);
                }
            }
        }
    }

    public void addLinkedEntity(SpawnPoint entity) {
        this.linkedEntities.add(entity);
    }

    private void createWaveOrder() {
        // The bag holds the indexes 0..n-1 of the waves list as it stands, so it must be built
        // after sorting. startWaves keeps that order.
        int length = this.waves.size();
        Integer[] order = new Integer[length];
        for (int i = 0; i < length; i++) {
            order[i] = i;
        }
        waveOrder = new ShuffleBag(order);
    }

    public void addWave(Wave wave, WaveManager parent) {
        wave.waveManager = parent;
        waves.add(wave);
    }

    /**
     * Handles reaching the end of the wave list: restarts the waves when looping,
     * otherwise finishes or resets. Returns true if the end was reached.
     */
    public boolean advanceWaveIfDone() {
        // Returns false while the advanced index is still inside the list, leaving the caller to
        // start that wave. Example: 3 waves, index now 3, isLoop true: loopCount goes up, both
        // indexes return to 0, entities are recreated, and wave 0 starts here.
        if (isLoop || currentWaveIndex < waves.size()) {
            if (currentWaveIndex >= waves.size()) {
                loopCount++;
                currentWaveIndex = 0;
                sequenceIndex = 0;
                for (int i = 0; i < waves.size(); i++) {
                    waves.get(i).recreateEntities();
                }
                startNextWave();
                return true;
            }
        } else {
            // A manager activated from a wave switch is reset and made inactive instead of
            // removed, so a later "activation" event with value 1 passes the !isActive check and
            // starts again from wave 0.
            if (!isActivatedFromWaveSwitch) {
                finish();
            } else {
                resetAllWaves();
                currentWaveIndex = 0;
                sequenceIndex = 0;
                isActive = false;
            }
            return true;
        }
        return false;
    }

    public final void startNextWave() {

        Wave wave;
        // In sequence mode the sorted wave at sequenceIndex runs. Otherwise the next index is
        // drawn from waveOrder, which createWaveOrder must have built. When the index is past the
        // end, nothing starts.
        if (isSequence && sequenceIndex < waves.size()) {
            wave = waves.get(sequenceIndex);
            // Only on the first pass is the wave added to the level under this manager's name and
            // attributes; later loops reuse it after recreateEntities.
            if (loopCount == 1)
                LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);

            // reset and setRemove(false) come before start, so a wave that ran or was flagged for
            // removal earlier can run again.
            wave.reset();
            wave.setRemove(false);
            currentWave=wave;
            wave.start();
        } else if (currentWaveIndex < waves.size()) {
            wave = waves.get((Integer) waveOrder.next());
            if (loopCount == 1)
                LevelObjectLoader.addEntityWithGameObject(LevelManager.getInstance(), wave, entityMapInfo.name, entityMapInfo.attributes);
            wave.reset();
            wave.setRemove(false);
            currentWave=wave;
            wave.start();
        }
    }

    public void setWaveDelay(float waveDelay) {
        this.waveDelay = createDelayTimer(waveDelay);
    }

    public void finish() {
        // Unlocks the camera before removal, since a "lockScreenAndPlayer" event may have locked
        // it. The owning switch, looked up by belongsTo, is sent event 604 when found.
        CameraController.unlock();
        findOwningSwitch();
        if (owningSwitch != null) {
            owningSwitch.onExternalEvent(604, this);
        }
        setRemove(true);
    }

    public void findOwningSwitch() {
        String switchName = (String) this.entityMapInfo.attributes.get("belongsTo");
        owningSwitch = (GameEntity) LevelManager.namedEntities.get(switchName);
        if (owningSwitch == null) {
            DebugManager.log("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + switchName);
        }
    }

    public CountdownTimer createDelayTimer(float delay) {
        // -1 selects a random duration from PlatformService.randomFloat between the two interval
        // entries, for example 5 and 10 when the attribute is "5-10". Any other value is used as
        // the duration directly.
        return (delay == -1) ? new CountdownTimer(PlatformService.randomFloat(Float.parseFloat(intervalBetweenWaves[0]), Float.parseFloat(intervalBetweenWaves[1])))
                : new CountdownTimer(delay);
    }

    @Override
    public void _deallocateClass() {

        // Guards against re-entry while the teardown below is still running.
        if (isDeallocating) return;
        isDeallocating = true;
        //Cleanup "Entity Object list"

        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                // Waves and linked spawn points are deallocated before their lists are cleared and
                // dropped.
                if (waves.get(i) != null) waves.get(i)._deallocateClass();
            }
            waves.clear();
        }
        waves = null;

        if (linkedEntities != null) {
            for (int i = 0; i < linkedEntities.size(); i++) {
                if (linkedEntities.get(i) != null) linkedEntities.get(i)._deallocateClass();
            }
            linkedEntities.clear();
        }
        linkedEntities = null;


        //cleanup "Normal Objects"
        waveSpawner = null;
        waveOrder = null;
        if(currentWave!=null) currentWave._deallocateClass();
        currentWave=null;
        super._deallocateClass();
        isDeallocating = false;
    }

    public final void startWaves() {
        sortWaves();
        if (!isSequence)
            createWaveOrder();
        startNextWave();
    }

    @Override
    public void animationStateComplete(int completedAnimationState) {
    }

    @Override
    public void onAnimationStart(GameEntity gameObject) {
    }

    @Override
    public void onAnimationEnd(GameEntity gameObject) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        // Marking the manager global and returning true keeps update running whatever the camera
        // rectangle is. The next two overrides keep it out of grid cells.
        isGlobalEntity = true;
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void update() {
        if (isActive) {

            //      If pauseAfterComplete is on and we have a current wave
            if (this.pausedWave != null) {
                // Under pauseAfterComplete the manager stops itself once the recorded wave is
                // finished, and stops the delay timer so no further wave starts.
                if (pausedWave.isFinished()) {
                    this.isActive = false;
                    waveDelay.stop();
                }
            }

            // When the delay elapses both indexes move on. advanceWaveIfDone returns false while
            // the new index is in range, and startNextWave then starts that wave.
            if (waveDelay.advance(deltaTime)) {
                waveDelay.stop();
                sequenceIndex++;
                currentWaveIndex++;

                if(!advanceWaveIfDone()){
                    startNextWave();
                }
            }
        } else if (startTimer != null && startTimer.tick()) {
            // The start timer activates the manager the same way an "activation" switch event
            // does.
            isActive = true;
            startWaves();
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reports being inside any rectangle only while active.
        return isActive;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vector22 point) {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // Only the manager named exactly "Wave_Manager.018" gets an 8-second start timer.
        if (name.equals("Wave_Manager.018")) {
            startTimer = new CountdownTimer(8.0F);
            startTimer.restart();
        }
    }

    public void onAwake() {
    }

    public void resetGameObject() {
    }

    @Override
    public void onAnimationEvent(int eventId, GameEntity animatedGameObject, Object... data) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String eventName, float value) {

        // Event names are matched ignoring case, and values are compared exactly against 1 and 0.
        if (eventName.equalsIgnoreCase("activation")) {
            //      if 1 activate if not already activated
            if (value == 1 && !isActive) {
                DebugManager.log("Activate WaveManager: " + this);
                isActive = true;
                startWaves();
            } else if (value == 0) {
                finish();
            }
        }

        if (eventName.equalsIgnoreCase("pause")) {


            if (value == 1) {
                DebugManager.log("Pause WaveManager: " + this);
                isActive = false;

                //      if 1 pause current wave if any
                if (currentWave != null && !waveDelay.isRunning()) {
                    currentWave.deactivate();
                }


            }
        }

        if (eventName.equalsIgnoreCase("pauseAfterComplete")) {
            //      if 1 pause after current wave complete if any

            if (value == 1) {
                // Only records the wave; update turns the manager inactive once that wave
                // finishes.
                if (currentWave != null)
                    this.pausedWave = currentWave;
            }
        }

        if (eventName.equalsIgnoreCase("resume")) {
            if (value == 1) {
                //      if 1 resume current paused wave

                if (pausedWave != null) {
                    DebugManager.log("Resume WaveManager: " + this);
                    this.isActive = true;
                    // Resuming after pauseAfterComplete moves on to the next wave instead of
                    // reactivating the finished one; a wave still running is started as before.
                    boolean pausedWaveFinished = pausedWave.isFinished();
                    this.pausedWave = null;
                    if (pausedWaveFinished) {
                        sequenceIndex++;
                        currentWaveIndex++;
                    }
                    // Example: the paused wave finished while at index 1 of 3 waves, so the
                    // indexes become 2, advanceWaveIfDone returns false, and startNextWave starts
                    // the next wave.
                    if (!pausedWaveFinished || !advanceWaveIfDone()) {
                        startNextWave();
                    }
                }else {
                    //      if 1 resume current wave

                    DebugManager.log("Resume WaveManager: " + this);
                    this.isActive = true;
                    // A wave in progress is reactivated where it stopped. Otherwise startWaves
                    // sorts again and starts from the current indexes; in shuffled mode it also
                    // builds a fresh ShuffleBag.
                    if (currentWave != null && !waveDelay.isRunning()) {
                        currentWave.activate();
                    } else {
                        startWaves();
                    }
                }

            }
        }


        if (eventName.equalsIgnoreCase("lockScreenAndPlayer")) {
            if (value == 1) {
                // The camera and the player lock together with value 1 and unlock together with
                // value 0.
                CameraController.lock();
                GameplayView.gameWorld.setPlayerLocked(true);
            } else if (value == 0) {
                CameraController.unlock();
                GameplayView.gameWorld.setPlayerLocked(false);
            }

        }

        if (eventName.equalsIgnoreCase("scale")) {
            // The event value is passed straight through as the scale, and the same holds for
            // rotation below.
            setScale(value);
        }

        if (eventName.equalsIgnoreCase("rotation")) {
            this.rotation = value;
        }
    }

    public final void sortWaves() {
        sortWavesByNumber(waves);
    }

    public void deactivate() {
        this.isActive = false;

        if (currentWave != null) {

            //      deactivate current wave if any
            currentWave.deactivate();
        }
    }

    public void resetAllWaves() {
        // Only recreates the entities. Callers such as advanceWaveIfDone reset the indexes
        // themselves.
        for (int i = 0; i < waves.size(); i++) {
            waves.get(i).recreateEntities();
        }
    }

    public void restartDelay() {
        this.waveDelay.restart();
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true when the attribute is absent, and kept-alive managers are
        // passed to LevelManager.recordRemoval.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) LevelManager.getInstance().recordRemoval(this);
    }
}
