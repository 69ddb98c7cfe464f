// Stand-in for the AppsFlyer SDK (af-android-sdk): with no network, events go nowhere and attribution fails.
package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String uid = UUID.randomUUID().toString();
    private AppsFlyerConversionListener listener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    /**
     * The SDK reports attribution later from its own request, while this stub calls
     * onConversionDataFail at once, inside start, on the calling thread.
     */
    public void start(Context context) {
        if (listener != null) listener.onConversionDataFail("no network");
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
    }

    public void updateServerUninstallToken(Context context, String token) {
    }
}
