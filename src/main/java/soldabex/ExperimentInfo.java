/*
 * Reads the experiment name and variant from the remote experiment config, and falls back to
 * not_set when the config is absent or the key cannot be read.
 */
package soldabex;

public class ExperimentInfo {

    public static String getExperimentName() {
        try {
            return RemoteConfig.experimentConfig.getString("experiment_name");
        } catch (Exception e) {
            return "not_set";
        }
    }

    public static String getVariant() {
        try {
            return RemoteConfig.experimentConfig.getString("variant");
        } catch (Exception e) {
            return "not_set";
        }
    }
}
