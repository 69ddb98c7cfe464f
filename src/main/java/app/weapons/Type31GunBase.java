/*
 * Abstract base whose constructor passes zero or null for every Gun constructor argument.
 */
package app.weapons;

public abstract class Type31GunBase extends Gun {
    protected Type31GunBase() {
        super(0, null, 0, null, null, 0);
    }
}
