/*
 * Base of a multimap that stores one collection of values per key in a map and keeps totalSize
 * equal to the sum of their sizes. put, removeAll, clear and removeValues adjust that count
 * directly, while views such as OwnerAsMap reach it through the static getters and setter.
 * Subclasses decide which collection each key gets, what empty result a removal returns and how
 * raw collections are wrapped for callers.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

public abstract class ListMultimapBase
extends MultimapBase
implements Serializable {
    public final transient Map map;
    public transient int totalSize;

    public ListMultimapBase(Map map) {
        // The map must start empty so that a totalSize of zero matches its contents.
        Checks.checkArgument(map.isEmpty());
        this.map = map;
    }

    public static int getTotalSize(ListMultimapBase listMultimapBase) {
        return listMultimapBase.totalSize;
    }

    public static Map getMap(ListMultimapBase listMultimapBase) {
        return listMultimapBase.map;
    }

    public static void setTotalSize(ListMultimapBase listMultimapBase, int n) {
        listMultimapBase.totalSize = n;
    }

    public static void removeValues(ListMultimapBase listMultimapBase, Object object) {
        Map map = listMultimapBase.map;
        Object removed = null;
        try {
            // Maps that reject the key's type or a null key throw here; that counts as absent and
            // leaves the count untouched.
            removed = map.remove(object);
        } catch (ClassCastException | NullPointerException e) {
            // keys the map cannot hold are treated as absent
        }
        Collection collection = (Collection)removed;
        if (collection != null) {
            // Size is read before clear, which would drop it to zero.
            int n = collection.size();
            collection.clear();
            listMultimapBase.totalSize -= n;
        }
    }

    public abstract Collection createCollection();

    public abstract Collection createUnmodifiableEmptyCollection();

    @Override
    public final boolean put(Object key, Object object) {
        Collection collection = (Collection)this.map.get(key);
        if (collection == null) {
            Collection created = this.createCollection();
            // A new key's collection is stored only after the value is added, so put never leaves
            // an empty collection in the map.
            if (created.add(object)) {
                ++this.totalSize;
                this.map.put(key, created);
                return true;
            }
            throw new AssertionError("New Collection violated the Collection spec");
        }
        if (collection.add(object)) {
            ++this.totalSize;
            return true;
        }
        // The existing collection refused the value, so the count stays as it was.
        return false;
    }

    @Override
    public final int size() {
        return this.totalSize;
    }

    @Override
    public final void clear() {
        // Each collection is emptied, not just dropped from the map, so anyone still holding one
        // sees no values.
        Iterator iterator = this.map.values().iterator();
        while (iterator.hasNext()) {
            ((Collection)iterator.next()).clear();
        }
        this.map.clear();
        this.totalSize = 0;
    }

    @Override
    public final Collection createValues() {
        return new MultimapValues(this);
    }

    @Override
    public final Iterator valueIterator() {
        return new ValueIterator(this);
    }

    @Override
    public final Map createAsMap() {
        return new OwnerAsMap(this, this.map);
    }

    @Override
    public final Set createKeySet() {
        return new MultimapKeySet(this, this.map);
    }

    public final Collection get(Object key) {
        Collection collection = (Collection)this.map.get(key);
        // For an absent key the fresh collection is only wrapped, not put in the map.
        return this.wrapCollection(key, collection == null ? this.createCollection() : collection);
    }

    public final Collection removeAll(Object object) {
        Collection collection = (Collection)this.map.remove(object);
        if (collection == null) {
            return this.createUnmodifiableEmptyCollection();
        }
        // The removed values are copied out before the original is cleared, and the count drops by
        // the original's size.
        Collection copy = this.createCollection();
        copy.addAll(collection);
        this.totalSize -= collection.size();
        collection.clear();
        return this.wrapCollection(copy);
    }

    public abstract Collection wrapCollection(Collection collection);

    public abstract Collection wrapCollection(Object object, Collection collection);

    public final List wrapList(Object object, List list, WrappedCollection ancestor) {
        // The wrapper keeps RandomAccess when the backing list has it.
        if (list instanceof RandomAccess) {
            return new RandomAccessList(this, object, list, ancestor);
        }
        return new WrappedList(this, object, list, ancestor);
    }
}
