package com.taltavik.newgameproject;

/**
 * Types of the booster list (jsonFiles/boosters.json) that BoosterList loads.
 */
public class BoosterTypes {

    /**
     * One booster: its name, and the ids of its idle and pressed animations (the name and the name
     * with "_press", hashed).
     */
    public static class BoosterItem {
        public String name;
        public int id;
        public int pressedId;
    }
}
