/*
 * Caches and shows an AppLovin MAX interstitial for a named spot, and reports clicks, displays and
 * closes to AdManager and display revenue to analytics and AppsFlyer. cacheAd starts SDK init,
 * polls until it is done, creates the ad with its listener and starts the load. It then polls
 * loading until onAdLoaded, a load or display failure, or cancel clears it, and failed decides the
 * result. onAdDisplayed sets displayed, which waitForResult returns after a fixed sleep, and logs
 * the revenue of the shown ad.
 */
package com.taltavik.riextensions.admanager.implementations;

import ads.AdBase;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AppLovinHelper;
import com.taltavik.riextensions.AdContext;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import app.analytics.AppsFlyerTracker;

import app.base.Analytics;

import utils.AppInfo;

import app.data.PropertyBag;

/**
 * Interstitial wrapper around AppLovin MAX; cacheAd blocks the caller until the listener reports
 * load success or failure.
 */
public class AppLovinAd extends AdBase {
	public MaxInterstitialAd interstitialAd;
	public String spot;
	/**
	 * cacheAd polls loading and uses failed to pick its result, waitForResult returns displayed,
	 * and cancelled silences close notifications.
	 */
	public boolean loading, failed, displayed, cancelled;

	private void log(String message) {
		System.out.println("AppLovinInterstitial: " + message);
	}

	/**
	 * Lowercase substring match, first match wins: unity gives UNITY; lovin or meta gives
	 * GOOGLE_ADMOB if the name also contains admob, else CUSTOM_MEDIATION; facebook gives
	 * CUSTOM_MEDIATION; anything else stays APPLOVIN_MAX.
	 */
	private MediationNetwork getMediationNetwork() {
		MediationNetwork tempNetwork = MediationNetwork.APPLOVIN_MAX;
		if (mediationNetwork.toLowerCase().contains("unity"))
			tempNetwork = MediationNetwork.UNITY;
		else if (mediationNetwork.toLowerCase().contains("lovin") || mediationNetwork.toLowerCase().contains("meta"))
			tempNetwork = mediationNetwork.toLowerCase().contains("admob") ? MediationNetwork.GOOGLE_ADMOB : MediationNetwork.CUSTOM_MEDIATION;
		else if (mediationNetwork.toLowerCase().contains("facebook"))
			tempNetwork = MediationNetwork.CUSTOM_MEDIATION;

		return tempNetwork;
	}

	@Override
	public boolean cacheAd(String spot, final String adUnitId) {
		this.spot = spot;

		loading = true;
		AppLovinHelper.initializeSdk();
		log("Caching interstitial");

		// Polls every 500 ms with no upper bound; the caller stays blocked until the SDK reports
		// initialized.
		while (!AppLovinSdk.getInstance((Context) AdContext.activity).isInitialized()) {
			log("Waiting since not initialized");
			AppInfo.sleep(500);
		}

		log("Creating Rewarded AD");

		// Each cacheAd call creates a new interstitial and listener, which replace the previous
		// ones.
		interstitialAd = new MaxInterstitialAd(adUnitId, (Context) AdContext.activity);

		interstitialAd.setListener(new MaxAdViewAdListener() {
			@Override
			public void onAdExpanded(MaxAd ad) {
				log("Ad expanded");
			}

			@Override
			public void onAdCollapsed(MaxAd ad) {
				log("onAdCollapsed");
				// Collapse and hide both lead to notifyAdClosed, so AdManager can hear of a close
				// from either event.
				notifyAdClosed();
			}

			@Override
			public void onAdLoaded(final MaxAd ad) {
				log("Ad Loaded");
				// Keeps the text after the last dot of the network name for the analytics bag and
				// getMediationNetwork.
				mediationNetwork = ad.getNetworkName();
				if (mediationNetwork.contains(".")) {
					mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
				}
				onLoadComplete();
				// Clearing loading while failed is false makes cacheAd return true.
				loading = false;
				failed = false;
			}

			@Override
			public void onAdDisplayed(MaxAd ad) {
				log("Ad Displayed");
				AppLovinAd.this.displayed = true;
				AppLovinAd.this.notifyAdReady();

				// An exception while building or sending the revenue event is only printed, and
				// displayed and the AdManager notice are already set.
				try {
					PropertyBag bag = new PropertyBag();
					bag.put("NetworkName", networkName);
					bag.put("spot", spot);
					bag.put("mediationNetwork", mediationNetwork);
					bag.put("adUnitId", adUnitId);
					bag.put("adType", "interstitial");
					// Revenue is already in currency units and is reported as USD; the same
					// truncation applies, so 0.0012345 becomes 0.00123.
					String valueString = BigDecimal.valueOf(ad.getRevenue()).toString();
					// Keep at most five digits after the decimal point
					if(valueString.length()>=8) {
						valueString = valueString.substring(0, valueString.indexOf(".") + 5 + 1);
					}
					bag.put("value", valueString);
					bag.put("currency", "USD");
					Analytics.logEvent("ri_ad_value", bag, false);

					trackRevenue(valueString);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onAdHidden(MaxAd ad) {
				log("Ad Hidden");
				notifyAdClosed();
			}

			@Override
			public void onAdClicked(MaxAd ad) {
				log("Ad Clicked");
				AdManager.onAdClicked(AdManager.interstitialAdType, networkName, spot, adUnitId, responseId);
			}

			@Override
			public void onAdLoadFailed(String adUnit, MaxError error) {
				log("Ad Load Failed");
				loading = false;
				failed = true;
			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError error) {
				log("Ad Display Failed");
				// A display failure sets failed, so it also ends a request still waiting in
				// cacheAd.
				loading = false;
				failed = true;
			}
		});

		interstitialAd.loadAd();

		// Block until the listener clears the loading flag
		while (loading) {
			AppInfo.sleep(500);
		}

		// A load failure, a display failure or a cancel all leave failed true, and the result is
		// then false.
		if (failed) {
			log("Returning false " + spot);
			return false;
		} else {
			log("Returning True " + spot);
			return true;
		}

	}

	@Override
	public void cancel() {
		// Setting failed makes a pending cacheAd return false, and cancelled suppresses later
		// dismiss notifications.
		cancelled = true;
		loading = false;
		failed = true;
	}

	@Override
	public boolean waitForResult() {
		// Waits a fixed 6 s and returns whether onAdDisplayed ran; nothing here resets displayed,
		// so after one display it stays true.
		AppInfo.sleep(6000);
		return displayed;
	}

	@Override
	public void show(String spot) {
		// Shows only when MAX reports the ad ready; otherwise nothing happens.
		if (interstitialAd.isReady()) {
			interstitialAd.showAd((Activity) AdContext.activity);
		}
	}

	public void notifyAdReady() {
		AdManager.onAdShown(spot);
	}

	public final void trackRevenue(String valueUSD) {
		if (AppsFlyerTracker.getInstance().isInitialized()) {
			double value = Double.parseDouble(valueUSD);
			// Uses networkName as the ad network and the fixed currency USD, with the value parsed
			// back from the truncated string.
			AFAdRevenueData data = new AFAdRevenueData(networkName, getMediationNetwork(), "USD", value);

			Map<String, Object> extraParams = new HashMap<>();
			extraParams.put("country", AdContext.countryCode);
			extraParams.put("ad_unit", adUnitId);
			extraParams.put("ad_type", "interstitial");
			extraParams.put("placement", spot);
			extraParams.put("value", valueUSD);

			AppsFlyerLib.getInstance().logAdRevenue(data, extraParams);
		}
	}

	public void notifyAdClosed() {
		if (!cancelled)
			AdManager.onAdClosed();
	}
}
