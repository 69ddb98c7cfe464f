/*
 * Draws the stat bar for one level of a shop skill: the body, an icon layer stretched by
 * displayRatio, the bar stretched by displayValue, and the front overlay. The label, parsed in
 * onCreatedAllObjects, supplies the level and an optional skill name; with the level alone, the
 * skill name is taken from the store's selected item on each GUI event. updateContent reads the
 * values, then runs updateDisplayRatio and updateTargetRatio in that order, because the second
 * uses bonusValue and statValue from the first. onGUIExternalEvent recomputes hide from
 * purchasability and writes the text label. Every instance adds itself to
 * LevelManager.loadedEffects, which hideEntitiesOfLevel scans.
 */
package app.entity;

import app.mission.StoreUtils;
import app.shop.BuildQueue;
import app.shop.ShopManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;

import java.util.Locale;

public class SkillStatEntity extends StatEntity {
    public String skillName;
    public int level;
    public boolean isIdOnly;
    public float bonusValue;
    public Bitmap iconImage;

    public SkillStatEntity(MapObjectData eMap) {
        super(eMap);
        // Fourth bitmap, beyond the three that StatEntity.loadBitmaps takes from indices 0 to 2.
        iconImage = eMap.bitmaps[3];
        GameEntity.downScaleTexture(iconImage);
        // Registers this entity so that hideEntitiesOfLevel can reach it.
        LevelManager.loadedEffects.add(this);
    }

    /**
     * Force-hides each registered entity whose level equals the given level, and returns at once
     * if the list does not exist yet.
     */
    public static void hideEntitiesOfLevel(String skillName, int level) {
        if (LevelManager.loadedEffects == null) {
            return;
        }
        for (int i = 0; i < LevelManager.loadedEffects.size(); i++) {
            // Every entry is cast to SkillStatEntity, so the list must hold only these.
            if (((SkillStatEntity) LevelManager.loadedEffects.get(i)).level == level) {
                ((SkillStatEntity) LevelManager.loadedEffects.get(i)).setForceHidden(true);
            }

        }

    }

    @Override
    public void paintContent(PolygonSpriteBatch spriteBatch, Vector22 offset) {
        // isForceHidden is checked separately because hide is rewritten by updateContent and
        // onGUIExternalEvent, and a forced hide has to survive those.
        if (hide || isForceHidden) {
            return;
        }
        Bitmap.drawBitmapFloat(spriteBatch, bodyImage, (position.x) - offset.x - bodyImage.getWidth() / 2,
                (position.y) - offset.y - bodyImage.getHeight() / 2, bodyImage.getWidth() / 2,
                bodyImage.getHeight() / 2, rotation, getScaleX(), getScaleY());

        // The icon layer uses the same width formula as the bar but follows displayRatio. It is
        // drawn before the bar, so it shows past the bar's end only where displayRatio exceeds
        // displayValue.
        float scale = displayRatio * bodyImage.getWidth() / iconImage.getWidth() * getScaleX();
        // each bar is shortened by its bitmap scale, relative to its scaled width
        float inset = iconImage.scale * scale * 2f / 3f;
        float width = iconImage.getWidth() * scale * 2f / 3f;
        float widthScaleFactor = (width - inset) / width;

        Bitmap.drawBitmapFloat(spriteBatch, iconImage, (position.x) - offset.x - (bodyImage.getWidth() / 2) * getScaleX(),
                (position.y) - offset.y - (iconImage.getHeight() / 2) * getScaleY(), 0, 0, rotation, scale * widthScaleFactor,
                getScaleY());


        // Same width calculation, repeated for the bar with displayValue.
        scale = displayValue * bodyImage.getWidth() / barImage.getWidth() * getScaleX();
        inset = barImage.scale * scale * 2f / 3f;
        width = barImage.getWidth() * scale * 2f / 3f;
        widthScaleFactor = (width - inset) / width;
        Bitmap.drawBitmapFloat(spriteBatch, barImage, (position.x) - offset.x - (bodyImage.getWidth() / 2) * getScaleX(),
                (position.y) - offset.y - (barImage.getHeight() / 2) * getScaleY(), 0, 0, rotation,
                scale * widthScaleFactor, getScaleY());
        Bitmap.drawBitmapFloat(spriteBatch, frontImage, (position.x) - offset.x - frontImage.getWidth() / 2,
                (position.y) - offset.y - frontImage.getHeight() / 2, frontImage.getWidth() / 2,
                frontImage.getHeight() / 2, rotation, getScaleX(), getScaleY());

    }

    @Override
    public void updateContent() {
        if (hideConditions != null) {
            // Conditions are checked in order: hide becomes true at the first one that holds;
            // otherwise it ends as the result of the last one. An empty array leaves hide
            // unchanged.
            for (int i = 0; i < hideConditions.length; i++) {
                hide = StoreUtils.checkCondition(null, hideConditions[i]);
                if (hide) {
                    break;
                }
            }
        }

        currentValue = getValue();
        maxValue = getMaxValue();

        // As in StatEntity, a value of -1 is replaced by the maximum.
        if (currentValue == -1) {
            currentValue = getMaxValue();
        }


        // The order matters: updateDisplayRatio sets bonusValue and getStatValue sets statValue,
        // and updateTargetRatio reads both.
        updateDisplayRatio();
        this.statValue = getStatValue();

        updateTargetRatio();

    }

    @Override
    public void updateDisplayRatio() {
        if (maxValue == 0) {
            return;
        }

        // Base fraction plus the scaled bonus; e.g. current 30 and max 60 give 0.5, and a bonus of
        // 0.2 makes the target 0.7.
        targetRatio = (currentValue / maxValue);
        targetRatio += ShopManager.getScaledValue(skillName, level, getMaxValue(), (currentValue / maxValue));

        // The same call is repeated so the bonus can be kept in a field for updateTargetRatio.
        bonusValue = ShopManager.getScaledValue(skillName, level, getMaxValue(), (currentValue / maxValue));

        displayValue = GeometryUtils.lerp(displayValue, targetRatio, 0.05f);

        // Snaps to full so easing does not hang just below 1; this also caps any target above 1 at
        // exactly 1.
        if (displayValue > 0.99) {
            displayValue = 1;
        }

        // Unlike the parent, a stamina-linked bar skips easing only when forceDisplayTarget is
        // also set.
        if (isStaminaLinked && GameConfigManager.forceDisplayTarget) {
            displayValue = targetRatio;
        }

    }

    @Override
    public float getValue() {
        // Passes this entity's level, where the parent passes -999.
        return StoreUtils.getItemStat(skillName, level, this);
    }

    @Override
    public float getMaxValue() {
        return StoreUtils.getLevelStat(skillName, level);
    }

    @Override
    public void loadBitmaps(MapObjectData eMap) {
        super.loadBitmaps(eMap);

    }

    /**
     * Chooses percent formatting for the text label: levels 3 and 4 in categories 1 and 7, levels
     * 1 and 2 in category 8 and for the airstrike skill.
     */
    public final boolean isPercentStat() {
        if (ShopManager.getItemCategory(skillName) == 1 || ShopManager.getItemCategory(skillName) == 7) {
            return level == 3 || level == 4;
        } else if (ShopManager.getItemCategory(skillName) == 8) {
            return level == 1 || level == 2;
        } else if (skillName.equals("airstrike")) {
            return level == 1 || level == 2;
        }
        return false;
    }

    public boolean isForceHidden;

    /**
     * Skipped when maxValue is 0 to avoid dividing by zero; the previous targetDisplay and
     * displayRatio then remain.
     */
    public final void updateTargetRatio() {
        if (maxValue == 0) {
            return;
        }

        if (getValue() == -1) {
            maxValue = -1;
        }

        this.targetDisplay = (statValue / maxValue) + bonusValue;
        // displayRatio drives the icon layer width in paintContent.
        displayRatio = GeometryUtils.lerp(displayRatio, targetDisplay, 0.05f);

    }

    public boolean isReleasing = false;

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the parent tears down; the flag is reset afterwards so a
        // later call runs in full.
        if (isReleasing) {
            return;
        }
        isReleasing = true;
        if (iconImage != null) {
            iconImage.dispose();
        }
        iconImage = null;
        super._deallocateClass();
        isReleasing = false;
    }

    public final float getStatValue() {
        // When the store's selected index equals this level, the value comes from
        // StoreUtils.getStatValue; otherwise it equals getValue.
        if (StoreUtils.getSelectedIndex() == level) {
            return StoreUtils.getStatValue(skillName, level);
        } else {
            return getValue();
        }
    }

    public void setForceHidden(boolean isForceHidden) {
        this.isForceHidden = isForceHidden;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // A null or empty label leaves level at 0 and skillName null.
        if (this.label == null || label.equals("")) {
            return;
        }
        // data is either "level" or "skillName|level"
        String[] array = GeometryUtils.splitByRegex(label, "\\|");
        // E.g. "3" gives level 3 with isIdOnly set, and "adrenaline|1" gives skillName
        // "adrenaline" and level 1. A non-numeric level makes Integer.parseInt throw
        // NumberFormatException, and parts after the second are ignored.
        if (array.length == 1) {
            if (array[0].equals("")) {
                return;
            }
            this.level = Integer.parseInt(array[0]);
            isIdOnly = true;
        } else {
            this.level = Integer.parseInt(array[1]);
            this.skillName = array[0];
        }
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        // For a category 9 item, only the part of the selected id before the first "X" is used,
        // e.g. "rifleX2" gives "rifle".
        if (isIdOnly) {
            if (ShopManager.getItemCategory(StoreUtils.getSelectedId()) == 9) {
                this.skillName = GeometryUtils.splitByRegex(StoreUtils.getSelectedId(), "X")[0];
            } else {
                this.skillName = StoreUtils.getSelectedId();
            }
        }

        // Overwrites whatever the hide conditions set in updateContent, until the next update.
        hide = !ShopManager.isPurchasable(skillName, level);

        if (label2 != null) {
            String s = "" + getValue();
            // -1 is tested in both its int and float string forms.
            if (s.equals("-1") || s.equals("-1.0")) {
                s = "`";
            } else {
                // && binds tighter than ||, so this branch runs when the entity is visible, usable
                // and at the selected level, or whenever the item is building.
                if (!hide && ShopManager.canUseItem(skillName, level) && StoreUtils.getSelectedIndex() == level
                        || BuildQueue.isBuilding(skillName, level)) {
                    float count = ShopManager.getPurchaseCount(skillName, level);
                    float value = getValue() * count;
                    // The * 100 / 100 cancels apart from float rounding; e.g. count 2, stat 15 and
                    // value 10 give a delta of 10, with value 20, so the label reads "20+10".
                    float convertedValue = ShopManager.getPurchaseCount(skillName, level) * ((StoreUtils.getStatValue(skillName, level) - getValue()) * 100) / 100;
                    if ((ShopManager.getItemCategory(skillName) == 1) && level == 2) {
                        // The delta is rounded to two decimals with Locale.US so the decimal point
                        // is '.', which Float.parseFloat needs.
                        s = value + "+" + Float.parseFloat(String.format(Locale.US, "%.2f", convertedValue));
                    } else if (isPercentStat()) {
                        // The int casts truncate toward zero; e.g. 12.9 and 3.4 give "12%+3%".
                        value = (int) value;
                        convertedValue = (int) convertedValue;
                        s = (int) value + "%+" + (int) (convertedValue) + "%";
                    } else if (skillName.equals("adrenaline") && level == 1) {
                        value = (int) value;
                        convertedValue = (int) convertedValue;
                        s = (int) (value) + "sec +" + (int) (convertedValue) + " sec";
                    } else {
                        value = (int) value;
                        convertedValue = (int) convertedValue;
                        s = (int) value + "+" + (int) (convertedValue);
                    }
                } else {
                    // Any other case shows only the total, with no delta.
                    float count = ShopManager.getPurchaseCount(skillName, level);
                    float value = getValue() * count;
                    if (ShopManager.getItemCategory(skillName) == 1 && level == 2) {
                        s = value + "";
                    } else if (isPercentStat()) {
                        value = (int) value;
                        s = (int) value + "%";
                    } else if (skillName.equals("adrenaline") && level == 1) {
                        value = (int) value;
                        s = (int) (value) + "sec";
                    } else {
                        s = (int) value + "";
                    }
                }
            }
            label2.setText(s);
            // The text label follows the bar's visibility.
            label2.setHiddenWithParent(hide);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }
}
