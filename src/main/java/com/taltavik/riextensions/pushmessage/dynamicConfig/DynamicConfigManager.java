package com.taltavik.riextensions.pushmessage.dynamicConfig;

import billing.Purchase;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.AdContext;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server-driven offers, from the "dynamicConfig" object of the backend's answer: "spots" names
 * the spot of each screen type, "products" lists the offers (DynamicIAPProduct), each with the
 * spots it may show on. The listener gets the offers of a screen's spot when that screen becomes
 * active, and the updates of a new answer on the game's thread.
 */
public class DynamicConfigManager {
    /** Told of offers and purchases. */
    public interface ProductListener {
        void onMessage(String message);

        void onConfigReset();

        void onConfigReceived(JSONObject config);

        void onProductLoaded(DynamicIAPProduct product, boolean isUpdate);

        boolean onPurchaseReceived(DynamicIAPProduct product, Purchase transaction);

        void onPurchaseCompleted(DynamicIAPProduct product, String sku);

        void onPurchaseFailed(DynamicIAPProduct product);
    }

    public static ProductListener listener;
    /** Screen type whose offers were handed out last; -1 for none. */
    public static int activeScreen = -1;
    public static JSONObject spots = new JSONObject();
    public static ArrayList<DynamicIAPProduct> products = new ArrayList<>();

    public static void setListener(ProductListener productListener) {
        listener = productListener;
        // The reset makes the next getSpot hand the new listener the current screen's offers, even
        // if the screen type has not changed.
        activeScreen = -1;
    }

    public static void load(JSONObject response) {
        final JSONObject config = response.optJSONObject("dynamicConfig");
        // An answer without dynamicConfig leaves the current offers and spots in place.
        if (config == null) return;
        final ArrayList<DynamicIAPProduct> loaded = new ArrayList<>();
        JSONArray list = config.optJSONArray("products");
        for (int i = 0; list != null && i < list.length(); i++) {
            try {
                DynamicIAPProduct product = new DynamicIAPProduct(list.getJSONObject(i));
                loaded.add(product);
                // This method only adds to AdContext.dynamicConfigs, so it grows with every load.
                AdContext.dynamicConfigs.add(product);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Parsing runs on the calling thread. The spots, the products and the listener calls are
        // swapped in together on the game's thread.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // A missing "spots" gives an empty object, so every lookup yields null and no
                // offer is handed out.
                spots = config.optJSONObject("spots") != null ? config.optJSONObject("spots") : new JSONObject();
                products = loaded;
                if (listener == null) return;
                // The listener is reset before it receives the new config and offers.
                listener.onConfigReset();
                listener.onConfigReceived(config);
                // Keys are screen types as text; screen 3 looks up "3". With no active screen the
                // spot is null and nothing matches.
                String spot = activeScreen == -1 ? null : spots.optString("" + activeScreen, null);
                for (DynamicIAPProduct product : products) {
                    if (product.isAvailable() && product.hasSpot(spot)) {
                        listener.onProductLoaded(product, true);
                    }
                }
            }
        });
    }

    /**
     * The spot of the screen type, or null. When the screen type changes, the listener gets the
     * offers of its spot; the time left of every offer is brought up to date.
     */
    public static String getSpot(int screenType) {
        String spot = spots.optString("" + screenType, null);
        for (DynamicIAPProduct product : products) {
            // Time left is refreshed on every call, before availability is checked.
            product.updateTimeLeft();
        }
        // Offers are handed out only when the screen type changes. A type with no spot still
        // becomes active but hands out nothing.
        if (screenType != activeScreen) {
            activeScreen = screenType;
            for (DynamicIAPProduct product : products) {
                if (listener != null && product.isAvailable() && product.hasSpot(spot)) {
                    listener.onProductLoaded(product, false);
                }
            }
        }
        return spot;
    }
}
