/*
 * Keeps no flag of its own: both methods ask Audience Network through AdContext.context, and
 * initialize starts the SDK only while it reports itself not initialized.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.taltavik.riextensions.AdContext;

/**
 * Starts Audience Network once; loads wait on isInitialized.
 */
public class AudienceNetworkInitializeHelper {
    public static void initialize() {
        if (!isInitialized()) {
            AudienceNetworkAds.initialize((Context) AdContext.context);
        }
    }

    public static boolean isInitialized() {
        return AudienceNetworkAds.isInitialized((Context) AdContext.context);
    }
}
