/*
 * Copies remote settings from GameConfigManager into static fields; until load runs they stay
 * null, so BoosterManager.loadBoosters falls back to the bundled booster file.
 */
package soldabex;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameConfigManager;

import org.json.JSONObject;

public class RemoteConfig {

    public static boolean enabled;
    public static JsonValue boosterConfig;
    public static JsonValue skinConfig;
    public static JSONObject experimentConfig;

    public static void load() {
        enabled = GameConfigManager.showShipSelect;
        boosterConfig = GameConfigManager.playerBoosters;
        skinConfig = GameConfigManager.playerSkins;
        experimentConfig = GameConfigManager.activationEvent;
    }
}
