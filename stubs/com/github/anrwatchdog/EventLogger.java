// Stand-in for an event log of ANR-WatchDog (not in the jar on Maven Central): writes each event to the device log.
package com.github.anrwatchdog;

import android.util.Log;

public final class EventLogger {
    private EventLogger() {
    }

    public static void d(String event) {
        Log.d("EventLogger", event);
    }
}
