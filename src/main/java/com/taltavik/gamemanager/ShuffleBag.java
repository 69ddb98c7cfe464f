/*
 * Hands out items in random order without replacement, so each entry of the source array comes out
 * once per pass. When the bag empties it is refilled with all items if refillWhenEmpty is set,
 * which is the default. next also tries not to return the same object twice in a row.
 */
package com.taltavik.gamemanager;

import app.core.ObjectList;
import app.core.PlatformService;

public class ShuffleBag {
    public Object[] items;
    public boolean filled = false;
    public ObjectList bag;
    public boolean refillWhenEmpty;

    public Object lastItem;

    public ShuffleBag(Object[] items) {
        this(items, true);
    }

    public ShuffleBag(Object[] items, boolean refillWhenEmpty) {
        this.items = items;
        this.refillWhenEmpty = refillWhenEmpty;

        this.refill();
    }

    public Object next() {
        // Only reachable once the bag has emptied with refilling turned off.
        if (this.bag.size() == 0) {
            return null;
        }

        int index = PlatformService.randomIntBelow(this.bag.size());
        Object item = this.bag.get(index);

        // The repeat check compares references, and the neighbouring slot may still hold an equal
        // object when the source array has duplicates.
        if (item == lastItem && this.bag.size() > 1) {
            if (index == 0) {
                index += 1;
            } else {
                index -= 1;
            }
            item = this.bag.get(index);
        }

        this.bag.removeAt(index);

        // Refilling right away lets the repeat check also cover the first draw of the next pass.
        if (this.bag.size() == 0 && this.refillWhenEmpty) {
            this.refill();
        }

        lastItem = item;
        return item;
    }

    public final void refill() {
        // The list is created once; later calls append, so refilling a non-empty bag adds a second
        // copy of every item.
        if (this.bag == null) {
            this.bag = new ObjectList(this.items.length);
        }

        for (int i = 0; i < this.items.length; i++) {
            this.bag.add(this.items[i]);
        }
    }

    @Override
    public String toString() {
        return this.bag.toString();
    }
}
