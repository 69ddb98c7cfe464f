// Stand-in for the com.spaghetti.fast SDK helper: registers a broadcast receiver on Android before 8.0.
package com.spaghetti.fast.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class SdkHelper {
    private SdkHelper() {
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }
}
