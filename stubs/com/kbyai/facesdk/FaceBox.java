// Stand-in for the commercial face SDK's FaceBox (com.kbyai.facesdk): one detected face, its box in
// pixels of the analysed bitmap, its head pose in degrees and its liveness score.
package com.kbyai.facesdk;

public class FaceBox {
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public float yaw;
    public float pitch;
    public float liveness;
}
