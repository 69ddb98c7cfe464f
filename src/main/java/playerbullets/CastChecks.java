/*
 * Throws ClassCastException whenever the given object is non-null, and does nothing for null.
 */
package playerbullets;

public abstract class CastChecks {
    public static void failIfNotNull(Object obj){
        if (obj != null) throw new ClassCastException();
    }
}
