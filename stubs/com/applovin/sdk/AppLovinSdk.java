// Stand-in for AppLovin MAX (applovin-sdk): the SDK instance; start-up completes at once.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private volatile boolean initialized;

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void initializeSdk() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
