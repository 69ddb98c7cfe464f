/*
 * Base for Java window procedures called from native code through LWJGL's Callback, using the
 * WNDPROC call interface defined in WindowProcI.
 */
package org.lwjgl.system.windows;

import org.lwjgl.system.Callback;

public abstract class WindowProc extends Callback implements WindowProcI {


    /**
     * Wraps an existing native function pointer and forwards each invoke to a Java delegate.
     */
    public static final class Container extends WindowProc {
        private final WindowProcI delegate;

        Container(long functionPointer, WindowProcI delegate) {
            super(functionPointer);
            this.delegate = delegate;
        }

        @Override
        public long invoke(long hwnd, int uMsg, long wParam, long lParam) {
            return delegate.invoke(hwnd, uMsg, wParam, lParam);
        }
    }

    /**
     * Every instance passes the same shared CIF call interface to Callback.
     */
    public WindowProc() {
        super(WindowProcI.CIF);
    }

    /**
     * Wraps an existing function pointer instead of creating a new native closure.
     */
    WindowProc(long functionPointer) {
        super(functionPointer);
    }
}
