package app.billing;

import billing.Purchase;

/**
 * One store product as the store describes it: its details line, fields split by "@" (title,
 * store id, product id, price, currency), and the purchase that owns it, if any.
 */
public class ProductInfo {
    /**
     * Kept unsplit; getRaw and toString both return it as it is.
     */
    public String raw;
    public Purchase receipt;

    public ProductInfo(String raw, Purchase receipt) {
        this.raw = raw;
        this.receipt = receipt;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return raw;
    }
}
