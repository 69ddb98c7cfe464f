/*
 * Points libGDX internal file lookups at a temp directory, writes a five-level levelInfo.json
 * there, and checks LevelManager's level list, unlock progress and star-rating prefs.
 * assetsInTempDir, write and restoreFiles are also used by WaveOrderTest. assetsInTempDir saves
 * the real Gdx.files so that restoreFiles can put it back. resetStatics runs before and after each
 * test so level state does not carry from one test to the next.
 */
package com.taltavik.newgameproject;

import app.core.GamePrefs;
import app.core.HeadlessGame;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

/**
 * LevelManager reads levelInfo.json into the level list, and a cleared level unlocks the next one
 * for good (the unlock is saved and read back on the next start).
 */
public class LevelProgressTest {
    /**
     * %1$d is the 1-based level number and %2$s its two-digit mission text. Level 2 becomes name
     * m02, displayName "Level 2" and Mission 02, all in area 1.
     */
    private static final String LEVEL = "{\"name\":\"m%2$s\",\"displayName\":\"Level %1$d\",\"area\":\"1\",\"Mission\":\"%2$s\"}";
    private static Files realFiles;

    /** Fresh prefs, and the game's internal asset paths read from a new temp dir. */
    static File assetsInTempDir() throws Exception {
        File dir = HeadlessGame.start();
        realFiles = Gdx.files;
        // A dynamic proxy over Files. internal(path) resolves to an absolute file under dir, and
        // every other method goes to the saved real Files. The cause of an
        // InvocationTargetException is rethrown so callers see the original exception.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class}, (proxy, m, args) -> {
            try {
                return m.getName().equals("internal") ? realFiles.absolute(new File(dir, (String) args[0]).getPath()) : m.invoke(realFiles, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
        return dir;
    }

    static void restoreFiles() {
        Gdx.files = realFiles;
    }

    static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        // Creates missing parent directories so nested asset paths such as
        // jsonFiles/levelInfo.json can be written.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        File dir = assetsInTempDir();
        StringBuilder json = new StringBuilder("{\"levels\":[");
        for (int i = 0; i < 5; i++) {
            json.append(i == 0 ? "" : ",").append(String.format(LEVEL, i + 1, "0" + (i + 1)));
        }
        write(dir, "jsonFiles/levelInfo.json", json.append("]}").toString());
        LevelManager.resetStatics();
    }

    @After
    public void tearDown() {
        restoreFiles();
        LevelManager.resetStatics();
    }

    @Test
    public void levelInfoIsReadIntoTheLevelList() {
        // The five entries get ids 0 to 4. The last is final and a boss level, and the fourth is
        // not a boss level. Id 1's title is the map path built from episode 1, area 01, mission
        // 02. Area 1 mission 3 returns the same object as id 2.
        LevelManager.loadLevelInfo();
        assertEquals(5, LevelManager.levelList.size());
        Level last = LevelManager.getLevelById(4);
        assertEquals("Level 5", last.getDisplayName());
        assertTrue(last.isFinal);
        assertTrue(last.bossLevel);
        assertFalse(LevelManager.getLevelById(3).bossLevel);
        assertEquals("maps/episode1/area01/mission02/mission02.map", LevelManager.getLevelById(1).getTitle());
        assertSame(LevelManager.getLevelById(2), LevelManager.getLevelByAreaMission(1, 3));
    }

    @Test
    public void clearedLevelUnlocksTheNextOneAfterARestart() {
        LevelManager.loadLevelInfo();
        // Only the first level starts unlocked, and clearing level 0 unlocks level 1. After
        // resetStatics and a fresh load, the unlock comes back from prefs: getLastUnlocked gives 1
        // and level 2 stays locked.
        assertTrue(LevelManager.getLevelById(0).isUnlocked());
        assertFalse(LevelManager.getLevelById(1).isUnlocked());
        LevelManager.currentLevel = LevelManager.getLevelById(0);
        LevelManager.unlockNextLevel();
        assertTrue(LevelManager.getLevelById(1).isUnlocked());

        LevelManager.resetStatics();
        LevelManager.loadLevelInfo();
        assertEquals(1, LevelManager.getLastUnlocked());
        assertTrue(LevelManager.getLevelById(0).isUnlocked());
        assertTrue(LevelManager.getLevelById(1).isUnlocked());
        assertFalse(LevelManager.getLevelById(2).isUnlocked());
    }

    @Test
    public void starRatingKeepsTheBestResult() {
        LevelManager.loadLevelInfo();
        LevelManager.currentLevel = LevelManager.getLevelById(1);
        // The per-level key keeps the best rating and the current-run key keeps the latest. 39
        // gives 1, so LevelCurrent2 is 1, while Level2 stays at the 3 from 75. Keys use the
        // 1-based number, so id 4 writes Level5.
        LevelManager.saveStarRating(75);
        LevelManager.saveStarRating(39);
        assertEquals("1", GamePrefs.getString("LevelStarInfo_LevelCurrent2", null));
        assertEquals("3", GamePrefs.getString("LevelStarInfo_Level2", null));
        LevelManager.currentLevel = LevelManager.getLevelById(4);
        LevelManager.saveStarRating(10);
        assertEquals("3", GamePrefs.getString("LevelStarInfo_Level5", null));
    }
}
