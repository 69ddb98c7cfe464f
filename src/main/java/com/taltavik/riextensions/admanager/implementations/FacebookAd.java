/*
 * Loads and shows an Audience Network interstitial for one spot. cacheAd blocks: it waits at most
 * about six seconds for the initialize helper, then destroys the interstitial of the instance last
 * registered for the same spot in the static adRegistry and registers itself. It then starts a
 * load with itself as listener and polls every 500 ms until onAdLoaded, onError or cancel clears
 * loading. Only a successful load adds the instance to AdContext.ads. Display and dismissal
 * callbacks go to AdManager, and dismissal destroys the interstitial, so each instance shows at
 * most once.
 */
package com.taltavik.riextensions.admanager.implementations;

import ads.AdBase;

import listeners.ActivityResultListener;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.AdContext;

import app.data.PropertyBag;

import utils.AppInfo;
import debug.Debug;

public class FacebookAd extends AdBase implements InterstitialAdListener, ActivityResultListener {
    public InterstitialAd interstitialAd;
    public boolean loading = false, failed = false, shown = false, cancelled = false;
    public String spot = "";

    /**
     * Maps each spot to the instance that last called cacheAd for it. It is null until initialize
     * runs.
     */
    public static PropertyBag adRegistry;


    private static void logMessage(String message) {
        Debug.log("<<FacebookAd>> " + message);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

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

    @Override
    public void onDestroy(Object param) {
        // Releases the SDK object and clears the field, so a later show returns without showing.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Loads an interstitial ad for the given spot, blocking until loading has finished.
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
            // The post-increment allows six one-second sleeps: the check sees 0 through 5 and
            // sleeps each time, then sees 6 and breaks.
            if (retries++ > 5) {
                break;
            }
            AppInfo.sleep(1000);
            logMessage("Waiting For Init To Finish");
        }

        // Checked again because the loop may have ended at the retry limit rather than by
        // initialization.
        if (AudienceNetworkInitializeHelper.isInitialized()) {
            logMessage("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());
            try {
                try {
                    // Keeps one live interstitial per spot by destroying the previous instance's
                    // ad. A failure there is logged and does not stop this load.
                    FacebookAd facebookAd = (FacebookAd) adRegistry.get(spot);
                    if (facebookAd != null) {
                        facebookAd.destroyInterstitial();
                        logMessage("Destroyed Ad For Spot " + spot + " Before loading another one..");
                    }
                } catch (Exception e) {
                    logMessage("Failed to destroy previous ad for this spot " + spot);
                    e.printStackTrace();
                }

                // Registered before loading, so a later cacheAd for the same spot can destroy this
                // ad.
                adRegistry.put(spot, this);
                interstitialAd = new InterstitialAd((Activity) AdContext.context, adUnitId);
                InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(this).build();


                AdSettings.addTestDevice("db1f241d387d03b0daf04a2e99cc4727");
                AdSettings.addTestDevice("5c10baa8ca751ed9bb504a2f90855b5f");
                AdSettings.addTestDevice("e7207d89-20a1-4172-a164-6c422c8b44c0");
                AdSettings.addTestDevice("dea102e6-b494-4265-9d40-5c0546bdcbf5");

                this.onLoadStart();
                interstitialAd.loadAd(loadAdConfig);
            } catch (Exception e) {
                // Any exception during setup marks the load failed and clears loading, so the
                // waits below end at once.
                this.onFailed();
            }

            while (interstitialAd == null && loading) {
                AppInfo.sleep(500);
            }

            //block until a load callback clears the loading flag
            while (loading) {
                AppInfo.sleep(500);
            }

            // cancel sets failed too, so a cancelled load returns false.
            initialized = !failed;
        } else {
            logMessage("Audience Network not initialized yet..");
            onFailed();
            initialized = false;
        }

        if (!initialized) {
            return false;
        }

        AdContext.ads.add(this);

        return true;
    }

    @Override
    public void cancel() {
        cancelled = true;
        loading = false;
        failed = true;
    }

    /**
     * Sleeps a fixed six seconds, then reports whether onInterstitialDisplayed fired since the
     * last show.
     */
    @Override
    public boolean waitForResult() {
        AppInfo.sleep(6000);
        return shown;
    }

    public void notifyShown() {
        AdManager.onAdShown(spot);
    }

    private void onFailed() {
        logMessage("facebook ad failed to load");
        loading = false;
        failed = true;
    }

    public static void initialize() {
        if (adRegistry != null) {
            try {
                // Each registered ad is destroyed before the registry is replaced. If anything
                // throws, the registry is still cleared, and the ads not yet reached are not
                // destroyed.
                for (Object adName : adRegistry.keys()) {
                    FacebookAd ad = (FacebookAd) adRegistry.get(adName);
                    if (ad != null) {
                        ad.destroyInterstitial();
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

    private void onShown() {
        logMessage("facebook ad shown");
        shown = true;
        notifyShown();
    }

    public void notifyClosed() {
        if (!cancelled)
            AdManager.onAdClosed();
    }

    private void onClosed() {
        logMessage("facebook ad closed");
        destroyInterstitial();
        notifyClosed();
    }

    private void onLoaded() {
        logMessage("facebook ad loaded");

        loading = false;

        failed = false;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        onLoadComplete();
        onLoaded();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The error details are stored before loading is cleared, so they are already set when
        // cacheAd returns false.
        setErrorCode(adError.getErrorCode());
        setErrorMessage(adError.getErrorMessage());
        onFailed();
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdManager.onAdClicked(AdManager.interstitialAdType, networkName, spot, adUnitId, responseId);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

        AdManager.onAdOpened((Context) AdContext.context);
        // Sets shown, which waitForResult reports.
        onShown();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        AdManager.onAdDismissed((Context) AdContext.context);
        onClosed();
    }

    @Override
    public void show(String spot) {
        // Reset so waitForResult reports only this showing; nothing is shown if destroyInterstitial
        // ran before it.
        shown = false;
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.show();
    }

    /**
     * Exceptions from destroy are printed and swallowed, so spot replacement, initialize and
     * closing do not fail because of it.
     */
    public final void destroyInterstitial() {
        try {

            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
