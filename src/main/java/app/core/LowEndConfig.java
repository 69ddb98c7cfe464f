/*
 * Decides whether the device counts as low-end from its RAM in gigabytes and which reduced scale
 * to use. init sets a first guess, then loadDefaultConfig walks built-in RAM ranges. The first
 * range containing the device's RAM sets lowEndDevice and packerScale and adds its listed names.
 * loadRemoteConfig does the same with a configured string. getScale returns 1.0 for listed names
 * or when the device is not low-end, and packerScale otherwise.
 */
package app.core;

import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.GameGDX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a packer scale from the device's RAM; names in the exclude list keep full scale.
 */
public class LowEndConfig {

    public static float packerScale = 0.75f;
    public static boolean lowEndDevice = false;
    public static ObjectList excludedSet;
    public static ObjectList allowedSet;
    public static JSONObject lowEndJson;

    public static float getPackerScale() {
        return lowEndDevice ? packerScale : 1.0f;
    }

    public static void init() {
        excludedSet = new ObjectList();
        allowedSet = new ObjectList();
        // This first guess stands when no configured range matches, since neither loader clears it
        // in that case.
        lowEndDevice = GameGDX.instance.platform.getRamGb() <= 2.0f;
        packerScale = 0.5f;
        loadDefaultConfig();
    }

    /**
     * Names go into allowedSet, which is what gives them scale 1.0 in getScale. Duplicates are
     * skipped, and an entry that cannot be read is printed and passed over.
     */
    public static void addExcludeList(final JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                if (!allowedSet.contains(jsonArray.getString(i))) {
                    allowedSet.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isAllowed(final String str) {
        if (!lowEndDevice) {
            return true;
        }
        return allowedSet.contains(str);
    }

    public static boolean isExcluded(final String str) {
        if (!lowEndDevice) {
            return false;
        }
        return excludedSet.contains(str);
    }

    /**
     * Worked example with 3 GB of RAM and the built-in config: the 2-5 range matches, so
     * getScale("ship") is 1.0 and any other name gets 0.8.
     */
    public static float getScale(final String allowedName) {
        if (isAllowed(allowedName)) {
            return 1.0f;
        }
        return getPackerScale();
    }

    public static void loadDefaultConfig() {
        try {
            lowEndJson = new JSONObject("{\n  \"lowEndConfigs\": [\n    {\n      \"ramRange\": \"0-2\",\n      \"packerScale\": \"0.5\",\n      \"excludeList\": [\n        \"ship\"\n      ]\n    },\n    {\n      \"ramRange\": \"2-5\",\n      \"packerScale\": \"0.8\",\n      \"excludeList\": [\n        \"ship\"\n      ]\n    }\n  ]\n}");
            final JSONArray jsonArray = lowEndJson.getJSONArray("lowEndConfigs");
            // Ranges are tried in order and both ends are inclusive, so a 2.0 GB device matches
            // 0-2 first and gets 0.5. A device above 5 GB matches nothing.
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject rangeJsonArray = jsonArray.getJSONObject(i);
                final String[] split = rangeJsonArray.getString("ramRange").split("-");
                final RamRange ramRange = new RamRange(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
                if (ramRange.contains(GameGDX.instance.platform.getRamGb())) {
                    lowEndDevice = true;
                    packerScale = Float.parseFloat(rangeJsonArray.getString("packerScale"));
                    if (rangeJsonArray.has("excludeList")) {
                        final JSONArray exJsonArray = rangeJsonArray.getJSONArray("excludeList");
                        addExcludeList(exJsonArray);
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            lowEndDevice = false;
            packerScale = 1.0f;
            e.printStackTrace();
        }
    }

    /**
     * Needs init to have run so the name lists exist. The configured string must be a JSON object
     * holding a lowEndConfigs array shaped like the built-in one.
     */
    public static void loadRemoteConfig() {
        try {
            final JSONArray jsonArray = new JSONObject(GameConfigManager.getConfigString("lowEndConfigs")).getJSONArray("lowEndConfigs");
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject rangeJsonArray = jsonArray.getJSONObject(i);
                final String[] split = rangeJsonArray.getString("ramRange").split("-");
                final RamRange ramRange = new RamRange(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
                if (ramRange.contains(GameGDX.instance.platform.getRamGb())) {
                    lowEndDevice = true;
                    packerScale = Float.parseFloat(rangeJsonArray.getString("packerScale"));
                    if (rangeJsonArray.has("excludeList")) {
                        final JSONArray exJsonArray = rangeJsonArray.getJSONArray("excludeList");
                        addExcludeList(exJsonArray);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            loadDefaultConfig();
            lowEndDevice = false;
            packerScale = 1.0f;
        }
    }

    public static class RamRange {
        public float minRam;
        public float maxRam;

        public RamRange(final float minRam, final float maxRam) {
            this.minRam = minRam;
            this.maxRam = maxRam;
        }

        // A minimum of -999 means the range has no lower bound
        public boolean contains(final float ram) {
            if (this.minRam == -999.0f) {
                return ram <= this.maxRam;
            }
            return ram >= this.minRam && ram <= this.maxRam;
        }
    }
}
