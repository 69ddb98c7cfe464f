package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import app.data.PropertyBag;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One item of a combo offer: bought on its own (its sku) or, for a SHOP item, a way to the shop.
 * Its price is drawn at its bone of the offer's skeleton.
 */
public class ComboItem {
    public String key;
    public String sku;
    public String boneName;
    public String price, currency;
    public float textScale;
    public DynamicIAPProduct.ActionType actionType;
    public PropertyBag rewards = new PropertyBag();
    public boolean purchased;

    /**
     * json must not be null.
     */
    public ComboItem(String key, JSONObject json) {
        this.key = key;
        // The sku and the bone name both default to the item's key.
        sku = json.optString("sku", key);
        boneName = json.optString("boneName", key);
        price = json.optString("price", "");
        // The currency defaults to a single space.
        currency = json.optString("currency", " ");
        textScale = (float) json.optDouble("textScale", 1);
        // Anything other than "shop" (any case), including no value, is a purchase.
        actionType = "shop".equalsIgnoreCase(json.optString("actionType")) ? DynamicIAPProduct.ActionType.SHOP : DynamicIAPProduct.ActionType.PURCHASE;
        JSONObject rewardJson = json.optJSONObject("rewards");
        if (rewardJson != null) {
            Iterator<String> names = rewardJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Reward values are kept as text, so 100 becomes "100".
                rewards.put(name, rewardJson.opt(name).toString());
            }
        }
    }

    public boolean isPurchased() {
        return purchased;
    }
}
