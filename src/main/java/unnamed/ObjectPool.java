/*
 * Bounded free list: get hands out an offered object if one is kept and otherwise asks the
 * subclass to create one, and offer keeps objects only up to MAX_SIZE.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Keeps up to MAX_SIZE offered objects for reuse; get() creates a new one when none is kept.
 */
public abstract class ObjectPool<T extends Poolable> {
    public static final int MAX_SIZE = 20;
    public final Queue<T> pool = new ArrayDeque<>(MAX_SIZE);

    public abstract T create();

    public T get() {
        // poll takes the oldest offered object and returns null when the queue is empty.
        T result = pool.poll();
        return result != null ? result : create();
    }

    public void offer(T object) {
        // Once MAX_SIZE objects are kept, the 21st offer is simply dropped.
        if (pool.size() < MAX_SIZE) {
            pool.offer(object);
        }
    }
}
