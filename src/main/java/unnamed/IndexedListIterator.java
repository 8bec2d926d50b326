package unnamed;

import java.util.NoSuchElementException;

/**
 * Implementation of {@code ListIterator} that supports random access to the elements.
 */
public abstract class IndexedListIterator extends BaseListIterator {
  public final int size;
  public int position;

  /**
   * Constructs an iterator across a sequence of the given size whose initial position is
   * {@code position}. That is, the first call to {@link #nextIndex()} will return {@code
   * position}, and the first call to {@link #next()} will return {@code get(position)}.
   */
  public IndexedListIterator(int size, int position) {
    // The position must lie in 0..size inclusive. A position equal to size gives an iterator that
    // starts at the end.
    Checks.checkPositionIndex(position, size, "index");
    this.size = size;
    this.position = position;
  }

  /**
   * Returns the element with the specified index. This method is called by {@link #next()}
   * and {@link #previous()}.
   */
  public abstract Object get(int index);

  @Override
  public final boolean hasNext() {
    return position < size;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Returns get(position) and then advances, so nextIndex moves one past the returned element.
    return get(position++);
  }

  @Override
  public final int nextIndex() {
    return position;
  }

  @Override
  public final boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    // Steps back first, so next() followed by previous() returns the same element.
    return get(--position);
  }

  @Override
  public final int previousIndex() {
    // Returns -1 at the start, as ListIterator requires.
    return position - 1;
  }
}
