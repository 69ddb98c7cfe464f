/*
 * Ordered list of arbitrary objects kept in the public ArrayList items, with index-based insert
 * and remove helpers and a wrapped iterator.
 */
package app.core;

import java.util.ArrayList;

/**
 * List wrapper over ArrayList; the type argument only types what get returns.
 */
public class ObjectList<T> {
    public ArrayList items;

    public ObjectList() {
        items = new ArrayList();
    }

    public ObjectList(int initialCapacity) {
        items = new ArrayList(initialCapacity);
    }

    /**
     * Shallow copy: the new backing list holds the same element references as the source.
     */
    public ObjectList(ObjectList list) {
        items = new ArrayList(list.items);
    }

    /**
     * Adds the elements in array order; a null array throws NullPointerException.
     */
    public ObjectList(Object[] vals) {
        items = new ArrayList();
        for (int i = 0; i < vals.length; i++) {
            add(vals[i]);
        }
    }

    public void addAll(ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            items.add(list.get(i));
        }
    }

    public void add(Object val) {
        items.add(val);
    }

    public boolean contains(Object val) {
        return items.contains(val);
    }

    /**
     * The cast is unchecked, so a wrong element type surfaces as a ClassCastException where the
     * caller assigns the result.
     */
    public T get(int index) {
        return (T) items.get(index);
    }

    public int indexOf(Object obj) {
        return items.indexOf(obj);
    }

    public ObjectIterator<T> iterator() {
        return new ObjectIterator(items.iterator());
    }

    public int count() {
        return size();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Removes the first element equal to val. Because the parameter is Object, an int argument is
     * boxed and matched by equality rather than used as a position, so use removeAt for positions.
     */
    public void remove(Object val) {
        items.remove(val);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    public void insert(int index, Object val) {
        items.add(index, val);
    }

    public int size() {
        return items.size();
    }

    /**
     * Copies into a String array, so any element that is not a String makes arraycopy throw
     * ArrayStoreException; the result can be cast to String[].
     */
    public Object[] toArray() {
        Object[] temp = items.toArray();
        String[] vals = new String[temp.length];
        System.arraycopy(temp, 0, vals, 0, temp.length);
        return vals;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
