/*
 * Receives a Product and a result code, 101 or 105 from PurchaseDispatcher.
 */
package app.shop;

public interface PurchaseCallback {
    void onResult(Product product, int i);
}
