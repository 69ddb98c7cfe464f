/*
 * Callback receiving one string per onMessage call.
 */
package app.config;

public interface MessageListener {
    void onMessage(String str);
}
