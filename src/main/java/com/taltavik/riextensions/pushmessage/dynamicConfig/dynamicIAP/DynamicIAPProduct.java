/*
 * The constructor builds each offer from one JSON entry and fills a default for every missing key,
 * so an entry with no end time or chance count never runs out of either. DynamicConfigManager
 * calls updateTimeLeft, isAvailable and hasSpot to choose which offers reach its listener. buy
 * records the sku in pendingPurchase, verifies it on a new thread, reports the outcome to the
 * manager's listener and only then clears the field. applyPurchase finds the sku through that
 * field, so it marks the right item only while a purchase is under way.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import app.base.Analytics;
import app.billing.PurchaseResponse;
import app.billing.PurchaseService;
import app.core.ObjectMap;
import app.data.PropertyBag;
import assets.SpineItemConfig;
import billing.Purchase;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server-driven IAP offer, read from an entry of the backend's dynamic config: the Spine
 * popup and its minimized widget (files under the local storage path), the texts, the price, the
 * time or chances left, and the rewards. A purchase goes through PurchaseService on its own thread
 * and is reported to DynamicConfigManager's listener.
 */
public class DynamicIAPProduct {
    /**
     * Only PURCHASED is set or read here, by applyPurchase and isAvailable; every offer starts
     * HIDDEN.
     */
    public enum State { HIDDEN, SHOWING, MINIMIZED, PURCHASED }

    public enum DisplayType { SINGLE, COMBO }

    public enum ActionType { PURCHASE, SHOP }

    /**
     * Each name becomes the lowercase suffix of an analytics event in logEventWithData, e.g.
     * PURCHASE_FAILED is logged as dynamic_iap_purchase_failed.
     */
    public enum EVENTS { IMPRESSION, STICKER_IMPRESSION, DISMISS, PURCHASE, PURCHASE_FAILED }

    public String productId;
    /**
     * Kept as raw text, "minimized" by default; it is not turned into a State here.
     */
    public String initialState;
    public State state = State.HIDDEN;
    public DisplayType displayType;
    /** The sku being bought, while a purchase is under way. */
    public String pendingPurchase;
    /** "spot": the spots (String[]) the offer may show on. */
    public PropertyBag extras = new PropertyBag();
    public PropertyBag rewards = new PropertyBag();
    public String rewardMessage;

    public float posX, posY, showOffset, timerScale, priceScale, skeletonScale;
    public File atlasFile, jsonFile, binaryFile;
    public String animationName, titleBoneName, priceBoneName, badgeBoneName;
    public String price, currency;
    /**
     * Values are ComboItem, keyed by each item's key, and filled whatever displayType says.
     */
    public ObjectMap comboItems = new ObjectMap();
    public ObjectMap extraAnimations = new ObjectMap();

    public File widgetAtlasFile, widgetJsonFile, widgetBinaryFile, widgetImageFile;
    public float widgetScale, widgetScaleFactor, badgeScale;
    /** Widget position by screen type. */
    public ObjectMap widgetXPositions = new ObjectMap(), widgetYPositions = new ObjectMap();

    /** End of the offer (ms since the epoch) and the time left until then. */
    public long endTime, timeLeft;
    /**
     * Integer.MAX_VALUE when the entry gives none; isAvailable needs it above zero, and nothing in
     * this class lowers it.
     */
    public int chancesLeft;

    /** A file of the offer, named under key, in the local storage; null when not named. */
    public static File file(JSONObject json, String key) {
        // A missing key gives null, so a File is built only for named paths; "offers/a.atlas"
        // names that file under the local storage path.
        String path = json.optString(key, null);
        return path == null ? null : new File(Gdx.files.getLocalStoragePath(), path);
    }

    public DynamicIAPProduct(JSONObject json) {
        productId = json.optString("productId");
        initialState = json.optString("initialState", "minimized");
        // Any letter case of "combo" gives COMBO; any other value or a missing key gives SINGLE.
        displayType = "combo".equalsIgnoreCase(json.optString("displayType")) ? DisplayType.COMBO : DisplayType.SINGLE;
        rewardMessage = json.optString("rewardMessage", null);
        posX = (float) json.optDouble("posX", 0);
        posY = (float) json.optDouble("posY", 0);
        showOffset = (float) json.optDouble("showOffset", 1);
        timerScale = (float) json.optDouble("timerScale", 1);
        priceScale = (float) json.optDouble("priceScale", 1);
        skeletonScale = (float) json.optDouble("skeletonScale", 1);
        atlasFile = file(json, "atlasFile");
        jsonFile = file(json, "jsonFile");
        binaryFile = file(json, "binaryFile");
        animationName = json.optString("animationName", "idle");
        titleBoneName = json.optString("titleBoneName", null);
        priceBoneName = json.optString("priceBoneName", null);
        badgeBoneName = json.optString("badgeBoneName", null);
        price = json.optString("price", "");
        currency = json.optString("currency", " ");
        widgetAtlasFile = file(json, "widgetAtlasFile");
        widgetJsonFile = file(json, "widgetJsonFile");
        widgetBinaryFile = file(json, "widgetBinaryFile");
        widgetImageFile = file(json, "widgetImageFile");
        widgetScale = (float) json.optDouble("widgetScale", 1);
        widgetScaleFactor = (float) json.optDouble("widgetScaleFactor", 1);
        badgeScale = (float) json.optDouble("badgeScale", 1);
        // A missing endTime means Long.MAX_VALUE, so updateTimeLeft gives a huge positive span and
        // the offer never ends by time.
        endTime = json.optLong("endTime", Long.MAX_VALUE);
        chancesLeft = json.optInt("chancesLeft", Integer.MAX_VALUE);
        // Needed here because timeLeft starts at zero, and isAvailable would report the offer
        // unavailable until the next updateTimeLeft.
        updateTimeLeft();

        JSONArray spots = json.optJSONArray("spot");
        if (spots != null) {
            // An empty spot array still stores an empty String[], which hasSpot treats like no
            // spots.
            String[] spotNames = new String[spots.length()];
            for (int i = 0; i < spotNames.length; i++) {
                spotNames[i] = spots.optString(i);
            }
            extras.put("spot", spotNames);
        }
        JSONObject rewardJson = json.optJSONObject("rewards");
        if (rewardJson != null) {
            Iterator<String> names = rewardJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Every reward value is stored as text, so numbers and nested objects become their
                // JSON text.
                rewards.put(name, rewardJson.opt(name).toString());
            }
        }
        JSONObject items = json.optJSONObject("comboItems");
        if (items != null) {
            Iterator<String> keys = items.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each item keeps the key it was listed under, which getComboItemKey returns and
                // purchaseComboItem looks up.
                comboItems.put(key, new ComboItem(key, items.optJSONObject(key)));
            }
        }
        JSONObject animations = json.optJSONObject("extraAnimations");
        if (animations != null) {
            Iterator<String> keys = animations.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extraAnimations.put(key, new SpineItemConfig(animations.optJSONObject(key)));
            }
        }
        readPositions(json.optJSONObject("widgetXPositions"), widgetXPositions);
        readPositions(json.optJSONObject("widgetYPositions"), widgetYPositions);
    }

    /**
     * Keys are screen types in decimal text, stored as Integer keys with float values, e.g. {"3":
     * 120.5} maps 3 to 120.5f; a key that is not a whole number makes parseInt throw out of the
     * constructor, and DynamicConfigManager.load then skips the offer.
     */
    public static void readPositions(JSONObject json, ObjectMap positions) {
        if (json == null) return;
        Iterator<String> types = json.keys();
        while (types.hasNext()) {
            String type = types.next();
            positions.put(Integer.parseInt(type), (float) json.optDouble(type, 0));
        }
    }

    public void updateTimeLeft() {
        // Clamped at zero: endTime now+90000 gives 90000, while endTime now-5000 gives 0 rather
        // than -5000.
        timeLeft = Math.max(0, endTime - System.currentTimeMillis());
    }

    /** Still on offer: not bought, time and chances left. */
    public boolean isAvailable() {
        // Reads timeLeft as last computed by updateTimeLeft, not the clock, so call that first for
        // a current answer.
        return state != State.PURCHASED && timeLeft > 0 && chancesLeft > 0;
    }

    public boolean hasSpot(String spot) {
        String[] spots = (String[]) extras.get("spot");
        // False for a null spot, as DynamicConfigManager passes for a screen with no spot, and for
        // an offer whose entry listed none.
        if (spots == null || spot == null) return false;
        for (String s : spots) {
            if (s.equals(spot)) return true;
        }
        return false;
    }

    /** The combo item that a touched box names: by key, else by its bone name. */
    public String getComboItemKey(String hit) {
        // With an item "gems" whose boneName is "box_gems", the hit "box_gems" returns "gems"; a
        // null hit or an existing key comes back unchanged.
        if (hit == null || comboItems.containsKey(hit)) return hit;
        Object[] items = comboItems.values();
        for (Object item : items) {
            if (hit.equals(((ComboItem) item).boneName)) return ((ComboItem) item).key;
        }
        // No match returns the hit itself, so the result is an item key only if comboItems holds
        // it.
        return hit;
    }

    /** Rewards of the sku bought: a combo item's, or the offer's own. */
    public PropertyBag getRewards(String sku) {
        Object[] items = comboItems.values();
        for (Object item : items) {
            // Matches by sku, not key; an item whose entry had no sku uses its key. If two items
            // share a sku, the first in values() order wins.
            if (((ComboItem) item).sku.equals(sku)) return ((ComboItem) item).rewards;
        }
        return rewards;
    }

    /** The bought sku is marked: a combo item, or the whole offer. */
    public void applyPurchase(Purchase purchase) {
        // The sku comes from pendingPurchase, not the purchase argument, so this must run before
        // buy clears that field.
        String sku = pendingPurchase;
        Object[] items = comboItems.values();
        for (Object item : items) {
            if (((ComboItem) item).sku.equals(sku)) {
                ((ComboItem) item).purchased = true;
                return;
            }
        }
        // A sku matching no combo item, such as productId itself, marks the whole offer PURCHASED,
        // which makes isAvailable false.
        state = State.PURCHASED;
    }

    public void purchase(boolean fromPopup) {
        buy(productId);
    }

    public void purchaseComboItem(String key) {
        // An unknown key does nothing: no purchase starts and the listener is not told.
        ComboItem item = (ComboItem) comboItems.get(key);
        if (item != null) {
            buy(item.sku);
        }
    }

    public void buy(final String sku) {
        // One purchase per offer at a time; a call while one is pending returns without telling
        // the listener.
        if (pendingPurchase != null) return;
        pendingPurchase = sku;
        new Thread(new Runnable() {
            public void run() {
                // Verification runs on this new thread, so the listener calls below come from it
                // rather than from the game's thread.
                PurchaseResponse response = PurchaseService.verifyPurchase(sku, false, true);
                DynamicConfigManager.ProductListener listener = DynamicConfigManager.listener;
                if (response.purchase != null) {
                    logEvent(EVENTS.PURCHASE, sku);
                    if (listener != null) {
                        listener.onPurchaseReceived(DynamicIAPProduct.this, response.purchase);
                        // onPurchaseCompleted follows onPurchaseReceived whatever the latter
                        // returns.
                        listener.onPurchaseCompleted(DynamicIAPProduct.this, sku);
                    }
                } else {
                    logEvent(EVENTS.PURCHASE_FAILED, sku);
                    if (listener != null) listener.onPurchaseFailed(DynamicIAPProduct.this);
                }
                // Cleared only after the listener calls, so applyPurchase run from them still sees
                // the sku; from here on a new buy can start.
                pendingPurchase = null;
            }
        }).start();
    }

    public void logEvent(EVENTS event, String id) {
        // Each call gets a fresh bag, so no data carries over between events.
        logEventWithData(event, id, new PropertyBag());
    }

    public void logEventWithData(EVENTS event, String id, PropertyBag data) {
        // Overwrites productId in the caller's bag with the id given, which is the sku bought,
        // e.g. a combo item's, not always this offer's productId.
        data.put("productId", id);
        Analytics.logEvent("dynamic_iap_" + event.name().toLowerCase(), data, false);
    }
}
