package com.taltavik.riextensions;

import debug.Debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named start-up steps: start marks the beginning, finish logs how long the step took and
 * how it ended.
 */
public class InitTracker {
    public enum status {
        success, failed, disabled
    }

    private static final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static void start(String step) {
        startTimes.put(step, System.currentTimeMillis());
    }

    public static void finish(String step, status result) {
        Long startTime = startTimes.remove(step);
        // A finish without a matching start logs -1 ms. Because start is removed here, a second
        // finish of the same step also logs -1.
        long duration = startTime == null ? -1 : System.currentTimeMillis() - startTime;
        Debug.log("InitTracker>> " + step + " " + result + " in " + duration + " ms");
    }
}
