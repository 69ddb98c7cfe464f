/*
 * Abstract class with no members; it declares nothing for subclasses to inherit.
 */
package app.base;

public abstract class BaseMarker {
}
