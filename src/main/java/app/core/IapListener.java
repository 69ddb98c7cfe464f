/*
 * Provides one lazily created IapListener and registers it as the PurchaseService listener;
 * purchase results it receives are ignored.
 */
package app.core;

import app.billing.PurchaseService;
import collections.EventTimeline;

public class IapListener implements PurchaseService.PurchaseListener {
    public static IapListener instance;

    public static IapListener getInstance() {
        if (instance == null) {
            instance = new IapListener();
        }
        return instance;
    }

    public static void register() {
        PurchaseService.setListener(IapListener.getInstance());
    }

    @Override
    public void onResult(final EventTimeline eventTimeline) {
    }
}
