package util;

/**
 * Switches set while the game starts.
 */
public class StartupFlags {
    /** Whether the asset bundles were prepared in this run; cleared when the cache restarts. */
    public static boolean bundleFlag;
}
