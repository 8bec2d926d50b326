package unnamed;

import com.kbyai.facesdk.FaceBox;

import java.util.List;

/** What the liveness screen hears from FaceAnalyzer; it may be called off the UI thread. */
public interface DetectionListener {
    /** The head turns are all done: the tracked frames, each with its face and encoded picture. */
    void onLivenessResult(FaceBox faceBox, List<FaceDetection.Result> results);

    /** LOW_LUMINANCE, HIGH_LUMINANCE, MULTI_FACE, NOT_CENTER, or anything else for no warning. */
    void onStatusChanged(String statusMessage);

    /** The tracker's sample count; 1 starts a new count. */
    void onFrameCaptured(int sampleCount);

    /** TURN_LEFT, TURN_RIGHT, or anything else to hide the hint. */
    void onTurnHint(String turnDirection);

    /** No usable face: show how to hold the face. */
    void onGuideRequested();

    /** True while the light is too low. */
    void onWarningStateChanged(boolean lowLuminance);
}
