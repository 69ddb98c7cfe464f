// Stand-in for the AppsFlyer SDK (af-android-sdk): the mediation network an ad's revenue came through.
package com.appsflyer;

public enum MediationNetwork {
    GOOGLE_ADMOB, APPLOVIN_MAX, UNITY, CUSTOM_MEDIATION
}
