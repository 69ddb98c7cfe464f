/*
 * Sends a Product with cost 2 to IapManager. Other cost values charge the Wallet in that currency
 * and report 101, or 105 when unaffordable, through the product's callback.
 */
package app.shop;

import app.core.IapManager;
import app.gameobjects.Wallet;

public abstract class PurchaseDispatcher {
    public static void init() {

    }

    public static void reset() {

    }

    public static void purchase(Product product) {
        if (product.cost == 2) {
            IapManager.purchaseItem(product, "");
        } else if (Wallet.canAfford(product.price, product.cost)) {
            // price is truncated to int.
            Wallet.spendCurrency((int) product.price, product.cost);
            notify(product, 101);
        } else {
            notify(product, 105);
        }
    }

    public static void notify(Product product, int i) {
        product.callback.onResult(product, i);
    }
}
