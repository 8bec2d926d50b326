/*
 * Map view of a ListMultimapBase from each key to its values, over a given map that may be the
 * owner's backing map. Lookups wrap stored collections through the owner, and keySet is the
 * owner's own. Removal detaches a key's collection and subtracts its size from the owner's
 * totalSize, so the owner's count stays right.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class OwnerAsMap
extends ViewCachingMap {
    public final ListMultimapBase owner;
    public final transient Map map;

    public OwnerAsMap(ListMultimapBase listMultimapBase, Map map) {
        super();
        this.owner = listMultimapBase;
        this.map = map;
    }

    @Override
    public final Set createEntrySet() {
        return new AsMapEntries(this);
    }

    @Override
    public final Collection get(Object object) {
        Collection collection = (Collection)SafeMaps.safeGet(this.map, object);
        if (collection == null) {
            // An absent key gives null here, unlike the owner's get, which returns an empty
            // wrapper.
            return null;
        }
        return this.owner.wrapCollection(object, collection);
    }

    @Override
    public final void clear() {
        // When this view covers the owner's whole map, the owner's clear also zeroes totalSize;
        // otherwise entries are cleared through an AsMapIterator.
        if (this.map == ListMultimapBase.getMap(this.owner)) {
            this.owner.clear();
        } else {
            IteratorUtils.clear(new AsMapIterator(this));
        }
    }

    @Override
    public final boolean containsKey(Object object) {
        return SafeMaps.safeContainsKey(this.map, object);
    }

    @Override
    public final boolean equals(Object object) {
        // Equal to any map that equals the underlying map of collections.
        return this == object || this.map.equals(object);
    }

    @Override
    public final int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public final Set keySet() {
        return this.owner.keySet();
    }

    @Override
    public final Object remove(Object object) {
        Collection collection = (Collection)this.map.remove(object);
        if (collection == null) {
            return null;
        }
        // Values are copied before clear empties the removed collection, and its size is taken
        // before the clear too.
        Collection copy = this.owner.createCollection();
        copy.addAll(collection);
        ListMultimapBase listMultimapBase = this.owner;
        ListMultimapBase.setTotalSize(listMultimapBase, ListMultimapBase.getTotalSize(listMultimapBase) - collection.size());
        collection.clear();
        return copy;
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final String toString() {
        return this.map.toString();
    }
}
