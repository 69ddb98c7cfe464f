/*
 * Callback reporting a mode, a long target and a float result.
 */
package app.config;

public interface ValueListener {
    void onProgress(int mode, long target, float result);
}
