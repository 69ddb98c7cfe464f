/*
 * Thin wrapper over a HashSet where add and remove report whether the set changed. iterator
 * returns an ObjectIterator whose remove deletes from this set during a walk.
 */
package app.core;

import java.util.HashSet;

public class ObjectSet2 {
    public HashSet items;
    public boolean changed;

    public ObjectSet2() {
        this.changed = false;
        this.items = new HashSet();
    }

    public boolean add(final Object obj) {
        return this.items.add(obj);
    }

    public void clear() {
        this.items.clear();
    }

    public ObjectIterator iterator() {
        return new ObjectIterator(this.items.iterator());
    }

    public boolean remove(final Object obj) {
        return this.items.remove(obj);
    }

    public int size() {
        return this.items.size();
    }
}
