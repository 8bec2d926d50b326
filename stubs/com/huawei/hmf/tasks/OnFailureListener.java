// Stand-in for Huawei's hmf tasks OnFailureListener (HMS Core is a device/store service that can't be had
// here): called with a task's exception once the task has failed.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
