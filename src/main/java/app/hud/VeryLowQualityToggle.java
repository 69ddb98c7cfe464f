/*
 * Shows or hides this entity and all its children on every update, depending on whether the weapon
 * in the slot chosen by the "data" map attribute has the power rating "veryLow". With no current
 * level, everything is hidden and update returns early when there is no current mode or the mode
 * id is 1001; when a level is current the mode is ignored. The key picks primary slot 0, primary
 * slot 1, pistol slot 0 or the melee weapon, and any other key hides everything. hide is rewritten
 * on each update, so visibility follows armory changes, and the three paint methods only pass
 * through to StaminaEntity.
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

public class VeryLowQualityToggle extends StaminaEntity {
    /**
     * Taken from the "data" attribute in the constructor; it must be present because update calls
     * equals on it without a null check.
     */
    public String dataKey;
    public VeryLowQualityToggle(MapObjectData mapInfo) {
        super(mapInfo);
        dataKey =  (String) mapInfo.attributes.get("data");
    }

    /**
     * Re-entry guard: a nested deallocation triggered by the superclass returns immediately, and
     * the flag is cleared afterwards so the object can be deallocated again.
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

    /**
     * Each paint method only delegates, so drawing is identical to StaminaEntity; visibility comes
     * solely from the hide flags set in update.
     */
    public void paint(PolygonSpriteBatch n, Vector22 point) {
        super.paint(n, point);
    }

    public void paintEntity(PolygonSpriteBatch n, Vector22 point) {
        super.paintEntity(n, point);
    }

    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
        super.paintOnGUI(spriteBatch);
    }

    public void update() {
        super.update();
        Level level = LevelManager.getCurrentLevel();
        // Mode checks happen only without a current level; a level being present skips straight to
        // the weapon test.
        if (level == null) {
            MissionConfig currentMode = LevelManager.currentMode;
            if (currentMode == null) {
                this.hide = true;
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                return;
            } else if (currentMode.modeId == 1001) {
                this.hide = true;
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                return;
            }
        }
        if (this.dataKey.equals("veryLowPrimary1")) {
            // Exact, case-sensitive match on "veryLow"; a weapon rated "low" does not show here
            // and is handled by LowQualityToggle.
            if ((GunArmory.getPrimaryAt(0) != null) && GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(0).weaponName).equals("veryLow")) {
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = false;
                    }
                }
                this.hide = false;
            }
            else {
                if (this.childrenList != null) {
                    for (int j = 0; j < this.childrenList.size(); j++) {
                        ((GameEntity) this.childrenList.get(j)).hide = true;
                    }
                }
                this.hide = true;
            }
        } else if(this.dataKey.equals("veryLowPrimary2")){
            // Second primary slot; an empty slot counts as not matching and hides the toggle and
            // its children.
            if((GunArmory.getPrimaryAt(1) != null) && GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(1).weaponName).equals("veryLow")){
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
        else if(this.dataKey.equals("veryLowPistol")){
            // Only the first pistol slot is checked.
            if((GunArmory.getPistolAt(0) != null) && GunArmory.getGunPowerRating(GunArmory.getPistolAt(0).weaponName).equals("veryLow")){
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
        else if(this.dataKey.equals("veryLowMelee")){
            // The melee weapon goes to getGunPowerRating directly, while the other slots pass
            // their weaponName.
            if((GunArmory.getMeleeGun() != null) && GunArmory.getGunPowerRating(GunArmory.getMeleeGun() ).equals("veryLow")){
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
        else{
            // Keys other than the four listed, including the "low" keys, always hide this toggle
            // and its children.
            if (this.childrenList != null) {
                for (int j = 0; j < this.childrenList.size(); j++) {
                    ((GameEntity) this.childrenList.get(j)).hide = true;
                }
            }
            this.hide = true;
        }
    }
}
