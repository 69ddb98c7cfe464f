/*
 * Keeps the game's offer packs in static lists (active, last-chance, queued, expired) and in a
 * registry keyed by packId. The active, last-chance and queued lists are also stored in GamePrefs
 * as comma-separated "packId|endTime" entries. rotatePacks picks the next daily and weekend item
 * from ConfigStore category lists on timers. purchasePack retires a bought pack, promotes a queued
 * one and runs follow-up steps keyed on the packId. showQueuedPack, purchasePack and
 * removeByProduct end by calling layoutSprites, which builds the packButtons array that drawLabels
 * and handleTouch read.
 */
package app.shop;

import app.data.PropertyBag;
import app.core.GamePrefs;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.mission.GameScreen;
import app.mission.PackPopup;
import app.mission.StoreUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.AdContext;

public class PackManager {
	/**
	 * Packs currently on offer; layoutSprites makes buttons only for those whose visible flag is
	 * set.
	 */
	public static ObjectList activePacks = new ObjectList();
	/**
	 * Packs shown as last chance; they are laid out before active packs, and purchasePack removes
	 * a bought one from here.
	 */
	public static ObjectList lastChancePacks = new ObjectList();
	/**
	 * Packs waiting for a slot; showQueuedPack promotes the first one that shares no subtitle with
	 * an active or last-chance pack.
	 */
	public static ObjectList queuedPacks = new ObjectList();
	/**
	 * Bought packs, held in memory; isExpired and showNextPendingPack test membership here.
	 */
	public static ObjectList expiredPacks = new ObjectList();
	/**
	 * Every known PackItem keyed by packId; the lists are filled with instances fetched from here.
	 */
	public static ObjectMap packRegistry = new ObjectMap();
	/**
	 * Restarted whenever a pack popup opens; handleTouch ignores taps while it runs.
	 */
	public static CountdownTimer clickCooldown = new CountdownTimer(0.5f);
	public static CountdownTimer purchaseCooldown = new CountdownTimer(2f);
	/**
	 * Prefs key holding the index of the last daily item used; the default "-1" makes the next
	 * rotation use index 0.
	 */
	public static String dailyPackLastIntKey = "dailyPackLastInt";
	public static String weekLastIntKey = "weekLastInt";

	/**
	 * Rebuilt by layoutSprites; drawLabels, handleTouch and setSpritesHidden use the array from
	 * the last build, and they treat each button's text as a packId.
	 */
	public static FrameSprite[] packButtons;

	public PackManager() {
	}

	/**
	 * Fetches the pack from packRegistry and adds it to activePacks and the ACTIVE_PACK pref;
	 * addPack makes a repeat call for the same id do nothing.
	 */
	public static void activatePack(String packId) {
		PackItem pack = (PackItem) packRegistry.get(packId);
		addPack(pack, activePacks, "ACTIVE_PACK");
	}

	public static void rotatePacks() {
		// Seeds the timestamp with now on first run, so the first daily rotation comes 48 hours
		// later rather than at once.
		if (GamePrefs.getString("IAP_PURCHASED_TIME_LAST", null) == null) {
			GamePrefs.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.currentTimeMillis());
		}
		long diff = PlatformService.currentTimeMillis()
				- Long.parseLong(GamePrefs.getString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.currentTimeMillis()));
		// the daily pack rotates every 48 hours
		long daysMillis = 48L * 60L * 60L * 1000L;
		if (diff >= daysMillis) {
			GamePrefs.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.currentTimeMillis());
			// The index advances by one per rotation; e.g. with three daily items and a stored
			// "2", index 3 is out of range, so item 0 is used and "-1" is stored.
			int lastDailyItemPosition = Integer.parseInt(GamePrefs.getString(dailyPackLastIntKey, "-1"));
			lastDailyItemPosition += 1;

			String[] dailyItems = (String[]) ConfigStore.categoryItems.get("13");
			if (lastDailyItemPosition >= dailyItems.length) {
				lastDailyItemPosition = 0;
				GamePrefs.putString(dailyPackLastIntKey, "-1");
			} else {
				GamePrefs.putString(dailyPackLastIntKey, "" + lastDailyItemPosition);
			}
			triggerWeekPack(findKeyByItemId(dailyItems[lastDailyItemPosition]));
		}
		// weekend pack, offered once per weekend
		if (PlatformService.getDayOfWeek() == 0 || PlatformService.getDayOfWeek() == 6) {
			// Skips when an offer was made today or yesterday, so a two-day weekend gets one
			// offer.
			if (!GamePrefs.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService.getCurrentDateKey())
					&& !GamePrefs.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService.getYesterdayKey())) {
				int lastDailyItemPosition = Integer.parseInt(GamePrefs.getString(weekLastIntKey, "-1"));
				lastDailyItemPosition += 1;
				// Stays 0 when the stored index runs past the end, so the first weekend item is
				// used.
				int weekItemPosition = 0;
				String[] weekItems = (String[]) ConfigStore.categoryItems.get("14");
				if (lastDailyItemPosition >= weekItems.length) {
					GamePrefs.putString(weekLastIntKey, "-1");
				} else {
					GamePrefs.putString(weekLastIntKey, "" + lastDailyItemPosition);
					weekItemPosition = lastDailyItemPosition;
				}
				triggerWeekPack(findKeyByItemId(weekItems[weekItemPosition]));
				// Stored after triggering so the date check above blocks a repeat for the rest of
				// the weekend.
				GamePrefs.putString("weekdayPackDate", PlatformService.getCurrentDateKey());
			}
		}
	}

	/**
	 * Returns true when an active or last-chance pack has the same ShopManager subtitle as the
	 * given pack. The scan stops with false at the first null entry or null itemId, and it returns
	 * false at once if the given pack has no subtitle. Any exception also ends in false, for
	 * example a listed pack whose subtitle is null.
	 */
	public static boolean conflictsWithActive(PackItem pack) {
		ObjectList packList = new ObjectList();
		for (int i = 0; i < activePacks.size(); i++) {
			packList.add((PackItem) activePacks.get(i));
		}
		if (lastChancePacks != null) {
			for (int i = 0; i < lastChancePacks.size(); i++) {
				packList.add((PackItem) lastChancePacks.get(i));
			}
		}

		for (int i = 0; i < packList.size(); i++) {
			try {
				if (packList.get(i) == null || pack.itemId == null || ((PackItem) packList.get(i)).itemId == null) {
					break;
				}
				if (ShopManager.getSubtitle(pack.itemId) == null) {
					return false;
				}
				if (ShopManager.getSubtitle(((PackItem) packList.get(i)).itemId).equals(ShopManager.getSubtitle(pack.itemId))) {
					return true;
				}
			} catch (Exception e) {
				break;
			}
		}
		return false;
	}

	/**
	 * Promotes at most one queued pack per call. The first pack that does not conflict is
	 * activated and dropped from the queue. The buttons are then laid out again at 10% of screen
	 * width and 75% of screen height.
	 */
	public static void showQueuedPack() {
		try {
			if (queuedPacks.size() <= 0) {
				return;
			}
			for (int i = 0; i < queuedPacks.size(); i++) {
				if (!conflictsWithActive((PackItem) queuedPacks.get(i))) {
					activatePack(((PackItem) queuedPacks.get(i)).packId);
					if (queuedPacks.get(i) != null) {
						removeQueued((PackItem) packRegistry.get(((PackItem) queuedPacks.get(i)).packId));
					}
					layoutSprites((int) (GameManager.screenWidth * 0.1f),
							(int) (GameManager.screenHeight * 0.75f));
					return;
				}
			}
		} catch (Exception e) {
			if (GameConfigManager.debugLogging) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retires a bought pack and runs the follow-ups tied to its packId. The EXPIRE_PACK pref and
	 * expiredPacks skip items of categories 13 and 14. The id must be in packRegistry, or the
	 * category lookups throw.
	 */
	public static void purchasePack(String packId) {
		String expirePacksCT = GamePrefs.getString("EXPIRE_PACK", "");
		// Each id is appended with a trailing comma, e.g. "A," then "A,B,".
		String expiredPackIds = expirePacksCT + packId + ",";
		if ((ShopManager.getItemCategory(((PackItem) packRegistry.get(packId)).itemId) != 13)
				&& (ShopManager.getItemCategory(((PackItem) packRegistry.get(packId)).itemId) != 14)) {
			GamePrefs.putString("EXPIRE_PACK", expiredPackIds);
		}
		// Only the first last-chance entry with this id has its pending flag cleared and is
		// removed.
		for (int i = 0; i < lastChancePacks.size(); i++) {
			if (!((PackItem) lastChancePacks.get(i)).packId.equals(packId)) continue;
			((PackItem) lastChancePacks.get(i)).showPending = false;
			if ((ShopManager.getItemCategory(((PackItem) packRegistry.get(packId)).itemId) != 13)
					&& (ShopManager.getItemCategory(((PackItem) packRegistry.get(packId)).itemId) != 14)) {
				expiredPacks.add((PackItem) lastChancePacks.get(i));
			}
			removePack((PackItem) lastChancePacks.get(i), lastChancePacks, "LAST_CHANCE_PACK");
			break;
		}
		// Runs after the removal so the freed slot can take a queued pack.
		showQueuedPack();
		if (packId.equals("EVENT_LEVEL_70_PERCENT")) {
			triggerEventPack("EVENT_SUPER_SAVER_PACK");
		}
		if (packId.equals("EVENT_SUPER_SAVER_PACK")) {
			triggerEventPack("EVENT_CHAMPION");
		}
		if (packId.equals("EVENT_LEVEL_2_3COMPLETE") || packId.equalsIgnoreCase("EVENT__GAME_OVER_AREA_2")) {
			if (!ShopManager.isItemInShop("removeAds") && LevelManager.getLevelById(
					LevelManager.getStarsForArea(3, 1)).isUnlocked()) {
				triggerEventPack("EVENT_BIG_SAVER");
			}
		} else if (packId.equals("EVENT_LEVEL_3_4COMPLETE") || packId.equalsIgnoreCase("EVENT__GAME_OVER_AREA_3")) {
			if (!ShopManager.isItemInShop("removeAds") && LevelManager.getLevelById(
					LevelManager.getStarsForArea(3, 6)).isUnlocked()) {
				triggerEventPack("EVENT_SURVIVAL");
			}
		}
		// The hammer pack follows any of these area packs only when no active or last-chance pack
		// remains.
		if ((packId.equals("EVENT_LEVEL_2_3COMPLETE") || packId.equals("EVENT__GAME_OVER_AREA_2")
				|| packId.equals("EVENT_LEVEL_5_2COMPLETE") || packId.equals("EVENT__GAME_OVER_AREA_5")
				|| packId.equals("EVENT_LEVEL_3_4COMPLETE") || packId.equals("EVENT__GAME_OVER_AREA_3")
				|| packId.equals("EVENT_LEVEL_4_2COMPLETE") || packId.equals("EVENT__GAME_OVER_AREA_4"))
				&& activePacks.size() <= 0 && lastChancePacks.size() < 1) {
			triggerEventPack("EVENT_HAMMER_PACK");
		}
		if (packId.equals("EVENT_GOLD_SUPPLY")) {
			// Records that the starter pack is due one session after the current one.
			scheduleActivePackAfter("EVENT_STARTER_GOLD_PACK", 1);
		}
		if (packId.equals("EVENT_CASH_SUPPLY")) {
			scheduleActivePackAfter("EVENT_STARTER_CASH_PACK", 1);
		}
		if (isExpired("EVENT_SUPER_SAVER_PACK") && isExpired("EVENT_CHAMPION")) {
			triggerEventPack("EVENT__GAME_OVER_AREA_2");
		}
		// Reuses the last layout position, which showQueuedPack may have just set.
		layoutSprites(layoutX, layoutY);
	}

	/**
	 * Returns the first registry key whose pack has this itemId, ignoring case, or null; with
	 * several matches the result follows the map's key order.
	 */
	public static String findKeyByItemId(String itemId) {
		Object[] keys = packRegistry.keys();
		for (int i = 0; i < keys.length; i++) {
			if (((PackItem) packRegistry.get((String) keys[i])).itemId.equalsIgnoreCase(itemId)) {
				return (String) keys[i];
			}
		}
		return null;
	}

	/**
	 * Returns the first active pack whose endTime is not -999, or null when there is none.
	 */
	public static PackItem findActiveTimedPack() {
		for (int i = 0; i < activePacks.size(); i++) {
			if (((PackItem) activePacks.get(i)).endTime == -999L) continue;
			return (PackItem) activePacks.get(i);
		}
		return null;
	}

	/**
	 * Start position of the last layoutSprites call, kept so purchasePack can lay the buttons out
	 * again in the same place.
	 */
	public static int layoutX;
	public static int layoutY;

	/**
	 * Builds one button per last-chance pack, then one per visible active pack, in a row from the
	 * start point. Each button uses the pack's itemId image for both frames, and the pack's title
	 * and packId for its label data.
	 */
	public static FrameSprite[] layoutSprites(int startX, int startY) {
		try {
			layoutX = startX;
			layoutY = startY;
			ObjectList packButtonList = new ObjectList();
			if (lastChancePacks.size() > 0) {
				for (int i = 0; i < lastChancePacks.size(); i++) {
					FrameSprite q = FrameSprite.createLabeledFrames(((PackItem) lastChancePacks.get(i)).title,
							((PackItem) lastChancePacks.get(i)).packId, startX, startY,
							new Bitmap[]{StoreUtils.loadImage(((PackItem) lastChancePacks.get(i)).itemId),
									StoreUtils.loadImage(((PackItem) lastChancePacks.get(i)).itemId)}, 0.7f, 0.7f);
					packButtonList.add(q);
					// The next button starts after this one's scaled width; a 200 px frame at
					// scale 0.7 moves startX by 140.
					startX += (int) (q.frames[0].getWidth() * q.scaleX);
				}
			}
			if (activePacks.size() > 0) {
				for (int i = 0; i < activePacks.size(); i++) {
					if (!((PackItem) activePacks.get(i)).visible) continue;
					FrameSprite q = FrameSprite.createLabeledFrames(((PackItem) activePacks.get(i)).title,
							((PackItem) activePacks.get(i)).packId, startX, startY,
							new Bitmap[]{StoreUtils.loadImage(((PackItem) activePacks.get(i)).itemId),
									StoreUtils.loadImage(((PackItem) activePacks.get(i)).itemId)}, 0.7f, 0.7f);
					packButtonList.add(q);
					startX += (int) (q.frames[0].getWidth() * q.scaleX);
				}
			}
			packButtons = new FrameSprite[packButtonList.size()];
			for (int i = 0; i < packButtonList.size(); i++) {
				packButtons[i] = (FrameSprite) packButtonList.get(i);
			}
			return packButtons;
		} catch (Exception e) {
			// drop all pack state if the layout fails
			ObjectIterator it = packRegistry.keyIterator();
			while (it.next()) {
				((PackItem) packRegistry.get((String) it.current())).showPending = false;
			}
			lastChancePacks.clear();
			activePacks.clear();
			packButtons = new FrameSprite[0];
			GamePrefs.remove("ACTIVE_PACK");
			GamePrefs.remove("LAST_CHANCE_PACK");
		}
		return packButtons;
	}

	/**
	 * Returns the remaining-time text for an active pack; any other id, even one in no list, gets
	 * "LAST CHANCE".
	 */
	public static String getStatusText(String packId) {
		for (int i = 0; i < activePacks.size(); i++) {
			if (((PackItem) activePacks.get(i)).packId.equals(packId)) {
				return ((PackItem) activePacks.get(i)).getRemainingTimeText();
			}
		}
		return "LAST CHANCE";
	}

	/**
	 * Same lookup as getStatusText, with an "Available " prefix on the time text.
	 */
	public static String getAvailableText(String packId) {
		for (int i = 0; i < activePacks.size(); i++) {
			if (((PackItem) activePacks.get(i)).packId.equals(packId)) {
				return "Available " + ((PackItem) activePacks.get(i)).getRemainingTimeText();
			}
		}
		return "LAST CHANCE";
	}

	/**
	 * Clears showPending on every registered pack, so showNextPendingPack finds nothing until a
	 * flag is set again.
	 */
	public static void resetExpiredFlags() {
		ObjectIterator it = packRegistry.keyIterator();
		while (it.next()) {
			((PackItem) packRegistry.get((String) it.current())).showPending = false;
		}
	}

	/**
	 * Only toggles each button's active flag; drawLabels still draws inactive buttons but skips
	 * their labels.
	 */
	public static void setSpritesHidden(boolean hidden) {
		if (packButtons == null) {
			return;
		}
		for (int i = 0; i < packButtons.length; i++) {
			if (packButtons[i] == null) continue;
			packButtons[i].active = !hidden;
		}
	}

	public static boolean hasLastChancePack(String packId) {
		for (int i = 0; i < lastChancePacks.size(); i++) {
			if (((PackItem) lastChancePacks.get(i)).packId.equals(packId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the registry instance for this id and checks whether expiredPacks holds it.
	 */
	public static boolean isExpired(String packId) {
		return expiredPacks.contains((PackItem) packRegistry.get(packId));
	}

	/**
	 * Removes every active and last-chance pack tied to a product id; after each removal the
	 * screen is switched and the buttons are laid out again.
	 */
	public static void removeByProduct(String productId) {
		for (int i = 0; i < activePacks.size(); i++) {
			if (!((PackItem) activePacks.get(i)).itemId.equals(productId)) continue;
			removeActiveAt(i);
			((GameScreen) GameManager.currentCanvas).switchToScreen();
			layoutSprites((int) (GameManager.screenWidth * 0.1f),
					(int) (GameManager.screenHeight * 0.75f));
			// Steps back because the removal shifted the next pack into index i.
			--i;
		}
		for (int i = 0; i < lastChancePacks.size(); i++) {
			if (!((PackItem) lastChancePacks.get(i)).itemId.equals(productId)) continue;
			// purchasePack removes this entry from lastChancePacks, which is why the index steps
			// back below.
			purchasePack(((PackItem) lastChancePacks.get(i)).packId);
			((GameScreen) GameManager.currentCanvas).switchToScreen();
			layoutSprites((int) (GameManager.screenWidth * 0.1f),
					(int) (GameManager.screenHeight * 0.75f));
			--i;
		}
	}

	/**
	 * Draws each button and, for active ones, its status text at scale 0.9. The text's x is the
	 * button x minus half the scaled text width. Its y is the button y plus half the frame height
	 * times scaleX. Exceptions are swallowed and printed only when debug logging is on.
	 */
	public static void drawLabels(PolygonSpriteBatch spriteBatch) {
		try {
			if (activePacks.size() > 0 || lastChancePacks.size() > 0) {
				if (packButtons != null && packButtons.length > 0) {
					for (FrameSprite button : packButtons) {
						if (button == null) continue;
						button.draw(spriteBatch);
						if (!button.active) continue;
						font.drawScaled(spriteBatch, PackManager.getStatusText(button.text), button.getX() - font
								.getTextWidth(PackManager.getStatusText(button.text)) * 0.9f / 2.0f, button.getY()
								+ button.frames[0].getHeight() * button.scaleX * 0.5f, 0.9f);
					}
				}
			}
		} catch (Exception e) {
			if (GameConfigManager.debugLogging) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * X of the last touch-down, recorded by setTouchX; handleTouch compares the release against
	 * it.
	 */
	public static int touchX;

	public static void setTouchX(int ex, int ey) {
		touchX = ex;
	}

	/**
	 * Opens the pack popup for a tapped button and expects setTouchX to have run for the same
	 * touch. It returns early on a horizontal move of more than 15 px, while the cooldown runs,
	 * when a popup is already open, or when there are no buttons.
	 */
	public static void handleTouch(int clickX, int clickY) {
		try {
			// ignore drags
			if (Math.abs(clickX - touchX) > 15) {
				return;
			}
			if (clickCooldown.isRunning()) {
				return;
			}
			if (((GameScreen) GameManager.currentCanvas).screen instanceof PackPopup) {
				return;
			}
			if (packButtons == null || packButtons.length <= 0) {
				return;
			}
			for (FrameSprite button : packButtons) {
				// The loop does not stop at a hit, so every button that passes hitTest is handled.
				if (!button.hitTest(clickX, clickY)) continue;
				GameEvents.playSoundSimple(157, false);
				if (GameScreen.hud != null) {
					GameScreen.hud.setPack((PackItem) PackManager.packRegistry.get(button.text));
				}
				clickCooldown.restart();
				((GameScreen) GameManager.currentCanvas).setScreen(GameScreen.hud);
			}
		} catch (Exception e) {
			if (GameConfigManager.debugLogging) {
				e.printStackTrace();
			}
		}
	}

	public static void removeActiveAt(int index) {
		removePack((PackItem) activePacks.get(index), activePacks, "ACTIVE_PACK");
	}

	/**
	 * Rewrites the pref without entries containing packId and removes the pack from the given
	 * list; e.g. removing A from "A|1,B|2" stores "B|2". The match is a substring test on the
	 * whole "id|endTime" entry.
	 */
	public static void removePack(PackItem pack, ObjectList list, String key) {
		String newPackList = "";
		String[] packEntries = GeometryUtils.splitByRegex(GamePrefs.getString(key, ""), ",");
		for (int i = 0; i < packEntries.length; ++i) {
			if (packEntries[i].contains(pack.packId)) continue;
			newPackList += packEntries[i];
			if (i != packEntries.length - 1) {
				newPackList += ",";
			}
		}
		GamePrefs.putString(key, newPackList);
		list.remove(pack);
	}

	public static void removeQueued(PackItem pack) {
		removePack(pack, queuedPacks, "QUEUED_PACK");
	}

	/**
	 * Stores the session number at which a pack becomes due; in session 5 with count 1 it stores
	 * "6" under key + "_activePackAfter".
	 */
	public static void scheduleActivePackAfter(String key, int count) {
		GamePrefs.putString(key + "_activePackAfter", "" + (AdContext.sessionCount + count));
	}

	/**
	 * Appends "packId|endTime" to the pref, and the pack to the list, unless an entry already
	 * contains the packId; e.g. "A|100" plus B with endTime 200 becomes "A|100,B|200".
	 */
	public static void addPack(PackItem pack, ObjectList list, String key) {
		String existingPacks = GamePrefs.getString(key, "");
		if (!existingPacks.equals("")) {
			existingPacks += ",";
		}
		String[] packEntries = GeometryUtils.splitByRegex(existingPacks, ",");
		for (int i = 0; i < packEntries.length; ++i) {
			if (!packEntries[i].contains(pack.packId)) continue;
			return;
		}
		// stored as "packId|endTime"
		GamePrefs.putString(key, existingPacks + pack.packId + "|" + pack.endTime);
		list.add(pack);
	}

	/**
	 * Shows the popup for the first registered pack that is still pending and not expired, and
	 * returns true, or returns false if there is none. The flag is cleared first so each pending
	 * pack is shown once, and the popup is created on first use.
	 */
	public static boolean showNextPendingPack(GameScreen gameScreen) {
		ObjectIterator it = packRegistry.keyIterator();
		while (it.next()) {
			if (!((PackItem) packRegistry.get((String) it.current())).showPending || expiredPacks
					.contains(packRegistry.get((String) it.current())))
				continue;
			((PackItem) packRegistry.get((String) it.current())).showPending = false;
			if (GameScreen.hud == null) {
				GameScreen.hud = new PackPopup(2010, null, (GameScreen) GameManager.currentCanvas);
			}
			GameScreen.hud.setPack((PackItem) PackManager.packRegistry.get((String) it.current()));
			clickCooldown.restart();
			gameScreen.setScreen(GameScreen.hud);
			return true;
		}
		return false;
	}

	public static void triggerEventPack(String packId) {
		PropertyBag remoteConfig = GameConfigManager.remoteConfigValues;
	}

	public static void triggerWeekPack(String packId) {
		PropertyBag remoteConfig = GameConfigManager.remoteConfigValues;
	}

	/**
	 * Must be assigned before drawLabels runs.
	 */
	public static SpriteFont font;
}
