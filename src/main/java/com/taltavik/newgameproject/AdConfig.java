/*
 * Holds the game's ad settings and the offline-level allowance as static state. fetchRemoteConfig
 * reads the ad config JSON from remote config, or from the cached copy in GamePrefs, and hands it
 * to parseRemoteConfig, which fills the fields and then starts an ad-blocker check through
 * showMiddleAd. resetAdState must run before any config is parsed, because it creates
 * adblockTimer, which parsing and showAdIfReady both use. addOfflineLevel and removeOfflineLevel
 * adjust a stored counter, and loadOfflineLevelCount restores it from preferences.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.riextensions.ExtensionKeys;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.GamePrefs;

public class AdConfig {

    /**
     * Persisted as a decimal string under "numberOfOfflineLevelsInWallet" each time it changes,
     * and clamped to the range 0 to maxOfflineLevels.
     */
    public static int offlineLevelCount;
    public static int maxOfflineLevels;
    public static int offlineIncrement;
    public static String removeAdsSku = "";
    /**
     * Level threshold for the counter changes; remote config can replace this default.
     */
    public static int showAfterLevel = 100;
    public static JSONArray adblockDomains;
    public static CountdownTimer adblockTimer;
    public static boolean adsEnabled;
    public static boolean middleAdShown;

    public static boolean isMiddleAdShown() {
        return middleAdShown;
    }

    public static void setMiddleAdShown(boolean middleAdShown) {
        AdConfig.middleAdShown = middleAdShown;
    }

    public static void showMiddleAd() {
        if (!adsEnabled) return;
        if (adblockDomains != null) {
            // Cleared first so that only the callback's result decides whether the middle ad
            // counts as shown.
            middleAdShown = false;
            AdManager.checkAdBlocker(adblockDomains, new String[]{"middle"}, new AdCallbacks.ResultListener() {
                @Override
                public void onResult(boolean b) {
                    setMiddleAdShown(b);
                    // When the check reports false, the "middle" and "video1" ads are loaded.
                    if (!isMiddleAdShown()) {
                        AdManager.loadAd("middle");
                        AdManager.loadAd("video1");
                    }
                }
            });
        }
    }

    public static int getOfflineLevelCount() {
        return offlineLevelCount;
    }

    public static void addOfflineLevel() {
        if (!adsEnabled) return;
        // Only levels numbered at or above the threshold add credit. With the default of 100,
        // level 100 adds but does not remove, because the removal check below uses <=.
        if (LevelManager.getCurrentLevel().getNumber() < showAfterLevel) return;

        offlineLevelCount += offlineIncrement;
        // Example: count 4, increment 2, max 5 gives 6, which is clamped to 5.
        if (offlineLevelCount >= maxOfflineLevels) offlineLevelCount = maxOfflineLevels;
        GamePrefs.putString("numberOfOfflineLevelsInWallet",offlineLevelCount + "");
        System.out.println("offlineLevels: " + offlineLevelCount);
    }

    public static void resetAdState() {
        middleAdShown = false;
        adsEnabled = false;
        // Starts with a very long duration, so the ad-blocker timer does not fire until remote
        // config sets a real duration.
        adblockTimer = new CountdownTimer(999999f);
    }

    public static boolean hasShownAd() {
        return middleAdShown;
    }

    public static void removeOfflineLevel() {
        if (!adsEnabled) return;
        if (LevelManager.getCurrentLevel().getNumber() <= showAfterLevel) return;

        offlineLevelCount--;

        if (offlineLevelCount < 0) offlineLevelCount = 0;
        GamePrefs.putString("numberOfOfflineLevelsInWallet",offlineLevelCount + "");
        System.out.println("offlineLevels: " + offlineLevelCount);
    }

    public static void parseRemoteConfig(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        // "enabled" is required: getString throws JSONException when it is missing. Any value
        // other than a case-insensitive "true" disables ads. The other keys are optional and keep
        // their previous values when absent.
        adsEnabled = Boolean.parseBoolean(obj.getString("enabled"));
        if (obj.has("maxOfflineLevelCount")) maxOfflineLevels = Integer.parseInt(obj.getString("maxOfflineLevelCount"));
        if (obj.has("OfflineLevelCountIncrementPerOnlinePlayedLevel")) offlineIncrement = Integer.parseInt(obj.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        if (obj.has("remove_ads_sku")) removeAdsSku = obj.getString("remove_ads_sku");
        if (obj.has("show_after_level")) {
            int n = Integer.parseInt(obj.getString("show_after_level"));
            showAfterLevel = n;
        }
        if (obj.has("domainsToCheckForAdBlocker")) adblockDomains = obj.getJSONArray("domainsToCheckForAdBlocker");
        if (obj.has("adblockerDetectionDurationInSeconds")) {
            // The configured integer is divided by 1000, so 3000 becomes a duration of 3.0.
            adblockTimer.setDuration(obj.getInt("adblockerDetectionDurationInSeconds") / 1000.0f);
            adblockTimer.restart();
        }

        showMiddleAd();
    }

    public static void loadOfflineLevelCount() {
        offlineLevelCount = Integer.parseInt(GamePrefs.getString("numberOfOfflineLevelsInWallet", "0"));
    }

    public static void fetchRemoteConfig(boolean loadFromCache) {
        try {
            if (RemoteConfigManager.getString(ExtensionKeys.adConfigKey,null) != null && !RemoteConfigManager.getString(ExtensionKeys.adConfigKey,null).equalsIgnoreCase("")) {
                // The remote value is cached only after it parses, because a parse exception skips
                // the put.
                parseRemoteConfig(RemoteConfigManager.getString(ExtensionKeys.adConfigKey,null));
                GamePrefs.putString(ExtensionKeys.adConfigKey,RemoteConfigManager.getString(ExtensionKeys.adConfigKey,null));
            } else {
                if (loadFromCache && !GamePrefs.getString(ExtensionKeys.adConfigKey, "").equals(""))
                    parseRemoteConfig(GamePrefs.getString(ExtensionKeys.adConfigKey, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAdIfReady() {
        if (!adsEnabled) return;
        // Retries the ad-blocker check only when the timer's tick reports true and no middle ad
        // has been recorded as shown.
        if (adblockTimer.tick() && !middleAdShown) {
            showMiddleAd();
        }
    }
}
