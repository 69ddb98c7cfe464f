/*
 * Keeps an ordered LinkedList of items whose additions can be held back. Between beginDeferred and
 * flushPending, addItem stores objects in pendingItems, and flushPending appends them to items in
 * the order they arrived. Only addItem is buffered; insert and the remove methods change items at
 * once.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class DeferredList {
    public boolean started;
    public LinkedList items;
    public ArrayList pendingItems;
    public boolean deferring;

    public DeferredList() {
        this.started = false;
        this.items = new LinkedList();
        this.deferring = false;
    }

    public DeferredList(final Object[] args) {
        this.started = false;
        this.items = new LinkedList();
        for (int i = 0; i < args.length; ++i) {
            this.addItem(args[i]);
        }
    }

    /**
     * While deferring, objects wait in pendingItems and do not show up in size, get or contains
     * until flushPending.
     */
    public void addItem(final Object object) {
        if (this.deferring) {
            this.pendingItems.add(object);
            return;
        }
        this.items.add(object);
    }

    public void insert(final int index, final Object obj) {
        this.items.add(index, obj);
    }

    public boolean contains(final Object object) {
        return this.items.contains(object);
    }

    public Object get(final int index) {
        return this.items.get(index);
    }

    public Object first() {
        return this.items.getFirst();
    }

    public int indexOf(final Object obj) {
        return this.items.indexOf(obj);
    }

    public ListIterator listIterator() {
        return this.items.listIterator();
    }

    public void removeItem(final Object object) {
        this.items.remove(object);
    }

    public void removeAt(final int index) {
        this.items.remove(index);
    }

    /**
     * Needs a prior beginDeferred, since pendingItems is null otherwise.
     */
    public void flushPending() {
        this.deferring = false;
        this.items.addAll(this.pendingItems);
        this.pendingItems = null;
    }

    /**
     * Calling this again before flushPending replaces the buffer and drops anything buffered so
     * far.
     */
    public void beginDeferred() {
        this.deferring = true;
        this.pendingItems = new ArrayList();
    }

    public int size() {
        return this.items.size();
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
