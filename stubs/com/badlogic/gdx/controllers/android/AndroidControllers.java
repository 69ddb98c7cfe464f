package com.badlogic.gdx.controllers.android;

import com.badlogic.gdx.controllers.AbstractControllerManager;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for gdx-controllers' Android manager, which libGDX's Controllers loads by name on
 * Android and which no registry serves: a device with no gamepad connected. Listeners are kept;
 * no controller ever connects.
 */
public class AndroidControllers extends AbstractControllerManager {
    private final Array<ControllerListener> listeners = new Array<>();

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }
}
