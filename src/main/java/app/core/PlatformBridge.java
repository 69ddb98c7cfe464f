package app.core;

import com.badlogic.gdx.utils.Array;

/**
 * Platform-specific services that the core calls through GameGDX.instance.platform.
 */
public interface PlatformBridge {

	void onCreate();
	/** Clears the platform's stored preferences. */
	void reset();
	void onPause();
	/** Opens the game's page in the store. */
	void quitGame();
    float getDensity();
    /** Total memory of the device in GB. */
    float getRamGb();
    /**
     * Takes the request queue along with a flag saying whether to show the request when the device
     * is offline.
     */
    boolean queueRequest(String title,ObjectList requestQueue,boolean showIfOffline);
    void flushLogs();
    /** Writes the game's preferences to storage. */
    void saveData();
    String getAppName();
    String getDeviceModel();
    void storeValue(Object value, String key);
    void logException(String message, Throwable cause);
    void onExit();
    String getLocale();
    Object loadValue(String key);
    void attachView(Object view);
    Array getBuyableItems();
    void sendEvent(int eventType,String eventKey);
    void hideSplash();
    void hideBanner();
    boolean isNetworkAvailable();
    void setWindowSize(int width,int height);
    /** Length in ms of a sound asset, from the duration mapping. */
    int getSoundDuration(String path);

}
