package app.tracking;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

/**
 * AppsFlyer's attribution callbacks with nothing done by default, so a listener overrides only
 * the ones it needs.
 */
public abstract class AttributionListener implements AppsFlyerConversionListener {
    /**
     * Empty: conversion data is dropped unless a subclass overrides this.
     */
    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
    }

    /**
     * Deep-link attribution is ignored likewise.
     */
    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
    }
}
