// Stand-in for Google Mobile Ads (play-services-ads): the state of the SDK after start-up.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
