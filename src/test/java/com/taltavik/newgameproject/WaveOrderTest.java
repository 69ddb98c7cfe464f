/*
 * Writes Wave.csv and WaveManager.csv into the temp asset directory and reloads both classes'
 * static defaults from them. It then builds WaveManagers and Waves from map-object data. Waves
 * find their manager through LevelManager.namedEntities, which the test fills by manager name.
 * tearDown restores the files, clears namedEntities and reloads the statics so other tests do not
 * see these CSV values.
 */
package com.taltavik.newgameproject;

import app.core.ObjectMap;
import com.taltavik.gamemanager.LevelManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

/**
 * A level's WaveManager takes the waves that name it in "belongsTo" and runs them in the order of
 * their "waveNumber"; the map's attributes override the WaveManager.csv defaults.
 */
public class WaveOrderTest {
    @Before
    public void setUp() throws Exception {
        File dir = LevelProgressTest.assetsInTempDir();
        // Lines are key;value. WaveManager.csv also has a whole comment line and a trailing //
        // comment after a value, and the second test shows both are dropped: the interval reads as
        // 3 and 5.
        LevelProgressTest.write(dir, "Configs/GameObjects/Wave.csv", "isSequence;true\nintervalBetweenTwoObjects;1-2\n");
        LevelProgressTest.write(dir, "Configs/GameObjects/WaveManager.csv",
                "// defaults\nintervalBetweenTwoWaves;3-5 // seconds\nisLoop;true\nisSequence;false\n");
        // Called after the files are written, so the defaults come from these CSVs.
        WaveManager._initStatic();
        Wave._initStatic();
        LevelManager.namedEntities = new ObjectMap();
    }

    @After
    public void tearDown() {
        LevelProgressTest.restoreFiles();
        LevelManager.namedEntities = null;
        WaveManager._initStatic();
        Wave._initStatic();
    }

    /** A map object as the level's .map reader hands it over (attributes "k=v;k=v"). */
    private static MapObjectData data(String name, String attributes) {
        // loadProperties parses the position, the rotation and the k=v;k=v attribute string that
        // the Wave and WaveManager constructors read.
        ObjectMap properties = new ObjectMap();
        properties.put("name", name);
        properties.put("type", "Wave");
        properties.put("position", "(10,20,0)");
        properties.put("rotation", "(0,0,0)");
        properties.put("attributes", attributes);
        MapObjectData data = new MapObjectData();
        data.loadProperties(null, properties);
        return data;
    }

    @Test
    public void wavesRunInTheOrderOfTheirNumbers() {
        WaveManager manager = new WaveManager(data("Wave_Manager.001", "isSequence=true"));
        // linkWaves looks up each wave's manager by its belongsTo name in namedEntities, so the
        // manager is registered first. The stray wave names an unregistered manager and ends up in
        // no list.
        LevelManager.namedEntities.put("Wave_Manager.001", manager);
        ObjectMap<String, Wave> waves = new ObjectMap<>();
        // The numbers are added out of order. After sortWaves, index i holds waveIndex i+1.
        String[] numbers = {"3", "1", "2"};
        for (int i = 0; i < numbers.length; i++) {
            waves.put("w" + i, new Wave(data("w" + i, "belongsTo=Wave_Manager.001;waveNumber=" + numbers[i] + ";delayForNextWave=4")));
        }
        waves.put("stray", new Wave(data("stray", "belongsTo=Wave_Manager.404;waveNumber=0")));
        WaveManager.linkWaves(waves);
        manager.sortWaves();
        assertEquals(3, manager.waves.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, manager.waves.get(i).waveIndex);
            assertSame(manager, manager.waves.get(i).waveManager);
        }
        // Every wave sets delayForNextWave=4, and the first wave after sorting reports a
        // startDelay of 4.
        assertEquals(4f, manager.waves.get(0).startDelay, 0f);
    }

    @Test
    public void mapAttributesOverrideTheCsvDefaults() {
        // Empty attributes keep every CSV default: isLoop true, isSequence false, the interval
        // split at the dash into 3 and 5, and a start at wave index 0.
        WaveManager plain = new WaveManager(data("Wave_Manager.002", ""));
        assertTrue(plain.isLoop);
        assertFalse(plain.isSequence);
        assertArrayEquals(new String[]{"3", "5"}, plain.intervalBetweenWaves);
        assertEquals(0, plain.currentWaveIndex);

        // startWaveAt counts from 1, so 3 gives a currentWaveIndex and sequenceIndex of 2. The
        // map's 6-9 replaces the CSV's 3-5.
        WaveManager set = new WaveManager(data("Wave_Manager.003", "isLoop=false;isSequence=true;startWaveAt=3;intervalBetweenTwoWaves=6-9"));
        assertFalse(set.isLoop);
        assertArrayEquals(new String[]{"6", "9"}, set.intervalBetweenWaves);
        assertEquals(2, set.currentWaveIndex);
        assertEquals(2, set.sequenceIndex);
    }
}
