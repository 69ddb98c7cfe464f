package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;

/**
 * Key code of a key or controller button from its name (as Input.Keys names it).
 */
public class KeyCodeLookup {
    /** -1 when the name is no key. */
    public static int find(String name) {
        // Blanks around the name are trimmed. A null name throws.
        return Input.Keys.valueOf(name.trim());
    }
}
