/*
 * Posts work to the main thread's queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Runs work that must touch the UI (recreate, the biometric prompt) on the main thread. */
public final class BackgroundRunner {
    private BackgroundRunner() {
    }

    public static void run(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs after the
        // current work finishes.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
