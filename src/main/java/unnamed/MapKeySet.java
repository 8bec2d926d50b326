/*
 * Key-set view over a CompactMap. When the map has handed its entries to a delegate Map, iteration
 * and removal go through that map's key set. Otherwise a CompactKeyIterator and
 * CompactMap.removeKey work on the compact storage, while clear, contains and size always ask the
 * CompactMap.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class MapKeySet
extends AbstractSet {
    public final CompactMap map;

    public MapKeySet(CompactMap compactMap) {
        super();
        this.map = compactMap;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object object) {
        return this.map.containsKey(object);
    }

    @Override
    public final Iterator iterator() {
        Map map = this.map.delegateOrNull();
        if (map != null) {
            return map.keySet().iterator();
        }
        return new CompactKeyIterator(this.map);
    }

    @Override
    public final boolean remove(Object object) {
        Map map = this.map.delegateOrNull();
        if (map != null) {
            return map.keySet().remove(object);
        }
        // removeKey returns the notFound sentinel for an absent key, so any other result means a
        // key was removed.
        return CompactMap.removeKey(this.map, object) != CompactMap.notFound();
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
