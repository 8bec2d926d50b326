// Stand-in for the commercial face SDK's FaceDetectionParam (com.kbyai.facesdk): the options of
// FaceSDK.faceDetection.
package com.kbyai.facesdk;

public class FaceDetectionParam {
    public boolean check_liveness;
    public int check_liveness_level;
}
