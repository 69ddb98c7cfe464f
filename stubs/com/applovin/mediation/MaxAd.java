// Stand-in for AppLovin MAX (applovin-sdk): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    double getRevenue();
}
