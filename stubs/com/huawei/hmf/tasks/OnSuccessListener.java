// Stand-in for Huawei's hmf tasks OnSuccessListener (HMS Core is a device/store service that can't be had
// here): called with a task's result once the task has succeeded.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
