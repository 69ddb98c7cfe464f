/*
 * Wraps a java.util.Iterator in a step-then-read style. next advances and stores the element,
 * returning false at the end, current returns that element cast to T, and remove deletes it.
 */
package app.core;

import java.util.Iterator;

public class ObjectIterator<T> {
    public Object current;
    public boolean active;
    public Iterator iterator;

    public ObjectIterator(final Iterator<Object> iterator) {
        this.active = false;
        this.iterator = iterator;
    }

    public T current() {
        return (T) this.current;
    }

    public boolean next() {
        if (this.iterator.hasNext()) {
            this.current = this.iterator.next();
            return true;
        }
        return false;
    }

    public void remove() {
        this.iterator.remove();
    }
}
