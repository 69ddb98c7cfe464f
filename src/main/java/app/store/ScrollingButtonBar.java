/*
 * Builds and manages a horizontal row of store item buttons under the StoreLevel entity named
 * scrollObjectParent, reusing one pool of buttons for every button type. The constructor first
 * loads the GUI skeleton and maps each button type to its item keys from
 * ConfigStore.categoryItems, keeping the longest list length as maxCount. It then creates maxCount
 * buttons chained left to right and registers them with LevelManager. switchType detaches the
 * pooled buttons, sets them up again for the new type's keys, lays them out by spacing and selects
 * one. setCurrentType and setIndex do a full switch or start a level when the parent has no
 * children, and otherwise only replay select animations. dispose tears down the parent, buttons
 * and skeleton under a busy guard.
 */
package app.store;

import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.entities.SpineLoader;
import app.hud.StoreItemEntity;
import app.mission.GameScreen;
import app.mission.PlaybackControl;
import app.mission.StoreUtils;
import app.storelevel.StoreLevel;
import app.shop.ConfigStore;
import app.shop.MainMenuRegistry;
import app.shop.ShopManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class ScrollingButtonBar {

    /**
     * Pool of maxCount buttons created once in the constructor; switchType reuses the first
     * entries for the current type's keys.
     */
    public ObjectList buttons;

    public int currentType;
    public JsonValue jsonConfig;

    /**
     * Button type to String[] of item keys, filled by loadConfig and looked up by switchType.
     */
    public ObjectMap stringsByState;
    /**
     * maxCount is the longest key list across mapped types and fixes the pool size; visibleCount
     * is the length of the last list laid out, counting any free items that were skipped.
     */
    public int maxCount, visibleCount;
    /**
     * Gap added between neighbours on top of the previous button's animation width; switchType
     * sets it per type, and in the constructor it is still 0.
     */
    public float spacing;
    public StoreLevel parent;
    /**
     * Static centre of the scroll area, 200 units right of the parent, from which
     * StoreItemEntity's left and right limits are set.
     */
    public static float scrollCenterX;
    /**
     * Re-entry guard for dispose.
     */
    public boolean busy = false;

    public SpineLoader skeletonData;

    public static void resetStatic() {
    }


    public static void resetScrollOrigin(){
        scrollCenterX = 0;
    }

    public ScrollingButtonBar(int[] buttonTypeMapping, String[] buttonMapping) {

        this.loadConfig(buttonTypeMapping, buttonMapping);
        // loadConfig must run before the loop below, because it sets maxCount, creates the buttons
        // list and loads the skeleton every button is built from.
        jsonConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/scrollingButton.json"));
        parent = (StoreLevel) LevelManager.instance.namedEntities.get("scrollObjectParent");
        // Example: with the parent at x = 300, the centre is 500 and the limits are 400 and 600.
        scrollCenterX = parent.position.x + 200;
        StoreItemEntity.leftLimit = (int)(scrollCenterX - 100);
        StoreItemEntity.rightLimit = (int)(scrollCenterX + 100);

        for (int i = 0; i < maxCount; i++) {
            MapObjectData entityMapInfo = new MapObjectData();
            float x = parent.position.x;

            // Each button after the first starts at the previous button's x plus its animation
            // width; spacing is added in the position passed to setData.
            if (i != 0) {
                x = ((StoreItemEntity) buttons.get(i - 1)).position.x + ((StoreItemEntity) buttons.get(i - 1)).animator.animation.getWidth();
            }

            String name = "scrollingButton__" + i;
            entityMapInfo.setData(name,
                    new float[]{x + this.spacing, parent.position.y, parent.position.z}, // POSITION
                    new float[]{0, 0, 0},
                    new float[]{1, 1, 1}, // SCALE
                    new float[]{parent.tintColor.r, parent.tintColor.g, parent.tintColor.b, parent.tintColor.a}, // COLOR
                    parent.entityMapInfo.attributes);

            StoreItemEntity entity = createButton(entityMapInfo, buttonMapping, buttonTypeMapping);
            entity.position.z = parent.position.z;
            // Registered by name (scrollingButton__0, scrollingButton__1, …) and in allEntities;
            // switchType later removes them from allEntities again.
            LevelManager.instance.namedEntities.put(entityMapInfo.name, entity);
            LevelManager.getInstance().allEntities.addItem(entity);
            buttons.add(entity);
        }
    }

    /**
     * Maps an item key to the action type passed to setup: -999 for disabled items, the character
     * preview animation for category 0, and otherwise the hash of "animation".
     */
    public static int resolveTypeId(String itemKey) {
        if (ShopManager.isItemDisabled(itemKey)) {
            return -999;
        }

        if (ShopManager.getItemCategory(itemKey) == 0) {
            return GameConstants.CharacterAnim.preview;
        }

        return PlatformService.hashString("animation");
    }

    public void dispose() {
        // Guarded by busy against re-entry; the fields are then null, and the other methods read
        // parent and buttons without null checks, so they must not run after dispose.
        if (busy) return;
        busy = true;
        if (parent != null) parent._deallocateClass();
        parent = null;

        stringsByState = null;

        // Each non-null button is deallocated before the list is cleared.
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i) != null) {
                    ((StoreItemEntity) buttons.get(i))._deallocateClass();
                }
            }
            buttons.clear();
        }
        buttons = null;

        if (skeletonData != null) {
            skeletonData.dispose();
        }

        skeletonData = null;
        jsonConfig = null;
        busy = false;
    }

    /**
     * Stores the type on the current canvas and refreshes the parent layout. With no children yet,
     * it does a full switchType with the first key selected; otherwise it only replays each
     * child's select animation and records the type on the parent.
     */
    public void setCurrentType(int newType) {
         GameManager.currentCanvas.platformType = newType;
         parent.refreshLayout();

         if (parent.childrenList == null || parent.childrenList.size() == 0) {
             switchType(newType, null, (GameScreen) GameManager.currentCanvas);
         } else {
             refresh();
             parent.selectedType = newType;

         }
    }

    /**
     * Same split as setCurrentType: with an empty parent it starts level i directly, otherwise it
     * replays the select animations and stores i as the parent's selected index.
     */
    public void setIndex(int i) {

        parent.refreshLayout();

        if (parent.childrenList == null || parent.childrenList.size() == 0) {

            GameConfigManager.startLevel(i);

        } else {

            refresh();

            parent.selectedIndex = i;

        }

    }

    /**
     * Runs the update hook of every pooled button, including those not shown for the current type.
     */
    public void refreshAll() {
        for (int i = 0; i < buttons.size(); ++i) {
            ((StoreItemEntity) buttons.get(i)).onUpdateHook();
        }
    }

    public void refresh() {
        reapplyStates();
    }

    /**
     * Picks the config section by item category: 7 and 1 read "guns", 8 reads "melee", 0 reads
     * "character", and 9 reads the first piece of the key split on "X"; any other category returns
     * null.
     */
    public JsonValue getJsonFor(String dataName) {
        if (ShopManager.getItemCategory(dataName) == 7 || ShopManager.getItemCategory(dataName) == 1) {
            return this.jsonConfig.get("guns");
        } else if (ShopManager.getItemCategory(dataName) == 8) {
            return this.jsonConfig.get("melee");
        } else if (ShopManager.getItemCategory(dataName) == 0) {
            return this.jsonConfig.get("character");
        } else if (ShopManager.getItemCategory(dataName) == 9) {
            return this.jsonConfig.get(GeometryUtils.splitByRegex(dataName, "X")[0]);
        }
        return null;
    }

    /**
     * Returns to list mode: every child is shown at scale 1 with store mode off, the parent is
     * made non-interactive, and the child matching the selected id reruns its steam actions.
     */
    public void showAll() {

        StoreLevel parent = this.parent;
        ObjectList childrenList = parent.childrenList;
        parent.interactive = false;

        for (int i = 0; i < childrenList.size(); i++) {

            StoreItemEntity entityButton = (StoreItemEntity) childrenList.get(i);
            entityButton.hide = false;

            entityButton.storeMode = false;
            entityButton.scale = 1;
            if (entityButton.label == StoreUtils.getSelectedId()) entityButton.runActions(entityButton.steamActions);

        }

    }

    /**
     * Only the first entry of buttonTypeMapping decides the class of the whole pool: 515 gives
     * StoreItemButton with ID 1009, and anything else gives StoreItemEntity with ID 1007.
     * switchType removes active entities by these two IDs.
     */
    public final StoreItemEntity createButton(MapObjectData entityMapInfo, String[] buttonMapping, int[] buttonTypeMapping) {
        if (buttonTypeMapping[0] == 515) {
            return new StoreItemButton(skeletonData, entityMapInfo, 2, 1009);
        }
        return new StoreItemEntity(skeletonData, entityMapInfo, 2, 1007);
    }

    /**
     * Opposite of showAll: every child enters store mode, all but the selected one are hidden, the
     * selected one grows to 1.5, and the parent becomes interactive.
     */
    public void hideOthers() {
        ObjectList childrenList = parent.childrenList;
        for (int i = 0; i < childrenList.size(); i++) {
            StoreItemEntity entityButton = (StoreItemEntity) childrenList.get(i);

            entityButton.storeMode = true;

            if (!entityButton.label.equals(StoreUtils.getSelectedId())) {
                entityButton.hide = true;
            } else {
                entityButton.scale = 1.5f;
            }
        }

        parent.interactive = true;
    }

    /**
     * Types whose mapping string is empty are skipped, so they get no stringsByState entry and
     * switchType lays out nothing for them. maxCount only grows, and a category with no items
     * counts as 0.
     */
    public void loadConfig(int[] buttonTypeMapping, String[] buttonMapping) {

        stringsByState = new ObjectMap();
        loadSkeleton();

        buttons = new ObjectList();

        for (int i = 0; i < buttonTypeMapping.length; i++) {
            if (!buttonMapping[i].equals("")) {

                String[] theStrings = (String[]) ConfigStore.categoryItems.get("" + buttonMapping[i]);

                stringsByState.put(buttonTypeMapping[i], theStrings);

                int count = stringsByState.get(buttonTypeMapping[i]) == null ? 0 : ((String[]) stringsByState.get(buttonTypeMapping[i])).length;

                if (maxCount < count)
                    maxCount = count;
            }
        }
    }

    public void loadSkeleton() {
        skeletonData = new SpineLoader();
        // The atlas and the binary skeleton come from the same path. The 0.972 scale is set before
        // readSkeletonData, so it is applied to the data as it loads.
        skeletonData.atlas = Bitmap.loadTextureAtlas("Images/GUI/Menu/GUIPallate/skeleton" + ".atlas");
        SkeletonBinary skeletonBinary = new SkeletonBinary(skeletonData.atlas);
        skeletonBinary.setScale(0.972f);
        skeletonData.skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal("Images/GUI/Menu/GUIPallate/skeleton" + ".skel"));
    }

    /**
     * Finds the child whose label equals the selected id, stores that id again and resets the
     * child's selected state, then sends GUI event 8000; nothing happens when the parent or its
     * children are missing.
     */
    public void resetSelection() {
        if (parent != null && parent.childrenList != null) {
            for (int i = 0; i < parent.childrenList.size(); i++) {
                StoreItemEntity lb = (StoreItemEntity) parent.childrenList.get(i);
                if (lb.label != null && lb.label.equals(StoreUtils.getSelectedId())) {
                    StoreUtils.setSelectedId(lb.label);
                    lb.resetSelectedState();
                }
            }
            LevelManager.getInstance().sendGuiEvent(8000);
        }
    }

    /**
     * Tells the player that an item was received (DailyReward on purchase), with the item's shop
     * name, as ReceivedItemPopup titles it.
     */
    public void showReceivedPopup(String itemId) {
        PlatformService.showOkMessage("You Received", ShopManager.getFlavorText(itemId));
    }

    /**
     * Detaches and hides each child whose label matches s, ignoring case, and then lays the
     * remaining children out again.
     */
    public void removeButtonsNamed(String s) {
        for (int i = 0; i < parent.childrenList.size(); i++) {
            StoreItemEntity entityButton = (StoreItemEntity) parent.childrenList.get(i);

            if (entityButton.label.equalsIgnoreCase(s)) {
                parent.removeChild(entityButton);
                entityButton.hide = true;
            }
        }

        layoutButtons();
    }

    /**
     * Resets the parent to its map position and chains the children: the first goes at the
     * parent's x, and each next one at the previous x plus spacing plus the previous animation
     * width. Example: parent x 0, width 200 and spacing 100 give 0, 300, 600.
     */
    public void layoutButtons() {

        for (int i = 0; i < parent.childrenList.size(); i++) {
            parent.position.x = parent.entityMapInfo.position[0];
            parent.position.y = parent.entityMapInfo.position[1];
            if (i == 0) {
                ((GameEntity) parent.childrenList.get(i)).position.x = parent.position.x;

            } else {
                ((GameEntity) parent.childrenList.get(i)).position.x =
                        ((GameEntity) parent.childrenList.get(i - 1)).position.x
                                + spacing + ((StoreItemEntity) parent.childrenList.get(i - 1)).animator.animation.getWidth();
            }
        }
    }

    /**
     * Plays each child's select animation once.
     */
    public final void reapplyStates() {

        for (int i = 0; i < parent.childrenList.size(); i++) {
            ((StoreItemEntity) parent.childrenList.get(i)).playAnimation(((StoreItemEntity) parent.childrenList.get(i)).selectState, 1);
        }
    }


    /**
     * Rebuilds the row for newType. It picks spacing and hides menu items, then unlocks the parent
     * at its map position. Next it detaches every pooled button and drops active entities with ID
     * 1007 or 1009. It then sets up one button per key and selects selectedName, or the first key
     * when that is null. For 517 and 518 it finally hides locked children and lays the row out
     * again.
     */
    public void switchType(int newType, String selectedName, GameScreen playingScene) {

        // For 515, pooled buttons leave the active list and the world, and no buttons are laid out
        // further down.
        if (newType == 515) {

            for (int i = 0; i < buttons.size(); i++) {
                if (LevelManager.getInstance().activeEntities.contains((ButtonEntity) buttons.get(i))) {
                    LevelManager.getInstance().activeEntities.removeItem((ButtonEntity) buttons.get(i));
                    if (playingScene.world != null) playingScene.world.removeButton((PlaybackControl) buttons.get(i));

                }
            }
            MainMenuRegistry.clearItems();
            spacing = 100;

        } else if (newType == 517 || newType == 519 || newType == 518) {

            for (int i = 0; i < MainMenuRegistry.menuButtons.size(); ++i) {
                ((MainMenuButton) MainMenuRegistry.menuButtons.get(i)).hideAll();
            }
            MainMenuRegistry.clearItems();
            if (GameConfigManager.lowEndMode) {
                spacing = 25;
            } else {
                spacing = 100;
            }

        } else if (newType == 519) {
            spacing = 100;
        } else {
            // Any other type uses the widest gap, 250.
            spacing = 250f;
        }

        currentType = newType;
        StoreLevel parent = this.parent;
        parent.locked = false;
        parent.position.y = parent.entityMapInfo.position[1];
        parent.position.x = parent.entityMapInfo.position[0];
        // Scrolling starts again from the map position.
        parent.scrollX = parent.position.x;

        for (int i = 0; i < buttons.size(); i++) {
            LevelManager.getInstance().allEntities.removeItem((GameEntity) buttons.get(i));
        }
        parent.removeAllChildren();

        String[] buttonStrings = ((String[]) stringsByState.get(newType));
        // After removeAt, i is stepped back so the entry that moves into slot i is checked too.
        for (int i = 0; i < LevelManager.getInstance().activeEntities.size(); i++) {
            // Every active entity is cast to ButtonEntity here, so the list must hold only
            // ButtonEntity instances.
            ButtonEntity obj = (ButtonEntity) LevelManager.getInstance().activeEntities.get(i);
            if (obj.ID == 1007 || obj.ID == 1009) {
                LevelManager.getInstance().activeEntities.removeAt(i);
                i--;
                if (playingScene.world != null) playingScene.world.removeButton(obj);
            }
        }

        // A type with no strings (an empty mapping entry) lays out no buttons.
        if (newType != 515 && buttonStrings != null) {
            if (selectedName == null) {
                // A null selectedName falls back to the first key, so the list must not be empty.
                selectedName = buttonStrings[0];
            }

            StoreUtils.setSelectedId(selectedName);
            // The selection is named by id alone; the index is set to -999.
            StoreUtils.setSelectedIndex(-999);
            LevelManager.getInstance().sendGuiEvent(8000);

            StoreItemEntity currentSelected = null;
            for (int i = 0; i < buttonStrings.length; i++) {
                // buttons.get(i) relies on the pool being at least as long as any type's key list,
                // which maxCount provides.
                StoreItemEntity button = (StoreItemEntity) buttons.get(i);
                // free store items (price 0) are left out of the list
                if (!(button instanceof StoreItemButton) || ShopManager.computeTotalValue(buttonStrings[i], 100, 0) != 0.0f) {
                    if (i == 0) {
                        button.position.x = this.parent.position.x;
                    } else {
                        button.position.x = ((StoreItemEntity) buttons.get(i - 1)).position.x + spacing + ((StoreItemEntity) buttons.get(i - 1)).animator.animation.getWidth();
                    }
                    // setup receives its action type from resolveTypeId and its config section
                    // from getJsonFor.
                    button.setup(buttonStrings[i], resolveTypeId(buttonStrings[i]), getJsonFor(buttonStrings[i]));
                    LevelManager.getInstance().activeEntities.addItem(button);
                    if (playingScene.world != null) playingScene.world.addButton(button);
                    button.position.z = this.parent.position.z;
                    this.parent.addChild(button);

                    // The button matching the selected name becomes StoreItemEntity.current and
                    // resets its selected state.
                    if (selectedName.equals(button.label)) {
                        StoreItemEntity.current = button;
                        button.resetSelectedState();
                        currentSelected = button;
                    }
                }
            }
            visibleCount = buttonStrings.length;

            if (currentSelected != null) {
                StoreItemEntity next = currentSelected;
                // A StoreItemEntity selection is released at its own position as if tapped; a
                // StoreItemButton selection (ID 1009) is not.
                if (next.ID != 1009) {
                    next.onReleased(0, (int) next.position.x, (int) next.position.y);
                }
            }
        }


        // Only 517 and 518 filter locked children and lay the row out again; layout errors are
        // swallowed and printed only with debugLogging on.
        if (newType == 518 || newType == 517) {

            ShopManager.hideLockedChildren(this);
            try {
                layoutButtons();
            } catch (Exception err) {
                if (GameConfigManager.debugLogging) err.printStackTrace();
            }
        }

    }

}
