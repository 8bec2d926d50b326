/*
 * Tracks the most recently resumed activity so code without a screen reference can still reach
 * one. onCreate registers the app as its own lifecycle listener, and only onActivityResumed acts,
 * replacing currentActivity. The reference is weak, so it never keeps a screen alive and may read
 * null after collection. Paused or destroyed screens are not cleared from it.
 */
package com.lanvivel.bcelone;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** The application: keeps the activity the user currently sees. */
public class BCELOneApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts empty, so get() returns null until the first activity resumes.
     */
    public static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration none of the callbacks below would ever run.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
