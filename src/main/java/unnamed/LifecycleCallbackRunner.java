/*
 * Brings a LifecycleCallback up to the lifecycle stage its host has already reached. run rereads
 * the host's state before each step and calls f, j, h, k and g in that fixed order. Each runs only
 * when the state is at least 1, 2, 3, 4 or 5 respectively, so a host at state 3 gets f, j and h.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public final class LifecycleCallbackRunner
implements Runnable {
    public final LifecycleCallback callback;
    public final LifecycleFragmentHost lifecycleFragment;
    public final String key;

    public LifecycleCallbackRunner(LifecycleFragmentHost fragmentHost, LifecycleCallback lifecycleCallback, String key) {
        this.lifecycleFragment = fragmentHost;
        this.callback = lifecycleCallback;
        this.key = key;
    }

    @Override
    public final void run() {
        if (LifecycleFragmentHost.getState(this.lifecycleFragment) > 0) {
            // f receives the Bundle saved under key, or null when the host has no saved state.
            Bundle bundle = LifecycleFragmentHost.getSavedState(this.lifecycleFragment) != null ? LifecycleFragmentHost.getSavedState(this.lifecycleFragment).getBundle(this.key) : null;
            this.callback.f(bundle);
        }
        if (LifecycleFragmentHost.getState(this.lifecycleFragment) >= 2) {
            this.callback.j();
        }
        if (LifecycleFragmentHost.getState(this.lifecycleFragment) >= 3) {
            this.callback.h();
        }
        if (LifecycleFragmentHost.getState(this.lifecycleFragment) >= 4) {
            this.callback.k();
        }
        if (LifecycleFragmentHost.getState(this.lifecycleFragment) >= 5) {
            this.callback.g();
        }
    }
}
