package unnamed;

import android.app.Activity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Tells a screen when the soft keyboard shows or hides, from the window insets. */
public class PageHelper {
    public final KeyboardListener listener;
    public boolean keyboardShown = false;

    public <T extends Activity & KeyboardListener> PageHelper(T activity) {
        listener = activity;
        // Listens on the decor view, which covers the activity's whole window; another listener
        // set on that view would replace this one.
        ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), (v, insets) -> {
            boolean shown = insets.isVisible(WindowInsetsCompat.Type.ime());
            // Reports only changes, because insets are applied many times for unrelated reasons.
            if (shown != keyboardShown) {
                keyboardShown = shown;
                listener.onKeyboardShown(shown);
            }
            // Passing the insets on keeps the view's normal inset handling.
            return ViewCompat.onApplyWindowInsets(v, insets);
        });
    }
}
