/*
 * Abstract ScreenBase passing 0 and null upward; its resetState is empty.
 */
package app.mission;

import app.ui.ScreenBase;

public abstract class DefaultScreen extends ScreenBase {

    protected DefaultScreen() {
        super(0, null);
    }

    public static void resetState() {
    }
}
