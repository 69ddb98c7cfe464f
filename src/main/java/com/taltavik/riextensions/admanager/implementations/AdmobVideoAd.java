/*
 * Caches and shows an AdMob rewarded ad for a named spot, and reports lifecycle events to
 * AdManager and paid-event revenue to analytics and AppsFlyer. cacheAd resets the flags and calls
 * loadAd, which builds a shared static request, waits for SDK init and posts the load to the UI
 * thread; cacheAd then polls the loading flag until a load callback or cancel clears it. On
 * success attachCallbacks wires the paid and full-screen callbacks, and the instance stays in
 * AdContext.activeAds until onAdClosed removes it. show plays the ad, the reward listener sets
 * rewardEarned, and onAdClosed reports a skip if no reward was earned.
 */
package com.taltavik.riextensions.admanager.implementations;

import ads.AdBase;

import app.base.Analytics;

import listeners.ActivityResultListener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.github.anrwatchdog.EventLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.AdContext;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import app.analytics.AppsFlyerTracker;

import utils.AppInfo;

import debug.Debug;

import app.data.PropertyBag;

/**
 * Rewarded video wrapper around the AdMob SDK; cacheAd blocks the calling thread until the load
 * callbacks settle, so it must not run on the UI thread.
 */
public class AdmobVideoAd extends AdBase implements ActivityResultListener {
	/**
	 * Shared by every instance and built once, then reused until init clears adRequestReady; the
	 * next loadAd rebuilds it, so a changed AdContext.personalizedAds takes effect.
	 */
	public static AdRequest adRequest;
	public static boolean adRequestReady;
	public static Bundle extrasBundle;
	public RewardedAd rewardedAd;
	public String spot;
	/**
	 * cacheAd polls loading and uses loaded as its result, waitForResult returns impressed, and
	 * cancelled stops onAdClosed from notifying AdManager.
	 */
	public boolean loading = false, loaded = false, impressed = false, cancelled = false;
	public boolean rewardEarned = false;

	public static void log(String message) {
		Debug.log("AdmobVideoAd >>> " + message);
	}

	public static void init() {
		log("admobVideo init");
		adRequestReady = false;
	}

	public void notifyAdReady() {
		AdManager.onAdShown(spot);
	}

	/**
	 * Blocks until the SDK reports initialized, then starts the load on the UI thread; loading
	 * stays true until a callback or cancel clears it.
	 */
	public final void loadAd(final String adUnitId) {
		// Set before any waiting, so the poll in cacheAd cannot see false before the load has even
		// been posted.
		loading = true;
		AdmobInitHelper.initialize();

		if (!adRequestReady) {
			extrasBundle = new Bundle();
			// The npa extra asks AdMob for non-personalized ads when personalization is not
			// allowed.
			if (!AdContext.personalizedAds) {
				extrasBundle.putString("npa", "1");
			}
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle).build();
			adRequestReady = true;
		}

		// Wait until the Admob SDK has finished initializing
		while (!AdmobInitHelper.initialized) {
			// Polls every 500 ms with no upper bound, so the caller stays blocked until the helper
			// reports initialized.
			AppInfo.sleep(500);
		}

		((Activity) AdContext.activity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					log("Admob initialization status " + AdmobInitHelper.initialized);

					onLoadStart();

					// The load runs on the UI thread, and every outcome ends the wait in cacheAd
					// by clearing loading, through either onAdLoaded2 or onAdLoadFailed.
					RewardedAd.load((Context) AdContext.activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
						@Override
						public void onAdLoaded(RewardedAd rewardedAdLoaded) {
							onLoadComplete();
							AdmobVideoAd.this.rewardedAd = rewardedAdLoaded;
							log("onRewardedVideoAdLoaded()");

							try {
								// Loaded state is published on the main thread, so cacheAd may
								// see loading cleared only after this runnable runs.
								AppInfo.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										// responseId is kept for click reporting, and the
										// callbacks are attached only after the loaded flags are
										// set.
										responseId = rewardedAd.getResponseInfo().getResponseId();
										onAdLoaded2();

										attachCallbacks(rewardedAd);
									}
								});
							} catch (Exception e) {
								// If the main-thread post throws, the load counts as failed with
								// code -1 and the reference is dropped, so a later show does
								// nothing.
								setErrorCode(-1);
								setErrorMessage(e.getMessage());

								onAdLoadFailed();
								rewardedAd = null;
							}
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							setErrorCode(loadAdError.getCode());
							setErrorMessage(loadAdError.getMessage());

							log("onRewardedVideoAdFailedToLoad " + loadAdError.getMessage());

							onAdLoadFailed();
							rewardedAd = null;
						}
					});
				} catch (Exception e) {
					// An exception while starting the load still clears loading through
					// onAdLoadFailed, so cacheAd does not wait forever.
					e.printStackTrace();
					onAdLoadFailed();
				}
			}
		});
	}

	/**
	 * Maps the adapter name stored by attachCallbacks by lowercase substring, and the first match
	 * wins: unity gives UNITY, lovin or meta gives APPLOVIN_MAX, facebook gives CUSTOM_MEDIATION,
	 * and anything else stays GOOGLE_ADMOB.
	 */
	public final MediationNetwork getMediationNetwork() {
		MediationNetwork tempNetwork = MediationNetwork.GOOGLE_ADMOB;
		if (mediationNetwork.toLowerCase().contains("unity"))
			tempNetwork = MediationNetwork.UNITY;
		else if (mediationNetwork.toLowerCase().contains("lovin") || mediationNetwork.toLowerCase().contains("meta"))
			tempNetwork = MediationNetwork.APPLOVIN_MAX;
		else if (mediationNetwork.toLowerCase().contains("facebook"))
			tempNetwork = MediationNetwork.CUSTOM_MEDIATION;

		return tempNetwork;
	}

	/**
	 * Sends nothing unless the AppsFlyer tracker is initialized; the value is the truncated string
	 * from the paid listener parsed back to a double, with the SDK's currency code.
	 */
	public final void trackRevenue(AdValue adValue, String valueUSD) {
		if (AppsFlyerTracker.getInstance().isInitialized()) {
			MediationNetwork mediationNetwork = getMediationNetwork();
			double value = Double.parseDouble(valueUSD);
			AFAdRevenueData data = new AFAdRevenueData("admob", mediationNetwork, adValue.getCurrencyCode(), value);

			Map<String, Object> extraParams = new HashMap<>();
			extraParams.put("country", AdContext.countryCode);
			extraParams.put("ad_unit", adUnitId);
			extraParams.put("ad_type", "rewarded_video");
			extraParams.put("placement", spot);
			extraParams.put("value", valueUSD);

			AppsFlyerLib.getInstance().logAdRevenue(data, extraParams);
		}
	}

	public void onAdLoadFailed() {
		EventLogger.d("RI_AdmobVideoAd_onAdFailedToLoad1_" + spot);
		log("admobVideo ad failed to load");
		loading = false;
	}

	/**
	 * Resetting rewardEarned keeps a reward from an earlier show from hiding a skip on this one.
	 */
	public void onAdLoaded2() {
		rewardEarned = false;

		EventLogger.d("RI_AdmobVideoAd_onAdLoaded1_" + spot);
		log("admobVideo ad loaded");
		loading = false;
		loaded = true;
	}

	public void onAdImpression2() {  // Called when an impression is recorded for the ad
		impressed = true;
		notifyAdReady();
	}

	/**
	 * Runs both on dismissal and on a failed show, so a show that never played also counts as a
	 * skip; it removes the entry that cacheAd added to activeAds.
	 */
	public final void onAdClosed() {
		AdContext.activeAds.remove(this);
		loaded = false;

		if (!cancelled)
			AdManager.onAdClosed();

		if (!rewardEarned) {
			log("Skipping User");
			onUserSkipped();
		}
	}

	public void onRewardEarned() {
		rewardEarned = true;
		AdManager.onRewardEarned(this);
	}

	/**
	 * The paid listener is set through the main thread, while the adapter name and the full-screen
	 * callbacks are set on the calling thread.
	 */
	public final void attachCallbacks(final RewardedAd rewardedAd) {
		try {
			AppInfo.runOnMainThreadSafe(new Runnable() {
				@Override
				public void run() {
					rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
						@Override
						public void onPaidEvent(AdValue adValue) {
							PropertyBag bag = new PropertyBag();
							bag.put("NetworkName", networkName);
							bag.put("spot", spot);
							bag.put("mediationNetwork", mediationNetwork);
							bag.put("adUnitId", adUnitId);
							bag.put("adType", "rewarded_video");

							try {
								bag.put("precisionType", "" + adValue.getPrecisionType());
							} catch (Exception e) {
								e.printStackTrace();
							}

							bag.put("adValueMicros", adValue.getValueMicros());
							// Micros are scaled by 10^-6 to currency units; a string of eight or
							// more characters is cut after five decimals, so 1.234567 becomes
							// 1.23456 while 0.05 stays as it is.
							String valueString = BigDecimal.valueOf(adValue.getValueMicros() * Math.pow(10, -6)).toString();
							// Keep at most five digits after the decimal point
							if(valueString.length()>=8) {
								valueString = valueString.substring(0, valueString.indexOf(".") + 5 + 1);
							}
							bag.put("value", valueString);
							bag.put("currency", adValue.getCurrencyCode());
							Analytics.logEvent("ri_ad_value", bag, false);

							trackRevenue(adValue, valueString);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Keeps only the simple class name of the adapter, so a.b.SomeAdapter becomes
			// SomeAdapter; this feeds the analytics bag and getMediationNetwork.
			mediationNetwork = rewardedAd.getResponseInfo().getMediationAdapterClassName();
			if (mediationNetwork.contains(".")) {
				mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdClicked() {
				super.onAdClicked();
				AdManager.onAdClicked(AdManager.videoAdType, networkName, spot, adUnitId, responseId);
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				log("onRewardedVideoAdClosed()");
				AdManager.onAdDismissed((Context) AdContext.activity);
				AdmobVideoAd.this.onAdClosed();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				log("onRewardedAdFailedToShow()");
				AdmobVideoAd.this.onAdClosed();
			}

			@Override
			public void onAdImpression() {
				log("onRewardedVideoAdOpened()");
				AdManager.onAdOpened((Context) AdContext.activity);
				AdmobVideoAd.this.onAdImpression2();
			}

			@Override
			public void onAdShowedFullScreenContent() {
				super.onAdShowedFullScreenContent();
			}
		});
	}

	public void onUserSkipped() {
		AdManager.notifySkipped();
	}

	/**
	 * The lifecycle overrides below have empty bodies, so this class does not react to pause,
	 * resume, result, intent, destroy, start or stop.
	 */
	@Override
	public void onPause(Object activity) {
	}

	@Override
	public void onResume(Object activity) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {
	}

	@Override
	public void onNewIntent(Object intent) {

	}

	@Override
	public void onDestroy(Object arg1) {

	}

	@Override
	public boolean cacheAd(String spot, String adUnitId) {
		this.spot = spot;
		log("Request received for spot " + spot);

		// All three flags are reset for each request, so state from an earlier cache or cancel
		// does not carry into this one.
		loaded = false;
		loading = false;
		cancelled = false;
		loadAd(adUnitId);
		// Block until the load callbacks clear the loading flag
		while (loading) {
			AppInfo.sleep(500);
		}

		// loaded is true only if onAdLoaded2 ran, so a failure or an early cancel returns false
		// and the ad is not registered.
		if (loaded) {
			AdContext.activeAds.add(this);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void cancel() {
		EventLogger.d("RI_AdmobVideoAd_cancelAd_" + spot);

		cancelled = true;
		loading = false;
	}

	@Override
	public boolean waitForResult() {
		// Waits a fixed 8 s with no early exit, then returns whether onAdImpression2 ran since the
		// last show.
		AppInfo.sleep(8000);
		return impressed;
	}

	@Override
	public void show(String spot) {
		// Cleared before showing so waitForResult reflects only this show.
		impressed = false;
		// Without a loaded ad, show returns silently and impressed stays false for waitForResult.
		if (rewardedAd != null) {
			EventLogger.d("RI_AdmobVideoAd_showAd_" + this.spot);
			log("rewardedVideo mediation network: " + mediationNetwork);

			rewardedAd.setImmersiveMode(true);
			rewardedAd.show((Activity) AdContext.activity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					// If this runs before onAdClosed, the close is not reported as a skip.
					onRewardEarned();
				}
			});
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}
}
