// Stand-in for AppLovin MAX (applovin-sdk): the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();

    String getLabel();
}
