package com.taltavik.newgameproject;

/**
 * Holds one cached asset reference. AnimationIds.disposeAll drops it without disposing it.
 */
public class AssetCacheHolder {
    public static Object cached;
}
