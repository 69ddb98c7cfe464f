/*
 * Declares the host services that CloudPrefs calls. They cover key-value preferences, screen size,
 * dialog creation and dismissal, the current view and level type, live-ops key lists, remote
 * config, and lifecycle hooks for game start, end, pause and resume. The interface holds no state
 * of its own; each method is answered by whichever host implements it.
 */
package services;

import app.dialog.DialogView;
import app.options.DialogOption;
import com.taltavik.gamemanager.GameView;

import java.util.Map;

/**
 * What the game's host offers CloudPrefs: preferences, screen size, dialogs, the current view,
 * live-ops keys and game lifecycle events.
 */
public interface PlatformServices {
    int getCurrentViewType();

    void putString(String key, String value);

    void onGameStart();

    int getScreenHeight();

    String getUserId();

    void onGameEnd();

    void dismissDialog();

    int getScreenWidth();

    void saveData();

    Object createTexture(int i, int i2, int i3);

    Object createBitmap(int i, int i2, int i3);

    /**
     * createDialog hands back the DialogView for the caller to keep, while showDialog returns
     * nothing. Both take the message before the title, and the DialogOption list may be empty.
     */
    DialogView createDialog(String msgText, String title, boolean isCancelable, DialogOption... listeners);

    void showDialog(String msgText, String title, boolean isCancelable, DialogOption... listeners);

    boolean isDialogShowing();

    Map getAllPreferences();

    /**
     * Returns def when the key is absent.
     */
    String getString(String key, String def);

    int getLevelType();

    String[] getOptionalKeys();

    String[] getRequiredKeys();

    void removeKey(String key);

    GameView getCurrentView();

    void onPause();

    void showConsent();

    boolean isVideoAvailable();

    String[] getDisabledLiveOps();

    void reportCurrency(float currency, float avgDayCurrency);

    boolean isTestMode();

    String getAppId();

    void onResume();

    void setPaused(boolean b);

    String[] getLockedLevels();

    Map getRemoteConfig();

    Object getNativeHandle();
}
