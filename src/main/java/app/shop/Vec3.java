/*
 * Three float components parsed from a comma-separated string and scaled by configured multipliers
 * once config is loaded. Components start at -1 until set. The copy constructor copies all three,
 * then zeroes the third. isZero is true only when all three are 0. isZeroAt reports a single zero
 * component only when the whole vector is not zero.
 */
package app.shop;

import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConfigManager;

public class Vec3 {
    public float[] values = {-1, -1, -1};

    /**
     * Example: copying (10, 0, 5) gives (10, 0, 0).
     */
    public Vec3(Vec3 c) {
        int i = 0;
        while (i < values.length) {
            values[i] = c.values[i];
            i++;
        }
        values[2] = 0;
    }

    public float getValue(int i) {
        return values[i];
    }

    public boolean isZero() {
        return getValue(1) == 0 && getValue(0) == 0 && getValue(2) == 0;
    }

    /**
     * Examples: (0, 0, 0) gives false for any i; (5, 0, 0) with i = 1 gives true.
     */
    public boolean isZeroAt(int i) {
        if (isZero()) {
            return false;
        }
        return getValue(i) == 0;
    }

    /**
     * Needs at least three comma-separated parts; a non-numeric part throws NumberFormatException.
     */
    public Vec3(String values) {
        String[] cs = GeometryUtils.splitByRegex(values, ",");
        this.values[1] = Float.parseFloat(cs[1]);
        this.values[0] = Float.parseFloat(cs[0]);
        this.values[2] = Float.parseFloat(cs[2]);
        if (GameConfigManager.configLoaded) {
            // each component has its own configured multiplier
            int i = 0;
            while (i < this.values.length) {
                if (i == 0) {
                    this.values[i] = this.values[i] * GameConfigManager.maxPercent * GameConfigManager.rewardAdDelay;
                } else if (i == 1) {
                    this.values[i] *= GameConfigManager.rewardAdDelay;
                } else {
                    this.values[i] = this.values[i] * GameConfigManager.maxDistance * GameConfigManager.rewardAdDelay;
                }
                i++;
            }
            // After scaling, a zero middle takes the first component, then the third if still
            // zero. Example: "0,0,7" ends with the scaled 7 in both index 1 and index 2.
            if (this.values[1] == 0) {
                this.values[1] = this.values[0];
            }
            if (this.values[1] == 0) {
                this.values[1] = this.values[2];
            }
        }
    }

    /**
     * Applies the same factors as component 0 in the string constructor.
     */
    public static float scale(float f) {
        return f * GameConfigManager.maxPercent * GameConfigManager.rewardAdDelay;
    }
}
