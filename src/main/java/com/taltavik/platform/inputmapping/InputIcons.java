package com.taltavik.platform.inputmapping;

import app.core.ObjectMap;

/**
 * Icons of keys and controller inputs by code (controller sticks by XboxMapping.AxisInput id,
 * buttons and keys by Input.Keys code), shown by the controller hints.
 */
public class InputIcons {
    /**
     * Both maps start empty; a lookup finds only icons put in afterwards.
     */
    public static ObjectMap xboxIcons = new ObjectMap();
    public static ObjectMap keyboardIcons = new ObjectMap();
}
