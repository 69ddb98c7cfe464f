/*
 * Abstract holder whose static init() has an empty body.
 */
package utils;

public abstract class BaseUtils {
    public static void init() {}
}
