/*
 * A push button placed from map data that runs parsed view actions when it is released. A press
 * only switches the image and text to the pressed look. A release resets the visuals, queues a
 * sound and, unless the button is locked, queues the actions. syncPosition, which runs after each
 * cinematic timeline update, consumes both queues: it plays the sound, restarts a short cooldown
 * and runs the actions. While the cooldown runs, presses and releases are ignored. Actions, forced
 * on/off images and hiding are resolved in onCreatedAllObjects, once every named entity exists.
 */
package app.store;

import app.core.PlatformService;
import app.action.ViewAction;
import app.mission.CinematicScreen;
import app.mission.StoreUtils;
import app.gameobjects.Wallet;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameEvents;

public class ActionButton extends ButtonEntity {
    public ViewAction[] actions;
    /**
     * Set on release and cleared by syncPosition; if the button becomes locked before the sync, it
     * stays set until the lock is lifted.
     */
    public boolean pendingActions;
    // sound to play on the next sync, -999 when none is pending
    public int pendingAction = -999;
    /**
     * Selects the pressed or normal bitmap, and which of forceOnImage and forceOffImage is shown.
     */
    public boolean toggledOn = false;
    public GameEntity forceOnImage, forceOffImage;
    public CountdownTimer cooldown;
    /**
     * True only while _deallocateClass runs, so a re-entrant call through the super chain returns
     * at once; it is cleared again at the end.
     */
    public boolean deallocated3 = false;

    public String hideCondition;

    public ActionButton(MapObjectData mapInfo, int layerId, int categoryId) {
        super(mapInfo, layerId, categoryId);

        setImageForState(false);
        readHideCondition(mapInfo);
        // Restarted in syncPosition each time actions run, and stopped once tick reports that it
        // has expired.
        cooldown = new CountdownTimer(0.05f);

    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Vector22 offset) {
        super.paintContent(polygonSpriteBatch, offset);

        collider.draw(polygonSpriteBatch, offset);
    }

    @Override
    public void onHeld(int x, int y, int pointer) {

    }

    @Override
    public void onPressed(int x, int y, int pointer) {
        // Presses are ignored while the button is hidden, cooling down or click-locked.
        if (!hide && !cooldown.isRunning() && !noClickLocked) {

            toggledOn = true;
            setImageForState(toggledOn);
            setTextVisibility(toggledOn);

            updateImageVisibility();
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocated3) return;
        deallocated3 = true;
        actions = null;
        if (forceOnImage != null) forceOnImage._deallocateClass();
        forceOnImage = null;
        if (forceOffImage != null) forceOffImage._deallocateClass();
        forceOffImage = null;
        if (cooldown != null) cooldown.clearFlag();
        cooldown = null;
        super._deallocateClass();
        deallocated3 = false;
    }

    @Override
    public void onReleased(int x, int y, int pointer) {
        if (!hide && !cooldown.isRunning() && !noClickLocked) {
            onReset();
            if (lockImage != null && !lockImage.hide) {
                // A shown lock image always uses sound 152 (insufficient) instead of the button's own soundId.
                pendingAction = 152;
            } else {

                // Any value other than -999 marks a sound as pending; syncPosition picks the sound
                // again from the lock image when it plays it.
                pendingAction = soundId;
            }
            updateImageVisibility();

            // A locked button still queues its sound but never its actions; a lock message is
            // shown only when a reason is set.
            if (locked) {
                if (lockReason != null) {
                    PlatformService.showOkMessage(lockTitle, lockReason);
                }
                return;
            }
            // Several releases before one sync still run the actions only once.
            if (!pendingActions) pendingActions = true;
        }
    }

    @Override
    public void onReset() {
        toggledOn = false;
        setImageForState(toggledOn);
        updateImageVisibility();
        setTextVisibility(toggledOn);
    }

    @Override
    public void syncPosition() {
        if (pendingAction != -999) {
            if (lockImage != null && !lockImage.hide) {
                GameEvents.playSoundSimple(152, false);
            } else {
                GameEvents.playSoundSimple(soundId, false);
            }
            pendingAction = -999;
        }
        // Actions run only if the button is unlocked at sync time, not at release time.
        if (pendingActions && !locked) {
            cooldown.restart();
            pendingActions = false;
            runActions(actions);
        }
        if (onText != null) onText.hide = hide;
        if (offText != null) offText.hide = hide;

        // The cooldown is ticked once per sync and stopped when tick returns true.
        if (cooldown.tick())  cooldown.stop();

    }

    public void setActions(String actionData) {
        actions = parseActions(actionData);
    }

    public void updateImageVisibility() {
        if (forceOffImage != null) forceOffImage.hide = toggledOn;
        if (forceOnImage != null) forceOnImage.hide = !toggledOn;
    }

    public void readHideCondition(MapObjectData mapObjectData) {
        // The attribute is optional; this constructor call is the only place in this class where
        // hide is computed from it.
        hideCondition = (String) mapObjectData.attributes.getOrDefault("hideCondition", null);
        if (hideCondition != null) hide = StoreUtils.checkCondition(this, hideCondition);

    }

    public void parseData() {
        if (label == null) return;
        // The label has the form name|count|currency. For example, "itemA|3" sets dataName to
        // "itemA" and countdown to 3 and leaves accessLevel unchanged. A field containing
        // "current" takes the store's selected value instead, and a third field containing
        // "current" leaves accessLevel as it is.
        String[] data = GeometryUtils.splitByRegex(this.label, "\\|");
        if (data[0].contains("current")) {
            this.dataName = StoreUtils.getSelectedId();
        } else {
            this.dataName = data[0];
        }

        if (data.length > 1) {
            if (data[1].contains("current")) {
                countdown = StoreUtils.getSelectedIndex();
            } else {
                // A count that is not numeric makes parseInt throw NumberFormatException.
                countdown = Integer.parseInt(data[1]);
            }
        }

        if (data.length > 2) {
            if (!data[2].contains("current")) {
                accessLevel = Wallet.getCurrencyType(data[2]);
            }
        }
    }

    public void setImageForState(boolean state) {
        // Only buttons of type 1 swap bitmaps; for other types currentBitmap is left alone.
        if (type == 1) {
            currentBitmap = state ? pressedBitmap : normalBitmap;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // steamActions takes precedence over actions, and the ad check runs only when steamActions
        // is absent.
        if (entityMapInfo.attributes.containsKey("steamActions")) {
            actions = parseActions((String) entityMapInfo.attributes.get("steamActions"));
        } else {
            actions = parseActions((String) entityMapInfo.attributes.get("actions"));

            // Clearing hideCondition along with setting hide keeps the button hidden.
            if (GameConfigManager.adsDisabled && ((String) entityMapInfo.attributes.getOrDefault("actions", "")).contains("showAd")) {
                hideCondition = null;
                hide = true;
            }
        }
        if (properties != null) {
            if (properties.get("actions") != null) {


                if (((String) properties.get("actions")).contains("purchaseButtonClick") && CinematicScreen.cinematicSeen) {
                    hide = true;
                }
            }
        }
        // Looked up by name in LevelManager.namedEntities, which is why this waits until all
        // objects are created.
        if (entityMapInfo.attributes.get("forceOnImage") != null)
            forceOnImage = (GameEntity) LevelManager.namedEntities.get(entityMapInfo.attributes.get("forceOnImage"));

        if (entityMapInfo.attributes.get("forceOffImage") != null)
            forceOffImage = (GameEntity) LevelManager.namedEntities.get(entityMapInfo.attributes.get("forceOffImage"));

        updateImageVisibility();

        parseData();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        // Runs the sync after every timeline update, so queued sounds and actions fire on the next
        // frame.
        syncPosition();
    }
}
