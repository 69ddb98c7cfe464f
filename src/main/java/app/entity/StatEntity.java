/*
 * Abstract base for stat bars in the GUI. The constructor stores the "data" attribute as the label
 * and loads the front, body and bar bitmaps. Each updateContent evaluates the hide conditions,
 * reads the current and maximum values from StoreUtils by label, and eases displayValue toward
 * their ratio, which subclasses use as the bar width. onCreatedAllObjects parses the
 * "hideCondition" attribute, and onGUIExternalEvent refreshes the optional text label.
 * Deallocation disposes label2 and the three bitmaps, with a guard against re-entry.
 */
package app.entity;

import app.entities.TextEntity;
import app.mission.GUIEntity;
import app.mission.StoreUtils;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

public abstract class StatEntity extends GUIEntity {

    public boolean isStaminaLinked;
    public boolean isDeallocating = false;
    public boolean isDisabled;

    public float currentValue;
    public float maxValue;
    public float displayValue;
    public float targetRatio;
    public float statValue;
    public float displayRatio;
    public float targetDisplay;

    public StatEntity(MapObjectData eMap) {
        super(eMap);
        // This must come first because the stamina check below reads label.
        setData((String) eMap.attributes.get("data"));
        loadBitmaps(eMap);
        if (label.contains("stamina")) {
            isStaminaLinked = true;
        }
    }

    public Bitmap frontImage;
    public Bitmap bodyImage;
    public Bitmap barImage;

    public TextEntity label2;

    @Override
    public void updateContent() {
        // A disabled entity keeps its last values and hide state.
        if (isDisabled) {
            return;
        }

        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                hide = StoreUtils.checkCondition(null, hideConditions[i]);
                if (hide) {
                    break;
                }
            }
        }

        currentValue = getValue();
        maxValue = getMaxValue();

        // -1 marks an unlimited value, shown as full
        if (currentValue == -1) {
            currentValue = getMaxValue();
        }

        updateDisplayRatio();
    }

    public void updateDisplayRatio()
    {
        // With a zero maximum the ratio is undefined, so displayValue keeps its previous value.
        if (maxValue == 0)
        {
            return;
        }


        targetRatio = currentValue / maxValue;
        displayValue = GeometryUtils.lerp(displayValue, targetRatio, 0.05f);

        // Stamina-linked bars, or any bar when forceDisplayTarget is set, jump straight to the
        // target without easing.
        if(isStaminaLinked || GameConfigManager.forceDisplayTarget )
        {
            displayValue = targetRatio;
        }

    }

    public float getValue() {
        // A null label yields 0 without querying the store.
        return (label == null) ? 0 : StoreUtils.getItemStat(label, -999, this);
    }

    public float getMaxValue() {
        return StoreUtils.getLevelStat(label, -999);
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String Event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * This runs from the constructor, so any override executes before the subclass's constructor
     * body and field initialisers.
     */
    public void loadBitmaps(MapObjectData eMap) {
        frontImage = eMap.bitmaps[0];
        bodyImage = eMap.bitmaps[1];
        barImage = eMap.bitmaps[2];
        GameEntity.downScaleTexture(frontImage);
        GameEntity.downScaleTexture(bodyImage);
        GameEntity.downScaleTexture(barImage);
    }

    public String[] hideConditions;

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // A value like "a|b" becomes two separate conditions.
        String condition = (String) entityMapInfo.attributes.get("hideCondition");

        if (condition != null) {
            hideConditions = GeometryUtils.splitByRegex(condition, "\\|");
        }

        // The conditions are cleared so updateContent cannot turn hide back to false for these
        // stamina bars.
        if (GameConfigManager.hideStaminaStats && (label.contains("stamina") || label.contains("Stamina"))) {
            hideConditions = null;
            this.hide = true;
        }

    }

    public void setData(String data) {
        label = data;
    }

    @Override
    public void _deallocateClass() {
        // Prevents a second pass while the parent's teardown is still running.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (label2 != null) {
            label2._deallocateClass();
        }
        label2 = null;
        if (barImage!= null) {barImage.dispose();}
        barImage = null;
        if (frontImage!= null) {frontImage.dispose();}
        frontImage = null;
        if (bodyImage!= null) {bodyImage.dispose();}
        bodyImage = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
        // Only events 8000 and 8001 refresh the text, and a value of -1 is shown as "`".
        if ((eventID == 8001 || eventID == 8000) && label2 != null) {
            String s = "" + getValue();
            if (s.equals("-1") || s.equals("-1.0")) {
                s = "`";
            }
            label2.setText(s);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        // GUI entities are tested in screen space after subtracting the paint offset; the strict
        // comparisons treat a position exactly on an edge as off screen.
        if (this.isGUIEntity) {
            return position.x - LevelManager.paintOffset.x < GameManager.screenWidth && position.x - LevelManager.paintOffset.x > 0 && position.y - LevelManager.paintOffset.y < GameManager.screenHeight && position.y - LevelManager.paintOffset.y > 0;
        }

        // Other entities pass when their x lies strictly inside the bounds and their vertical
        // extent overlaps them.
        return position.x > bounds.left && position.x < bounds.right && this.top < bounds.bottom && this.bottom > bounds.top;

    }


    @Override
    public void updateObjectBounds() {
        // The map's bound offsets are added to the position; e.g. x 100 and bounds[0] -20 give
        // left 80.
        this.left = position.x + entityMapInfo.bounds[0];
        this.top = position.y + entityMapInfo.bounds[1];
        this.right = position.x + entityMapInfo.bounds[2];
        this.bottom = position.y + entityMapInfo.bounds[3];
    }
}
