package constants;

/**
 * Sound ids that have a name. The victory screen plays VICTORY when its panel is in place;
 * GameEvents.loadVictorySounds loads it with the count sound (367).
 */
public class Sounds {
    /**
     * A fixed id that both the victory screen and the sound loading read from this constant.
     */
    public static final int VICTORY = 370;
}
