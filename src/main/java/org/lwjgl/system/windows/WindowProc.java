package org.lwjgl.system.windows;

import org.lwjgl.system.Callback;

public abstract class WindowProc extends Callback implements WindowProcI {


    public static final class Container extends WindowProc {

    }

    /**
     * Every instance passes the same shared H8 call interface to Callback.
     */
    public WindowProc() {
        super(WindowProcI.H8);
    }
}
