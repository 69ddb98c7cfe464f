package app.mission;

import com.taltavik.newgameproject.LevelManager;

/**
 * Ranks from 0 to 10: the rank of a cleared level (LevelClearScreen) and the rank of a best-wave
 * count (PlayerStatLabel), with the rank's name.
 */
public class RankCalculator {
    public static final int MAX_RANK = 10;

    /** The appreciation words of the level clear screen, one per rank 0 to 10. */
    public static final String[] RANK_NAMES = {"victory", "victory", "victory", "victory", "victory",
            "welldone", "welldone", "awesome", "awesome", "epic", "perfect"};

    /**
     * One rank per 10 points of accuracy (a percentage), less one per miss, within 0 to 10.
     */
    public static int computeRank(int missCount, int accuracy) {
        // Example: accuracy 85 with 2 misses gives 8 - 2 = 6, since integer division drops the 5.
        // More misses than tens gives 0.
        return Math.max(0, Math.min(MAX_RANK, accuracy / 10 - missCount));
    }

    /**
     * The highest rank whose value in LevelManager.levelRankValues the count reaches; 0 when no
     * value is loaded or none is reached.
     */
    public static int getRankIndex(int count) {
        int rank = 0;
        // Index 0 is never read, because rank 0 needs no value. Values need not rise; the highest
        // index reached wins.
        for (int i = 1; i <= MAX_RANK; i++) {
            Object value = LevelManager.levelRankValues.get(i);
            // Values must be Float; any other boxed type fails the cast.
            if (value != null && count >= (Float) value) {
                rank = i;
            }
        }
        return rank;
    }

    public static String getRankName(int rank) {
        // Out-of-range ranks are clamped: -3 gives "victory" and 12 gives "perfect".
        return RANK_NAMES[Math.max(0, Math.min(MAX_RANK, rank))];
    }
}
