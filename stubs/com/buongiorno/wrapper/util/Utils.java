// Stand-in for the Buongiorno wrapper library: ends a process by id.
package com.buongiorno.wrapper.util;

public final class Utils {
    private Utils() {
    }

    public static void kill(int pid) {
        android.os.Process.killProcess(pid);
    }
}
