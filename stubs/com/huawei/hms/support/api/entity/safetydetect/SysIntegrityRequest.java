// Stand-in for Huawei's HMS SysIntegrityRequest (HMS Core is a device/store service that can't be had
// here): the app id, nonce and signing algorithm that the SafetyDetectClient stand-in echoes back.
package com.huawei.hms.support.api.entity.safetydetect;

public class SysIntegrityRequest {
    private String appId;
    private byte[] nonce;
    private String alg;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }
}
