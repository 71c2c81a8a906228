/*
 * Pool-style multimap in which each key owns a list of values and the keys stay ordered by last
 * use, so removeLast can evict from the coldest key. Keys implement Poolable, and every key the
 * map does not keep is recycled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Several values per key, keys ordered from least to most recently used. Only get marks a key used.
 * A key handed in is kept while its group holds values and recycled once it is not needed.
 */
public class GroupedLinkedMap<K extends Poolable, V> {
    /**
     * Insertion-ordered, so the first entry is the least recently used key; get moves a key to the
     * end by removing it and putting it back.
     */
    public final LinkedHashMap<K, Group<K, V>> groups = new LinkedHashMap<>();

    public void put(K key, V value) {
        Group<K, V> group = groups.get(key);
        if (group == null) {
            group = new Group<>(key);
            groups.put(key, group);
        } else {
            // An existing group keeps its own key, so the equal key just passed in goes back to
            // its pool.
            key.recycle();
        }
        group.add(value);
    }

    /**
     * Takes one value of the key, or null if it has none.
     */
    public V get(K key) {
        // Removing and then putting back moves the group to the end, because a plain get would not
        // reorder an insertion-ordered map.
        Group<K, V> group = groups.remove(key);
        // The caller's key is always recycled, even on a miss; the group keeps its own key.
        key.recycle();
        if (group == null) {
            return null;
        }
        // Taking from the end of the list means the value put last for a key comes out first.
        V value = group.remove(group.size() - 1);
        if (group.isEmpty()) {
            // An emptied group is not put back and its key is recycled, so the map never holds an
            // empty group.
            group.key.recycle();
        } else {
            groups.put(group.key, group);
        }
        return value;
    }

    /**
     * Takes one value of the least recently used key, or null if the map is empty.
     */
    public V removeLast() {
        Iterator<Group<K, V>> iterator = groups.values().iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        Group<K, V> group = iterator.next();
        // Example: put(a,1), put(b,2), put(a,3) leaves a=[1,3] before b=[2], because put does not
        // reorder; removeLast then returns 3 from a.
        V value = group.remove(group.size() - 1);
        if (group.isEmpty()) {
            // Removing through the iterator drops the group without a second lookup by key.
            iterator.remove();
            group.key.recycle();
        }
        return value;
    }

    public static final class Group<K, V> extends ArrayList<V> {
        public final K key;

        public Group(K key) {
            this.key = key;
        }
    }
}
