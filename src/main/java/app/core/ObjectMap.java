/*
 * Untyped key/value store kept in the HashMap field map, with array snapshots of keys and values,
 * a shallow copy, a lookup that falls back to a default, and a debug dump of each entry.
 */
package app.core;

import com.taltavik.gamemanager.GeometryUtils;
import app.debug.DebugManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Wrapper over HashMap; methods fail after release because map is null. The type arguments only
 * type what get and keyIterator return.
 */
public class ObjectMap<K, V> {
    public HashMap map;
    public boolean released = false;

    public ObjectMap() {
        this.map = new HashMap();
    }

    public ObjectMap(int initialSize) {
        this.map = new HashMap(initialSize);
    }

    public void release() {
        if (released) return;
        this.map = null;
        this.released = false;
    }

    public void clear() {
        this.map.clear();
    }

    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    /**
     * Shallow copy into a fresh map: keys and values are the same references, and the copy starts
     * unreleased.
     */
    public ObjectMap copy() {
        ObjectMap copy = new ObjectMap();
        ObjectIterator it = keyIterator();
        while (it.next()) {
            Object key = it.current();
            copy.put(key, get(key));
        }
        return copy;
    }

    public V get(Object key) {
        return (V) this.map.get(key);
    }

    /**
     * A key mapped to null also yields the default, so put(k, null) followed by getOrDefault(k, 5)
     * returns 5.
     */
    public V getOrDefault(Object key, Object defaultValue) {
        Object val = this.map.get(key);
        if (val == null) return (V) defaultValue;
        else return (V) val;
    }

    /**
     * Snapshot in HashMap iteration order, sized from size(); later changes to the map do not
     * affect it.
     */
    public Object[] keys() {
        Iterator iter = map.keySet().iterator();
        Object[] vals = new Object[map.size()];
        int i = 0;
        while (iter.hasNext()) {
            Object val = iter.next();
            vals[i++] = val;
        }
        return vals;
    }

    /**
     * The array is sized from size() first, so the grow branch runs only if the iterator yields
     * more values than size reported.
     */
    public Object[] values() {
        Iterator iter = map.values().iterator();
        Object[] vals = new Object[map.size()];
        int i = 0;
        while (iter.hasNext()) {
            if (i >= vals.length) {
                vals = GeometryUtils.growObjectArray(vals, 1);
            }
            Object val = iter.next();
            vals[i++] = val;
        }
        return vals;
    }

    /**
     * Wraps an iterator over the live key set, so putting a new key or removing through the map
     * during iteration makes the HashMap iterator throw ConcurrentModificationException.
     */
    public ObjectIterator<K> keyIterator() {
        return new ObjectIterator(map.keySet().iterator());
    }

    // Logs every entry
    public void dump() {
        Object[] keys = this.keys();
        for (int i = 0; i < keys.length; i++) {
            Object key = keys[i];
            Object val = this.get(key);
            DebugManager.logInternal(key + " ==> " + val, (short) 1);
        }
    }

    /**
     * The HashMap here accepts null keys and values, unlike the concurrent wrapper.
     */
    public void put(Object key, Object value) {
        this.map.put(key, value);
    }

    public Object remove(Object key) {
        return this.map.remove(key);
    }

    public int size() {
        return this.map.size();
    }

    @Override
    public String toString() {
        return this.map.toString();
    }
}
