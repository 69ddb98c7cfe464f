/*
 * Only the first initializeSdk call starts the AppLovin SDK, guarded by a synchronized started
 * flag, and it passes AdContext.context rather than the activity.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.AdContext;

/**
 * Starts the AppLovin SDK once; loads wait on AppLovinSdk.isInitialized.
 */
public class AppLovinHelper {
    private static boolean started;

    public static synchronized void initializeSdk() {
        if (started) return;
        started = true;
        AppLovinSdk.getInstance((Context) AdContext.context).initializeSdk();
    }
}
