/*
 * Static helpers for the store screens: cached loading of item images and Spine animations,
 * evaluation of named visibility conditions for store buttons, and lookup of item and player stat
 * values. Images and animations are cached in two static maps. clearAll and disposeCaches dispose
 * every cached object and drop the maps, reset installs empty maps, and the loaders recreate a
 * missing map when needed. The selected item id and index are shared static state read by
 * checkCondition, and the stat lookups treat an index of -999 as a request that is not about a
 * shop item.
 */
package app.mission;

import app.core.GamePrefs;
import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.entities.SpineLoader;
import app.entity.StatEntity;
import app.gameobjects.ItemLookup;
import app.gameobjects.ItemTable;
import app.gameobjects.PlayerCharacter;
import app.gameobjects.PlayerProgress;
import app.input.InputSettings;
import app.items.StoreItem;
import app.shop.ConfigStore;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.platform.Bitmap;
import com.taltavik.newgameproject.MissionState;

public class StoreUtils {
    /**
     * -999 is the no-selection sentinel. getItemStat and getLevelStat read a -999 index as a
     * request for a player-level stat key.
     */
    public static int selectedIndex = -999;
    public static String selectedId = null;
    /**
     * Bitmaps keyed by the image key after loadImage's suffix rule, so the built and unbuilt
     * versions of one item are cached separately.
     */
    public static ObjectMap imageCache;//ObjectMap<String,Bitmap>
    /**
     * SpineLoaders keyed by item name only, not by path or scale.
     */
    public static ObjectMap animationCache;//ObjectMap<String, SpineLoader>
    public static int counter = 0;
    public boolean ready = false;

    /**
     * Disposes every cached animation and image, drops both maps and clears the cost icons; the
     * loaders recreate the maps on next use.
     */
    public static void clearAll() {
        if(animationCache!=null)
        {
            ObjectIterator keys=animationCache.keyIterator();
            while(keys.next()){
                ((SpineLoader)animationCache.get((String)keys.current())).dispose();
            }
            animationCache.clear();
            animationCache = null;
        }

        if(imageCache!=null) {
            ObjectIterator keys=imageCache.keyIterator();
            while(keys.next()){
                ((Bitmap)imageCache.get((String)keys.current())).dispose();
            }
            imageCache.clear();
            imageCache = null;
        }
       AnimationIds.clearCostIcons();

    }

    /**
     * Like clearAll, but it skips null entries, sets both maps to null even when they already
     * were, and leaves the cost icons alone.
     */
    public static void disposeCaches() {

        if(animationCache!=null)
        {
            ObjectIterator keys=animationCache.keyIterator();
            while(keys.next()){
                if(animationCache.get((String)keys.current())!=null)
                    ((SpineLoader)animationCache.get((String)keys.current())).dispose();
            }
            animationCache.clear();
        }
        animationCache = null;

        if(imageCache!=null) {
            ObjectIterator keys=imageCache.keyIterator();
            while(keys.next()){
                if(imageCache.get((String)keys.current())!=null)
                    ((Bitmap)imageCache.get((String)keys.current())).dispose();
            }
            imageCache.clear();
        }
        imageCache = null;
    }

    /**
     * Leaves both caches as new empty maps without disposing what they held, with counter at 0 and
     * no selection.
     */
    public static void reset() {
        animationCache = null;
        imageCache = null;
        counter = 0;
        selectedId = null;
        selectedIndex = -999;
        animationCache = new ObjectMap();
        imageCache = new ObjectMap();
        counter = 0;
        selectedId = null;
        selectedIndex = -999;
        animationCache = new ObjectMap();
        imageCache = new ObjectMap();
        counter = 0;
        selectedIndex = -999;
        selectedId = null;
        imageCache = new ObjectMap();
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int selectedIndex) {
        StoreUtils.selectedIndex = selectedIndex;
    }

    public static String getSelectedId() {
        return selectedId;
    }

    public static void setSelectedId(String selectedId) {
        StoreUtils.selectedId = selectedId;
    }

    /**
     * Returns the cached Bitmap for the item, loading and caching it on a miss. It returns null
     * when loading throws, and because nothing is cached in that case, the next call tries the
     * file again.
     */
    public static Bitmap loadImage (String item) {

            // Items of category 2 or 3 that are built use a different key and file, formed by
            // appending a fixed suffix to the name.
            if(item!=null&&ShopManager.containsItem(item) && (ShopManager.getItemCategory(item)==2 || ShopManager.getItemCategory(item)==3)){
                if(ShopManager.getItem(item).isBuilt) {

                    item +="India";
                }
            }

        // A null cache is created here, so loadImage works even before reset has run.
        if(imageCache!=null&&imageCache.containsKey(item)) {
            return  (Bitmap)imageCache.get(item);
        }else if(imageCache==null)
        {
            imageCache=new ObjectMap();
        }

        Bitmap img = null;
        try {

            // The key is appended to the directory path as is, with no extension added.
            img = new Bitmap("Images/GUI/storeItemAssets/images/" + item);
            imageCache.put(item,img);
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return img;
    }


    /**
     * Rare items unlock at score multiplier 4 and legendary items at 6: with multiplier 5,
     * isRareLocked is false and isLegendaryLocked is true.
     */
    public static boolean isRareLocked() {
        boolean locked = true;
        if (PlayerProgress.scoreMultiplier >= 4) locked = false;
        return locked;
    }

    public static boolean isLegendaryLocked() {
        boolean locked = true;
        if (PlayerProgress.scoreMultiplier >= 6) locked = false;
        return locked;
    }

    /**
     * Checks the level's image cache by path first, then this class's cache by name, and loads the
     * atlas and binary skeleton only on a miss. The scale applies only to that first load; later
     * calls get the cached loader whatever scale they pass.
     */
    public static SpineLoader loadAnimation(float scale, String itemName) {


        String filePath = "Images/GUI/storeItemAssets/animations/" + itemName + "/";

        if(LevelManager.getInstance()!=null && LevelManager.getInstance().imageCache.containsKey(filePath)) {
            return (SpineLoader)LevelManager.getInstance().imageCache.get(filePath);
        }

        if(animationCache!=null && animationCache.get(itemName)!=null){
            return (SpineLoader)animationCache.get(itemName);
        }

        TextureAtlas atlas=null;
        try {
            atlas = Bitmap.loadTextureAtlas(filePath+"/skeleton.atlas");
        } catch (Exception e) {
           // An atlas load failure is only logged, and only when debug logging is on; loading
           // carries on.
           if(GameConfigManager.debugLogging)e.printStackTrace();
        }


        SkeletonBinary s = new SkeletonBinary(atlas);
        s.setScale(scale);

        SkeletonData data= s.readSkeletonData(Gdx.files.internal(filePath+"skeleton.skel"));
        SpineLoader loader = new SpineLoader(atlas,data);
        if(animationCache==null) {
            animationCache = new ObjectMap();
        }
        // Cached under the item name, the key the second lookup above uses.
        animationCache.put(itemName, loader);
        return loader;
    }


    /**
     * Maps a condition name from a store button to a boolean; null or any unrecognised name gives
     * true. Names are tested in order, some with exact equals, some ignoring case and some with
     * contains. A string that contains an earlier contains-keyword therefore takes that branch
     * first.
     */
    public static boolean checkCondition(ButtonEntity sender, String condition) {
        if (condition == null) return true;

        if (condition.equals("soundStatus")) {
            return PlayerProgress.isSfxOn();

                }
            else if (condition.equalsIgnoreCase("isPaidBuild") || condition.equalsIgnoreCase("isPadBuild")) {
                return GameConfigManager.isPaidBuild;
            } else if (condition.equalsIgnoreCase("isNotPaidBuild")) {
                return !GameConfigManager.isPaidBuild;
            } else if (condition.equals("noCommonLootCrates")) {
                if (PlayerProgress.getCommonCrates() <= 0) {
                    return true;

                        }
                return false;
            } else if (condition.equals("hasCommonLootCrates")) {
                if (PlayerProgress.getCommonCrates() <= 0) {
                    return false;

                        }
                return true;
            } else if (condition.equals("noRareLootCrates")) {
                if (PlayerProgress.getRareCrates() <= 0) {
                    return true;

                        }
                return false;
            } else if (condition.equals("hasRareLootCrates")) {
                if (PlayerProgress.getRareCrates() <= 0) {
                    return false;

                        }
                return true;
            } else if (condition.equals("noLegendaryLootCrates")) {
                if (PlayerProgress.getLegendaryCrates() <= 0) {
                    return true;

                        }
                return false;
            } else if (condition.equals("hasLegendaryLootCrates")) {
                if (PlayerProgress.getLegendaryCrates() <= 0) {
                    return false;

                        }
                return true;
            } else if (condition.equals("itemUnlocked")) {
                // The selected-item branches return false when nothing is selected or ShopManager
                // does not know the id. isAvailableInChest is the exception and returns true in
                // that case.
                if (getSelectedId() != null && ShopManager.containsItem(getSelectedId()))
                    return ShopManager.isItemPremium(getSelectedId());
                else
                    return false;
            } else if (condition.equals("itemlocked")) {
                if (getSelectedId() != null && ShopManager.containsItem(getSelectedId()))
                    return !ShopManager.isItemPremium(getSelectedId());
                else
                    return false;
            } else if (condition.equals("isItemPurchased")) {
                if (getSelectedId() != null && ShopManager.containsItem(getSelectedId()))
                    return ShopManager.isItemInShop(getSelectedId());
                else
                    return false;
            } else if (condition.equals("isAvailableInChest")) {
                // True when the item's weapon type is the empty string.
                if (getSelectedId() != null && ShopManager.containsItem(getSelectedId()))
                    return ShopManager.getItem(getSelectedId()).weaponType.equalsIgnoreCase("");
                else
                    return true;
            } else if (condition.equalsIgnoreCase("youtubeLikeDone")) {
                // Each social action counts as done once any value is stored under its preference
                // key.
                return GamePrefs.getString(ConfigStore.socialKeys.youtube, null) != null;
            } else if (condition.equalsIgnoreCase("facebookLikeDone")) {
                return GamePrefs.getString(ConfigStore.socialKeys.facebook, null) != null;
            } else if (condition.equalsIgnoreCase("twitterLikeDone")) {
                return GamePrefs.getString(ConfigStore.socialKeys.twitter, null) != null;
            } else if (condition.equalsIgnoreCase("lowLife")) {
                // True when the player has more than two lives.
                return PlayerProgress.getLives() > 2;
            } else if (condition.equals("isSteamBuild")) {
                return true;
            } else if (condition.equals("isAmazonBuild")) {
                return false;
            } else if (condition.equals("isNotSteamBuild")) {
                return false;
            }else if (condition.equals("isAndroidBuild")) {
              return true;
            }else if(condition.equals("isAndroid")){
                return PlatformService.isIOS() == false;
            }else if (condition.equals("isSurvivalUnlocked")) {
                // isSurvivalUnlocked is true while the multiplier is below 3; isTimeTrialLocked
                // and isBossRushUnlocked are true while it is below 5.
                return PlayerProgress.scoreMultiplier < 3;
            } else if (condition.equals("isTimeTrialLocked")) {
                return PlayerProgress.scoreMultiplier < 5;
            } else if (condition.equals("isLegendaryCrateLocked")) {
                return isLegendaryLocked();
            }else if (condition.equals("isRareCrateLocked")) {
                return isRareLocked();
            }else if (condition.equals("ispurchased")) {
                return true;
            } else if (condition.equals("lessThan1GbRam")) {
                return PlatformService.isLowDensity();
            } else if (condition.equals("hideOnLevel1")) {
                return MissionState.levelNumber == 1;
            } else if (condition.equals("hideOnLastLevel")) {
                return MissionState.levelNumber == 9;
            } else if (condition.contains("checkCount")) {
                // Expects the form checkCount|itemName; the part after the first bar is the item
                // id.
                String[] data = GeometryUtils.splitByRegex(condition, "\\|");
                return ShopManager.isItemReadyToUse(data[1]);
            } else if (condition.contains("isBossRushUnlocked")) {
                return PlayerProgress.scoreMultiplier < 5;
            } else if (condition.contains("isNoCrateAvailable")) {
                // True only when all three crate counts are zero or less.
                return PlayerProgress.getCommonCrates() > 0 || PlayerProgress.getRareCrates() > 0 || PlayerProgress.getLegendaryCrates() > 0 ? false : true;
            } else if (condition.equals("isNotPurchased")) {
                return getSelectedId() == null || ShopManager.isItemInShop(getSelectedId()) == false;
            } else if (condition.equals("musicStatus")) {
                return PlayerProgress.isMusicOn();
            } else if (condition.equals("vibrationStatus")) {
                return PlayerProgress.isVibrationEnabled();
            } else if (condition.contains("isEquipped")) {
                // Reads sender.dataName, so this branch needs a non-null sender; an empty or null
                // name gives false.
                if (sender.dataName != null && !sender.dataName.equals(""))
                    return ShopManager.isEquippable(sender.dataName);
                else
                    return false;
            } else if (condition.equals("gpgs")) {
                return false;
            } else if (condition.contains("checkView")) {
                if (GameManager.currentCanvas != null) {
                    // Expects name>ViewName; the view name is mapped to an id and compared with
                    // the current canvas's platform type. showOnlyInView below returns the
                    // inverse, and returns true when there is no canvas.
                    String[] splitCondition = GeometryUtils.splitByRegex(condition, ">");
                    return GameConstants.getViewId(splitCondition[1]) == GameManager.currentCanvas.platformType;
                } else return false;
            } else if (condition.contains("showOnlyInView")) {
                if (GameManager.currentCanvas != null) {
                    String[] splitCondition = GeometryUtils.splitByRegex(condition, ">");
                    return GameConstants.getViewId(splitCondition[1]) != GameManager.currentCanvas.platformType;
                } else return true;
            }
            else if (condition.equals("hasStaminaOrEneryDrink")) {
              // True when the player has energy drinks or the difficulty is zero or more; the next
              // condition is its exact negation.
              return PlayerProgress.getEnergyDrinks() > 0 || PlayerProgress.getDifficulty() >= 0;
            }else if (condition.equals("hasNoStaminaAndEnergyDrink")) {
                return !(PlayerProgress.getEnergyDrinks() > 0 || PlayerProgress.getDifficulty() >= 0);
            }else if (condition.equals("mappingTypeController")) {
                // Mapping type 2 is read as controller and 1 as keyboard.
                return InputSettings.mappingType == 2;
            }else if (condition.equals("mappingTypeKeyboard")) {
                return InputSettings.mappingType == 1;
            }else if (condition.equals("mappingTypeController")) {
                return InputSettings.mappingType == 1;
            }else if (condition.equals("windowedMode")) {
                return !PlatformService.isFullscreen();
            }else if(condition.toLowerCase().contains("AG2Action".toLowerCase())){
                return false;
            }else if(condition.toLowerCase().contains("isSelectedItemLocked".toLowerCase())){
                if(getSelectedId()==null)return false;
                return !ShopManager.isItemPremium(getSelectedId());
            }
            return true;
    }

    /**
     * Display scale by item category: 0 gives 0.5, categories 1, 7, 8 and 9 give 0.45, and every
     * other category gives 0.35.
     */
    public static float getScale(String title) {
        int itemType = ShopManager.getItemCategory(title);
        if (itemType == 0) {
            return 0.5f;
        } else {

            if(itemType == 7 || itemType == 1 || itemType == 9 || itemType == 8){
                return 0.45F;
            }
            return 0.35f;
        }
    }

    /**
     * Returns the item's value at the given upgrade index as a float, parsed from ShopManager's
     * description text. It returns 0 for a null name, an index ShopManager does not report as
     * purchasable, or the -999 sentinel. When the text is MaxUpgradeReached it falls back to
     * getItemStat with a null sender.
     */
    public static float getStatValue(String propertyName, int index) {
        if (propertyName == null || !ShopManager.isPurchasable(propertyName, index) || index == -999) return 0;
        String res = ShopManager.getItemDescription(index, propertyName);
        if (res.equals("MaxUpgradeReached")) {
            return getItemStat(propertyName, index, null);
        }
        return Float.parseFloat(res);
    }

    /**
     * Works in two modes. With index -999, the item string names a player stat or requirement
     * check, and unknown keys give 0. Otherwise it names a shop item whose stat label at that
     * index is parsed as a float, with 0 for empty, unpurchasable or unparsable input.
     */
    public static float getItemStat(String item, int index,StatEntity sender) {
        if (index == -999) {
            // stamina|N gives 1 when the player's difficulty is at least N: stamina|2 gives 1 with
            // difficulty 3 and 0 with difficulty 1. levelStaminaBlock does not match here because
            // its S is upper-case.
            if (item.contains("stamina")) {
                String[] data = GeometryUtils.splitByRegex(item, "\\|");
                int difficulty = Integer.parseInt(data[1]);
                if (PlayerProgress.getDifficulty() >= difficulty) return 1f;
                return 0f;
            } else if (item.contains("levelStaminaBlock")) {
                String[] data = GeometryUtils.splitByRegex(item, "\\|");
                int staminaReq = Integer.parseInt(data[1]);
                // Side missions take the stamina cost from the parent's area and gameMode
                // attributes. Other screens look the level up by its levelName attribute, and any
                // failure there gives 0.
                if (sender.parent.name.contains("sideMission")) {
                    int staminaCost = SideMissionManager.getStaminaCost(Integer.parseInt((String) sender.parent.entityMapInfo.attributes.get("area")), Integer.parseInt((String) sender.parent.entityMapInfo.attributes.get("gameMode")));
                    if (staminaCost >= staminaReq) return 1f;
                    else
                        return 0f;
                } else {
                    int levelStamina;
                    try {
                        levelStamina = com.taltavik.newgameproject.LevelManager.findLevel(Integer.parseInt((String) sender.parent.entityMapInfo.attributes.get("levelName"))).getStaminaCost();
                    } catch (Exception e) {
                        if(GameConfigManager.debugLogging)e.printStackTrace();
                        return 0f;
                    }
                    if (levelStamina >= staminaReq) return 1f;
                    else
                        return 0f;
                }
            } else if (item.equals("playerRank")) {
                return PlayerProgress.scoreMultiplier;
            } else if (item.equals("soundMultiplier")) {
                return PlayerProgress.getSfxVolume();
            } else if (item.equals("musicMultiplier")) {
                return PlayerProgress.getMusicVolume();
            } else if (item.equals("xp")) {
                // At the top of the table the current entry's weight is returned, otherwise the
                // elapsed time. With 10 entries, multiplier 9 gives elapsed time and multiplier 10
                // gives entry 10's weight.
                if (PlayerProgress.scoreMultiplier + 1 > ItemTable.getCount())
                    return ItemTable.getEntryWeight(PlayerProgress.scoreMultiplier);
                return PlayerProgress.elapsedTime;
            }
        } else {
            if (item == null || item == "" || !ShopManager.isPurchasable(item, index)) return 0;
            try {
                return Float.parseFloat(ShopManager.getStatLabel(index, item));
            } catch (Exception e) {
                return 0;
            }
        }
            return 0;
    }

    /**
     * Counterpart to getItemStat for the same keys. With index -999 it returns a fixed 1 for
     * stamina and both volumes, the table size for playerRank, and the next entry's weight for xp
     * (the current entry's at the top of the table); unknown keys give 1. Otherwise it returns
     * ShopManager's stat value, or 0 for a null or unpurchasable item.
     */
    public static float getLevelStat(String item,int index){
        if (index==-999){
            if (item.equals("stamina")) {
                return 1;
            }  else if (item.equals("playerRank")) {
                return ItemTable.getCount();
            }
            else if (item.equals("soundMultiplier")) {
                return 1;
            }
            else if (item.equals("musicMultiplier")) {
                return 1;
            }else if (item.equals("xp")) {
                if (PlayerProgress.scoreMultiplier + 1 > ItemTable.getCount())
                     return ItemTable.getEntryWeight(PlayerProgress.scoreMultiplier);
                return ItemTable.getEntryWeight(PlayerProgress.scoreMultiplier + 1);
            }
        }else {
            if (item==null  || !ShopManager.isPurchasable(item, index)) return 0;
            return ShopManager.getStatValue(index,item);
        }
          return 1;
    }

    /**
     * Returns the image for the item that ItemLookup picks from the map for this player, loaded
     * through loadImage and its cache. It returns null if the map is null or no item matches.
     */
    public static Bitmap findItemBitmap(ObjectMap items, PlayerCharacter player) {
        if (items == null) return null;
        StoreItem storeItem = ItemLookup.findItem(items, player);
        if (storeItem == null) return null;
        return loadImage(storeItem.itemId);
    }
}
