/*
 * Holds static level and stage indices and a score table, with empty load, start and unload hooks.
 */
package com.taltavik.newgameproject;

import app.core.ObjectMap;

public class StageConfig {

    public static int levelIndex = 0;
    public static int stageIndex = 0;

    public static ObjectMap scoreTable;

    public static void handleEvent(int eventID, com.taltavik.gamemanager.GameEntity e) {
        int platformType = com.taltavik.gamemanager.GameManager.currentCanvas.platformType;
    }

    public static void onLoad() {

    }

    public static void onStart() {
    }

    public static void onUnload() {
    }

    /**
     * Resets both indices to 0 and rebuilds scoreTable from scratch, each listed integer key
     * mapping to 5; it must run before scoreTable is read, as that starts out null.
     */
    public static void initTable() {
        levelIndex = 0;
        stageIndex = 0;
        scoreTable = new ObjectMap();
        scoreTable.put(4, 5);
        scoreTable.put(3, 5);
        scoreTable.put(12, 5);
        scoreTable.put(5, 5);
        scoreTable.put(1, 5);
        scoreTable.put(7, 5);
        scoreTable.put(10, 5);
        scoreTable.put(4, 5);
        scoreTable.put(312, 5);
    }
}
