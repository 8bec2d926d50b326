/*
 * Key-value store backed by a LinkedHashMap in access order that rejects null keys and values; it
 * holds no size limit of its own.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Set;

public final class LruCache {
    public final LinkedHashMap map;

    public LruCache(int initialCapacity, float loadFactor) {
        // true selects access order: each get moves the entry to the end, so getEntries iterates
        // from least to most recently used, and calling get while iterating throws
        // ConcurrentModificationException.
        this.map = new LinkedHashMap(initialCapacity, loadFactor, true);
    }

    public final Object get(Object object) {
        NullChecks.checkNotNullParameter(object, "key");
        return this.map.get(object);
    }

    public final Set getEntries() {
        Set set = this.map.entrySet();
        NullChecks.checkNotNullExpressionValue(set, "map.entries");
        return set;
    }

    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    public final Object put(Object object, Object object2) {
        NullChecks.checkNotNullParameter(object, "key");
        NullChecks.checkNotNullParameter(object2, "value");
        return this.map.put(object, object2);
    }

    public final Object remove(Object object) {
        NullChecks.checkNotNullParameter(object, "key");
        return this.map.remove(object);
    }
}
