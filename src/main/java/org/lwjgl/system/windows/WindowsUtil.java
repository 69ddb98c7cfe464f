/*
 * Throws a RuntimeException that appends the Win32 last-error code to a caller message.
 */
package org.lwjgl.system.windows;

public final class WindowsUtil {

    private WindowsUtil() {
    }

    public static void a(String message) {
        int error = WinBase.getLastError();
        throw new RuntimeException(message + " (error code = " + error + ")");
    }
}
