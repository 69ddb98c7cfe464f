package ads;

/**
 * One ad of one network for one spot. AdManager sets networkName and adUnitId, then calls
 * cacheAd from a worker thread (it blocks until the network answers), show when the game asks
 * for the spot, and waitForResult to learn whether it was seen.
 */
public abstract class AdBase {
    public String networkName = "";
    public String adUnitId = "";
    /**
     * Starts null, unlike networkName and adUnitId, which start empty.
     */
    public String responseId;
    /** Adapter that served the ad, as the network reports it. */
    public String mediationNetwork = "";

    /**
     * Holds the last failure, if any; it is never reset here.
     */
    public float errorCode;
    public String errorMessage;
    public long loadStartTime;
    public long loadTimeMs;

    /** Loads an ad for the spot; true once one is ready to show. */
    public abstract boolean cacheAd(String spot, String adUnitId);

    /** Stops a load that is still waiting. */
    public abstract void cancel();

    /** Waits a while after show and tells whether the ad was seen. */
    public abstract boolean waitForResult();

    public abstract void show(String spot);

    /**
     * Must run before onLoadComplete. If it is missed, loadStartTime stays 0 and loadTimeMs
     * becomes the whole epoch time.
     */
    public void onLoadStart() {
        loadStartTime = System.currentTimeMillis();
    }

    public void onLoadComplete() {
        loadTimeMs = System.currentTimeMillis() - loadStartTime;
    }

    public void setErrorCode(float errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
