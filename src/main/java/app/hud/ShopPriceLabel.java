/*
 * Label whose text is chosen by a key taken from its data attribute. Depending on the key, it
 * shows item names, flavor text, crate glyphs, attribute names or computed prices for the selected
 * store item. refreshText picks one branch from the key, and it runs at construction for price
 * keys, on GUI events 8000 and 8001, and on every update for views GameConstants.shouldRefresh
 * accepts.
 */
package app.hud;

import app.entities.TextEntity;
import app.mission.StoreUtils;
import app.shop.ConfigStore;
import app.shop.ShopManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.gamemanager.GameManager;

public class ShopPriceLabel extends TextEntity {
    public boolean isDeallocating4 = false;
    public String attributeKey;

    public ShopPriceLabel(MapObjectData entityMapInfo) {
        super(entityMapInfo);
        attributeKey = (String) entityMapInfo.attributes.get("data");
        if (attributeKey != null) {
            // Keeps the second '>'-separated field as the key; data without a '>' throws
            // ArrayIndexOutOfBoundsException.
            attributeKey = GeometryUtils.splitByRegex(attributeKey, ">")[1];
        } else {
            attributeKey = "";
        }

        // A missing "data" attribute leaves the key empty.
        if (attributeKey.contains("price")) {
            // Only keys containing "price" get text at construction; the others wait for an event
            // or an update.
            refreshText();
        }
    }

    public void refreshText() {
        // Branches are tried in order, and only the first match sets text. Most need a selected
        // item, so with nothing selected only the gunTryCost and priceRC keys change the label.
        if (StoreUtils.getSelectedId() != null && attributeKey.equals("itemSelected")) {
            setText(ShopManager.getFlavorText(StoreUtils.getSelectedId()) + "");
        }
        else if (attributeKey.contains("gunTryCost")) {
            // Prices the gun try map entry for count 100 with currency code 1, truncated to an
            // int.
            setText((int) ShopManager.computeTotalValue("enterGunTryMap", 100, 1) + "");
        } else if (StoreUtils.getSelectedId() != null && attributeKey.equals("typeOfCrate")) {
            String str = ShopManager.getItem(StoreUtils.getSelectedId()).weaponType;

            // Each rarity maps to a single glyph, and epic and legendary share one. An unlisted
            // type leaves the text unchanged.
            if (str.toLowerCase().equals("common")) {
                setText(";");
            } else if (str.toLowerCase().equals("rare")) {
                setText("[");
            } else if (str.toLowerCase().equals("epic")) {
                setText("_");
            } else if (str.toLowerCase().equals("legendary")) {
                setText("_");
            }
        }
        // for item display
        else if (StoreUtils.getSelectedId() != null && attributeKey.equals("itemSelectedWithClass")) {
            setText(ShopManager.getItemName(StoreUtils.getSelectedId()).toUpperCase() + "");
        }

            // for item display
        else if (StoreUtils.getSelectedId() != null && attributeKey.equals("gunClassType")) {
            setText("");
        }

        // priceRC|<item>
        else if (attributeKey.contains("priceRC")) {
            // A key such as "priceRC|medkit" prices the named item for count 100 with currency
            // code 1, so a total of 250.7 shows as " 250". A key without a pipe throws.
            setText(" " + (int) ShopManager.computeTotalValue(GeometryUtils.splitByRegex(attributeKey, "\\|")[1], 100, 1) + "");
        }
        // unlock info
        else if (StoreUtils.getSelectedId() != null && attributeKey.equals("unlockInfo")) {
            setText(ShopManager.getFlavorText(StoreUtils.getSelectedId()) + "".toUpperCase());
        }
        // Description
        else if (StoreUtils.getSelectedId() != null && attributeKey.equals("description")) {
            // Only category 9 items show their icon name here; every other category clears the
            // label.
            if (ShopManager.getItemCategory(StoreUtils.getSelectedId()) == 9) {
                setText(ShopManager.getIconName(StoreUtils.getSelectedId()) + "");
            } else {
                setText("");
            }
        }
        //attributeName|0
        else if (StoreUtils.getSelectedId() != null && attributeKey.contains("attributeName")) {
            int itemCategory = ShopManager.getItemCategory(StoreUtils.getSelectedId());
            // For a key "attributeName|n", n is both the attribute index checked for purchase and
            // the suffix of the name lookup.
            int index = Integer.parseInt(GeometryUtils.splitByRegex(attributeKey, "\\|")[1]);
            String searchString = "";
            if (itemCategory == 7 || itemCategory == 1) {
                searchString = "GUN_";
            } else if (itemCategory == 8) {
                searchString = "MELEE_";
            } else if (itemCategory == 0) {
                searchString = "CHARACTER_";
            } else {
                // Other categories use the selected id up to the first 'X' as the prefix, so id
                // "armorX2" with index 0 looks up "armor_0".
                searchString = GeometryUtils.splitByRegex(StoreUtils.getSelectedId(), "X")[0] + "_";
            }
            // A non-purchasable attribute blanks and disables the label, and a purchasable one
            // re-enables it. A missing name entry shows the text "null".
            if (ShopManager.isPurchasable(StoreUtils.getSelectedId(), index)) {
                String value = "" + ConfigStore.attributeNames.get(searchString + index);
                setText(value);
                isDisabled = false;
            } else {
                setText("");
                isDisabled = true;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The guard returns early on re-entrant calls while the superclass teardown runs.
        if(isDeallocating4)
            return;
        isDeallocating4=true;
        super._deallocateClass();
        isDeallocating4=false;
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
        // Only events 8000 and 8001 refresh the text. The position resets below run on any event
        // while an item is selected.
        if (eventID == 8001 || eventID == 8000) {
            refreshText();
        }
        if (StoreUtils.getSelectedId() != null && attributeKey.equals("power")) {
            // The y position is restored to the map's original value, and the power label is also
            // blanked.
            position.y = entityMapInfo.position[1];
            setText("");
        } else if (StoreUtils.getSelectedId() != null && attributeKey.equals("itemSelected")) {
            position.y = entityMapInfo.position[1];
        }
    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) {
            return;
        }
        super.update();
        // Refreshes every frame only for the views that GameConstants.shouldRefresh accepts.
        if (GameConstants.shouldRefresh(GameManager.currentCanvas.viewName)) {
            refreshText();
        }
    }
}
