/*
 * Holds one shop item's configuration and progress. populate reads an ItemInfo JSON block and a
 * set of level arrays, builds a table of ProductOffer entries per variant, and restores saved
 * level indexes, parts and cached prices from GamePrefs. Status, cost and build-time queries take
 * either a variant index or one of two special indexes, 100 for build and 101 for unlock.
 * applyAction changes state by purchasing, saving or upgrading, and each of these persists the
 * level indexes as a pipe-joined string under saveKey. populate must run before the other methods,
 * because levels and levelIndexes are created there.
 */
package app.shop;

import com.taltavik.gamemanager.GeometryUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import app.core.GamePrefs;
import app.core.ObjectList;
import app.debug.DebugManager;
import app.gameobjects.Inventory;
import app.gameobjects.Wallet;

public class ItemUpgrade
{
    public final String itemId;
    /**
     * levels[v][k] is offer k of variant v, and each row may have a different length.
     */
    public ProductOffer[][] levels;
    /**
     * Current level per variant, parallel to the outer array of levels; it is persisted as
     * "a|b|..." text.
     */
    public int[] levelIndexes;
    public String displayName;
    public String saveKey;
    public Vec3 unlockCost;
    public Vec3 buildCost;
    public Vec3 noCost;
    public long unlockBuildTime;
    public long purchaseBuildTime;
    public long purchaseBuildTimeGold;
    public boolean equipable;
    public boolean consumable;
    public int itemType;
    public boolean realMoney;
    public float buildDiscount;
    public float unlockDiscount;
    public String description;
    public String weaponType;
    /**
     * Set by markPurchased, either when loadLevels finds a saved entry or through applyAction
     * action 2.
     */
    public boolean isPurchased;
    public boolean cannotBeUpgraded;
    public boolean isHidden;
    public float rate = 0;
    public int upgradeCount = 0;
    public String label = "";
    public boolean isBuilt;
    public int currentParts;
    public int maxParts;
    /**
     * True after save(), or on load when a saved entry exists and the item type is not one of the
     * excluded types; getStatus and isMaxLevel use it to mean the item is built.
     */
    public boolean isSaved;
    public int maxCountAllowed = 9999999;
    public float offset = 0;
    public float expiryTime = 48;
    public int sortOrder;
    public boolean isEnabled;

    public String currencySymbol;


    public ItemUpgrade(String id, int type)
    {
        itemId = id;
        itemType = type;
    }

    public void populate(JsonValue jsonValue, int curType, JsonValue itemInfo)
    {
        DebugManager.instance.log("POPULATE INFORMATION FOR " + jsonValue.name);
        // saveKey is the JSON node's name, the same key loadLevels reads, so save and upgrade
        // write where loading looks.
        saveKey = jsonValue.name;
        // When itemInfo is non-null one child of jsonValue is the ItemInfo block, so it takes no
        // slot in levels; the loop further down skips that child wherever it sits.
        int itemsLen = itemInfo != null ? jsonValue.size - 1 : jsonValue.size;
        levels = new ProductOffer[itemsLen][];
        // levelIndexes has one slot per variant, matching the outer length of levels.
        levelIndexes = new int[levels.length];

        // Only the exact string "true" marks an item consumable; any other value leaves it false.
        consumable = itemInfo.has("consumable") && itemInfo.getString("consumable").equals("true");

        // Types 2, 3, 13 and 14 are consumable whatever the JSON says.
        if (curType == 2 || curType == 3 || curType == 13 || curType == 14)
        {
            consumable = true;
        }

        equipable = itemInfo.has("equipable");
        realMoney = itemInfo.has("realMoney");
        cannotBeUpgraded = itemInfo.has("cannotBeUpgraded");
        unlockCost = new Vec3(itemInfo.getString("unlockCost"));
        buildCost = new Vec3(itemInfo.getString("buildCost"));
        noCost = new Vec3("1,0,0");
        // The gold build time starts equal to the normal purchase time and is replaced only when
        // ItemInfo gives its own value.
        purchaseBuildTimeGold = purchaseBuildTime = TimeFormat.parseDuration(itemInfo.getString("purchaseBuildTime"));

        if (itemInfo.has("purchaseBuildTimeGold"))
        {
            purchaseBuildTimeGold = TimeFormat.parseDuration(itemInfo.getString("purchaseBuildTimeGold"));
        }

        unlockBuildTime = TimeFormat.parseDuration(itemInfo.getString("unlockBuildTime"));

        if (GameConfigManager.debugLogging)
        {
            unlockBuildTime = 0;
        }

        loadWeaponType(itemInfo);
        // loadLevels needs levelIndexes already allocated, because it sizes its default data from
        // that array and fills it; it also sets isSaved, which the parts logic below reads.
        loadLevels(jsonValue);

        description = itemInfo.has("description") ? itemInfo.getString("description") : "No description";
        // A missing entry falls back to the same limit as the field default; a non-integer value
        // throws NumberFormatException.
        maxCountAllowed = Integer.parseInt(itemInfo.has("maxCountAllowed") ? itemInfo.getString("maxCountAllowed") : "9999999");
        currencySymbol = "$";

        if (GameConfigManager.debugLogging)
        {
            currencySymbol = "";
        }

        // Only part-based types (8, 7, 1) track parts; maxParts defaults to 7, and the current
        // count comes from the "<itemId>_parts" preference that saveParts writes.
        if (hasParts())
        {
            if (itemInfo.has("maxParts"))
            {
                maxParts = Integer.parseInt(itemInfo.getString("maxParts"));
            }
            else
            {
                maxParts = 7;
            }
            currentParts = Integer.parseInt(GamePrefs.getString(itemId + "_parts", "0"));
        }

        // A saved item counts as fully assembled, whatever part count was stored.
        if (isSaved)
        {
            currentParts = maxParts;
        }

        if (itemInfo.has("displayName"))
        {
            displayName = itemInfo.getString("displayName");
        }

        // Level children fill levels in order through a separate slot counter, so the ItemInfo
        // child takes no slot wherever it sits.
        int levelSlot = 0;
        for (int i = 0; i < jsonValue.size; i++)
        {
            JsonValue jsonValue1 = jsonValue.get(i);
            if (!jsonValue1.name.equalsIgnoreCase("ItemInfo"))
            {
                levels[levelSlot] = new ProductOffer[jsonValue1.size];
                for (int j = 0; j < jsonValue1.size; j++)
                {

                    // Each level entry must supply value, buildTime, upgradeCost, instantBuildCost
                    // and speedUPCost; only the gold build time is optional and otherwise copies
                    // buildTime.
                    String value = jsonValue1.get(j).getString("value");


                    long pcBuildTime = TimeFormat.parseDuration(jsonValue1.get(j).getString("buildTime"));
                    long pcBuildTimeGold = pcBuildTime;

                    if (jsonValue1.get(j).has("buildTimeInMilliSecondsGold"))
                    {
                        pcBuildTimeGold = TimeFormat.parseDuration(jsonValue1.get(j).getString("buildTimeInMilliSecondsGold"));
                    }
                    Vec3 upgradeCost = new Vec3(jsonValue1.get(j).getString("upgradeCost"));
                    // This local buildCost shadows the field, so the item's own build cost is left
                    // unchanged.
                    Vec3 buildCost = new Vec3(jsonValue1.get(j).getString("instantBuildCost"));
                    Vec3 runSpeedUpCost = new Vec3(jsonValue1.get(j).getString("speedUPCost"));

                    ProductOffer productCost = new ProductOffer(upgradeCost, buildCost, runSpeedUpCost, value, pcBuildTime, pcBuildTimeGold);

                    levels[levelSlot][j] = productCost;
                }
                levelSlot++;
            }
        }

        // label copies displayName, so it stays null when ItemInfo has no displayName.
        label = displayName;

        if (itemInfo.has("expiryTime"))
        {
            expiryTime = Float.parseFloat(itemInfo.getString("expiryTime"));
        }

        // Cached store prices are applied only when debug logging is off.
        if (!GameConfigManager.debugLogging)
        {
            loadCachedInfo();
        }

        // In debug mode these resets run last, so they override every cost and time loaded above.
        if (GameConfigManager.debugLogging)
        {
            unlockCost = new Vec3("0,0,0");
            unlockBuildTime = 0;
            purchaseBuildTime = 0;
            purchaseBuildTimeGold = 0;
        }
    }

    //<editor-fold desc="Upgrade Item Core">
    public void updateCount(int selectedCurrency)
    {
        // Completing a build is handed to BuildQueue under this item's id.
        BuildQueue.finishBuild(itemId, selectedCurrency);
    }

    public void saveParts()
    {
        // Stored as decimal text, which populate parses back with Integer.parseInt.
        GamePrefs.putString(itemId + "_parts", currentParts + "");
    }

    public void onUnlock()
    {

    }

    public void onInit()
    {

    }

    public void reset()
    {
    }

    public int getLevel(int varIndex)
    {
        // Only real variant indexes are valid here; 100 and 101 are not slots in levelIndexes.
        return levelIndexes[varIndex];
    }

    // Status code for the given index and currency; index 101 is unlock, 100 is build
    public int getStatus(int varIndex, int selectedCurrency, int selectedBoostIndex)
    {
        // An active build overrides every other state, so code 9 wins even for an unpurchased
        // item.
        if (BuildQueue.isBuilding(itemId, varIndex))
        {
            return 9;
        }

        // When not purchased (unlock not yet done)
        if (!isPurchased)
        {
            // Before purchase, only the unlock index is actionable, and every other index reports
            // 8.
            if (varIndex != 101)
            {
                return 8;
            }
            if (unlockCost.isZero())
            {
                return 15;
            }
            // isZero means the item is free in all currencies (15); isZeroAt means it is free only
            // in the chosen one (11).
            if (unlockCost.isZeroAt(selectedCurrency))
            {
                return 11;
            }

            // Example: unpurchased, index 101, a nonzero unlock cost and a short wallet give 4;
            // enough funds give 3.
            if (!Wallet.canAfford(unlockCost.getValue(selectedCurrency), selectedCurrency))
            {
                return 4;
            }
            return 3;
        }
        else
        {
            // Once purchased, the unlock index reports 10.
            if (varIndex == 101)
            {
                return 10;
            }
        }

        // Purchased but not yet built: the build index gives 2 or 4 depending on funds, and every
        // variant index gives 7.
        if (!isSaved)
        {
            if (varIndex == 100)
            {
                if (Wallet.canAfford(buildCost.getValue(selectedCurrency), selectedCurrency))
                {
                    return 2;
                }
                return 4;
            }

            return 7;
        }

        // Built items report 5 for the build index.
        if (varIndex == 100)
        {
            return 5;
        }

        if (!hasNextLevel(varIndex))
        {
            return 12;
        }

        // The next level's discounted price is checked against the wallet; 4 is the same
        // cannot-afford code used for unlock and build.
        if (Wallet.canAfford(levels[varIndex][levelIndexes[varIndex] + 1].getDiscountedValue(selectedCurrency), selectedCurrency))
        {
            return 1;
        }
        return 4;
    }

    public String getNextValue(int varIndex)
    {
        if (!hasNextLevel(varIndex))
        {
            return "MaxUpgradeReached";
        }
        // Returns the product id of the next offer, or the sentinel text at the last level.
        return levels[varIndex][levelIndexes[varIndex] + 1].getProductId();
    }

    public String getCurrentValue(int varIndex)
    {
        return levels[varIndex][levelIndexes[varIndex]].getProductId();
    }

    public String getValueAt(int varIndex, int levelIndex)
    {
        return levels[varIndex][levelIndex].getProductId();
    }

    public boolean hasNextLevel(int varIndex)
    {
        // Example: with 3 offers, index 2 returns false and index 1 returns true.
        return !(levelIndexes[varIndex] == levels[varIndex].length - 1);
    }

    public float getMaxValue(int varIndex)
    {
        ProductOffer[] arr = levels[varIndex];

        // Parses the last offer's product id as a float, so a non-numeric id throws
        // NumberFormatException.
        return Float.parseFloat(arr[arr.length - 1].getProductId());
    }

    public boolean isMaxLevel()
    {
        // An item that is not yet built is never reported at max level.
        if (!isSaved)
        {
            return false;
        }

        // With no variants the loop never runs and the result stays false; with indexes {2,1} and
        // row lengths {3,3} it stops at i=1 and returns false.
        boolean b = false;
        // Every variant must be at its last level.
        for (int i = 0; i < levelIndexes.length; i++)
        {
            b = levelIndexes[i] == levels[i].length - 1;
            if (!b) break;
        }
        return b;
    }
    //</editor-fold>

    public boolean canBuy(int index)
    {
        return false;
    }

    public boolean isEquipable()
    {
        return equipable;
    }

    public boolean isConsumable()
    {
        return consumable;
    }

    public boolean hasParts()
    {
        // Same type set that populate uses to decide whether to read parts.
        return itemType == 8 || itemType == 7 || itemType == 1;
    }

    public void markPurchased()
    {
        this.isPurchased = true;
    }

    public void upgrade(int varIndex, String saveKey)
    {
        // No bound check here; getStatus returns 1 only while hasNextLevel holds.
        levelIndexes[varIndex] = levelIndexes[varIndex] + 1;

        String newLevelText = "";
        for (int i = 0; i < levelIndexes.length; i++)
        {
            newLevelText += levelIndexes[i] + "|";
        }

        // Writes under the saveKey field, not the parameter of the same name.
        GamePrefs.putString(this.saveKey, newLevelText);
        // Only for laserGun, a message is logged through GameConfigManager once every variant
        // reaches its last level.
        if (itemId.equals("laserGun"))
        {
            if (isMaxLevel())
            {
                GameConfigManager.logMessage("ACHIEVEMENT_ID_PLACEHOLDER");
            }
        }
    }

    public void save()
    {
        // isSaved is set first, so from now on getStatus treats the build as done and isMaxLevel
        // can return true.
        isSaved = true;
        String data = "";
        for (int i = 0; i < levelIndexes.length; i++)
        {
            data += levelIndexes[i] + "|";
        }

        GamePrefs.putString(saveKey, data);
    }

    public int getDefaultValue(int varIndex)
    {
        // Every variant defaults to 1, except adrenaline variant 0, which defaults to 100.
        int defaultValue = 1;

        if (itemId.equals("adrenaline") && varIndex == 0)
        {
            defaultValue = 100;
        }

        return defaultValue;
    }

    public void applyAction(int action, int varIndex, int selectedCurrency)
    {
        // Stats record only the currencies that ShopManager does not class as gold or cash.
        boolean isRealMoney = ShopManager.isGoldOrCashType(selectedCurrency);
        // Action 0 builds (save), 2 purchases and saves, and 1 upgrades one variant; any other
        // value changes nothing but still plays the sound.
        switch (action)
        {
            case 0:
                save();
                if (!isRealMoney)
                {
                    Inventory.addItem(itemId, varIndex);
                }
                break;
            case 2:
                markPurchased();
                save();
                break;
            case 1:
                upgrade(varIndex, saveKey);
                if (!isRealMoney)
                {
                    Inventory.addItem(itemId, varIndex);
                }
                break;
        }
        // Runs for every action value, including unmatched ones.
        GameEvents.playSoundSimple(153, false);
    }

    public void incrementUpgradeCount()
    {
        upgradeCount++;
    }

    public int getScoreForDistance(float distance, float maxDistance)
    {
        // Example: distance 0.25 passes the 0.1 and 0.2 checks and falls under 0.3, giving 7; any
        // distance of 0.8 or more gives 0.
        if (distance < 0.1f)
        {
            return 10;
        }
        else if (distance < 0.2f)
        {
            return 8;
        }
        else if (distance < 0.3f)
        {
            return 7;
        }
        else if (distance < 0.5f)
        {
            return 5;

        }
        else if (distance < 0.8f)
        {
            return 3;
        }
        else
        {
            return 0;
        }
    }

    public void loadWeaponType(JsonValue value)
    {
        // gunType takes precedence over meleeType; with neither present the type is an empty
        // string.
        if (value.has("gunType"))
        {
            weaponType = value.get("gunType").asString();
        }
        else if (value.has("meleeType"))
        {
            weaponType = value.get("meleeType").asString();
        }
        else
        {
            weaponType = "";
        }
    }

    public boolean isValidLevel(int level)
    {
        // -999, 100 and 101 are rejected; any other value is valid only when it is below the
        // number of variants.
        if (level == -999)
            return false;

        if (level != 100 && level != 101)
        {
            return level < levels.length;
        }
        return false;
    }

    public final void loadLevels(JsonValue jsonValue)
    {
        // The default data holds one "0|" per variant, so a fresh item starts every variant at
        // level 0.
        String levelData = "";
        for (int i = 0; i < levelIndexes.length; i++)
        {
            levelData += "0" + "|";
        }

        String prefString = GamePrefs.getString(jsonValue.name, null);
        String[] prefVals = null;
        if (prefString != null)
        {
            prefVals = GeometryUtils.splitByRegex(prefString, "\\|");
            // These types never become saved on load even when an entry exists, yet they are still
            // marked purchased.
            if (itemType != 9 && itemType != 4 && itemType != 12
                && itemType != 11 && itemType != 14 && itemType != 13)
            {
                isSaved = true;
            }
            markPurchased();
            currentParts = maxParts;
        }
        else
        {
            prefVals = GeometryUtils.splitByRegex(levelData, "\\|");
            isSaved = false;
        }
        // With no variants there is nothing to parse.
        if (levelIndexes.length == 0)
        {
            return;
        }

        // The loop runs once per saved field, stopping at the number of variants, so extra saved
        // fields are ignored.
        for (int i = 0; i < prefVals.length && i < levelIndexes.length; i++)
        {
            // A non-numeric saved field throws NumberFormatException out of populate.
            levelIndexes[i] = Integer.parseInt(prefVals[i]);
        }
    }

    public void loadCachedInfo()
    {
        // Cached info lives under "cachedInfo_<itemId>"; a missing, "null" or empty value leaves
        // the configured prices in place.
        String cachedInfoString = GamePrefs.getString("cachedInfo_" + itemId, null);
        if (cachedInfoString == null || cachedInfoString.equals("null") || cachedInfoString.equals(""))
        {
            return;
        }

        // These backups let either catch block roll back values that were changed before a
        // failure.
        String backupDisplayName = displayName;
        float backupUnlockCost = unlockCost.values[2];
        float backupBuildCost = buildCost.values[2];
        String backupCurrencySymbol = currencySymbol;

        try
        {
            // Fields are separated by "@"; field 3 holds the price text and field 4 the currency
            // symbol, and fewer than five fields throws an exception that the general catch
            // handles.
            String[] splitCachedInfo = GeometryUtils.splitByRegex(cachedInfoString, "@");

            ShopManager.stripParenthetical(splitCachedInfo[0]);
            String price = ShopManager.parsePriceDigits(splitCachedInfo[3]);
            currencySymbol = splitCachedInfo[4];

            // Only slot 2 of each cost is overwritten, and unlock and build both receive the same
            // cached price.
            unlockCost.values[2] = Float.parseFloat(price);
            buildCost.values[2] = Float.parseFloat(price);
        }
        catch (NumberFormatException e)
        {
            displayName = backupDisplayName;
            unlockCost.values[2] = backupUnlockCost;
            buildCost.values[2] = backupBuildCost;
            currencySymbol = backupCurrencySymbol;
        }
        catch (Exception e)
        {
            displayName = backupDisplayName;
            unlockCost.values[2] = backupUnlockCost;
            buildCost.values[2] = backupBuildCost;
            currencySymbol = backupCurrencySymbol;
        }
    }

    public ObjectList getDisplayIcon()
    {
        return null;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean isBuildable()
    {
        return false;
    }

    // Index 101 is the unlock cost, 100 the build cost, anything else a level index
    public String getNextCost(int index, int currency)
    {
        if (index == 101)
        {
            // The discount is a percentage: a cost of 200 with discount 25 gives 200 - 50, which
            // becomes "150.0" after float-to-string concatenation.
            return (unlockCost.getValue(currency) - ((unlockCost.getValue(currency) * unlockDiscount) / 100)) + "";
        }
        else if (index == 100)
        {
            return (buildCost.getValue(currency) - ((buildCost.getValue(currency) * buildDiscount) / 100)) + "";
        }
        else
        {
            // Past the last level there is no price left, so the text "Purchased" is returned.
            if (getLevel(index) + 1 >= levels[index].length)
            {
                return "Purchased";
            }
            return levels[index][getLevel(index) + 1].getDiscountedValue(currency) + "";
        }
    }

    public long getBuildTime(int index, boolean isNext, int currency)
    {
        // Currency 2 makes every build time zero, whatever the index.
        if (currency == 2)
        {
            return 0;
        }

        if (index == 101)
        {
            return unlockBuildTime;
        }
        else if (index == 100)
        {
            // For the build index, currency 0 uses the gold purchase time.
            if (currency == 0)
            {
                return purchaseBuildTimeGold;
            }
            return purchaseBuildTime;
        }
        else
        {
            if (isNext)
            {
                // isNext reads the following offer, so it must not be used when the variant is
                // already at its last level.
                return levels[index][levelIndexes[index] + 1].getTime(currency);
            }
            return levels[index][levelIndexes[index]].getTime(currency);
        }
    }

    public int getBaseLevel()
    {
        // Level numbering starts at 0 here, matching the default level data written by loadLevels.
        return 0;
    }

}
