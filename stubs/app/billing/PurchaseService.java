package app.billing;

import billing.Billing;
import billing.Purchase;
import collections.EventTimeline;

/**
 * Stand-in for the store purchase service (Google Play Billing with the game's server check).
 * Buys and checks store products. With no store to reach, every purchase answers
 * BILLING_UNAVAILABLE with no purchase: nothing is ever paid.
 */
public class PurchaseService {
    public static final int BILLING_UNAVAILABLE = 3;

    /** Told of purchase events as they happen. */
    public interface PurchaseListener {
        void onResult(EventTimeline eventTimeline);
    }

    public static PurchaseListener listener;

    public static void setListener(PurchaseListener purchaseListener) {
        listener = purchaseListener;
    }

    /** Buys the product (or subscription) and checks it; blocks until the store answers. */
    public static PurchaseResponse verifyPurchase(String productId, boolean isSubscription, boolean verifyOnServer) {
        return new PurchaseResponse(null, BILLING_UNAVAILABLE, null);
    }

    public static void consume(Purchase purchase) {
        Billing.consume(purchase.token);
    }
}
