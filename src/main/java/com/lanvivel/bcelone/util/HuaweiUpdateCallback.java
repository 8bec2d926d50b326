/*
 * Handles the result of an HMS app update check. When the result intent carries ApkUpgradeInfo, it
 * shows the HMS update dialog through the AppUpdateClient made in the constructor. Market and
 * store errors are ignored.
 */
package com.lanvivel.bcelone.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.IntentCompat;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

public class HuaweiUpdateCallback implements CheckUpdateCallBack {
    public final Context context;
    public final boolean cancelDefault;
    public final AppUpdateClient updateClient;

    public HuaweiUpdateCallback(Context ctx, boolean defaultCancel) {
        this.context = ctx;
        this.cancelDefault = defaultCancel;
        this.updateClient = JosApps.getAppUpdateClient(ctx);
    }

    @Override
    public void onMarketInstallInfo(Intent i) {}
    @Override
    public void onMarketStoreError(int s) {}
    @Override
    public void onUpdateStoreError(int s) {}

    @Override
    public void onUpdateInfo(Intent i) {
        if (i == null) return;

        // The intent's compulsoryUpdateCancel extra overrides cancelDefault. When the extra is
        // absent, cancelDefault is what the dialog receives.
        boolean cancel = i.getBooleanExtra("compulsoryUpdateCancel", cancelDefault);
        Serializable data = IntentCompat.getSerializableExtra(i,"updatesdk_update_info",Serializable.class);

        // A missing update payload, or one of another type, shows nothing.
        if (data instanceof ApkUpgradeInfo) {
            updateClient.showUpdateDialog(context, (ApkUpgradeInfo) data, cancel);
        }
    }
}
