package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BoosterList {

    public static GameGlobals.ObjectList boosterList;

    public static void initBoosterList() {
        boosterList =  new GameGlobals.ObjectList();
    }

    /**
     * Draws random boosters until it finds one not in the list that also meets the autoHealDrone
     * rule; the && binds tighter than ||. If every booster is excluded, or the list is empty, this
     * never ends.
     */
    public static BoosterTypes.BoosterItem pickRandomBooster(GameGlobals.ObjectList list) {
        BoosterTypes.BoosterItem booster;

        do {
            int index = GameGlobals.MathUtils2.randomIntBelow(boosterList.count());
            booster = (BoosterTypes.BoosterItem) boosterList.get(index);
        } while ((GameConfigManager.hasEnoughLevelsForAd())&&(booster.name.equals("autoHealDrone"))
                ||list.contains(booster));

        return booster;
    }

    public static void loadBoosters() {
        FileHandle file = Gdx.files.a("jsonFiles/boosters.json");
        JsonReader jr = new JsonReader();
        JsonValue json =  jr.parse(file);
        int len = json.size;

        for (int i = 0; i < len; i++) {

            JsonValue node = json.n(i);
            BoosterTypes.BoosterItem booster = new BoosterTypes.BoosterItem();
            String name = node.R();
            booster.name = name;
            // The ids come from hashing the name and the name with "_press" appended.
            booster.id = GameGlobals.MathUtils2.hashString(name);
            booster.pressedId = GameGlobals.MathUtils2.hashString(name+"_press");
            boosterList.add(booster);

        }
    }
}
