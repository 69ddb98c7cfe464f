/*
 * Accepts an object, an ObjectList and a flag in dispatch and does nothing with them.
 */
package com.taltavik.gamemanager;

import app.core.ObjectList;

public class StubDispatcher {
    public static void dispatch(Object r, ObjectList e, boolean nv) {
    }

}
