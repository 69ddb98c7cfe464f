// Stand-in for Google Mobile Ads (play-services-ads): told when SDK start-up completes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
