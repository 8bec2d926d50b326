// Stand-in for Huawei's hmf tasks Tasks (HMS Core is a device/store service that can't be had here):
// makes finished tasks, and await blocks the calling thread until a task completes.
package com.huawei.hmf.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.complete(result, null);
        return task;
    }

    public static <TResult> Task<TResult> fromException(Exception exception) {
        Task<TResult> task = new Task<>();
        task.complete(null, exception);
        return task;
    }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        synchronized (task) {
            while (!task.complete) {
                task.wait();
            }
        }
        if (task.exception != null) {
            throw new ExecutionException(task.exception);
        }
        return task.result;
    }
}
