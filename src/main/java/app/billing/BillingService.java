package app.billing;

import billing.Billing;
import billing.Purchase;

/**
 * ShopManager's way to the store: the details of its products, and consuming a purchase that was
 * delivered.
 */
public class BillingService {

    /**
     * The store's details of the given products. The store client (billing.Billing) has no store
     * to ask, so no product is described.
     */
    public static ProductInfo[] fetchProducts(String[] productIds) {
        // Never null, so callers can loop over the result without a check.
        return new ProductInfo[0];
    }

    public static void consumePurchase(Purchase purchase) {
        // A null purchase is ignored; otherwise its token names it to the store.
        if (purchase != null) {
            Billing.consume(purchase.token);
        }
    }
}
