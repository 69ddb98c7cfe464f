package billing;

/**
 * Stand-in for the Google Play Billing client (the store's client, billing.Billing). There is no
 * store here, as on a device without Play services or network: nothing is owned, and so nothing is
 * consumed.
 */
public class Billing {
    public static Purchase[] getPurchases(String[] skus) {
        return new Purchase[0];
    }

    public static void consume(String token) {
    }
}
