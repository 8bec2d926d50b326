// Stand-in for the commercial face SDK (com.kbyai.facesdk), which can't be had here.
// Face boxes are found for real, by OpenCV's frontal-face Haar cascade (openpnp's natives, loaded by
// OpenCVLoader.initLocal(); the cascade file from Debian's opencv-data package).
// Head pose and liveness can't be computed by any served package, so every box found carries these
// plain values, which a test may set:
//   yaw      = 0 (degrees; below 0 the head is turned to the left of the mirrored picture, above 0 to the right)
//   pitch    = 0 (degrees; above 0 the head is raised, below 0 lowered)
//   liveness = 0.5 (neither a spoof nor live: the face is tracked, but never judged live, which takes over 0.7);
//              0 when check_liveness is off
package com.kbyai.facesdk;

import android.graphics.Bitmap;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.List;

public class FaceSDK {
    private static final String cascadePath = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";
    public static float yaw = 0f;
    public static float pitch = 0f;
    public static float liveness = 0.5f;

    private static CascadeClassifier cascade;

    public static List<FaceBox> faceDetection(Bitmap bitmap, FaceDetectionParam param) {
        CascadeClassifier classifier = classifier();
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.equalizeHist(mat, mat);
        MatOfRect found = new MatOfRect();
        classifier.detectMultiScale(mat, found, 1.1, 5, 0, new Size(60, 60), new Size());
        mat.release();

        List<FaceBox> faces = new ArrayList<>();
        for (Rect r : found.toArray()) {
            FaceBox face = new FaceBox();
            face.x1 = r.x;
            face.y1 = r.y;
            face.x2 = r.x + r.width;
            face.y2 = r.y + r.height;
            face.yaw = yaw;
            face.pitch = pitch;
            face.liveness = param.check_liveness ? liveness : 0f;
            faces.add(face);
        }
        found.release();
        // the largest face first
        faces.sort((a, b) -> (b.x2 - b.x1) * (b.y2 - b.y1) - (a.x2 - a.x1) * (a.y2 - a.y1));
        return faces;
    }

    private static synchronized CascadeClassifier classifier() {
        if (cascade == null) {
            OpenCVLoader.initLocal();
            cascade = new CascadeClassifier(cascadePath);
            if (cascade.empty()) {
                cascade = null;
                throw new IllegalStateException("no face cascade at " + cascadePath);
            }
        }
        return cascade;
    }
}
