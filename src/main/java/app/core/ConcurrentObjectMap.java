/*
 * Thin untyped wrapper whose put and get pass straight to a ConcurrentHashMap, so a null key or
 * value throws NullPointerException.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentObjectMap {
    public ConcurrentHashMap map;

    public ConcurrentObjectMap() {
        map = new ConcurrentHashMap();
    }

    public ConcurrentObjectMap(int initialSize) {
        map = new ConcurrentHashMap(initialSize);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
