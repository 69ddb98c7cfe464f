/*
 * HUD slot that shows the weapon for the current level or mode. It uses a bitmap, ItemButton
 * children labelled with the weapon name, and a power child showing that weapon's max stock. Each
 * update picks primary or secondary handling from the data attribute and checks the armory guns'
 * power ratings. It then fills the slot through showChildrenWithText or hides everything through
 * hideAllChildren. Mode 1001 reads weapon names from the current level; other modes read the
 * current mode's resolved fields.
 */
package app.hud;

import app.entities.TextEntity;
import app.mission.StaminaEntity;
import app.mission.StoreUtils;
import app.shop.ShopManager;
import app.items.ItemButton;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

public class WeaponSlotIcon extends StaminaEntity {
    /**
     * The first ItemButton child found by showChildrenWithText; it is relabelled when the
     * equippable check swaps the shown weapon.
     */
    public ItemButton primaryChild;
    /**
     * The TextEntity child whose map attributes contain a power key, found in onCreatedAllObjects.
     */
    public TextEntity powerChild;
    /**
     * The name used to look up max stock for powerChild; hiding the slot does not clear it.
     */
    public String currentGunName;
    /**
     * Set before each showChildrenWithText call, which derives the button item ids from it.
     */
    public int slotIndex;
    public boolean isDeallocating=false;

    public WeaponSlotIcon(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        // Starts hidden; hideAllChildren tolerates a null children list.
        hide = true;
        hideAllChildren();
    }

    public final void hideAllChildren() {
        // Hides this slot and every child, and detaches ItemButton children from their owner.
        hide = true;
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).hide = true;
                // ID 1008 marks ItemButton children; hiding one also clears its owner.
                if (((GameEntity) childrenList.get(i)).ID == 1008) {
                    ((ItemButton) childrenList.get(i)).owner = null;
                }
            }

        }
    }

    public final void showChildrenWithText(String text) {
        // Shows every child and gives each ItemButton item id slotIndex - 1 plus the given label,
        // so slotIndex 2 gives item id "1".
        hide = false;
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).hide = false;
                if (((GameEntity) childrenList.get(i)).ID == 1008) {
                    ((ItemButton) childrenList.get(i)).itemId = "" + (slotIndex - 1);
                    ((ItemButton) childrenList.get(i)).setLabel(text);
                    // Only the first ItemButton becomes primaryChild, and it stays set across
                    // later calls.
                    if (primaryChild == null) {
                        primaryChild = ((ItemButton) childrenList.get(i));

                    }
                }
            }

        }
    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;
        isDeallocating=true;
        // The cached children are torn down before the superclass teardown. The guard makes any
        // re-entrant call during this sequence return early.
        if (primaryChild != null) {
            primaryChild._deallocateClass();
        }
        primaryChild = null;
        if (powerChild != null) {
            powerChild._deallocateClass();
        }
        powerChild = null;
        super._deallocateClass();
        isDeallocating=false;
    }


    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Assumes childrenList is non-null here, unlike the other loops. If several TextEntity
        // children carry power, the last one wins.
        for (int i = 0; i < this.childrenList.size(); i++) {
            if (this.childrenList.get(i) instanceof TextEntity) {
                if (((GameEntity) childrenList.get(i)).entityMapInfo.attributes.containsKey("power")) {
                    powerChild = ((TextEntity) this.childrenList.get(i));

                }
            }

        }
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        if (hide)
            return;
        super.paint(polygonSpriteBatch, point);
    }


    @Override
    public void update() {
        super.update();
        // A slot left hidden by the previous frame has its children re-hidden and detached before
        // the checks below decide again.
        if (hide) {
            if (childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    ((GameEntity) childrenList.get(i)).hide = true;
                    if (((GameEntity) childrenList.get(i)).ID == 1008) {
                        ((ItemButton) childrenList.get(i)).owner = null;
                    }
                }

            }
        }
        // With no mode, or mode 1001 without a current level, the slot is hidden.
        if (LevelManager.currentMode == null || (LevelManager.currentMode.modeId == 1001 && LevelManager.getCurrentLevel() == null)) {
            hideAllChildren();
        } else if (LevelManager.currentMode.modeId == 1001) {
            // The data attribute must exist, or toLowerCase throws NullPointerException. Keys
            // containing "primary" are handled here and keys containing "secondary" below; any
            // other key changes nothing.
            if (((String) entityMapInfo.attributes.get("data")).toLowerCase().contains("primary")) {
                // first slot
                if ((GunArmory.getPrimaryAt(0) != null && !GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(0).weaponName).equals("ok"))) {
                    // Slot 1 is used when the primary at index 0 has a power rating other than ok.
                    slotIndex = 1;
                    showChildrenWithText(LevelManager.getCurrentLevel().primaryGun);
                    //set current equiped gun
                    if (!ShopManager.isEquippable(LevelManager.getCurrentLevel().primaryGun)) {
                        // A level primary gun that is not equippable is shown as it is. An
                        // equippable one is replaced by the second primary gun in the name, the
                        // image and primaryChild's label.
                        currentGunName = LevelManager.getCurrentLevel().primaryGun;
                        bitmap = StoreUtils.loadImage(LevelManager.getCurrentLevel().primaryGun);
                    } else {
                        currentGunName = LevelManager.getCurrentLevel().secondPrimaryGun;
                        bitmap = StoreUtils.loadImage(LevelManager.getCurrentLevel().secondPrimaryGun);
                        if (primaryChild != null) {
                            primaryChild.setLabel(LevelManager.getCurrentLevel().secondPrimaryGun);
                        }
                    }
                } else
                    // second slot
                    if (ShopManager.isItemInShop("secondPrimaryGunSlot")
                            && GunArmory.getPrimaryAt(1) != null
                            && !GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(1).weaponName).equals("ok")) {
                        // Slot 2 is used only if the shop lists secondPrimaryGunSlot and the
                        // primary at index 1 is rated other than ok. The equippable swap works
                        // like slot 1 with the two names exchanged.
                        slotIndex = 2;
                        showChildrenWithText(LevelManager.getCurrentLevel().secondPrimaryGun);
                        if (!ShopManager.isEquippable(LevelManager.getCurrentLevel().secondPrimaryGun)) {
                            currentGunName = LevelManager.getCurrentLevel().secondPrimaryGun;
                            bitmap = StoreUtils.loadImage(LevelManager.getCurrentLevel().secondPrimaryGun);
                        } else {
                            bitmap = StoreUtils.loadImage(LevelManager.getCurrentLevel().primaryGun);
                            currentGunName = LevelManager.getCurrentLevel().primaryGun;
                            if (primaryChild != null) {
                                primaryChild.setLabel(LevelManager.getCurrentLevel().primaryGun);
                            }
                        }
                    } else {
                        hideAllChildren();
                    }
            } else if (((String) entityMapInfo.attributes.get("data")).toLowerCase().contains(("Secondary".toLowerCase()))) {
                // Secondary slots always use slotIndex 1, so their buttons get item id "0".
                slotIndex = 1;
                // A pistol rated other than ok takes priority over the melee weapon; if neither
                // qualifies, the slot is hidden.
                if (GunArmory.getPistolAt(0) != null && !GunArmory.getGunPowerRating(GunArmory.getPistolAt(0).weaponName).equals("ok")) {
                    currentGunName = LevelManager.getCurrentLevel().pistolGun;
                    showChildrenWithText(LevelManager.getCurrentLevel().pistolGun);
                    bitmap = StoreUtils.loadImage(LevelManager.getCurrentLevel().pistolGun);
                } else if (GunArmory.getMeleeGun() != null && !GunArmory.getGunPowerRating(GunArmory.getMeleeGun()).equals("ok")) {
                    currentGunName = LevelManager.getCurrentLevel().meleeWeapon;
                    showChildrenWithText(LevelManager.getCurrentLevel().meleeWeapon);
                    bitmap = StoreUtils.loadImage(LevelManager.getCurrentLevel().meleeWeapon);
                } else {
                    hideAllChildren();
                }
            }
        } else {
            // Other modes repeat the mode 1001 logic but take names from currentMode. Primaries
            // use resolvedWeapon and resolvedSecondary, the pistol uses resolvedName and melee
            // uses resolvedBullet.
            if (((String) entityMapInfo.attributes.get("data")).toLowerCase().contains("primary")) {
                // first slot
                if ((GunArmory.getPrimaryAt(0) != null && !GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(0).weaponName).equals("ok"))) {
                    slotIndex = 1;
                    // Labels are set from resolvedWeapon before the equippable check can swap the
                    // name shown.
                    showChildrenWithText(LevelManager.currentMode.resolvedWeapon);
                    //set current equiped gun
                    if (!ShopManager.isEquippable(LevelManager.currentMode.resolvedWeapon)) {
                        currentGunName = LevelManager.currentMode.resolvedWeapon;
                        bitmap = StoreUtils.loadImage(LevelManager.currentMode.resolvedWeapon);
                    } else {
                        currentGunName = LevelManager.currentMode.resolvedSecondary;
                        bitmap = StoreUtils.loadImage(LevelManager.currentMode.resolvedSecondary);
                        if (primaryChild != null) {
                            primaryChild.setLabel(LevelManager.currentMode.resolvedSecondary);
                        }
                    }
                } else if (ShopManager.isItemInShop("secondPrimaryGunSlot")
                        && GunArmory.getPrimaryAt(1) != null
                        && !GunArmory.getGunPowerRating(GunArmory.getPrimaryAt(1).weaponName).equals("ok")) {
                    slotIndex = 2;
                    showChildrenWithText(LevelManager.currentMode.resolvedSecondary);
                    if (!ShopManager.isEquippable(LevelManager.currentMode.resolvedSecondary)) {
                        currentGunName = LevelManager.currentMode.resolvedSecondary;
                        bitmap = StoreUtils.loadImage(LevelManager.currentMode.resolvedSecondary);
                    } else {
                        bitmap = StoreUtils.loadImage(LevelManager.currentMode.resolvedWeapon);
                        currentGunName = LevelManager.currentMode.resolvedWeapon;
                        if (primaryChild != null) {
                            primaryChild.setLabel(LevelManager.currentMode.resolvedWeapon);
                        }
                    }
                } else {
                    hideAllChildren();
                }
            } else if (((String) entityMapInfo.attributes.get("data")).toLowerCase().contains(("Secondary".toLowerCase()))) {
                slotIndex = 1;
                // The armory checks match the level branch; only the source of the names differs.
                if (GunArmory.getPistolAt(0) != null && !GunArmory.getGunPowerRating(GunArmory.getPistolAt(0).weaponName).equals("ok")) {
                    currentGunName = LevelManager.currentMode.resolvedName;
                    showChildrenWithText(LevelManager.currentMode.resolvedName);
                    bitmap = StoreUtils.loadImage(LevelManager.currentMode.resolvedName);
                } else if (GunArmory.getMeleeGun() != null && !GunArmory.getGunPowerRating(GunArmory.getMeleeGun()).equals("ok")) {
                    currentGunName = LevelManager.currentMode.resolvedBullet;
                    showChildrenWithText(LevelManager.currentMode.resolvedBullet);
                    bitmap = StoreUtils.loadImage(LevelManager.currentMode.resolvedBullet);
                } else {
                    hideAllChildren();
                }
            }
        }
        // The power text is the max stock of the shown weapon, so a max stock of 3 shows "3". It
        // is skipped while hidden or before any weapon name is set.
        if (!hide && powerChild != null && currentGunName != null) {
            powerChild.setText("" + ShopManager.getMaxStock(currentGunName));
        }

        // Unlimited modes hide the slot last, overriding whatever this frame chose above.
        if (LevelManager.currentMode != null && LevelManager.currentMode.unlimited) {
            hideAllChildren();
        }
    }
}
