package unnamed;

import java.util.Objects;

public final class ObjectArraySlice extends ReadOnlyList {

  // The array and the range this ObjectArraySlice is backing. These fields are final, and ObjectArraySlice is
  // immutable.

  /**
   * The array underlying this ObjectArraySlice.
   */
  public final transient Object[] elements;

  /**
   * The starting index of this slice, in {@link #elements}.
   */
  public final transient int offset;

  /**
   * The length of this slice.
   */
  public final transient int length;

  public ObjectArraySlice(Object[] elements, int offset, int length) {
    this.elements = elements;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public final Object get(int index) {
    IndexChecks.checkElementIndex(index, length, "index");
    // elements sit in every second slot, starting at offset
    Object element = elements[index + index + offset];
    Objects.requireNonNull(element);
    return element;
  }

  @Override
  public final int size() {
    return length;
  }
}
