/*
 * Holds one static method whose body does nothing.
 */
package com.taltavik.newgameproject;

public class NoOpHelper {
    public static void noOp() {}
}
