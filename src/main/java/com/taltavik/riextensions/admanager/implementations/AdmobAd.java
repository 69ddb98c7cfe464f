/*
 * Loads and shows AdMob interstitials for four spot names (start, middle, end and interstitial),
 * each kept in a static slot shared by all instances. cacheAd blocks its thread: it waits for SDK
 * initialization, builds the shared AdRequest once, starts the load on the UI thread and then
 * sleeps until onLoaded, onLoadFailed or cancel clears loading. A successful load fills the spot's
 * slot, and attachListeners hooks that ad up. It turns paid events into analytics and AppsFlyer
 * revenue, records the mediation adapter name, and routes clicks, impressions, dismissals and show
 * failures back to this instance and AdManager. show plays whatever the named slot holds, and
 * waitForResult later reads shown, which only an impression sets.
 */
package com.taltavik.riextensions.admanager.implementations;

import ads.AdBase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.analytics.AppsFlyerTracker;
import app.analytics2.AppsFlyerHelper;
import app.base.Analytics;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.MediationNetwork;
import com.github.anrwatchdog.EventLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltavik.riextensions.AdContext;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import debug.Debug;
import utils.AppInfo;
import app.data.PropertyBag;

public class AdmobAd extends AdBase {
    /**
     * Shared by every instance and every spot; built once in cacheAd and reused until resetAds
     * clears requestCreated.
     */
    public static AdRequest adRequest;
    /**
     * One stored interstitial per spot name, kept static so the instance that loaded an ad and the
     * instance that shows it need not be the same.
     */
    public static InterstitialAd startAd;
    public static InterstitialAd middleAd;
    public static InterstitialAd endAd;
    public static InterstitialAd interstitialAd;

    /**
     * While this is true, cacheAd reuses adRequest, so a change to AdContext.consentGiven only
     * takes effect after resetAds.
     */
    public static boolean requestCreated;
    public static Bundle extras;

    public static InterstitialAd getEndAd() {
        return endAd;
    }

    public static InterstitialAd setEndAd(InterstitialAd endAd) {
        AdmobAd.endAd = endAd;
        return endAd;
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static InterstitialAd setInterstitialAd(InterstitialAd interstitialAd) {
        AdmobAd.interstitialAd = interstitialAd;
        return interstitialAd;
    }

    /**
     * loading is polled by cacheAd, failed decides cacheAd's return value, shown is read by
     * waitForResult, and cancelled silences returnFromAd.
     */
    public boolean loading = false;
    public boolean failed = false;
    public boolean shown = false;
    public boolean cancelled = false;
    /**
     * The spot name from the last cacheAd call, used in event names, analytics and click reports.
     */
    public String spot = "";

    public static void logDebug(String log) {
        Debug.log("AdmobAd>> " + log);
    }

    /**
     * Maps the adapter name saved by attachListeners to an AppsFlyer network by case-insensitive
     * substring, checking in order, with GOOGLE_ADMOB as the default. Example:
     * "AppLovinMediationAdapter" contains "lovin" and becomes APPLOVIN_MAX. A name containing both
     * "unity" and "meta" becomes UNITY, because that test comes first.
     */
    private MediationNetwork resolveNetwork() {
        MediationNetwork t = MediationNetwork.GOOGLE_ADMOB;
        if (mediationNetwork.toLowerCase().contains("unity")) {
            t = MediationNetwork.UNITY;
        } else if (mediationNetwork.toLowerCase().contains("lovin") || mediationNetwork.toLowerCase().contains("meta")) {
            t = MediationNetwork.APPLOVIN_MAX;
        } else if (mediationNetwork.toLowerCase().contains("facebook")) {
            t = MediationNetwork.CUSTOM_MEDIATION;
        }
        return t;
    }

    private void reportAdRevenue(AdValue value, String revenue) {
        // Revenue goes to AppsFlyer only once its tracker is initialized; before that, the event
        // is dropped here.
        if (!AppsFlyerTracker.getInstance().isInitialized()) return;
        AFAdRevenueData adRevenueData =
                new AFAdRevenueData("admob", resolveNetwork(), value.getCurrencyCode(), Double.parseDouble(revenue));
        Map additionalParam = new HashMap<>();
        additionalParam.put("country", AdContext.country);
        additionalParam.put("ad_unit", adUnitId);
        additionalParam.put("ad_type", "interstitial");
        additionalParam.put("placement", spot);
        additionalParam.put("value", revenue);
        AppsFlyerHelper.logAdRevenue(adRevenueData, additionalParam);
    }

    /**
     * Clears the start, middle and end slots and forces the next cacheAd to rebuild the request;
     * the interstitial slot is left as it is.
     */
    public static void resetAds() {
        Debug.log("admob init");
        requestCreated = false;
        startAd = null;
        middleAd = null;
        endAd = null;
    }

    /**
     * Blocking call, so it must not run on the UI thread: it waits for SDK init, then polls every
     * 500 ms until a callback clears loading. Returns false on a load failure or on cancel.
     */
    @Override
    public boolean cacheAd(final String spotName, final String adUnitId) {
        // Set before anything else so that the final wait loop holds until a callback or cancel
        // clears it.
        loading = true;
        spot = spotName;

        AdmobInitHelper.initialize(); // block till initialization is complete
        // Polls every 500 ms until the helper reports the SDK ready.
        while (!AdmobInitHelper.initialized) {
            AppInfo.sleep(500);
        }

        if (!requestCreated) {
            extras = new Bundle();
            // Without consent, the request carries npa=1 in the AdMob adapter extras, which asks
            // for non-personalized ads.
            if (!AdContext.consentGiven) {
                extras.putString("npa", "1");
            }
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            requestCreated = true;
        }
        ((Activity) AdContext.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onLoadStart();
                    InterstitialAd.load((Context) AdContext.activity,
                            adUnitId,
                            getAdRequest(),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    onLoadComplete();
                                    // The loaded ad is stored in the slot named by the spot and
                                    // gets its listeners. A spot outside these four keeps no ad
                                    // but is still reported as loaded below.
                                    switch (spotName) {
                                        case "middle": {
                                            setMiddleAd(ad);
                                            attachAd(AdmobAd.this, getMiddleAd());
                                        }
                                        break;
                                        case "end": {
                                            setEndAd(ad);
                                            attachAd(AdmobAd.this, getEndAd());
                                        }
                                        break;
                                        case "start": {
                                            setStartAd(ad);
                                            attachAd(AdmobAd.this, getStartAd());
                                        }
                                        break;
                                        case "interstitial": {
                                            setInterstitialAd(ad);
                                            attachAd(AdmobAd.this, getInterstitialAd());
                                        }
                                    }
                                    try {
                                        // responseId and the loaded state are set through
                                        // AppInfo.post. If posting throws, the slot that was just
                                        // filled is emptied and the load is reported as failed
                                        // with code -1.
                                        AppInfo.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                responseId = ad.getResponseInfo().getResponseId();
                                                onLoaded();
                                            }
                                        });
                                    } catch (Exception e) {
                                        switch (spotName) {
                                            case "middle":
                                                setMiddleAd(null);
                                                break;
                                            case "end":
                                                setEndAd(null);
                                                break;
                                            case "start":
                                                setStartAd(null);
                                                break;
                                            case "interstitial":
                                                setInterstitialAd(null);
                                                break;
                                        }
                                        setErrorCode(AdmobAd.this, -1);
                                        setErrorMessage(AdmobAd.this, e.getMessage());
                                        AdmobAd.this.onLoadFailed();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(final LoadAdError loadError) {
                                    // The error code and message are saved before the slot is
                                    // emptied, so the caller can still read why the load failed.
                                    setLoadErrorCode(AdmobAd.this, loadError.getCode());
                                    setLoadErrorMessage(AdmobAd.this, loadError.getMessage());
                                    switch (spotName) {
                                        case "middle":
                                            setMiddleAd(null);
                                            break;
                                        case "end":
                                            setEndAd(null);
                                            break;
                                        case "start":
                                            setStartAd(null);
                                            break;
                                        case "interstitial":
                                            setInterstitialAd(null);
                                            break;
                                    }
                                    // The failure is reported through AppInfo.post, so cacheAd's
                                    // loop ends only after that runnable runs.
                                    AppInfo.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            logDebug("onAdFailedToLoad: " + loadError.getMessage());
                                            AdmobAd.this.onLoadFailed();
                                        }
                                    });
                                }
                            });
                } catch (Exception e) {
                    // An exception thrown while starting the load is reported directly, which also
                    // ends the wait.
                    AdmobAd.this.onLoadFailed();
                }
            }
        });
        while (loading) AppInfo.sleep(500);
        if (failed) {
            logDebug("Returning false " + spotName);
            return false;
        } else {
            logDebug("Returning True " + spotName);
            return true;
        }
    }

    /**
     * Setting failed together with loading=false makes a blocked cacheAd return false. cancelled
     * also stops returnFromAd from notifying the manager later.
     */
    @Override
    public void cancel() {
        EventLogger.d("RI_AdmobAd_cancelAd_" + spot);
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean waitForResult() {
        // Always waits a fixed 6 seconds, then reports whether an impression has arrived since the
        // last show.
        AppInfo.sleep(6000);
        return shown;
    }

    @Override
    public void show(String state) {
        EventLogger.d("RI_AdmobAd_showAd_" + spot);
        // The manager is told the ad opened before it is known whether the slot holds an ad.
        AdManager.onAdOpened((Context) AdContext.activity);
        // Reset here so waitForResult reflects only this showing, set again by onImpression.
        shown = false;
        // An unknown state shows nothing. With Debug.enabled, a stored ad's mediation network is
        // logged.
        switch (state) {
            case "start":
                if (Debug.enabled && startAd != null) {
                    logDebug("interstitial mediation network: " + startAd.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }
                if (startAd != null) {
                    // Immersive mode keeps the system bars hidden while the interstitial is on
                    // screen.
                    startAd.setImmersiveMode(true);
                    startAd.show((Activity) AdContext.activity);
                }
                break;
            case "middle":
                if (Debug.enabled && middleAd != null) {
                    logDebug("interstitial mediation network: " + middleAd.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }

                if (middleAd != null) {
                    middleAd.setImmersiveMode(true);
                    middleAd.show((Activity) AdContext.activity);
                }
                break;
            case "end":
                if (Debug.enabled && endAd != null) {
                    logDebug("interstitial mediation network: " + endAd.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }
                if (endAd != null) {
                    endAd.setImmersiveMode(true);
                    endAd.show((Activity) AdContext.activity);
                }
                break;
            case "interstitial":
                if (Debug.enabled && interstitialAd != null) {
                    logDebug("interstitial mediation network: " + interstitialAd.getResponseInfo().getMediationAdapterClassName() + "_spot_" + spot);
                }
                if (interstitialAd != null) {
                    interstitialAd.setImmersiveMode(true);
                    interstitialAd.show((Activity) AdContext.activity);
                }
                break;
        }
    }

    /**
     * Reports the spot name to the manager as the identifier of the shown ad.
     */
    public void notifyShown() {
        AdManager.onAdShown(spot);
    }

    public void onDismissed() {
        returnFromAd();
    }

    /**
     * Also called when an ad fails to show, so failed then reflects a show failure as well.
     */
    public void onLoadFailed() {
        EventLogger.d("RI_AdmobAd_onAdFailedToLoad1_" + spot);
        Debug.log("Admob ad failed to load");
        loading = false;
        failed = true;
    }

    public void onLoaded() {
        EventLogger.d("RI_AdmobAd_onAdLoaded1_" + spot);
        Debug.log("Admob ad loaded");
        loading = false;
        failed = false;
    }

    public void onImpression() {
        shown = true;
        notifyShown();
    }

    /**
     * responseId is filled in by the post after a successful load, so a click that comes before
     * that runnable runs reports the earlier value.
     */
    public final void reportClick() {
        AdManager.onAdClicked(AdManager.context, networkName, spot, adUnitId, responseId);
    }

    /**
     * After cancel, a dismissal no longer reaches AdManager.onAdClosed.
     */
    public void returnFromAd() {
        if (cancelled) {
            return;
        }
        EventLogger.d("RI_AdmobAd_returnFromAd_" + spot);
        AdManager.onAdClosed();
    }

    public final void attachListeners(final InterstitialAd ad) {
        // A null ad, such as one from a cleared slot, gets no listeners.
        if (ad == null) return;
        try {
            ad.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    // Each paid event is logged to Analytics as ri_ad_value with the raw micros
                    // and the decimal value, and is then forwarded to AppsFlyer.
                    PropertyBag bag = new PropertyBag();
                    bag.put("NetworkName", networkName);
                    bag.put("spot", getSpot(AdmobAd.this));
                    bag.put("mediationNetwork", mediationNetwork);
                    bag.put("adUnitId", adUnitId);
                    bag.put("adType", "interstitial");
                    bag.put("adValueMicros", adValue.getValueMicros());
                    try {
                        bag.put("precisionType", "" + adValue.getPrecisionType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bag.put("currency", adValue.getCurrencyCode());
                    // Micros are turned into a decimal string, which is cut to five digits after
                    // the point once it is 8 characters or longer. Example: 1234 micros gives
                    // "0.001234", which has length 8 and is cut to "0.00123".
                    String revenue = java.math.BigDecimal.valueOf(adValue.getValueMicros() * (Math.pow(10, -6))).toString();
                    if (revenue.length() >= 8) {
                        revenue = revenue.substring(0, revenue.indexOf(".") + 6);
                    }
                    bag.put("value", revenue);
                    Analytics.logEvent("ri_ad_value", bag, false);
                    forwardRevenue(AdmobAd.this, adValue, revenue);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                // The adapter class name is read in a posted runnable and reduced to the part
                // after its last dot, so "a.b.FooAdapter" becomes "FooAdapter"; resolveNetwork and
                // the paid-event bag read this value.
                AppInfo.post(new Runnable() {
                    @Override
                    public void run() {
                        mediationNetwork = ad.getResponseInfo().getMediationAdapterClassName();
                        if (mediationNetwork.contains(".")) {
                            mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppInfo.post(new Runnable() {
                @Override
                public void run() {
                    mediationNetwork = ad.getResponseInfo().getMediationAdapterClassName();
                    if (mediationNetwork.contains(".")) {
                        mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A dismissal first tells AdManager that the ad was dismissed, then runs returnFromAd,
        // which also reports the close unless the ad was cancelled.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                forwardClick(AdmobAd.this);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                logDebug("onAdClosed called" + getSpot(AdmobAd.this));
                AdManager.onAdDismissed((Context) AdContext.activity);
                AdmobAd.this.onDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A show failure is handled like a load failure, so failed becomes true.
                logDebug("onAdFailedToLoad" + getSpot(AdmobAd.this));
                AdmobAd.this.onLoadFailed();
            }

            // shown is set by the impression callback instead of this one.
            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdImpression() {
                logDebug("onAdShowedFullScreenContent called" + getSpot(AdmobAd.this));
                // This is the only place shown becomes true, which waitForResult then sees.
                AdmobAd.this.onImpression();
            }
        });
    }

    public static String getSpot(AdmobAd admobAd) {
        return admobAd.spot;
    }

    public static InterstitialAd getStartAd() {
        return startAd;
    }

    public static InterstitialAd setStartAd(InterstitialAd startAd) {
        AdmobAd.startAd = startAd;
        return startAd;
    }

    public static InterstitialAd getMiddleAd() {
        return middleAd;
    }

    public static InterstitialAd setMiddleAd(InterstitialAd middleAd) {
        AdmobAd.middleAd = middleAd;
        return middleAd;
    }

    /**
     * The static helpers below forward to the instance. setLoadErrorCode and setErrorCode both
     * reach the same instance setErrorCode, and the two message helpers likewise reach
     * setErrorMessage.
     */
    public static void setLoadErrorCode(AdmobAd admobAd, float errorCode) {
        admobAd.setErrorCode(errorCode);
    }

    public static void setLoadErrorMessage(AdmobAd admobAd, String loadErrorMessage) {
        admobAd.setErrorMessage(loadErrorMessage);
    }

    public static AdRequest getAdRequest() {
        return adRequest;
    }

    public static void setErrorCode(AdmobAd admobAd, float errorCode) {
        admobAd.setErrorCode(errorCode);
    }

    public static void setErrorMessage(AdmobAd admobAd, String errorMessage) {
        admobAd.setErrorMessage(errorMessage);
    }

    /**
     * forwardRevenue, attachAd and forwardClick let the anonymous callbacks reach instance methods
     * through an explicit AdmobAd reference.
     */
    public static void forwardRevenue(AdmobAd admobAd, AdValue adValue, String revenue) {
        admobAd.reportAdRevenue(adValue, revenue);
    }

    public static void attachAd(AdmobAd admobAd, InterstitialAd interstitialAd) {
        admobAd.attachListeners(interstitialAd);
    }

    public static void forwardClick(AdmobAd admobAd) {
        admobAd.reportClick();
    }
}
