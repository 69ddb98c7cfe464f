package adevents;

/**
 * Ad events that AdManager reports to the game (AdManager.setAdListener). Keys are ad spots such
 * as "start", "middle" or "video1".
 */
public interface AdEventListener {
    void onAdDownloadEvent(String key);

    void onAdDownloadFailed(String key);

    void onAdShown(String key);

    /**
     * Unlike the download and shown events, carries no spot key.
     */
    void onAdClicked();

    void onRewardedVideoComplete();

    void onUserSkippedVideo();

    void onReturnFromAdEvent();
}
