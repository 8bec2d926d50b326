/*
 * Answers scroll-possibility queries for a ListView from its adapter count and the positions of
 * its visible children, and scrolls it vertically.
 */
package unnamed;

import android.widget.ListView;

/**
 * Scroll helper for a {@link ListView}; only vertical scrolling is supported.
 */
public class ListViewScrollHelper extends ScrollHelper {

  public final ListView listView;

  public ListViewScrollHelper(ListView view) {
    super(view);
    this.listView = view;
  }

  @Override
  public boolean canScrollUp(int delta) {
    // Always false, whatever the delta.
    return false;
  }

  /**
   * A positive delta asks about the bottom and a negative delta about the top, and a zero delta
   * returns false.
   */
  @Override
  public boolean canScrollDown(int delta) {
    ListView view = listView;

    final int count = view.getCount();
    if (count == 0) {
      return false;
    }

    final int childCount = view.getChildCount();
    final int position = view.getFirstVisiblePosition();
    final int lastPos = position + childCount;

    if (delta > 0) {
      // For example, with 20 items, first visible position 15 and 5 children, lastPos is 20, so
      // the answer depends only on whether the last child's bottom extends past the list height.
      if (lastPos < count || view.getChildAt(childCount - 1).getBottom() > view.getHeight()) {
        return true;
      }
    } else if (delta < 0) {
      if (position > 0) {
        return true;
      }

      final int firstTop = view.getChildAt(0).getTop();
      if (firstTop < 0) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void scrollBy(int x, int y) {
    // The x argument is ignored.
    this.listView.scrollListBy(y);
  }
}
