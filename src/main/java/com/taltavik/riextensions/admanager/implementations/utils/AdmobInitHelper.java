/*
 * A synchronized started flag lets only the first initialize call reach MobileAds, even when
 * several threads call at once.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.taltavik.riextensions.AdContext;

/**
 * Starts Google Mobile Ads once; loads wait on initialized.
 */
public class AdmobInitHelper {
    public static volatile boolean initialized;
    private static boolean started;

    public static synchronized void initialize() {
        if (started) return;
        started = true;
        // initialized turns true only when this completion callback runs; being volatile, the
        // change is seen by other threads.
        MobileAds.initialize((Context) AdContext.activity, status -> initialized = true);
    }
}
