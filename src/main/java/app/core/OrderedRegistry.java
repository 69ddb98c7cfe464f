/*
 * An ObjectMap whose backing map is a LinkedHashMap, so iteration follows insertion order.
 */
package app.core;

import java.util.LinkedHashMap;

public class OrderedRegistry extends ObjectMap {

    public OrderedRegistry() {
        this.map = new LinkedHashMap();
    }

    public OrderedRegistry(final int size) {
        this.map = new LinkedHashMap(size);
    }
}
