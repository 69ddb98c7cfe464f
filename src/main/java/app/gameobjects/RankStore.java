package app.gameobjects;

import com.taltavik.newgameproject.GunArmory;

/**
 * The entry of a player's ranked item that the result screens' player stats button selects in the
 * store (GameOverScreen.showPlayerStats): the primary gun of slot 0, which that button requires.
 */
public class RankStore {
    /** The store item id of the entry. */
    public String id;

    public RankStore(String id) {
        this.id = id;
    }

    /**
     * Always the name of slot 0's primary gun. The player argument is not read.
     */
    public static String getRankKey(PlayerCharacter player) {
        return GunArmory.getPrimaryAt(0).weaponName;
    }

    /**
     * No lookup happens: any key, even one naming no item, gives a new entry with that id.
     */
    public static RankStore findRank(String rankKey, PlayerCharacter player) {
        return new RankStore(rankKey);
    }
}
