package app.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Named values: event parameters, configuration read from files or the server, and registries
 * keyed by name.
 */
public class PropertyBag extends HashMap<String, Object> {
    /** A copy of the names, so entries can be removed while looping over it. */
    public ArrayList<String> keys() {
        // Looping over keySet() while removing throws ConcurrentModificationException; looping
        // over this copy does not.
        return new ArrayList<>(keySet());
    }
}
