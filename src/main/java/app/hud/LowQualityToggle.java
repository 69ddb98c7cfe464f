/*
 * Shows or hides this entity and all its children on every update, depending on whether the weapon
 * in the slot chosen by the "data" map attribute has the power rating "low". When there is no
 * current level, everything is hidden and the method returns early if there is no current mode or
 * the mode id is 1001; with a current level the mode is not checked. The key picks primary slot 0,
 * primary slot 1, pistol slot 0 or the melee weapon, and any other key hides everything. Because
 * hide is rewritten on each update, the display follows changes to the armory without any extra
 * notification.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.mission.StaminaEntity;
import app.config.MissionConfig;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

public class LowQualityToggle extends StaminaEntity {

    /**
     * Read once in the constructor; update calls equals on it, so the "data" attribute must be
     * present.
     */
    public String dataKey;
    public LowQualityToggle(MapObjectData mapInfo) {
        super(mapInfo);
        dataKey =  (String) mapInfo.attributes.get("data");
    }

    /**
     * Re-entry guard so a nested call from the superclass teardown returns at once; the flag is
     * cleared afterwards.
     */
    public boolean isDeallocating = false;
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;

    }

    public void paint(PolygonSpriteBatch n, Vector22 point) {
        super.paint(n, point);
    }

    @Override
    public void update() {
        super.update();
        // The mode checks below apply only when no level is current.
        Level level = LevelManager.getCurrentLevel();
        if (level == null) {
            MissionConfig currentMode = LevelManager.currentMode;
            if (currentMode == null) {
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                this.hide = true;
                return;
            } else if (currentMode.modeId == 1001) {
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                this.hide = true;
                return;
            }
        }
        if (this.dataKey.equals("lowPrimary1")) {
            // The rating is compared exactly with "low"; a weapon rated "veryLow" does not match
            // here and is handled by VeryLowQualityToggle instead.
            if((GunArmory.getPrimaryAt(0) != null) && GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(0).weaponName).equals("low")){
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = false;
                    }
                }
                this.hide = false;
            }
            else{
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                this.hide = true;
            }
        }
        else if(this.dataKey.equals("lowPrimary2")){
            // Same test as above but for the second primary slot; a null slot counts as not low
            // and hides everything.
            if((GunArmory.getPrimaryAt(1) != null) && GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(1).weaponName).equals("low")){
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = false;
                    }
                }
                this.hide = false;
            }
            else{
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                this.hide = true;
            }
        }
        else if(this.dataKey.equals("lowPistol")){
            if((GunArmory.getPistolAt(0) != null) && GunArmory.getGunPowerRating(GunArmory.getPistolAt(0).weaponName).equals("low")){
                // Setting hide before or after the children makes no difference, since nothing
                // reads it in between.
                this.hide = false;
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = false;
                    }
                }
            }
            else{
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                this.hide = true;
            }
        }
        else if(this.dataKey.equals("lowMelee")){
            // Unlike the other slots, the melee value is passed to getGunPowerRating directly
            // rather than through a weaponName field.
            if((GunArmory.getMeleeGun() != null) && GunArmory.getGunPowerRating(GunArmory.getMeleeGun()).equals("low")){
                this.hide = false;
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = false;
                    }
                }
            }
            else{
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                this.hide = true;
            }

        }
        else{
            // An unrecognised key, for example one with different capitalisation, always leaves
            // the toggle and its children hidden.
            if (this.childrenList != null) {
                for (int j = 0; j < this.childrenList.size(); j++) {
                    ((GameEntity) this.childrenList.get(j)).hide = true;
                }
            }
            this.hide = true;
        }

    }
}
