/*
 * Callbacks a handler's listener gets: cancel all, and each action press and release.
 */
package app.controls;

import com.taltavik.platform.inputmapping.AG2Action;

public interface InputListener {
    void onCancelAll();

    void onActionPressed(AG2Action action);

    void onActionReleased(AG2Action action);
}
