/*
 * Holds the outcome of one purchase: the purchase, its response code and the server verification
 * result. The secondary code starts at -1 until a caller assigns it, and toString prints all four
 * fields.
 */
package app.billing;

import billing.Purchase;
import iap.VerificationResponse;

public class PurchaseResponse {
    public Purchase purchase;
    public VerificationResponse serverVerificationResponse;
    public int responseCode;
    public int secondaryResponseCode = -1;
    public PurchaseResponse(Purchase purchase, int responseCode, VerificationResponse serverVerificationResponse) {
        this.purchase = purchase;
        this.responseCode = responseCode;
        this.serverVerificationResponse = serverVerificationResponse;
    }

    @Override
    public String toString() {
        // The label reads IAPPurchaseResponse rather than the class name, so search logs for that
        // prefix.
        return "IAPPurchaseResponse{" +
                "purchase=" + purchase +
                ", serverVerificationResponse=" + serverVerificationResponse +
                ", responseCode=" + responseCode +
                ", secondaryResponseCode=" + secondaryResponseCode +
                '}';
    }
}
