/*
 * Builds one static list of booster entries, one for each top-level key in
 * jsonFiles/boosters.json, and picks random entries from it. initBoosterList must run before
 * loadBoosters, which adds to the list it creates.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import app.core.ObjectList;
import app.core.PlatformService;

public class BoosterList {

    public static ObjectList boosterList;

    public static void initBoosterList() {
        boosterList =  new ObjectList();
    }

    public static BoosterTypes.BoosterItem pickRandomBooster(ObjectList list) {
        BoosterTypes.BoosterItem booster;

        // Keeps drawing until it finds an entry that is not in the given list and is not
        // "autoHealDrone" while hasEnoughLevelsForAd() is true. Because && binds tighter than ||,
        // either condition forces another draw. It does not return if every entry is excluded.
        do {
            int index = PlatformService.randomIntBelow(boosterList.count());
            booster = (BoosterTypes.BoosterItem) boosterList.get(index);
        } while ((GameConfigManager.hasEnoughLevelsForAd())&&(booster.name.equals("autoHealDrone"))
                ||list.contains(booster));

        return booster;
    }

    public static void loadBoosters() {
        FileHandle file = Gdx.files.internal("jsonFiles/boosters.json");
        JsonReader jr = new JsonReader();
        JsonValue json =  jr.parse(file);
        int len = json.size;

        for (int i = 0; i < len; i++) {

            JsonValue node = json.get(i);
            BoosterTypes.BoosterItem booster = new BoosterTypes.BoosterItem();
            // Only the key name is used. The pressed-state id is the hash of the name with
            // "_press" appended.
            String name = node.name();
            booster.name = name;
            booster.id = PlatformService.hashString(name);
            booster.pressedId = PlatformService.hashString(name+"_press");
            boosterList.add(booster);

        }
    }
}
