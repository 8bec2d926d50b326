// Stand-in for Huawei's HMS SysIntegrityResp (HMS Core is a device/store service that can't be had
// here): holds the JWS-shaped string of the SafetyDetectClient stand-in, which is not a verdict.
package com.huawei.hms.support.api.entity.safetydetect;

public class SysIntegrityResp {
    private final String result;

    public SysIntegrityResp(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
