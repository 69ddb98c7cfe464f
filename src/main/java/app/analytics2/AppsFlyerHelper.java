/*
 * Every method forwards its arguments unchanged to the singleton from AppsFlyerLib.getInstance(),
 * so callers reach the AppsFlyer SDK through static calls without holding an instance. None of the
 * methods keeps state, checks arguments or catches errors; order of calls and behaviour on bad
 * input are left to the SDK.
 */
package app.analytics2;

import android.content.Context;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * Static wrappers around the AppsFlyer SDK.
 */
public class AppsFlyerHelper {

    public static String getUid(Context Context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(Context);
    }

    public static void start(Context Context) {
        AppsFlyerLib.getInstance().start(Context);
    }

    public static void logEvent(Context Context, String eventName, Map eventValues) {
        AppsFlyerLib.getInstance().logEvent(Context, eventName, eventValues);
    }

    public static void logAdRevenue(AFAdRevenueData adRevenueData, Map additionalParameters) {
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParameters);
    }

    /**
     * Registers the dev key and conversion listener with the SDK; unlike the other wrappers, the
     * context comes last here.
     */
    public static void init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        AppsFlyerLib.getInstance().init(devKey, conversionListener, context);
    }

    public static void updateServerUninstallToken(Context context, String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    public static void setCustomerUserId(String uId) {
        AppsFlyerLib.getInstance().setCustomerUserId(uId);
    }
}
