/*
 * Describes one purchasable pack. The id is fixed at construction, and name, gold and cash
 * amounts, cost, result callback and price are filled in together by set. PurchaseDispatcher
 * treats cost as the currency, with 2 meaning an in-app purchase, and price as the amount charged.
 */
package app.shop;

import billing.Purchase;

public class Product {

    public int productId;

    public String name;

    public int goldAmount;

    public int cashAmount;

    public int cost;

    public PurchaseCallback callback;

    public float price;

    public Purchase icon;
    public boolean purchased = false;
    public String status = "not_set";

    public Product(int i) {
        this.productId = i;
    }

    public Purchase getIcon() {
        return this.icon;
    }

    public void setIcon(Purchase icon2) {
        this.icon = icon2;
    }

    public void set(String str, int gold, int cash, int cost2, PurchaseCallback purchaseCallback, float price2) {
        this.name = str;
        this.goldAmount = gold;
        this.cashAmount = cash;
        this.cost = cost2;
        this.callback = purchaseCallback;
        this.price = price2;
    }
}
