// Stand-in for a listener of ANR-WatchDog (the jar on Maven Central has ANRWatchDog.ANRListener, not this name): told when the app stops responding.
package com.github.anrwatchdog;

public interface ANRWatchDogListener {
    void onAppNotResponding(ANRError error);
}
