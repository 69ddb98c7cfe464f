/*
 * Keeps a free list of ready-made instances for each class, keyed by the Class object. populate
 * and addNewInstance create instances through the no-argument constructor via reflection. obtain
 * removes and returns the first free instance of a class, and release puts an object back on its
 * class's list.
 */
package com.taltavik.gamemanager;

import app.core.ObjectList;
import app.core.ObjectMap;

public class ObjectPool {
    public boolean disposing = false;

    public ObjectMap pools;

    public ObjectPool() {
        pools = new ObjectMap();
    }

    /**
     * Empties and releases the map, leaving pools null, so the pool cannot be used afterwards.
     */
    public void dispose() {
        if (disposing) return;

        disposing = true;

        if (pools != null) {
            pools.clear();
            pools.release();
        }
        pools = null;

        disposing = false;
    }

    public void populate(Class type, int count) throws IllegalAccessException, InstantiationException {
        addNewInstances(type, count);
    }

    public final void addNewInstance(Class type) throws IllegalAccessException, InstantiationException {
        // Requires an accessible no-argument constructor; the reflection exceptions reach the
        // caller.
        Object newInstance = type.newInstance();
        if (pools.get(type) == null) {
            pools.put(type, new ObjectList());
        }
        ((ObjectList) pools.get(type)).add(newInstance);
    }

    public final void addNewInstances(Class type, int count) throws IllegalAccessException, InstantiationException {
        for (int i = 0; i < count; i++) {
            addNewInstance(type);
        }
    }

    public int count(Class type) {
        return ((ObjectList) pools.get(type)).size();
    }

    /**
     * Returns null both for a class that was never populated and for an empty list, so callers
     * must create an instance themselves in that case.
     */
    public Object obtain(Class type) {
        if (pools.get(type) != null) {
            ObjectList pool = (ObjectList) pools.get(type);
            if (pool.size() == 0) {
                return null;
            }
            Object instance = pool.get(0);
            ((ObjectList) pools.get(type)).removeAt(0);
            return instance;
        }
        return null;
    }

    public void release(Object obj) {
        // Uses the exact runtime class, so a subclass instance goes to the subclass's list. An
        // object whose class has no list is not kept.
        Class type = obj.getClass();
        if (pools.get(type) != null) {
            ((ObjectList) pools.get(type)).add(obj);
        }
    }
}
