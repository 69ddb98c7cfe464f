/*
 * Single-method contract for anything that can be shown.
 */
package dialog;

public interface Showable {
    void show();
}
