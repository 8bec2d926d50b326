// Stand-in for Huawei's HMS SafetyDetectClient (HMS Core is a device/store service that can't be had
// here). NOT AN INTEGRITY VERDICT: nothing checks the device. sysIntegrity answers from its request
// alone with a finished task whose result is shaped like the JWS of the real service:
// base64url({"alg":<alg>}) "." base64url({"nonce":<nonce in base64>,"appId":<appId>,"basicIntegrity":false}) "."
// with an empty signature.
package com.huawei.hms.support.api.safetydetect;

import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.support.api.entity.safetydetect.SysIntegrityRequest;
import com.huawei.hms.support.api.entity.safetydetect.SysIntegrityResp;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Offers sysIntegrity alone, while the real client has further checks, such as URL checking.
 */
public class SafetyDetectClient {
    SafetyDetectClient() {
    }

    public Task<SysIntegrityResp> sysIntegrity(SysIntegrityRequest request) {
        try {
            JSONObject header = new JSONObject().put("alg", request.getAlg());
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(request.getNonce(), Base64.NO_WRAP))
                    .put("appId", request.getAppId())
                    .put("basicIntegrity", false);
            // With the signature left empty, any check of it as a signed JWS can only fail.
            return Tasks.fromResult(new SysIntegrityResp(part(header) + "." + part(payload) + "."));
        } catch (Exception e) {
            return Tasks.fromException(e);
        }
    }

    private static String part(JSONObject json) {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
