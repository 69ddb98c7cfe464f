/*
 * A button whose look and touch handling come from one of several ButtonState objects, built from
 * the "textureAndTextObjects" map property. readProperties builds the states, parseData reads the
 * item id, quantity and currency from the label, and onCreatedAllObjects loads the states and
 * selects the first one. updateState asks ShopManager for the item's unlock status, maps the code
 * to a state name and passes it to setState. setState finds the matching state, activates it and
 * reports it to the optional listener. Touches go to the current state. syncPosition, run before
 * each timeline update, re-evaluates the hide conditions. External event 8000 recomputes the state
 * from the store's current selection.
 */
package app.store;

import app.buttons.BuildButton;
import app.buttons.ButtonListener;
import app.buttons.UpgradeButton;
import app.debug.DebugManager;
import app.gameobjects.Wallet;
import app.mission.StoreUtils;
import app.shop.ShopManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

/**
 * A button that switches between several {@link ButtonState}s
 * (bitmap/text pairs) based on store data and user interaction.
 */
public class MultiStateButton extends ButtonEntity {
    /**
     * Makes setState rebuild even when the requested name equals the current one; cleared at the
     * end of a full setState and on updateState's early return.
     */
    public boolean forceRefresh;
    public ButtonState[] states;
    public ButtonState currentState;
    public ButtonListener listener;
    public boolean blockedByRank;
    /**
     * When false, selecting a state unhides the button and unlock status 11 hides it.
     */
    public boolean rankEnabled;
    public Vector22 resource;
    public boolean pendingRefresh;
    /**
     * Set by parseData for label fields that take the store selection; refreshCurrentValues uses
     * them to re-read that selection.
     */
    public boolean actionIsCurrent, quantityIsCurrent;

    public boolean deallocated2 = false;


    public MultiStateButton(MultiStateButton parent, String name) {
        super(parent, name);
        setState(states[0].stateName, false);
        parseData();
    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Vector22 offset) {
        if (hide) {
            return;
        }
        // When the state has no bitmap, currentBitmap is drawn instead; both branches centre the
        // bitmap on position and rotate and scale it about its centre.
        Bitmap bmp = currentState.bitmap;
        if (bmp == null) {
            bmp = currentBitmap;
            Bitmap.drawBitmapFloat(polygonSpriteBatch, bmp, position.x - offset.x - bmp.getWidth() / 2, position.y - offset.y - bmp.getHeight() / 2, bmp.getWidth() / 2, bmp.getHeight() / 2, rotation, (getScaleX() * scale), (getScaleY() * scale));
        } else {
            Bitmap.drawBitmapFloat(polygonSpriteBatch, bmp, position.x - offset.x - bmp.getWidth() / 2, position.y - offset.y - currentState.bitmap.getHeight() / 2, currentState.bitmap.getWidth() / 2, currentState.bitmap.getHeight() / 2, rotation, (getScaleX() * scale), (getScaleY() * scale));
        }
        // offText is painted only while the state is inactive, and onText only while it is active.
        if (currentState != null && currentState.offText != null && !currentState.active) {
            currentState.offText.paint(polygonSpriteBatch, offset);
        }

        if (currentState != null && currentState.onText != null && currentState.active) {
            currentState.onText.paint(polygonSpriteBatch, offset);
        }
    }

    @Override
    public void onHeld(int x, int y, int pointer) {

    }

    @Override
    public void onPressed(int x, int y, int pointer) {
        if (!hide && !noClickLocked) currentState.onTouch(x, y, pointer, this);
    }

    @Override
    public void _deallocateClass() {
        if (deallocated2) return;
        deallocated2 = true;
        states = null;
        if (currentState != null) currentState.dispose();
        currentState = null;
        if (listener != null) listener.dispose();
        listener = null;
        if (resource != null) resource.dispose();
        resource = null;
        super._deallocateClass();
        deallocated2 = false;
    }

    @Override
    public void onReleased(int x, int y, int pointer) {
        if (!hide && !noClickLocked) {
            // A release runs the state's press and then its release, so the state's action happens
            // on release rather than on touch-down.
            currentState.press(this);
            currentState.release(this);
        }
    }

    @Override
    public void onReset() {
        currentState.release(this);
    }

    @Override
    public void readProperties(MapObjectData mapObjectData) {
        properties = mapObjectData.attributes;
        // Entries are separated by ";" and each has the form name=normal,pressed,onText,offText.
        // For example, "canBuild=a.png,b.png" yields bitmaps mapDataPath/gameData/a.png and
        // .../b.png with empty text keys. Text keys are read only when more than two values are
        // given.
        String[] stateDataString = GeometryUtils.splitByRegex((String) mapObjectData.properties.get("textureAndTextObjects"), ";");
        states = new ButtonState[stateDataString.length];

        String hideCond = (String) properties.get("hideCondition");
        if (hideCond != null) {
            // Several conditions can be joined with "|"; syncPosition hides the button when any
            // one of them holds.
            hideConditions = GeometryUtils.splitByRegex(hideCond, "\\|");
        }
        label = (String) mapObjectData.attributes.getOrDefault("data", "");

        String baseName = getBaseName();
        for (int i = 0; i < stateDataString.length; i++) {
            String stateName;
            String[] stateEntry = GeometryUtils.splitByRegex(stateDataString[i], "=");
            stateName = stateEntry[0];
            String[] entryData = GeometryUtils.splitByRegex(stateEntry[1], ",");
            String textKey = entryData.length <= 2 ? "" : entryData[2];
            String offTextKey = entryData.length <= 2 ? "" : entryData[3];

            String bmpFile = mapObjectData.attributes.get("mapDataPath") + "/gameData/" + entryData[0];
            String bmpFile2 = mapObjectData.attributes.get("mapDataPath") + "/gameData/" + entryData[1];
            // A state name containing "toggle", in any case, gets a ToggleButtonState, which also
            // receives the map data.
            ButtonState state = stateName.toLowerCase().contains("toggle") ? new ToggleButtonState(bmpFile, bmpFile2, textKey, offTextKey, stateName, baseName, mapObjectData, this) : new ButtonState(bmpFile, bmpFile2, textKey, offTextKey, stateName, baseName, this);
            states[i] = state;
        }
    }

    @Override
    public float getWidthForTutorial() {
        // Only this named button, while showing a bitmap whose path contains "Promote", reports
        // half its width; getProgress has the same check.
        if (name != null && name.equals("GUI_MultiStateButton.009")) {
            if (currentState != null) {
                if (currentState.bitmap != null) {
                    if (currentState.bitmap.path.contains("Promote")) {
                        return (super.getWidthForTutorial() / 2);
                    }
                }
            }
        }
        return super.getWidthForTutorial();
    }

    @Override
    public void syncPosition() {
        if (currentState != null) currentState.syncTo(this);
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                // hide is recomputed on every sync: true at the first condition that holds,
                // otherwise false after the last one.
                hide = StoreUtils.checkCondition(this, hideConditions[i]);
                if (hide) break;
            }
        }
    }

    @Override
    public float getHeightForTutorial() {
        if (currentState == null || currentState.bitmap == null) {
            return 0f;
        } else {
            // These two states report a tenth of the offset; for example, a bitmap height of 200
            // gives an offset of 60 and a height of 6.
            if (currentState.stateName.equals("singleBuildNow") || currentState.stateName.equals("BuyNow")) {
                return getTutorialHeightOffset() * 0.1f;
            }
        }

        return getTutorialHeightOffset();
    }

    @Override
    public float getTutorialHeightOffset() {
        if (currentState != null) {
            if (currentState.bitmap != null) {
                // 30% of the current bitmap's height, for example 60 for a height of 200; 0 when
                // there is no state or bitmap.
                return 0.3f * currentState.bitmap.getHeight();
            }
        }
        return 0f;
    }

    @Override
    public float getTutorialWidthOffset() {
        if (currentState != null) {
            if (currentState.bitmap != null) {
                return 0.3f * currentState.bitmap.getWidth();
            }
        }
        return 0f;
    }

    public String getBaseName() {
        // Returning null makes onCreatedAllObjects skip state initialization unless a subclass
        // overrides this.
        return null;
    }

    public String getStateKey() {
        // Maps ShopManager unlock codes to state names without applying them; codes not listed
        // give null. Code 3 gives "canUnlock" here, while updateState uses "canUnlockByRank".
        int unlockStatus = ShopManager.getUnlockStatus(dataName, countdown, accessLevel, 0);
        switch (unlockStatus) {
            case 1:
                return "canUpgrade";

            case 2:
                // A build button shows "canBuild" unless accessLevel is 2 or the item category is
                // 9.
                if ((this instanceof BuildButton) && (accessLevel != 2 && ShopManager.getItemCategory(dataName) != 9)) {
                    return "canBuild";
                }
                return "canPurchase";
            case 3:
                return "canUnlock";
            case 4:
                if (!ShopManager.isItemPremium(dataName)) {
                    return "insufficientUnlockCredits";
                } else if (!ShopManager.isItemInShop(dataName)) {
                    if ((this instanceof BuildButton) && (accessLevel != 2 && ShopManager.getItemCategory(dataName) != 9)) {
                        return "insufficientBuildCredits";
                    }
                    return "insufficientPurchaseCredits";
                } else {
                    return "insufficientUpgradeCredits";
                }
            case 5:
                return "purchased";
            case 9:
                // The build time is passed to Wallet.canAfford as the cost.
                if (Wallet.canAfford(ShopManager.getBuildTime(dataName, countdown, accessLevel), accessLevel)) {
                    return "canSpeedBuild";
                }
                return "insufficientSpeedBuildCredits";
            case 10:
                return "unlocked";
            case 11:
                return "canUnlock";
            case 12:
                return "upgradeFull";
            case 13:
                return "slotFull";
            case 14:
                return "noInfo";
            case 15:
                return "canUnlockByRank";
        }
        return null;
    }

    public void resetAllStates() {
        for (int i = 0; i < states.length; i++) {
            ButtonState state = states[i];
            // Every state is set back to active and selected.
            state.setActive(true);
            state.setSelected(true);
        }
    }

    public void parseData() {
        // Works like ActionButton.parseData but records which fields follow the store selection.
        // With a single field the quantity also follows it: "itemA" gives dataName "itemA" and
        // countdown equal to the selected index, with quantityIsCurrent set. readProperties
        // defaults label to an empty string.
        String[] data = GeometryUtils.splitByRegex(this.label, "\\|");
        if (data[0].contains("current")) {
            actionIsCurrent = true;
            this.dataName = StoreUtils.getSelectedId();
        } else {
            this.dataName = data[0];
        }

        if (data.length > 1) {
            if (data[1].contains("current")) {
                countdown = StoreUtils.getSelectedIndex();
                quantityIsCurrent = true;
            } else {
                countdown = Integer.parseInt(data[1]);
            }
        } else {
            quantityIsCurrent = true;
            countdown = StoreUtils.getSelectedIndex();
        }

        if (data.length > 2) {
            if (!data[2].contains("current")) {
                accessLevel = Wallet.getCurrencyType(data[2]);
            }

        }
    }

    public void moveTo(float x, float y) {
        // Only the x coordinate changes; children and the state are then refreshed to match.
        saveOldParameters();
        position.x = x;
        updateChildren();
        refreshState();
    }

    /** Recomputes the state from the item's current shop status. */
    public void refreshState() {
        refreshCurrentValues();
        updateState(dataName, countdown, accessLevel, true);
    }

    public void refreshCurrentValues() {
        if (actionIsCurrent) this.dataName = StoreUtils.getSelectedId();
        if (quantityIsCurrent) countdown = StoreUtils.getSelectedIndex();
    }

    public void setState(String stateName, boolean skipListener) {
        // Re-selecting the current state without forceRefresh only notifies the listener and shows
        // the state again.
        if (currentState != null && stateName.equals(currentState.stateName) && !forceRefresh) {
            if (listener != null && !skipListener) listener.onStateChanged(currentState.stateName);
            currentState.show();
            return;
        }
        if (dataName != null && !dataName.equals("")) {
            // For a disabled item the current state is kept; forceRefresh is not cleared and
            // onRefreshEnd is not called.
            if (ShopManager.isItemDisabled(dataName)) {
                return;
            }
        }

        for (int i = 0; i < states.length; i++) {
            // resetAllStates runs on each pass, so every state is active and selected again before
            // the match is configured.
            resetAllStates();
            if (!states[i].stateName.equals(stateName)) continue;
            if (!rankEnabled) hide = false;
            currentState = states[i];
            // The chosen state stays active only when this button is LevelManager.focusTarget.
            if (LevelManager.focusTarget == null || !LevelManager.focusTarget.equals(this))
            currentState.active = false;
            currentState.applyActive(currentState.active);
            states[i].show();
            if (listener != null && !skipListener) listener.onStateChanged(currentState.stateName);
            break;
        }
        // onRefreshEnd is called even when no state name matched; in that case currentState is
        // unchanged.
        if (listener != null) listener.onRefreshEnd();

        forceRefresh = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        for (int i = 0; i < states.length; i++) {
            states[i].load();
            String baseName = getBaseName();
            if (baseName != null) states[i].initialize(baseName, this);
        }
        // The first listed state is the initial one.
        setState(states[0].stateName, false);


        // Logs each state's name and texts for build buttons only.
        if (this instanceof BuildButton) {
            for (int i = 0; i < states.length; i++) {
                DebugManager.log(" state Name " + states[i].stateName);
                DebugManager.log(" state ON TEX  " + states[i].onText);
                DebugManager.log(" state OFF  TEX  " + states[i].offText);
            }
        }
    }

    @Override
    public void onGUIExternalEvent(int eventID) {

        // Event 8000 re-reads the selection and forces a recompute between onRefreshStart and
        // onRefreshEnd; event 8002 is only forwarded to the listener.
        if (eventID == 8000) {
            refreshCurrentValues();
            if (listener != null) listener.onRefreshStart();

            updateState(dataName, countdown, accessLevel, true);
            if (listener != null) listener.onRefreshEnd();
        } else if (8002 == eventID) {
            if (listener != null) listener.onRefreshRequested();
        }

    }

    public void updateState(String dataName, int countdown, int accessLevel, boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        // Because && binds tighter than ||, this returns early and just re-shows the current state
        // in four cases: the refresh is not forced and there is no item; countdown is -999; the
        // item id is empty; or ShopManager says the item is not purchasable. With no current
        // state, execution always reaches the switch.
        if (currentState != null && (!forceRefresh && dataName == null || countdown == -999 || dataName.equals("") || !ShopManager.isPurchasable(dataName, countdown))) {
            this.forceRefresh = false;

            currentState.show();
            return;
        }

        // Each status code selects a state name; codes not listed leave the state unchanged.
        switch (ShopManager.getUnlockStatus(dataName, countdown, accessLevel, 0)) {
            case 1:
                setState("canUpgrade", false);
                break;
            case 2:
                // For build buttons, a supported platform gives "fbShare". Otherwise "canBuild" is
                // chosen unless accessLevel is 2 or the item category is 9 or 4, in which case
                // "canPurchase" is used.
                if ((this instanceof BuildButton)) {

                    if (ShopManager.isSupportedPlatform(this.dataName)) {
                        setState("fbShare", false);
                        break;
                    }

                    if ((this.accessLevel != 2 && ShopManager.getItemCategory(this.dataName) != 9) && ShopManager.getItemCategory(this.dataName) != 4) {
                        setState("canBuild", false);
                        break;
                    }
                    setState("canPurchase", false);
                    break;
                } else {
                    setState("canPurchase", false);
                }
                break;
            case 3:
                setState("canUnlockByRank", false);
                break;
            case 4:
                if (!ShopManager.isItemPremium(dataName)) {
                    setState("insufficientUnlockCredits", false);
                } else if (ShopManager.isItemInShop(dataName) || countdown != 100) {
                    setState("insufficientUpgradeCredits", false);
                } else if (this instanceof BuildButton) {

                    if (ShopManager.isSupportedPlatform(this.dataName)) {
                        setState("fbShare", false);
                        break;
                    }

                    if ((this.accessLevel != 2 && ShopManager.getItemCategory(this.dataName) != 9) && ShopManager.getItemCategory(this.dataName) != 4) {
                        setState("insufficientBuildCredits", false);
                        break;
                    }
                    setState("insufficientPurchaseCredits", false);
                    break;
                } else {
                    setState("insufficientPurchaseCredits", false);
                }
                break;
            case 5:
                setState("purchased", false);
                break;
            case 9:
                // The build time uses the accessLevel argument, but the affordability check uses
                // this button's own accessLevel.
                if (Wallet.canAfford(ShopManager.getBuildTime(dataName, countdown, accessLevel), this.accessLevel)) {
                    setState("canSpeedBuild", false);
                } else {
                    setState("insufficientSpeedBuildCredits", false);
                }
                break;
            case 10:
                setState("unlocked", false);
                break;
            case 11:
                // Status 11 hides the button unless rank unlocking is enabled.
                if (!rankEnabled) {
                    hide = true;
                } else {
                    setState("canUnlockByRank", false);
                }
                break;
            case 12:
                // For upgrade buttons a full upgrade hides the button instead of showing
                // "upgradeFull".
                if (this instanceof UpgradeButton) {
                    hide = true;
                } else {
                    setState("upgradeFull", false);
                }
                break;
            case 13:
                setState("slotFull", false);
                break;
            case 14:
                setState("noInfo", false);
                break;
            case 15:
                setState("canUnlockByRank", false);
                break;
        }
    }

    @Override
    public float getProgress() {
        if (name != null && name.equals("GUI_MultiStateButton.009")) {
            if (currentState != null) {
                if (currentState.bitmap != null) {
                    if (currentState.bitmap.path.contains("Promote")) {
                        return super.getProgress() - 30;
                    }
                }
            }
        }
        return super.getProgress();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Re-evaluates hide conditions and syncs the state before each timeline update.
        syncPosition();
    }

    public MultiStateButton(MapObjectData mapInfo, int layerId, int categoryId) {
        super(mapInfo, layerId, categoryId);
        parseData();
    }

    @Override
    public void updateChildren() {
        super.updateChildren();
    }
}
