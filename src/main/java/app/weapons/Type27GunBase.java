/*
 * Abstract base whose constructor passes zero or null for every Gun constructor argument.
 */
package app.weapons;

public abstract class Type27GunBase extends Gun {
    protected Type27GunBase() {
        super(0, null, 0, null, null, 0);
    }
}
