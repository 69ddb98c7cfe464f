/*
 * Abstract holder whose static init() has an empty body.
 */
package utils;

public abstract class GameUtils {
    public static void init() {}
}
