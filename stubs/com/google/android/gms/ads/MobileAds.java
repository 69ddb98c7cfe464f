// Stand-in for Google Mobile Ads (play-services-ads): SDK start-up, which completes at once with no adapters.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes inside initialize, unlike the SDK.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus());
    }
}
