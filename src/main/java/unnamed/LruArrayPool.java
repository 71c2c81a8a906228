/*
 * Keeps released int and byte arrays for reuse within a byte budget and evicts arrays once the
 * budget is exceeded. groupedMap holds the arrays under a Key made of element count and array
 * class. sizesByClass counts the pooled arrays per length for each class, so get can find the
 * smallest pooled length at or above a request. currentSize tracks the pooled bytes and changes
 * together with those counts on every put, hit and eviction. The public entry points are
 * synchronized; the helpers take no lock of their own and are called from inside them.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/** An LRU pool for arrays. */
public final class LruArrayPool implements ArrayPool {
    /**
     * evictToSize takes the array to drop from this map through removeLast.
     */
    public final GroupedLinkedMap<Key, Object> groupedMap = new GroupedLinkedMap<>();
    /**
     * Supplies reusable Key instances; a Key returns itself here through recycle.
     */
    public final KeyPool keyPool = new KeyPool();
    /**
     * For each array class, maps element count to the number of pooled arrays of that count. A
     * count is removed when it reaches zero, so ceilingKey only sees lengths that are actually
     * pooled.
     */
    public final Map<Class<?>, NavigableMap<Integer, Integer>> sizesByClass = new HashMap<>();
    public final Map<Class<?>, ArrayPoolAdapter<?>> adapters = new HashMap<>();
    public final int maxSize;
    /**
     * Bytes currently pooled: element count times element size, summed over all pooled arrays.
     */
    public int currentSize;

    /**
     * Constructor for the pool.
     *
     * @param maxSize The maximum size of elements (in bytes) that are allowed to be kept in the pool.
     */
    public LruArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }

    public final <T> ArrayPoolAdapter<T> getAdapterFromObject(T array) {
        return getAdapterFromType((Class<T>) array.getClass());
    }

    public final void decrementSize(int size, Class<?> arrayClass) {
        NavigableMap<Integer, Integer> sizes = getSizesForClass(arrayClass);
        Integer current = sizes.get(size);
        // Throws if the pool has no record of this length for the class.
        if (current == null) {
            throw new NullPointerException(
                    "Tried to decrement empty size, size: " + size + ", this: " + this);
        }

        // Removing the entry at one keeps zero counts out of the map.
        if (current == 1) {
            sizes.remove(size);
        } else {
            sizes.put(size, current - 1);
        }
    }

    @Nullable
    public final <T> T pollFromGroupedMap(Key key) {
        return (T) groupedMap.get(key);
    }

    @Override
    public synchronized <T> T get(int size, Class<T> arrayClass) {
        // Smallest pooled length not below the request, or null when there is none.
        Integer possibleSize = getSizesForClass(arrayClass).ceilingKey(size);
        // Example: a request for 100 while 1000 is pooled and the pool is more than half full.
        // 1000 exceeds 800, so a key for exactly 100 is used. Because ceilingKey returned 1000, no
        // 100-length array is pooled, and a new one is allocated.
        Key key = isSuitableSize(size, possibleSize)
                ? keyPool.get(possibleSize, arrayClass)
                : keyPool.get(size, arrayClass);
        return getArrayForKey(key, arrayClass);
    }

    @Override
    public synchronized <T> T getExact(int size, Class<T> arrayClass) {
        // Unlike get, never accepts a larger pooled array; on a miss it allocates exactly size
        // elements.
        Key key = keyPool.get(size, arrayClass);
        return getArrayForKey(key, arrayClass);
    }

    public final <T> T getArrayForKey(Key key, Class<T> arrayClass) {
        ArrayPoolAdapter<T> arrayAdapter = getAdapterFromType(arrayClass);
        // A hit takes the array out of the pool, so its bytes and its length count are removed
        // here.
        T result = pollFromGroupedMap(key);
        if (result != null) {
            currentSize -= arrayAdapter.getElementCount(result) * arrayAdapter.getElementSizeBytes();
            decrementSize(arrayAdapter.getElementCount(result), arrayClass);
        }

        if (result == null) {
            // On a miss, the new array gets key.size elements, the length chosen when the key was
            // built.
            result = arrayAdapter.newArray(key.size);
        }

        return result;
    }

    @Override
    public synchronized <T> void put(T array) {
        Class<T> arrayClass = (Class<T>) array.getClass();
        ArrayPoolAdapter<T> adapter = getAdapterFromType(arrayClass);
        int size = adapter.getElementCount(array);
        int arrayBytes = size * adapter.getElementSizeBytes();
        // Arrays larger than half of maxSize are not pooled; they are simply dropped.
        if (!isSmallEnough(arrayBytes)) {
            return;
        }

        Key key = keyPool.get(size, arrayClass);
        groupedMap.put(key, array);

        NavigableMap<Integer, Integer> sizes = getSizesForClass(arrayClass);
        Integer current = sizes.get(key.size);
        // The per-length count lets several arrays of the same length sit in the pool at once.
        sizes.put(key.size, current == null ? 1 : current + 1);

        currentSize += arrayBytes;

        // Adding an array may push the total over maxSize, so arrays are evicted right away.
        evictToMaxSize();
    }

    public final boolean isSuitableSize(int requestSize, Integer actualSize) {
        // A larger pooled array is accepted if the pool is at most half full, or if it is at most
        // eight times the requested length.
        return actualSize != null
                // Will return null if the pool is empty.
                && (hasFreeCapacity()
                || actualSize
                <= requestSize * 8);
    }

    public final boolean hasFreeCapacity() {
        // Integer division: maxSize 100 with currentSize 50 gives 2, so there is free capacity;
        // currentSize 51 gives 1, so there is not.
        return currentSize == 0 || maxSize / currentSize >= 2;
    }

    public final boolean isSmallEnough(int size) {
        return size <= maxSize / 2;
    }

    @Override
    public synchronized void clearMemory() {
        evictToSize(0);
    }

    @Override
    public synchronized void trimMemory(int level) {
        // Background or higher trim levels empty the pool. UI-hidden levels and running-critical
        // cut it to half of maxSize. Lower running levels leave it unchanged.
        if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            clearMemory();
        } else if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            evictToSize(maxSize / 2);
        }
    }

    public final void evictToMaxSize() {
        evictToSize(maxSize);
    }

    public final void evictToSize(int size) {
        // Each pass removes one array and subtracts its bytes and its length count, until the
        // total is at or below the target.
        while (currentSize > size) {
            Object evicted = groupedMap.removeLast();
            Preconditions.checkNotNull(evicted);

            ArrayPoolAdapter<Object> adapter = getAdapterFromObject(evicted);
            currentSize -= adapter.getElementCount(evicted) * adapter.getElementSizeBytes();
            decrementSize(adapter.getElementCount(evicted), evicted.getClass());
        }
    }

    public final <T> ArrayPoolAdapter<T> getAdapterFromType(Class<T> arrayClass) {
        // Adapters are created on first use and cached per class; only int[] and byte[] are
        // supported, and any other class throws.
        ArrayPoolAdapter<T> result = (ArrayPoolAdapter<T>) adapters.get(arrayClass);
        if (result == null) {
            if (arrayClass.equals(int[].class)) {
                result = new IntArrayAdapter();
            } else if (arrayClass.equals(byte[].class)) {
                result = new ByteArrayAdapter();
            } else {
                  throw new IllegalArgumentException(
                        "No array pool found for: " + arrayClass.getSimpleName());
            }
            adapters.put(arrayClass, result);
        }
        return result;
    }

    public final NavigableMap<Integer, Integer> getSizesForClass(Class<?> arrayClass) {
        NavigableMap<Integer, Integer> sizes = sizesByClass.get(arrayClass);
        if (sizes == null) {
            sizes = new TreeMap<>();
            sizesByClass.put(arrayClass, sizes);
        }
        return sizes;
    }

    public static final class Key implements Poolable {
        /**
         * Identifies a pooled bucket by element count and array class; equals compares the class
         * by reference.
         */
        public final KeyPool keyPool;
        public int size;
        public Class<?> arrayClass;

        public Key(KeyPool keyPool) {
            this.keyPool = keyPool;
        }

        /**
         * Keys are mutable and reused, so init must run before a key is used for a lookup.
         */
        public void init(int size, Class<?> arrayClass) {
            this.size = size;
            this.arrayClass = arrayClass;
        }

        @Override
        public void recycle() {
            keyPool.offer(this);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof Key) {
                Key other = (Key) o;
                result = size == other.size && arrayClass == other.arrayClass;
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = size;
            result = 31 * result + (arrayClass != null ? arrayClass.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Key{size=" + size + "array=" + arrayClass + '}';
        }
    }

    public static final class KeyPool extends ObjectPool<Key> {
        @Override
        public Key create() {
            return new Key(this);
        }

        public Key get(int size, Class<?> arrayClass) {
            // Takes a Key from the pool, or a newly created one, and sets its fields before
            // returning it.
            Key result = get();
            result.init(size, arrayClass);
            return result;
        }
    }
}
