// Stand-in for the AdMob adapter of Google Mobile Ads: only names the adapter that request extras are for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
