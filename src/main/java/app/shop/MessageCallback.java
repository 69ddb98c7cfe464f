/*
 * Callback that takes one string; InsufficientCredits stores one as its callback.
 */
package app.shop;

public interface MessageCallback {
    void onMessage(String str);
}
