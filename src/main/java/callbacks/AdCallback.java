package callbacks;

/**
 * Told how a rewarded video that AdContext.showRewardedVideo asked for ended: one of the STATUS_
 * values.
 */
public interface AdCallback {
    /**
     * Only STATUS_REWARDED grants the reward; skipped and unavailable end without one.
     */
    int STATUS_REWARDED = 0;
    int STATUS_SKIPPED = 1;
    int STATUS_NOT_AVAILABLE = 2;

    void onResult(int status);
}
