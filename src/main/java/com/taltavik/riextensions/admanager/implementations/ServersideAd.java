package com.taltavik.riextensions.admanager.implementations;

import android.graphics.Bitmap;

/**
 * The server-side ad being shown: its image, which must be set before ServerSideAdActivity starts,
 * and its view, cleared when the view drops its images.
 */
public class ServersideAd {
    /**
     * These are static, so one server-side ad is held for the whole process.
     */
    public static Bitmap bitmap;
    public static AdView current;
}
