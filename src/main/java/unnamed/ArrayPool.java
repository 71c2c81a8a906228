/*
 * Contract for reusing primitive arrays: callers take one by length and class, put it back when
 * done, and the owner can shed pooled arrays.
 */
package unnamed;

/**
 * A pool of primitive arrays, keyed by array class and length.
 */
public interface ArrayPool {
    <T> T get(int size, Class<T> arrayClass);

    <T> T getExact(int size, Class<T> arrayClass);

    <T> void put(T array);

    void clearMemory();

    void trimMemory(int level);
}
