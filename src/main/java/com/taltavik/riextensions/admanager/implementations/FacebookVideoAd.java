/*
 * Loads and shows an Audience Network rewarded video for one spot, blocking in cacheAd. It waits
 * at most about six seconds for the initialize helper and replaces the ad registered for the spot
 * in the static adRegistry. It then loads with an anonymous listener and polls every 500 ms until
 * a callback or cancel clears loading. The listener takes the impression as the ad being shown and
 * the completed video as the reward. Closing removes the instance from AdContext.ads and notifies
 * AdManager unless the instance was cancelled. initialize creates the registry and destroys every
 * ad in it.
 */
package com.taltavik.riextensions.admanager.implementations;

import ads.AdBase;

import listeners.ActivityResultListener;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.AdContext;

import app.data.PropertyBag;

import utils.AppInfo;
import debug.Debug;

public class FacebookVideoAd extends AdBase implements ActivityResultListener {
    public RewardedVideoAd rewardedVideoAd;
    /**
     * loading is polled by cacheAd and failed tells how the load ended. shown is set by the
     * impression callback and read by waitForResult.
     */
    public boolean loading,failed,shown;
    public boolean cancelled = false;
    public String spot;

    public static PropertyBag adRegistry;

    /**
     * Called on a successful load: clearing loading ends cacheAd's wait, and failed false makes it
     * return true.
     */
    private void resetFlags() {
        loading = false;
        failed = false;
    }

    private static void logMessage(String message) {
        Debug.log("<<FacebookVideoAd>> " + message);
    }

    @Override
    public void onPause(Object param) {
    }

    @Override
    public void onResume(Object param) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    @Override
    public void onNewIntent(Object param) {
    }

    /**
     * Used when another instance replaces this one for its spot, and by initialize. Clearing the
     * field makes show do nothing afterwards.
     */
    private void destroyRewardedVideo() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    /**
     * Destroys the ad but keeps the field set, and swallows any exception from destroy.
     */
    @Override
    public void onDestroy(Object param) {
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a rewarded video ad for the given spot, blocking until loading has finished.
     *
     * @return true if the ad loaded. False otherwise.
     */
    @Override
    public boolean cacheAd(String spot, String adUnitId) {
        this.spot = spot;
        loading = true;
        boolean initialized = true;
        AudienceNetworkInitializeHelper.initialize();
        int retries = 0;
        while (!AudienceNetworkInitializeHelper.isInitialized()) {
            // The check sees 0 through 5 and sleeps each time, then breaks at 6, about six seconds
            // in total.
            if (retries++ > 5) {
                break;
            }
            AppInfo.sleep(1000);
            logMessage("Waiting For Init To Finish");
        }

        if (AudienceNetworkInitializeHelper.isInitialized()) {
            logMessage("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());
        } else {
            logMessage("Audience Network not initialized yet..");
            // Fails at once without touching the registry, so the ad previously registered for
            // this spot stays alive.
            onError2();
            return false;

        }
        try {
            // A failure while destroying the older ad is logged, and this load goes on.
            FacebookVideoAd facebookVideoAd = (FacebookVideoAd) adRegistry.get(spot);
            if (facebookVideoAd != null) {
                facebookVideoAd.destroyRewardedVideo();
                logMessage("Destroyed Ad For Spot " + spot + " Before loading another one..");
            }
        } catch (Exception e) {
            logMessage("Failed to destroy previous ad for this spot " + spot);
            e.printStackTrace();
        }

        // Registered before loading, so it replaces the older entry even if this load fails.
        adRegistry.put(spot, this);

        rewardedVideoAd = new RewardedVideoAd((Context) AdContext.context, adUnitId);

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                logMessage("Error occured = " + ad.getPlacementId() + " and i = " + adError.getErrorMessage() + " , " + adError.getErrorCode());

                setErrorCode(adError.getErrorCode());
                setErrorMessage(adError.getErrorMessage());

                // Stores the error details first, then sets failed and clears loading, which ends
                // cacheAd's wait with false.
                onError2();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logMessage("ad loaded");
                onLoadComplete();
                resetFlags();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logMessage("onAdClicked");
                AdManager.onAdClicked(AdManager.videoAdType, networkName, spot, adUnitId, responseId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logMessage("adShown" + ad);
                // The impression, not a separate display callback, marks the ad as shown.
                AdManager.onAdOpened((Context) AdContext.context);

                notifyShown();

            }

            @Override
            public void onRewardedVideoCompleted() {
                logMessage("reward user");
                // The reward is granted when the video completes, before it is closed.
                rewardUser();
            }

            @Override
            public void onRewardedVideoClosed() {
                logMessage("Ad Closed ");
                AdManager.onAdDismissed((Context) AdContext.context);
                closeAd();

            }
        };

        AdSettings.addTestDevice("0c6a5278-cf74-44b5-bfac-dce05add761b");
        AdSettings.addTestDevice("dea102e6-b494-4265-9d40-5c0546bdcbf5");
        AdSettings.addTestDevice("e7207d89-20a1-4172-a164-6c422c8b44c0");

        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build();
        this.onLoadStart();
        rewardedVideoAd.loadAd(loadAdConfig);

        // Ends on onAdLoaded, onError or cancel, with no time limit.
        while (loading) {
            AppInfo.sleep(500);
        }

        initialized = !failed;

        if (!initialized) {
            return false;
        }

        // Only a successful load reaches this point.
        AdContext.ads.add(this);

        return true;
    }

    @Override
    public void cancel() {
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean waitForResult() {
        AppInfo.sleep(6000);
        return shown;
    }

    public void notifyShown() {
        shown = true;
        AdManager.onAdShown(spot);
    }

    /**
     * Clears shown, so waitForResult returns false if its six-second sleep ends after the close.
     */
    public final void closeAd() {
        shown = false;
        AdContext.ads.remove(this);
        notifyClosed();
    }
    public void notifyClosed() {
        if (!cancelled)
            AdManager.onAdClosed();
    }

    public final void onError2() {
        loading = false;
        failed = true;
    }

    public void rewardUser() {
        AdManager.onRewardEarned(this);
    }

    public static void initialize() {
        if (adRegistry != null) {
            try {
                for (Object adName : adRegistry.keys()) {
                    FacebookVideoAd ad = (FacebookVideoAd) adRegistry.get(adName);
                    if (ad != null) {
                        ad.destroyRewardedVideo();
                    }
                }
                adRegistry.clear();
            } catch (Exception e) {
                adRegistry.clear();
                logMessage("ERROR while destroying list");
            }
        }
        adRegistry = new PropertyBag();
        logMessage("facebook init");
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void show(String spot) {
        shown = false;
        // Shows only when the SDK reports the ad loaded; otherwise nothing happens and
        // waitForResult returns false.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }
}
