package unnamed;

import android.os.Build;
import android.view.View;

/**
 * Sets a view's transition visibility directly, except on API 28 where the parent implementation is used.
 */
public class VisibilityCompat extends ViewVisibilityHelper {

  public static boolean useNativeVisibility = true;

  @Override
  public void setTransitionVisibility(View child, int visibility) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
      super.setTransitionVisibility(child, visibility);
    } else if (useNativeVisibility) {
      try {
        VisibilityApi21.applyTransitionVisibility(child, visibility);
      } catch (NoSuchMethodError e) {
        // Stop trying once the platform lacks the method.
        useNativeVisibility = false;
      }
    }
  }

  public abstract static class VisibilityApi21 {

    public static void applyTransitionVisibility(View child, int visibility) {
      child.setTransitionVisibility(visibility);
    }
  }
}
