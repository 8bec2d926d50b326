/*
 * Groups the liveness check's per-frame result: the detected face, paired with its frame as Base64
 * JPEG text, as FaceTracker stores it.
 */
package unnamed;

import com.kbyai.facesdk.FaceBox;

/** The liveness check's per-frame findings. */
public class FaceDetection {

    /** One tracked frame: its face, and the frame as Base64 JPEG for the page. */
    public static class Result {
        public final FaceBox faceBox;
        public final String faceData;

        public Result(FaceBox faceBox, String faceData) {
            this.faceBox = faceBox;
            this.faceData = faceData;
        }
    }
}
