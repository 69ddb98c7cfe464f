package com.taltavik.riextensions.remoteConfig;

/**
 * Told when the remote config values changed (RemoteConfigManager.setListener).
 */
public interface RemoteConfigListener {
    /**
     * Called from RemoteConfigManager.fetch on the thread that calls fetch. FAILED means the
     * values kept what they held.
     */
    void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState state);
}
