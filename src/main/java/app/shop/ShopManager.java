/*
 * Keeps a static registry of shop items keyed by name, filled once by initialize from the bundled
 * shop JSON, and answers price, stock, level and category queries by delegating to each
 * ItemUpgrade. Purchases start in purchaseItem or queueBuilding, which build a Product and hand it
 * to PurchaseDispatcher with the single instance as callback. Results return through onResult,
 * which consumes store purchases where needed and routes to deliverPurchase, applyPurchase and
 * BuildQueue. A background refresh copies store prices and currency symbols onto items. Nearly
 * every lookup assumes initialize has run and the name is registered.
 */
package app.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import app.core.GamePrefs;
import app.core.IapManager;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.base.Analytics;
import app.mission.GameScreen;
import app.store.ScrollingButtonBar;
import app.hud.StoreItemEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.GameEvents;
import debug.Debug;
import app.data.PropertyBag;
import app.billing.BillingService;
import app.billing.ProductInfo;

public class ShopManager implements PurchaseCallback {
	/**
	 * Only pendingPurchases and completedPurchases are created in this class, by initialize and
	 * resetRegistries.
	 */
	public static ObjectList pendingPurchases;
	public static ObjectList completedPurchases;
	public static ObjectList failedPurchases;
	public static ObjectList restoreQueue;
	public static ObjectList refundQueue;
	public static ObjectList retryQueue;

	public static ObjectMap itemRegistry;
	public static ObjectMap secondaryRegistry;
	public static boolean productFetchInProgress;

	/**
	 * Set by initialize and passed as the purchase callback, so it must exist before any Product
	 * is dispatched.
	 */
	public static ShopManager instance;

	public static int getOwnedCount(String name, int type) {
		// Type 2 always counts as zero owned, which also stops computeTotalValue from compounding
		// for that type.
		return type != 2 ? getItem(name).upgradeCount : 0;
	}

	public static ItemUpgrade getItem(String itemName) {
		return (ItemUpgrade) itemRegistry.get(itemName);
	}

	public static int getItemCategory(String name) {
		return getItem(name).itemType;
	}

	public static float getScaledValue(String name, int type, float omit, float time) {
		int opt = type;
		// Score is scaled from percent to a fraction; items that cannot be bought for this type
		// yield 0.
		if (getItem(name).canBuy(opt)) {
			return getItem(name).getScoreForDistance(time, omit) / 100.0f;
		}
		return 0.0f;
	}

	public static int getItemTier(String name) {
		return getItem(name).maxCountAllowed;
	}

	public static float getStatValue(int index, String name) {
		return ((ItemUpgrade) itemRegistry.get(name)).getMaxValue(index);
	}

	public static String getItemName(String name) {
		return ((ItemUpgrade) itemRegistry.get(name)).label;
	}

	public static String getItemDescription(int count, String name) {
		return ((ItemUpgrade) itemRegistry.get(name)).getNextValue(count);
	}

	public static int getStockCount(String name) {
		// Locked items report no stock; otherwise the stock is the number of configured levels.
		return getItem(name).cannotBeUpgraded ? 0 : getItem(name).levels.length;
	}

	public static String getPluralLabel(String name) {
		// Any name containing "life" gets the irregular plural; all others append "s" to the
		// item's display name.
		if (name.contains("life")) {
			return "lives";
		}
		return ((ItemUpgrade) itemRegistry.get(name)).displayName + "s";
	}

	public static float computeTotalValue(String itemId, int amount, int type) {
		// Starts from the parsed next cost and compounds it by the item's rate once per owned
		// upgrade, e.g. cost 100, rate 0.1, two owned gives 110 then 121.
		float value = Float.parseFloat(getItem(itemId).getNextCost(amount, type));
		for (int i = 0; i < getOwnedCount(itemId, type); i++) {
			value += (getIncrement(itemId, type) * value);
		}
		return value;
	}

	public static float getIncrement(String itemId, int type) {
		return type != 2 ? getItem(itemId).rate : 0;
	}

	public static String getIconName(String name) {
		return getItem(name).description;
	}

	public static int getBuildTime(String itemName, int unlockType, int packageIndex) {

		float modifier = ConfigStore.getTimeMultiplier(packageIndex);
		// Remaining build time goes through TimeFormat.toSeconds, is divided by 60, scaled by the
		// package multiplier and rounded up, e.g. 150 with multiplier 1 gives ceil(2.5) = 3.
		int time = (int) (Math.ceil((TimeFormat.toSeconds(BuildQueue.getRemainingTime(itemName, unlockType)) / 60f) * modifier));
		return time;
	}

	public static int getUnlockStatus(String nodeId, int slotType, int count, int stage) {
		// A null node or the -999 unknown-category marker yields status 14 without touching the
		// registry.
		if (nodeId != null && slotType != -999) {
			return getItem(nodeId).getStatus(slotType, count, stage);
		} else {
			return 14;
		}
	}

	public static String findNthItemName(float omit, int projectId, int index) {
		// Counts matching items from 1 in key iteration order and returns the index-th match, or
		// null when fewer items match.
		ObjectIterator iterator = itemRegistry.keyIterator();
		int count = 1;
		while (iterator.next()) {
			ItemUpgrade upgrade = (ItemUpgrade) itemRegistry.get((String) iterator.current());
			// A match needs the requested category, the saved flag and an offset of at least omit.
			if (upgrade.itemType == projectId && upgrade.isSaved && upgrade.offset >= omit) {
				if (count == index) {
					return upgrade.itemId;

				} else {
					count++;
				}
			}
		}
		return null;
	}

	public static String findMeleeItemName(float omit) {
		// 8 is the melee category id assigned by getCategoryId; the helpers below use 7 for
		// pistols and 1 for rifles.
		return findNthItemName(omit, 8, 1);
	}

	public static String findPistolItemName(float omit) {
		return findNthItemName(omit, 7, 1);
	}

	public static String findRifleItemName(float omit) {
		return findNthItemName(omit, 1, 1);
	}

	public static String findSecondRifleItemName(float omit) {
		return findNthItemName(omit, 1, 2);
	}

	public static String getDefaultLabel(String s) {
		return TimeFormat.defaultFormat();
	}

	public static int getCategoryId(JsonValue categoryData) {
		// The first eleven categories match their whole name ignoring case; the last four match a
		// case-sensitive substring, so "DailyPacksCash_1" maps to 11.
		if (categoryData.name.equalsIgnoreCase("pistols"))
			return 7;

		else if (categoryData.name.equalsIgnoreCase("rifles"))
			return 1;

		else if (categoryData.name.equalsIgnoreCase("Character"))
			return 0;

		else if (categoryData.name.equalsIgnoreCase("melee"))
			return 8;

		else if (categoryData.name.equalsIgnoreCase("Gadgets"))
			return 9;

		else if (categoryData.name.equalsIgnoreCase("cashPacks"))
			return 3;

		else if (categoryData.name.equalsIgnoreCase("goldPacks"))
			return 2;

		else if (categoryData.name.equalsIgnoreCase("consumable"))
			return 4;

		else if (categoryData.name.equalsIgnoreCase("Utilities"))
			return 5;

		else if (categoryData.name.equalsIgnoreCase("comboPacks"))
			return 6;

		else if (categoryData.name.equalsIgnoreCase("nonConsumables"))
			return 10;

		else if (categoryData.name.contains("DailyPacksCash"))
			return 11;

		else if (categoryData.name.contains("DailyPacksGold"))
			return 12;

		else if (categoryData.name.contains("DailyDeals"))
			return 13;

		else if (categoryData.name.contains("WeeklyDeals"))
			return 14;

		// -999 marks an unknown category and is checked as a sentinel by getUnlockStatus and
		// isPurchasable.
		return -999;
	}

	public static int getMaxLevelCap(String itemName) {
		ItemUpgrade info = getItem(itemName);
		return info.sortOrder;
	}

	public static String getFormattedStat(int itemCount, String itemName, int forPurchase) {
		ItemUpgrade info = ((ItemUpgrade) itemRegistry.get(itemName));
		String value = info.getValueAt(itemCount, forPurchase);
		return (value);
	}

	public static boolean isPurchasable(String name, int projectId) {
		// Null or empty names are rejected before any registry lookup.
		if (name == null || name.equals("")) {
			return false;
		}

		// Ids 100 and 101 always pass; any other id needs an upgradable item with more levels than
		// the id, e.g. 3 levels allow ids 0 to 2.
		if (
			((projectId == 100 || projectId == 101) || !getItem(name).cannotBeUpgraded) &&
			(
				(getItem(name).levels.length > projectId && projectId != -999) || (projectId == 100 || projectId == 101)
			)
		) {
			return true;
		}
		return false;
	}

	public static boolean containsItem(String itemName) {
		return itemRegistry.containsKey(itemName);
	}

	public static boolean isUpgradeCostZero(String itemName, int count) {
		float cash = computeTotalValue(itemName, count, 2);
		// True only when the cost for each of types 2, 1 and 0 is zero.
		return (cash == 0 && computeTotalValue(itemName, count, 1) == 0 && computeTotalValue(itemName, count, 0) == 0);
	}

	public static void resetRegistries() {
		// Clears the registries and instance, so initialize must run again before lookups or
		// purchases.
		pendingPurchases = new ObjectList();
		completedPurchases = new ObjectList();
		itemRegistry = null;
		secondaryRegistry = null;
		instance = null;
	}

	public static boolean isItemDisabled(String name) {
		ItemUpgrade item = getItem(name);
		// Unregistered names count as disabled instead of failing.
		if (item == null) {
			return true;
		}
		return item.isHidden;
	}

	public static int getPurchaseCount(String name, int type) {
		if (name == null || name.equals("")) {
			return 0;
		}
		return getItem(name).getDefaultValue(type);
	}

	public static boolean isItemAvailable(String name) {

		return ((ItemUpgrade) itemRegistry.get(name)).isConsumable();

	}

	public static void recordPurchase(String itemName, int purchaseType) {
		// Appends a "name|type" record to the item's list, the format removePendingRecord later
		// splits on the pipe.
		ObjectList list = getItem(itemName).getDisplayIcon();
		if (list == null) {

			return;
		}
		list.add(itemName + "|" + purchaseType);
	}



	public static boolean isSupportedPlatform(String name) {
		return false;
	}

	public static boolean isEquippable(String name) {
		return getItem(name).isEnabled;
	}



	public final void recordPurchaseAnalytics(Product pr) {
		try {
			PropertyBag params = new PropertyBag();
			params.put("productID", pr.name);
			// The place value comes from static state in InsufficientCredits, so it reflects
			// whatever was set last.
			params.put("place", InsufficientCredits.place);

			Analytics.logEvent("purchaseSuccessful", params, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The on-screen message is shown even when logging the analytics event threw.
		DebugOverlay.addOnScreenMessage("purchaseSuccessful|" + pr.name + "|" + InsufficientCredits.place , 8000);

	}

	public static boolean hasItem(String name) {
		if (getItem(name) == null) {
			return false;
		}
		return true;
	}


	public static void refreshProductCache() {
		if (!productFetchInProgress) {
			// The store query runs on a new thread so the caller is not blocked; each product is
			// parsed inside its own try so one bad entry does not stop the rest.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						ProductInfo[] infos = BillingService.fetchProducts(IapManager.getIapIds());
						for (int i = 0; infos != null && i < infos.length; i++) {
							try {
								DebugManager.log("READING PRODUCT:  " + infos[i]);
								String raw = infos[i].getRaw();
								// The raw product string is split on "@": field 1 is the store
								// key, 2 the id, 3 the price text and 4 the currency.
								String[] rawData = GeometryUtils.splitByRegex(raw, "@");

								stripParenthetical(rawData[0]);

								String id = rawData[2];

								String price = parsePriceDigits(rawData[3]);

								String currencyString = rawData[4];
								// The store key is mapped to the shop item name through
								// IapManager.iapProducts.
								String objectId = (String) (IapManager.iapProducts.get((rawData[1])));
								try {
									// A receipt on an item that is not consumable resets that
									// item.
									if (infos[i].receipt != null && !isItemAvailable(objectId) ) {
										getItem(objectId).reset();
									}
								} catch (Throwable var) {
									var.printStackTrace();
								}
								// The raw store string is kept in preferences under the item name.
								GamePrefs.putString("cachedInfo_" + objectId, raw);
								// Store prices are copied only for non-weapon items; categories 8,
								// 7 and 1 keep their configured costs.
								if (getItem(objectId).itemType != 8 && getItem(objectId).itemType != 7 && getItem(objectId).itemType != 1) {
									getItem(objectId).unlockCost.values[2] = Float.parseFloat(price);
									getItem(objectId).buildCost.values[2] = Float.parseFloat(price);
									getItem(objectId).currencySymbol = currencyString;
									if (GameConfigManager.isIndia) {
										getItem(objectId).currencySymbol = "$";
									}
								}
								Debug.log("Product description added : " + objectId);
							} catch (Exception e) {

								if (GameConfigManager.debugLogging) {
									e.printStackTrace();
								}
							}
						}
						if (infos != null) {
							DebugManager.log("IAP=> **IAP** Iap Caching successful  " + infos.length + "   ");
						}
						// The flag is cleared on both the success and the failure path.
						productFetchInProgress = false;
					} catch (Exception e) {
						productFetchInProgress = false;
						DebugManager.log("IAP=> *-*- Error While refreshing IAP cache");
						if (GameConfigManager.debugLogging) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	public static boolean isItemLocked(String name) {
		return getItem(name).cannotBeUpgraded;
	}

	public static int getMaxStock(String itemName) {
		return getItem(itemName).getBaseLevel();
	}

	public static boolean isItemInShop(String name) {
		return (itemRegistry.get(name) != null && ((ItemUpgrade) itemRegistry.get(name)).isSaved);
	}

	public static boolean canUseItem(String name, int type) {
		if (getItem(name).isValidLevel(type)) {
			return getItem(name).hasNextLevel(type);
		}
		return false;
	}

	public static boolean isItemPremium(String name) {
		return ((ItemUpgrade) itemRegistry.get(name)).isPurchased;
	}

	public static boolean isGoldOrCashType(int type) {
		// Types 1, 2 and 3 are treated as currency purchases, which applyPurchase starts with zero
		// build time and without the build sound.
		return type == 3 || type == 1 || type == 2;
	}

	public static void upgradeItem(String itemName, int i, int path, int index) {
		// After the action, the matching "name|i" pending record is dropped and the current screen
		// refreshed when a level manager exists.
		getItem(itemName).applyAction(path, i, index);
		removePendingRecord(itemName, i);
		if (LevelManager.getInstance() != null) {
			refreshCurrentScreen();
		}
	}

	public static boolean isItemReady(String nodeId) {
		return getItem(nodeId).isConsumable();
	}

	public static void initialize() {
		// Order matters: the instance and itemRegistry must exist before loadItemsFromJson fills
		// the registry and category lists.
		instance = new ShopManager();

		JsonReader reader = new JsonReader();
		JsonValue json = reader.parse(Gdx.files.internal("jsonFiles/shop.json"));

		itemRegistry = new ObjectMap();
		pendingPurchases = new ObjectList();
		completedPurchases = new ObjectList();

		ConfigStore.categoryItems = new ObjectMap();
		ConfigStore.categoryItems.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "doubleDamage", "doubleCash", "doubleJump", "life"});
		loadItemsFromJson(json, true);
		// The second file is loaded only when not in India mode and ads are showing; its items are
		// flagged built and not added to category lists.
		if (!GameConfigManager.isIndia && GameConfigManager.adsShowing) {
			json = reader.parse(Gdx.files.internal("jsonFiles/shopIndia.json"));
			loadItemsFromJson(json, false);
		}
		// Aliases the nonConsumables list (category 10), so it must run after loading.
		ConfigStore.categoryItems.put("specialItemScreen", ConfigStore.categoryItems.get("10"));

		// Test mode skips the store price refresh.
		if (GameConfigManager.isTestMode) {
			return;
		}
		refreshProductCache();

	}

	public static void hideLockedChildren(ScrollingButtonBar buttonBar) {
		ObjectList childrenList = buttonBar.parent.childrenList;
		// Daily rewards that already have a record are removed from the bar; i is decremented so
		// the element shifted into this slot is not skipped.
		for (int i = 0; i < childrenList.size(); i++) {
			StoreItemEntity item = (StoreItemEntity) childrenList.get(i);
			if (getItem(item.label) instanceof DailyReward) {
				if (((DailyReward) getItem(item.dataName)).hasRecord) {
					childrenList.remove(item);
					item.hide = true;
					i--;
					continue;
				}
			}
		}
	}

	public static boolean isItemReadyToUse(String nodeId) {

		if (containsItem(nodeId)) {
			return getItem(nodeId).isBuildable();
		}
		return false;
	}

	public static int purchaseItem(String itemName, int unlockType, int cost, int packageIndex) {
		// In test mode a cost type of 2 is switched to 1.
		if (GameConfigManager.isTestMode && cost == 2) {
			cost = 1;
		}
		int status = getUnlockStatus(itemName, unlockType, cost, packageIndex);
		Product product = new Product(packageIndex);
		// Statuses 1 to 3 dispatch a purchase, with 100 and 101 as the special ids isPurchasable
		// always accepts; 4 plays a sound and offers more credits; 5 and 11 show messages; 9 and
		// unlisted statuses do nothing.
		switch (status) {
			case 1: {
				float cash = computeTotalValue(itemName, unlockType, cost);
				product.set(itemName, unlockType, 1, cost, instance, cash);
				PurchaseDispatcher.purchase(product);
				break;
			}
			case 2: {
				float cash = computeTotalValue(itemName, unlockType, cost);
				product.set(itemName, 100, 0, cost, instance, cash);
				PurchaseDispatcher.purchase(product);
				break;
			}
			case 3: {
				float cash = computeTotalValue(itemName, unlockType, cost);
				product.set(itemName, 101, 2, cost, instance, cash);
				PurchaseDispatcher.purchase(product);
				break;
			}
			case 4: {
				GameEvents.playSoundSimple(152, false);
				InsufficientCredits.showAddCredits(0, computeTotalValue(itemName, unlockType, cost), "misc");
				break;
			}
			case 5: {
				PlatformService.showOkMessage("UPGRADE FULL", "Upgrade is FULL");
				break;
			}
			case 9: {
				break;
			}
			case 11: {
				PlatformService.showOkMessage("Unlock Failed", "ONLY PLAYER RANK CAN UNLOCK IT");
				break;
			}
		}
		// The status is returned so callers can react to the same outcome.
		return status;
	}

	public static void finishConstruction(String itemName) {
		((DailyReward) (getItem(itemName))).collect();
	}

	public static void resetItemState(String stringTokenizer) {
		ItemUpgrade callback = getItem(stringTokenizer);

		if (stringTokenizer != null) {
			callback.save();
			callback.markPurchased();
			// Only the item with id "smg4" is also added to the gun armory and initialised.
			if (callback.itemId.equals("smg4")) {
				GunArmory.addGun(stringTokenizer, 0, true);
				callback.onInit();
			}
		}
	}

	public static void loadItemsFromJson(JsonValue json, boolean isRegister) {
		// Each top-level child is a category; each of its entries becomes a registry item keyed by
		// entry name, and a later load replaces an earlier item of the same name.
		for (int i = 0; i < json.size; i++) {
			String[] categroyItems = new String[json.get(i).size];
			for (int j = 0; j < json.get(i).size; j++) {

				categroyItems[j] = json.get(i).get(j).name;
				itemRegistry.put(json.get(i).get(j).name, createItem(categroyItems[j], json.get(json.get(i).name).get(j)));
				if (!isRegister)
					((ItemUpgrade) itemRegistry.get(json.get(i).get(j).name)).isBuilt = true;
			}
			if (isRegister) {
				// Category lists are stored under the category id as a string, e.g. "7" for
				// pistols.
				ConfigStore.categoryItems.put("" + getCategoryId(json.get(i)), categroyItems);
			}
		}
	}

	public static ItemUpgrade createItem(String nodeId, JsonValue infoJson) {
		ItemUpgrade itemEffect;
		// The subclass is chosen from the category of the entry's parent JSON node.
		int itemType = getCategoryId(infoJson.parent);
		if (itemType == 2 || itemType == 3) {
			itemEffect = new CashPack(nodeId, itemType);
		} else if (itemType == 4) {
			itemEffect = new ConsumableItem(nodeId, itemType);
		} else if (itemType == 5) {
			itemEffect = new UtilityItem(nodeId, itemType);
		} else if (itemType == 6 || itemType == 13 || itemType == 14) {
			itemEffect = new BundleItem(nodeId, itemType, infoJson);
		} else if (itemType == 7 || itemType == 1 || itemType == 8) {
			itemEffect = new WeaponItem(nodeId, itemType);
		} else if (itemType == 0) {
			itemEffect = new CharacterItem(nodeId, itemType);
		} else if (itemType == 4) {
			itemEffect = new ConsumableItem(nodeId, itemType);
		} else if (itemType == 9) {
			itemEffect = new PowerUp(nodeId, itemType);
		} else if (itemType == 10) {
			itemEffect = new RemoveAdsItem(nodeId, itemType);
		} else if (itemType == 11 || itemType == 12) {
			itemEffect = new DailyReward(nodeId, itemType, infoJson);
		} else
			itemEffect = new ItemUpgrade(nodeId, itemType);

		// Each item is populated from its own JSON and its "ItemInfo" child.
		itemEffect.populate(infoJson, itemEffect.itemType, infoJson.get("ItemInfo"));
		return itemEffect;
	}

	public static void setItemState(String stringTokenizer, int accept) {
		ItemUpgrade callback = getItem(stringTokenizer);
		callback.updateCount(accept);
	}

	public static String trimTrailingZeros(String value) {
		// Cuts trailing zeros after the decimal point and drops the point when nothing remains,
		// e.g. "12.50" becomes "12.5" and "3.00" becomes "3".
		int indexOfDecider = value.indexOf(".");
		String parseValue = "";
		// no decimal point: nothing to trim
		if (indexOfDecider < 0) {
			return value;
		}
		for (int i = value.length() - 1; i > indexOfDecider; i--) {
			if (value.charAt(i) != '0') {
				parseValue = value.substring(0, i + 1);
				return parseValue;
			}
		}
		parseValue = value.substring(0, indexOfDecider);
		return parseValue;
	}

	public static void refreshCurrentScreen() {
		GameView controllerName = GameManager.currentCanvas;
		// Only a GameScreen with a level loader has its selection reset; other screens are left
		// alone.
		if (controllerName instanceof GameScreen) {
			if (((GameScreen) controllerName).levelLoader != null) {
				((GameScreen) controllerName).levelLoader.resetSelection();
			}
		}
	}

	public static void completeUpgrade(String name) {
		// Only equipable items are initialised and announce GUI event 8001.
		if (getItem(name).isEquipable()) {
			getItem(name).onInit();
			if (LevelManager.getInstance() != null) {
				LevelManager.getInstance().sendGuiEvent(8001);
			}
		}
	}

	public static void removePendingRecord(String itemName, int pkg) {
		ObjectList list = getItem(itemName).getDisplayIcon();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			String[] splited = GeometryUtils.splitByRegex((String) list.get(i), "\\|");
			// Records match when both the name and the type string are equal ignoring case.
			if (splited[0].equalsIgnoreCase(itemName) && splited[1].equalsIgnoreCase("" + pkg)) {
				list.removeAt(i);
			}
		}
	}

	public static String[] getOwnedItemNames() {
		// Daily cash and gold reward lists come from categories 11 and 12, so both must have been
		// loaded.
		String[] dailyCashRewardNode = (String[]) (ConfigStore.categoryItems.get("11"));
		String[] dailyGoldRewardNode = (String[]) (ConfigStore.categoryItems.get("12"));
		String[] dailyRewardNode = GeometryUtils.concatArrays(dailyCashRewardNode, dailyGoldRewardNode);
		ObjectList rewardItems = new ObjectList();
		for (int i = 0; i < dailyRewardNode.length; i++) {
			DailyReward item = (DailyReward) getItem(dailyRewardNode[i]);
			if (item.hasRecord) {
				rewardItems.add(dailyRewardNode[i]);
			}
		}

		return (String[]) rewardItems.toArray();
	}

	public static void resetTimers() {
		ObjectIterator iterator = itemRegistry.keyIterator();
		while (iterator.next()) {
			((ItemUpgrade) itemRegistry.get((String) iterator.current())).rate = 0;
			((ItemUpgrade) itemRegistry.get((String) iterator.current())).upgradeCount = 0;
		}
	}

	public static String getBuildProgressText(String itemName) {
		return ((DailyReward) getItem(itemName)).getRewardText();
	}

	public static void setStatMultiplier(String itemName, float key) {
		getItem(itemName).rate = key;
	}

	public static String getFormattedTime(String name, int unlockType, int packageIndex) {
		return TimeFormat.format(getItem(name).getBuildTime(unlockType, true, packageIndex));
	}

	public static void queueBuilding(String nodeId, int unlockType, int buttonType, int count) {
		// Only status 9 queues a build; the product carries the build time in place of a price.
		if (getUnlockStatus(nodeId, unlockType, buttonType, count) == 9) {
			float buildTime = getBuildTime(nodeId, unlockType, buttonType);
			Product product = new Product(count);
			product.set(nodeId, unlockType, 4, buttonType, instance, buildTime);
			PurchaseDispatcher.purchase(product);
		} else {
			PlatformService.showOkMessage("Not in building state", "not in building queue");
		}

	}

	public static String getSubtitle(String achievementName) {
		return ((BundleItem) getItem(achievementName)).subtitle;
	}

	public static void applyPurchase(String payload, int from, int nodeType, int extraData, int forType) {
		// Records the pending "name|from" entry before starting the build.
		recordPurchase(payload, from);
		// Currency types start with zero duration; others use the item's build time for the
		// package.
		BuildQueue.startBuild(payload, from, nodeType, (isGoldOrCashType(forType)) ? 0 : getItem(payload).getBuildTime(from, true, extraData), forType);
		if (LevelManager.getInstance() != null) {
			LevelManager.getInstance().sendGuiEvent(8000);
		}
		if (!isGoldOrCashType(forType)) {
			GameEvents.playSoundSimple(153, false);
		}
	}

	public static String parsePriceDigits(String rawCost) {
		// Takes the span from the first to the last digit, trims trailing decimal zeros and
		// removes commas, e.g. "$1,299.00" gives "1,299.00", then "1,299", then "1299".
		int startPos = rawCost.length() - 1;
		int endPos = 0;

		for (int i = 0; i < rawCost.length(); i++) {
			if (Character.isDigit(rawCost.charAt(i))) {
				endPos = i;
				break;
			}

		}

		for (int i = rawCost.length() - 1; i > 0; i--) {
			if (Character.isDigit(rawCost.charAt(i))) {
				startPos = i;
				break;
			}
		}
		String parseValue = trimTrailingZeros(rawCost.substring(endPos, startPos + 1));
		return "" + parseValue.replace(",", "");
	}

	/**
	 * Like completeUpgrade but calls onUnlock and swallows any exception; a null id returns at
	 * once.
	 */
	public static void completeUpgradeSafely(String itemId) {
		if(itemId == null)
			return;

		ItemUpgrade item = getItem(itemId);
		try {
			if (item.isEquipable()) {
				getItem(itemId).onUnlock();
				if (LevelManager.getInstance() != null) {
					LevelManager.getInstance().sendGuiEvent(8001);
				}
			}
		} catch (Exception e) {
			if (GameConfigManager.debugLogging) {
				e.printStackTrace();
			}
		}
	}

	public static String getStatLabel(int nextLevelAvailable, String itemId) {
		return ((ItemUpgrade) itemRegistry.get(itemId)).getCurrentValue(nextLevelAvailable);
	}

	public static void refreshItems(String[] refreshItems) {
		try {
			// Names missing from the registry are skipped; any exception ends the loop and is
			// logged only in debug mode.
			for (int i = 0; i < refreshItems.length; i++) {
				if (getItem(refreshItems[i]) != null) {
					getItem(refreshItems[i]).markPurchased();
				}
			}
		} catch (Exception e) {
			if (GameConfigManager.debugLogging) {
				e.printStackTrace();
			}
		}
	}

	public static String getFlavorText(String stringTokenizer) {
		return ((ItemUpgrade) itemRegistry.get(stringTokenizer)).getDisplayName();
	}

	public static String stripParenthetical(String value) {
				String out = "";
				// Keeps the text before the first "(", or the whole value when there is none.
				if (value.contains("(")) {
					out = value.substring(0, value.indexOf("("));
				}
				else {
					out = value;
				}
				return out;
			}

	public static String getCurrencySymbol(String itemName) {
		return getItem(itemName).currencySymbol;
	}

	@Override
	public void onResult(Product product, int paymentResult) {

		DebugManager.log("On Payment event: "+paymentResult);

		// Offline store purchases without a purchase token are ignored entirely.
		if(GameConfigManager.isOffline && product.getIcon()==null && product.cost == 2)
			return;

		if(product.cost == 2) {
			// The time of the last store purchase is saved for every result of a cost-2 product.
			GamePrefs.putString("IAP_PURCHASED_TIME_LAST",""+PlatformService.nowMillis());
		}

		switch (paymentResult) {
			// Result 101 consumes the token only for consumable cost-2 products, 103 for any
			// consumable with a token; both then deliver, 105 only logs, and other codes are
			// ignored.
			case 101:
				if(isItemReady(product.name) && product.cost == 2 && product.getIcon()!=null)
					BillingService.consumePurchase(product.getIcon());
				deliverPurchase(product);
				break;
			case 105:
				DebugManager.log("IAP response failed for "+product.name);
				break;
			case 103:
				if(isItemReady(product.name) && product.getIcon()!=null) {
					BillingService.consumePurchase(product.getIcon());
				}
				deliverPurchase(product);
				break;
		}
	}


	public void deliverPurchase(Product product) {

		// 2 = IAP purchase
		if(product.cost == 2) {
			GameConfigManager.logMessage("YOUR_ACHIEVEMENT_ID");
		}

		// The delivery mode picks the route: 4 only updates the item count, while 0, 1 and 2 go
		// through applyPurchase as the node type.
		switch (product.cashAmount) {
			case 0:
				applyPurchase(product.name, product.goldAmount, 0, product.cost, product.productId);
				break;
			case 1:
				applyPurchase(product.name, product.goldAmount, 1, product.cost, product.productId);
				break;
			case 4:
				setItemState(product.name, product.goldAmount);
				break;
			case 2:
				applyPurchase(product.name, product.goldAmount, 2, product.cost, product.productId);
				break;

		}
		// Analytics are recorded for every delivery, whichever branch ran.
		recordPurchaseAnalytics(product);
	}
}
