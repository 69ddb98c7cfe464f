package app.mission;

/**
 * Results of a rewarded video that GameConfigManager.showRewardedAdWithListener plays: the reward
 * was earned, there was no connection, or no video was ready.
 */
public interface TransitionListener {
    void onRewardGranted();
    void onNoInternet();
    void onNoVideo();
}
