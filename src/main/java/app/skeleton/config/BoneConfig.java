/*
 * Fills five public fields from a JSON object, reading each key only when it is present. A
 * JSONException on one key prints its stack trace and leaves that field at its default, 0 for
 * scale or null for the strings, while the other keys are still read.
 */
package app.skeleton.config;

import org.json.JSONException;
import org.json.JSONObject;

public class BoneConfig {
    /**
     * Stays 0 when the JSON has no "scale" key.
     */
    public float scale;
    public String boneName;
    public String clickAnim;
    public String idleAnim;
    public String purchasedAnim;

    public BoneConfig(JSONObject __json) {
        if (__json.has("scale")) {
            try {
                // The value is read as a string and then parsed. Non-numeric text raises
                // NumberFormatException, which this catch does not handle, so it propagates out of
                // the constructor.
                scale = Float.parseFloat(__json.getString("scale"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (__json.has("bone_name")) {
            try {
                // Read from the key "bone_name", while the other keys here are camelCase.
                boneName = __json.getString("bone_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (__json.has("clickAnim")) {
            try {
                clickAnim = __json.getString("clickAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (__json.has("idleAnim")) {
            try {
                idleAnim = __json.getString("idleAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (__json.has("purchasedAnim")) {
            try {
                purchasedAnim = __json.getString("purchasedAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
