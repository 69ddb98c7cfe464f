/*
 * Loads and shows an AppLovin MAX rewarded ad for one placement. cacheAd blocks the caller while
 * SDK callbacks, attached through attachListener, change the caching and failed flags it polls
 * every 500 ms. The static rewardedAd, adState and loadedAd are shared by every instance: when
 * adState is busy, other callers wait, and a loadedAd left by an earlier load goes to the next
 * cacheAd instead of a new request. When the ad is displayed, its revenue is logged as an
 * analytics event, and also sent to AppsFlyer if that tracker is initialized. waitForResult then
 * reports whether the ad was displayed.
 */
package com.taltavik.riextensions.admanager.implementations;

import ads.AdBase;

import app.analytics.AppsFlyerTracker;

import app.base.Analytics;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AppLovinHelper;
import com.taltavik.riextensions.AdContext;

import app.data.PropertyBag;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import utils.AppInfo;

/*
 * Caches and shows an AppLovin MAX rewarded video ad.
 */

public class AppLovinVideoAd extends AdBase {
    //whether an ad is currently being loaded or shown
    public enum state {
        available, busy
    }

    //reference to the maxreward ad object
    public static MaxRewardedAd rewardedAd;
    //ad state
    public static state adState;
    /**
     * Ad delivered by the listener and not yet used. After a fresh load it stays set until show or
     * a reuse branch of cacheAd clears it, so a later cacheAd can pick it up.
     */
    public static MaxAd loadedAd = null;
    /**
     * True while cacheAd waits. onAdLoaded3, the two failure callbacks and cancel clear it, and
     * failed tells which way the wait ended.
     */
    public boolean caching;
    public boolean failed;
    /**
     * displayed is read by waitForResult. cancelled ends the busy wait in cacheAd, frees the
     * shared state when a late load arrives, and stops the close notification.
     */
    public boolean displayed, cancelled;
    public String spot;

    /**
     * Matches the network name case-insensitively in a fixed order: "unity" first, then "lovin" or
     * "meta", then "facebook". The "lovin"/"meta" branch gives GOOGLE_ADMOB if "admob" also
     * appears and CUSTOM_MEDIATION otherwise, and any other name keeps APPLOVIN_MAX. For example,
     * "AppLovin" yields CUSTOM_MEDIATION.
     */
    private MediationNetwork resolveNetwork() {
        MediationNetwork mediationNetwork = MediationNetwork.APPLOVIN_MAX;
        if (this.mediationNetwork.toLowerCase().contains("unity")) {
            mediationNetwork = MediationNetwork.UNITY;
        } else if (this.mediationNetwork.toLowerCase().contains("lovin") || this.mediationNetwork.toLowerCase().contains("meta")) {
            if (this.mediationNetwork.toLowerCase().contains("admob"))
                mediationNetwork = MediationNetwork.GOOGLE_ADMOB;
            else
                mediationNetwork = MediationNetwork.CUSTOM_MEDIATION;
        } else if (this.mediationNetwork.toLowerCase().contains("facebook")) {
            mediationNetwork = MediationNetwork.CUSTOM_MEDIATION;
        }
        return mediationNetwork;
    }

    private void reportRevenue(String value) {
        if (AppsFlyerTracker.getInstance().isInitialized()) {
            // value is the truncated revenue string from onAdDisplayed. A string that does not
            // parse throws here, and that caller's try block catches it.
            double valueD = Double.parseDouble(value);

            AFAdRevenueData adRevenueData = new AFAdRevenueData(networkName, resolveNetwork(), "USD", valueD);

            Map<String, Object> additionalParam = new HashMap<>();
            additionalParam.put("country", AdContext.country);
            additionalParam.put("ad_unit", adUnitId);
            additionalParam.put("ad_type", "rewarded_video");
            additionalParam.put("placement", spot);
            additionalParam.put("value", value);

            AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParam);
        }
    }

    private void logMessage(String str) {
        System.out.println("ApplovinVideo: " + str);
    }

    /**
     * Returns the shared state to its starting point, so the next cacheAd creates a new rewarded
     * ad instead of reusing one.
     */
    public static void reset() {
        adState = state.available;
        rewardedAd = null;
        loadedAd = null;
    }

    /**
     * Takes one of three paths and returns whether an ad is ready for this instance. It reuses a
     * leftover loadedAd at once, or waits for a busy instance and then reuses what it loaded, or
     * starts a new load and polls until a callback or cancel ends it.
     */
    @Override
    public boolean cacheAd(String spotName, String adUnitId) {
        boolean isCached = false;
        spot = spotName;
        caching = true;
        AppLovinHelper.initializeSdk();
        logMessage("Caching Video");
        // This wait has no limit, and cancel does not end it.
        while (!AppLovinSdk.getInstance((Context) AdContext.context).isInitialized()) {
            logMessage("Waiting since not initialized");
            AppInfo.sleep(500);
        }

        if (loadedAd != null) {
            // The shared rewardedAd is pointed at this instance's listener, so its display, reward
            // and close callbacks reach this instance.
            attachListener(spotName, adUnitId);
            onAdLoaded3();
            loadedAd = null;
            isCached = true;
        } else {
            // Another instance is loading or showing. Only that instance freeing the state, or
            // cancel on this one, ends the loop.
            while (adState.equals(state.busy) && !cancelled) {
                logMessage("Waiting since ad is already caching");
                AppInfo.sleep(500);
            }
            if (cancelled) {
                logMessage("Timed out");
                return false;
            }

            // The instance just waited on may have left its loaded ad behind.
            if (loadedAd != null) {
                attachListener(spotName, adUnitId);
                onAdLoaded3();
                loadedAd = null;
                isCached = true;

            } else {

                logMessage("Creating Rewarded AD");
                // Marked busy before the request, so concurrent cacheAd calls take the waiting
                // branch.
                adState = state.busy;
                rewardedAd = MaxRewardedAd.getInstance(adUnitId, (Context) AdContext.context);
                attachListener(spotName, adUnitId);
                rewardedAd.loadAd();
                while (caching) {
                    AppInfo.sleep(500);
                }

                // cancel also sets failed, so a cancelled load returns false here.
                if (failed) {
                    logMessage("Returning false " + spotName);
                    isCached = false;
                } else {
                    logMessage("Returning True " + spotName);
                    isCached = true;
                }
            }
        }

        return isCached;
    }

    public void notifyShown() {
        AdManager.onAdShown(spot);
    }

    /**
     * Keeps only the part of mediationNetwork after the last dot, so "a.b.Network" becomes
     * "Network". It then clears caching and failed, which ends cacheAd's wait with success.
     */
    public final void onAdLoaded3() {
        logMessage("Ad Loaded " + mediationNetwork);
        if (mediationNetwork.contains(".")) {
            mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
        }
        onLoadComplete();
        caching = false;
        failed = false;
    }

    public void onAdHidden2() {
        if (!cancelled)
            AdManager.onAdClosed();
    }

    @Override
    public void cancel() {
        cancelled = true;
        caching = false;
        failed = true;
    }

    public final void attachListener(String spot, String adUnitId) {
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                logMessage("Ad Loaded");
                loadedAd = ad;
                mediationNetwork = loadedAd.getNetworkName();
                onAdLoaded3();
                // The cancelled caller has already returned, so the state is freed here. loadedAd
                // stays set for the next caller to reuse.
                if (cancelled){
                    adState = state.available;
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                logMessage("Ad Displayed");
                displayed = true;
                notifyShown();
                try {
                    PropertyBag properties = new PropertyBag();

                    properties.put("NetworkName", networkName);
                    properties.put("spot", spot);
                    properties.put("mediationNetwork", mediationNetwork);
                    properties.put("adUnitId", adUnitId);
                    properties.put("adType", "rewarded_video");

                    String value = BigDecimal.valueOf(ad.getRevenue()).toString();

                    // Long revenue strings are cut to five digits after the point. In
                    // "0.0012345678" the point is at index 1, so substring(0, 7) gives "0.00123".
                    if (value.length() >= 8) {
                        value = value.substring(0, value.indexOf(".") + 6);
                    }
                    properties.put("value", value);

                    properties.put("currency", "USD");

                    Analytics.logEvent("ri_ad_value", properties, false);

                    AppLovinVideoAd.this.reportRevenue(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                logMessage("Ad Hidden");
                onAdHidden2();
                // Frees the shared state so waiting cacheAd calls can go on.
                adState = state.available;
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                logMessage("Ad Clicked");
                AdManager.onAdClicked(AdManager.videoAdType, networkName, spot, adUnitId, responseId);

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                logMessage("Ad Load Failed");
                caching = false;
                // Ends cacheAd's wait with false and frees the shared state.
                failed = true;
                adState = state.available;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                logMessage("Ad Display Failed");
                caching = false;
                failed = true;
                adState = state.available;
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                logMessage("Rewarded User");
                AdManager.onRewardEarned(AppLovinVideoAd.this);
            }
        });
    }


    /**
     * Sleeps a fixed six seconds with no early exit, then reports whether onAdDisplayed fired.
     */
    @Override
    public boolean waitForResult() {
        AppInfo.sleep(6000);

        return displayed;
    }

    @Override
    public void show(String spot) {
        adState = state.busy;
        // Cleared so the ad now being shown is not handed to a later cacheAd.
        loadedAd = null;

        // If the ad is not ready, nothing is shown and the shared state is made available again.
        if (rewardedAd.isReady()) {
            rewardedAd.showAd((Activity) AdContext.context);
        } else {
            adState = state.available;
        }
    }
}
