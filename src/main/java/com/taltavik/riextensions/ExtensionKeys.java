package com.taltavik.riextensions;

/**
 * Remote config keys of the extensions (RemoteConfigManager.getString).
 */
public class ExtensionKeys {
    /** The ad configuration (AdConfig), also kept in the preferences under this key. */
    public static final String adConfigKey = "adConfig";
    /** Local settings such as remove_ads_sku (JSON text). */
    public static final String localConfigKey = "localConfig";
}
