/*
 * A thread-safe linked queue whose add refuses items past a fixed capacity and runs a callback
 * after each accepted one.
 */
package app.adqueue;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Oldest-first queue of loaded ads holding at most capacity items; onAdded runs for each ad added.
 */
public class AdQueue<T> extends ConcurrentLinkedQueue<T> {
    public final int capacity;
    private final Runnable onAdded;

    public AdQueue(int capacity, Runnable onAdded) {
        this.capacity = capacity;
        this.onAdded = onAdded;
    }

    @Override
    public boolean add(T item) {
        // When the queue is full, add returns false and onAdded does not run; a capacity of 0 or
        // less accepts nothing.
        if (size() >= capacity) {
            return false;
        }
        super.add(item);
        if (onAdded != null) {
            onAdded.run();
        }
        return true;
    }
}
