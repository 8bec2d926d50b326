/*
 * Passes all constructor arguments unchanged to WrappedList and only adds the RandomAccess marker
 * interface.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * Wrapped list that also implements {@link RandomAccess}.
 */
public final class RandomAccessList extends WrappedList implements RandomAccess {
  public RandomAccessList(
      ListMultimapBase multimap,
      Object key,
      List delegate,
      WrappedCollection ancestor) {
    super(multimap, key, delegate, ancestor);
  }
}
