/*
 * Supplies the geometry a SheetCallback needs for a side sheet, using values from the
 * SideSheetBehavior together with view edges. Offsets feed progress, hide, settle and drag-away
 * decisions.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCallback extends SheetCallback {

  public final SideSheetBehavior<?> sheet;

  public SideSheetCallback(SideSheetBehavior<?> sheet) {
    this.sheet = sheet;
  }

  @Override
  public int getLeftMargin(ViewGroup.MarginLayoutParams layoutParams) {
    return layoutParams.leftMargin;
  }

  @Override
  public float getProgress(int state) {
    float min = getMinOffset();
    // The state is mapped linearly between the min and max offsets. With min -10 and max 90, a
    // state of 40 gives 50 / 100 = 0.5. Equal offsets divide by zero in float and give Infinity or
    // NaN rather than throwing.
    return (state - min) / (getMaxOffset() - min);
  }

  @Override
  public int getMaxOffset() {
    // Clamped so the maximum offset is never negative.
    return Math.max(0, sheet.f0() + sheet.d0());
  }

  @Override
  public int getMinOffset() {
    return -sheet.Y() - sheet.d0();
  }

  @Override
  public int getHiddenOffset() {
    return sheet.d0();
  }

  @Override
  public int getExpandedOffset() {
    return -sheet.Y();
  }

  @Override
  public int getViewOffset(View view) {
    return view.getRight() + sheet.d0();
  }

  @Override
  public int getParentLeft(CoordinatorLayout parent) {
    return parent.getLeft();
  }

  @Override
  public int getDirection() {
    return 1;
  }

  @Override
  public boolean isSettlingForward(float velocity) {
    return velocity > 0;
  }

  @Override
  public boolean shouldHide(View child) {
    // With max 90 and min -10 the threshold is 50, and the integer division rounds it down.
    return child.getRight() < (getMaxOffset() - getMinOffset()) / 2;
  }

  @Override
  public boolean shouldSettle(float xvel, float yvel) {
    // Requires both a fling velocity and a horizontal speed above sheet.h0().
    return SheetUtils.isFlingVelocity(xvel, yvel) && Math.abs(xvel) > sheet.h0();
  }

  @Override
  public boolean shouldDragAway(View child, float velocity) {
    // Projects the left edge by velocity times sheet.b0() and compares the magnitude with
    // sheet.c0().
    return Math.abs(child.getLeft() + velocity * sheet.b0()) > sheet.c0();
  }

  @Override
  public void setLeftMargin(ViewGroup.MarginLayoutParams layoutParams, int leftMargin, int finalOffset) {
    // Above sheet.g0() the margin stays as it is.
    if (leftMargin <= sheet.g0()) {
      layoutParams.leftMargin = finalOffset;
    }
  }
}
