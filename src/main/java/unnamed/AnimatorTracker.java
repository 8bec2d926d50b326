/*
 * Records value animators with their int arrays and clears runningAnimator when the animator it
 * points to ends. The list, current entry and running animator are public fields that callers set
 * and read directly, and nothing here synchronizes them.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Keeps track of animators together with the values they belong to.
 */
public final class AnimatorTracker {

  public final ArrayList<AnimatorEntry> entries = new ArrayList<>();
  public AnimatorEntry current = null;
  public ValueAnimator runningAnimator = null;

  /**
   * Shared by every tracked animator. The identity check means an unrelated animator ending leaves
   * runningAnimator as it is.
   */
  public final Animator.AnimatorListener endListener =
      new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (runningAnimator == animation) {
            runningAnimator = null;
          }
        }
      };

  /**
   * Attaches the end listener before storing the entry. It sets neither current nor
   * runningAnimator.
   */
  public void track(int[] dimensions, ValueAnimator animator) {
    AnimatorEntry entry = new AnimatorEntry(dimensions, animator);
    animator.addListener(endListener);
    entries.add(entry);
  }

  public static class AnimatorEntry {
    public final int[] values;
    public final ValueAnimator animator;

    public AnimatorEntry(int[] values, ValueAnimator animator) {
      this.values = values;
      this.animator = animator;
    }
  }
}
