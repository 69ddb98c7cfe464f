// Stand-in for a listener of ANR-WatchDog (the jar on Maven Central has ANRWatchDog.ANRListener, not this name): told when the app stops responding; it is the jar's listener type under this name, so ANRWatchDog takes it.
package com.github.anrwatchdog;

public interface ANRWatchDogListener extends ANRWatchDog.ANRListener {
    void onAppNotResponding(ANRError error);
}
