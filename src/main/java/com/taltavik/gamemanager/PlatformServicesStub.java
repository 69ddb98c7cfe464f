/*
 * Answers PlatformServices calls from within the game rather than from a platform layer.
 * Preference calls go straight to GamePrefs, screen sizes come from GameGDX's virtual dimensions,
 * and the current view comes from GameManager.currentCanvas. Dialogs are shown and dismissed
 * through Utility. Lifecycle and currency callbacks do nothing. Identity, texture, bitmap,
 * dialog-creation, handle and remote-config requests return null, and several other queries return
 * empty, zero, false or fixed values.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.GameGDX;
import app.iap.IapConfigManager;
import app.dialog.DialogView;
import app.options.DialogOption;
import services.PlatformServices;
import app.core.GamePrefs;

import java.util.Map;

public class PlatformServicesStub implements PlatformServices {

    @Override
    public int getCurrentViewType() {
        // -1 stands for no current canvas; otherwise the canvas's own sub type is returned.
        return (GameManager.currentCanvas == null) ? -1 : GameManager.currentCanvas.getSubType();

    }

    @Override
    public void putString(String key, String value) {
        GamePrefs.putString(key, value);
    }

    @Override
    public void onGameStart() {
    }

    @Override
    public int getScreenHeight() {
        // Virtual height from GameGDX, the same source getScreenWidth uses.
        return GameGDX.instance.getVirtualHeight();
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public void onGameEnd() {
    }

    @Override
    public void dismissDialog() {
        Utility.dismissDialog();
    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getVirtualWidth();
    }

    @Override
    public void saveData() {
        // Saving is handed to the platform object held by GameGDX.
        GameGDX.instance.platform.saveData();
    }

    @Override
    public Object createTexture(int i, int i2, int i3) {
        return null;
    }

    @Override
    public Object createBitmap(int i, int i2, int i3) {
        return null;
    }

    @Override
    public DialogView createDialog(String msgText, String title, boolean isCancelable, DialogOption... listeners) {
        // No dialog object is built here; showDialog is the call that displays one.
        return null;
    }

    @Override
    public void showDialog(String msgText, String title, boolean isCancelable, DialogOption... listeners) {
        // The dialog is keyed by a hash of its message text, and the options are passed on as
        // given.
        Utility.showCustomDialog(Utility.hashString(msgText), msgText, title,isCancelable, listeners);
    }

    @Override
    public boolean isDialogShowing() {
        // Like getCurrentViewType, this handles a null currentCanvas. An IAP dialog or any
        // entity on the canvas counts as showing.
        return IapConfigManager.isAnyShowing()
                || (GameManager.currentCanvas != null && GameManager.currentCanvas.getEntities().size() > 0);
    }

    @Override
    public Map getAllPreferences() {
        return GamePrefs.getAllValues();
    }

    @Override
    public String getString(String key, String def) {
        return GamePrefs.getString(key, def);
    }

    @Override
    public int getLevelType() {
        return 0;
    }

    @Override
    public String[] getOptionalKeys() {
        return new String[0];
    }

    @Override
    public String[] getRequiredKeys() {
        return new String[0];
    }

    @Override
    public void removeKey(String key) {
        GamePrefs.remove(key);
    }

    @Override
    public GameView getCurrentView() {
        // May be null, the case getCurrentViewType allows for.
        return GameManager.currentCanvas;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void showConsent() {
        Utility.showConsentBlankBox();
    }

    @Override
    public boolean isVideoAvailable() {
        // Always false, independent of GameConfigManager.isVideoAvailable, which AdStatusWidget
        // consults.
        return false;
    }

    @Override
    public String[] getDisabledLiveOps() {
        // With live ops unlocked nothing is disabled; otherwise exactly one live op key is
        // reported.
        if (GameConfigManager.liveOpsUnlocked) {
            return new String[0];
        } else {
            return new String[]{"liveOps/noBurnStreak"};
        }
    }

    @Override
    public void reportCurrency(float currency, float avgDayCurrency) {

    }

    @Override
    public boolean isTestMode() {
        // Mirrors the game's own test-mode flag.
        return GameConfigManager.isTestMode;
    }

    @Override
    public String getAppId() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setPaused(boolean b) {
    }

    @Override
    public String[] getLockedLevels() {
        // The same single level id is reported locked on every call.
        return new String[]{"maps_episode1_area01_mission36"};
    }

    @Override
    public Map getRemoteConfig() {
        // Callers get null, not an empty map.
        return null;
    }

    @Override
    public Object getNativeHandle() {
        return null;
    }


}
