// Stand-in for Huawei's hmf tasks Task (HMS Core is a device/store service that can't be had here).
// A small real task: it completes once, with a result or an exception, and then calls its success or
// failure listeners on the main looper. Like the real one it posts them there, even for a task that
// has already finished, so a listener never runs inside the call that adds it (LocationHelper's
// constructor counts on that). A listener added with an Activity is skipped once it is destroyed.
package com.huawei.hmf.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class with no getResult, isComplete, isSuccessful, addOnCompleteListener or executor
 * overloads, all of which the real HMS Task offers.
 */
public class Task<TResult> {
    private final List<Runnable> waiting = new ArrayList<>();
    boolean complete;
    TResult result;
    Exception exception;

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<TResult> listener) {
        return whenComplete(() -> {
            if (exception == null && (activity == null || !activity.isDestroyed())) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    private synchronized Task<TResult> whenComplete(Runnable call) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            waiting.add(call);
        }
        return this;
    }

    synchronized void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        notifyAll();
        for (Runnable call : waiting) {
            new Handler(Looper.getMainLooper()).post(call);
        }
        waiting.clear();
    }
}
