/*
 * Abstract gun with a static activeGun slot: releaseConfig disposes and clears it, while
 * resetStaticConfig only clears it.
 */
package app.weapons;

public abstract class BaseGun extends Gun {
    protected BaseGun() {
        super(0, null, 0, null, null, 0);
    }

    public static Gun activeGun;

    public static void releaseConfig() {
        if (activeGun != null) activeGun.dispose();
        activeGun = null;
    }

    public static void resetStaticConfig() {
        activeGun = null;
    }

}
