package com.taltavik.riextensions.admanager;

import adevents.AdEventListener;
import ads.AdBase;
import android.app.Activity;
import callbacks.AdCallback;
import com.taltavik.newgameproject.AdCallbacks;
import com.taltavik.riextensions.AdContext;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import debug.Debug;
import org.json.JSONArray;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and shows the ads of each spot ("start", "middle", "end" are interstitials, "video1",
 * "video2", ... rewarded videos). A spot's ad unit of each network comes from the properties given
 * to AdContext.initialize (admob_start, facebook_middle, admobVideo_unitID, facebookVideo, ...);
 * the networks are tried in order until one fills. Events go to the listener set with
 * setAdListener.
 */
public class AdManager {
    public static final String interstitialAdType = "interstitial";
    public static final String videoAdType = "video";

    public enum AdStates {
        notshowing, showing
    }

    /** The activity, set by AdContext; a click that is not of an ad type reports it as source. */
    public static Object context;

    /**
     * This is the fallback order for each spot: admob first, then facebook, then applovin.
     */
    private static final String[] NETWORKS = {"admob", "facebook", "applovin"};
    private static final Map<String, AdBase> readyAds = new ConcurrentHashMap<>();
    private static final Set<String> loadingSpots = ConcurrentHashMap.newKeySet();
    private static AdEventListener listener;
    private static AdStates adState = AdStates.notshowing;
    private static boolean adsDisabled;
    private static AdCallback rewardCallback;
    private static boolean rewardEarned;

    public static void setAdListener(AdEventListener adListener) {
        listener = adListener;
    }

    public static AdStates getAdState() {
        return adState;
    }

    public static boolean isAdShowing() {
        return adState == AdStates.showing;
    }

    public static boolean isAdReady(String spot) {
        return readyAds.containsKey(spot);
    }

    public static boolean isAdLoading(String spot) {
        return loadingSpots.contains(spot);
    }

    /** True once ads are turned off, as after buying ad removal. */
    public static boolean isAdFree() {
        return adsDisabled;
    }

    public static void disableAds() {
        adsDisabled = true;
        readyAds.clear();
    }

    public static void enableAds() {
        adsDisabled = false;
    }

    private static boolean isVideoSpot(String spot) {
        return spot.startsWith("video");
    }

    /**
     * For example ("facebook", "middle") gives "facebook_middle". All video spots share one key
     * per network, so ("admob", "video2") gives "admobVideo_unitID" and ("facebook", "video1")
     * gives "facebookVideo".
     */
    private static String adUnitKey(String network, String spot) {
        if (!isVideoSpot(spot)) return network + "_" + spot;
        return network.equals("admob") ? "admobVideo_unitID" : network + "Video";
    }

    private static AdBase createAd(String network, boolean video) {
        switch (network) {
            case "admob":
                return video ? new AdmobVideoAd() : new AdmobAd();
            case "facebook":
                return video ? new FacebookVideoAd() : new FacebookAd();
            // Any network other than admob or facebook gets an AppLovin ad.
            default:
                return video ? new AppLovinVideoAd() : new AppLovinAd();
        }
    }

    /**
     * Starts loading the spot's ad on a worker thread unless one is ready or loading. Each
     * network with an ad unit for the spot is tried in turn.
     */
    public static void loadAd(final String spot) {
        // The add is the last check because it claims the spot. It returns false when a load is
        // already running, so only one thread loads a spot at a time.
        if (adsDisabled || AdContext.props == null || isAdReady(spot) || !loadingSpots.add(spot)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdBase loaded = null;
                try {
                    for (String network : NETWORKS) {
                        Object adUnitId = AdContext.props.get(adUnitKey(network, spot));
                        // A network with no unit for the spot is skipped. If no network has one,
                        // the spot is reported as a failed download.
                        if (adUnitId == null) continue;
                        AdBase ad = createAd(network, isVideoSpot(spot));
                        ad.networkName = network;
                        ad.adUnitId = adUnitId.toString();
                        if (ad.cacheAd(spot, ad.adUnitId)) {
                            Debug.log("AdManager>> " + spot + " loaded from " + network + " in " + ad.loadTimeMs + " ms");
                            loaded = ad;
                            break;
                        }
                        Debug.log("AdManager>> " + spot + " no ad from " + network + ": " + ad.errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The ad is stored before the spot leaves loadingSpots. The spot is never seen as
                // neither ready nor loading, which would let a second load start.
                if (loaded != null) readyAds.put(spot, loaded);
                loadingSpots.remove(spot);
                if (listener != null) {
                    if (loaded != null) listener.onAdDownloadEvent(spot);
                    else listener.onAdDownloadFailed(spot);
                }
            }
        }, "AdManager-" + spot).start();
    }

    /**
     * Shows the spot's ready ad. The game gets onReturnFromAdEvent when it closes, or at once when
     * there is none or it was not seen.
     */
    public static void playVideoAd(final String spot) {
        // Removing the ad means it is shown only once; another call for the same spot finds none.
        // A null spot closes at once.
        final AdBase ad = spot == null ? null : readyAds.remove(spot);
        if (ad == null) {
            onAdClosed();
            return;
        }
        // Reset before showing, so that a reward from an earlier video does not count for this
        // one.
        rewardEarned = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((Activity) AdContext.activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.show(spot);
                    }
                });
                // When no result came and the ad never reached the showing state, it was not seen,
                // so it is closed here. Otherwise this thread does not call onAdClosed.
                if (!ad.waitForResult() && adState != AdStates.showing) {
                    onAdClosed();
                }
            }
        }, "AdManager-show-" + spot).start();
    }

    /** Plays a ready rewarded video and tells the callback how it ended. */
    public static void showRewardedVideo(AdCallback callback) {
        // video1 is preferred over video2.
        String spot = isAdReady("video1") ? "video1" : isAdReady("video2") ? "video2" : null;
        if (spot == null) {
            // When nothing is ready, a load of video1 starts and the callback is answered at once;
            // it is not kept.
            loadAd("video1");
            callback.onResult(AdCallback.STATUS_NOT_AVAILABLE);
            return;
        }
        // Only one callback is kept. One set earlier and not yet answered is replaced.
        rewardCallback = callback;
        playVideoAd(spot);
    }

    /**
     * Looks up the domains that ads are served from; a domain that resolves to this device
     * means an ad blocker. Runs off the calling thread and answers true when blocked, and then
     * reports the spots as failed downloads.
     */
    public static void checkAdBlocker(final JSONArray domains, final String[] spots, final AdCallbacks.ResultListener resultListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean blocked = false;
                // The lookups stop at the first domain that resolves locally.
                for (int i = 0; i < domains.length() && !blocked; i++) {
                    try {
                        InetAddress address = InetAddress.getByName(domains.optString(i));
                        // A domain mapped to loopback or to the any-local address counts as
                        // blocked.
                        blocked = address.isLoopbackAddress() || address.isAnyLocalAddress();
                    } catch (Exception e) {
                        // not resolved: no network, or the domain is gone
                    }
                }
                // The spots are reported before resultListener, and all of it happens on this
                // worker thread.
                if (blocked && listener != null) {
                    for (String spot : spots) listener.onAdDownloadFailed(spot);
                }
                resultListener.onResult(blocked);
            }
        }, "AdManager-adblock").start();
    }

    /**
     * This only marks the state; the listener is not told.
     */
    public static void onAdOpened(Object activity) {
        adState = AdStates.showing;
    }

    public static void onAdShown(String spot) {
        adState = AdStates.showing;
        if (listener != null) listener.onAdShown(spot);
    }

    public static void onAdClicked(Object adType, String networkName, String spot, String adUnitId, String responseId) {
        Debug.log("AdManager>> click " + adType + " " + networkName + " " + spot + " " + adUnitId + " " + responseId);
        if (listener != null) listener.onAdClicked();
    }

    public static void onRewardEarned(AdBase ad) {
        rewardEarned = true;
        if (listener != null) listener.onRewardedVideoComplete();
    }

    public static void notifySkipped() {
        if (listener != null) listener.onUserSkippedVideo();
    }

    /**
     * This only marks the state. Resuming the game is left to onAdClosed.
     */
    public static void onAdDismissed(Object activity) {
        adState = AdStates.notshowing;
    }

    /** The ad is gone: the game resumes, and a waiting rewarded-video callback is answered. */
    public static void onAdClosed() {
        adState = AdStates.notshowing;
        // The callback is cleared before it is called, so a nested onAdClosed cannot answer it a
        // second time.
        AdCallback callback = rewardCallback;
        rewardCallback = null;
        if (callback != null) {
            // The result is rewarded only if onRewardEarned ran after the flag was reset in
            // playVideoAd.
            callback.onResult(rewardEarned ? AdCallback.STATUS_REWARDED : AdCallback.STATUS_SKIPPED);
        }
        if (listener != null) listener.onReturnFromAdEvent();
    }
}
