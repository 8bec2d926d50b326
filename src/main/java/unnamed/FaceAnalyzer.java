/*
 * Runs CameraX frames through face detection and a liveness check, then guides the user through
 * head turns. analyze drops and throttles frames and hands at most one at a time to a single
 * background thread. There analyzeFrame rotates, mirrors and scales the image, detects faces,
 * checks centering, pitch and brightness, and feeds the tracker. Once the tracker holds more than
 * seven samples, checkHeadMotion scans its yaw and pitch history for peaks and valleys and marks
 * matching turns done on the FaceView. Drawing state is posted to the main thread, status and the
 * final result go to the DetectionListener, and stopped ends further analysis.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.lanvivel.bcelone.liveness.FaceView;
import com.kbyai.facesdk.FaceBox;
import com.kbyai.facesdk.FaceDetectionParam;
import com.kbyai.facesdk.FaceSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.opencv.objdetect.CascadeClassifier;

public class FaceAnalyzer implements ImageAnalysis.Analyzer {

    private static final String TAG = "FaceAnalyzer";
    /**
     * Set while a frame is queued or running and cleared in analyzeFrame's finally block, so
     * analyze drops frames until the current one finishes.
     */
    public final AtomicBoolean analyzing = new AtomicBoolean(false);
    /**
     * Time in milliseconds of the last frame handed to the executor; frames arriving within 150 ms
     * of it are closed unprocessed.
     */
    public final AtomicLong lastFrameTime = new AtomicLong(0);
    /**
     * Once true, analyze closes every frame; it is set after a liveness result is delivered and by
     * release.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final int stableFrameLimit = 3;
    public final int skipFrameCount = 5;
    public final AtomicInteger skipFrames;
    public final CascadeClassifier frontalCascade;
    public final CascadeClassifier profileCascade;
    /**
     * Counts consecutive analysed frames whose absolute pitch exceeds 12.5; any frame within that
     * limit resets it to zero.
     */
    public final AtomicInteger poseOffCount = new AtomicInteger(0);
    public Future analysisTask;
    public Handler mainHandler;
    public final DetectionListener feedback;
    public ExecutorService analyzeExecutor;
    public FaceTracker tracker;
    public FaceView faceView;

    public FaceAnalyzer(FaceView faceView, DetectionListener feedbackListener, CascadeClassifier frontalCascade, CascadeClassifier profileCascade) {
        tracker = new FaceTracker();
        this.skipFrames = new AtomicInteger(0);
        this.faceView = faceView;
        this.feedback = feedbackListener;
        // A single thread means analyzeFrame calls run one after another, never overlapping.
        this.analyzeExecutor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.frontalCascade = frontalCascade;
        this.profileCascade = profileCascade;
    }

    // True when the value at index i drops by more than 2.3 on both sides before turning non-positive.
    public static boolean isPeak(int i, List<Float> arr, float value) {
        // top
        List<Float> top = new ArrayList<>();
        // Walk left from i, stopping at the first value larger than the candidate; the first
        // non-positive value is kept and ends the walk.
        for (int j = i - 1; j > -1; j--) {
            float v = arr.get(j);
            if (!(v <= value)) {
                break;
            }
            top.add(v);
            if (v <= 0) {
                break;
            }
        }
        // bot
        List<Float> bot = new ArrayList<>();
        // The bound stops one short of the end, so the last element is never examined; a candidate
        // just before it finds nothing on the right and fails.
        for (int j = i + 1; j < arr.size() - 1; j++) {
            float v = arr.get(j);
            if (!(v <= value)) {
                break;
            }
            bot.add(v);
            if (v <= 0) {
                break;
            }
        }
        // For example arr [0, 2, 5, 1.5, -1] with i 2: the left walk keeps 2 then 0, the right
        // walk keeps 1.5, border is 2.7, and 0 and 1.5 are both below it, so this returns true.
        float border = value - 2.3f;
        if (!top.isEmpty() && !bot.isEmpty() && top.get(top.size() - 1) < border && bot.get(bot.size() - 1) < border) {
            return true;
        }
        return false;
    }

    // True when the value at index i rises by more than 2.3 on both sides before turning non-negative.
    public static boolean isValley(int i, List<Float> arr, float value) {
        // top
        List<Float> top = new ArrayList<>();
        // Mirror of isPeak: walk left while values are not below the candidate, keeping the first
        // non-negative one and stopping there.
        for (int j = i - 1; j > -1; j--) {
            float v = arr.get(j);
            if (!(v >= value)) {
                break;
            }
            top.add(v);
            if (v >= 0) {
                break;
            }
        }

        // bot
        List<Float> bot = new ArrayList<>();
        for (int j = i + 1; j < arr.size() - 1; j++) {
            float v = arr.get(j);
            if (!(v >= value)) {
                break;
            }
            bot.add(v);
            if (v >= 0) {
                break;
            }
        }
        // For example with value -4 the border is -1.7, so the outermost collected values on both
        // sides must lie above -1.7, such as -1 and 0.5.
        float border = value + 2.3f;

        if (!top.isEmpty() && !bot.isEmpty() && top.get(top.size() - 1) > border && bot.get(bot.size() - 1) > border) {
            return true;
        }

        return false;
    }

    private void runAnalysis(ImageProxy image) {
        analyzeFrame(image);
    }

    private void analyzeFrame(ImageProxy image) {
        Bitmap sourceBitmap = null;
        Bitmap transformedBitmap = null;
        Bitmap resizedBitmap = null;
        try {
            sourceBitmap = image.toBitmap();
            // Rotates by the frame's reported rotation and mirrors horizontally before detection.
            transformedBitmap = transformBitmap(sourceBitmap, image.getImageInfo().getRotationDegrees(), true, false);
            // The fixed 480 by 640 size is used both for detection and as the frame size sent to
            // the view, so the boxes and the reported size share one coordinate space.
            resizedBitmap = Bitmap.createScaledBitmap(
                    transformedBitmap, 480, 640, true
            );

            FaceDetectionParam faceDetectionParam = new FaceDetectionParam();
            faceDetectionParam.check_liveness = true;
            faceDetectionParam.check_liveness_level = 0;
            List<FaceBox> faceBoxes = FaceSDK.faceDetection(resizedBitmap, faceDetectionParam);

            double centerScore = 0;
            if (faceBoxes != null && !faceBoxes.isEmpty()) {
                FaceBox f = faceBoxes.get(0);
                // Only the first box is scored; with no face the score stays 0 and the frame is
                // not accepted.
                centerScore = ImageUtils.centerScore(f, resizedBitmap.getWidth(), resizedBitmap.getHeight(), 0.30);
                if (centerScore > 0) {
                    String.format("Pitch: %.4f    Yaw: %.4f", f.pitch, f.yaw);
                }
            }

            int averageLuminous = ImageUtils.averageLuminance(image.toBitmap());
            // Acceptance needs a center score of at least 0.35, separate from the 0.30 passed into
            // centerScore.
            boolean faceAccepted = centerScore >= 0.35f;

            Size analysisSize = new Size(resizedBitmap.getWidth(), resizedBitmap.getHeight());
            // View state is posted before any early return below, so the overlay updates even when
            // the face is missing or rejected.
            mainHandler.post(() -> dispatchResult(analysisSize, faceBoxes, faceAccepted, averageLuminous));

            if (faceBoxes == null || faceBoxes.isEmpty()) {
                feedback.onStatusChanged("NOT_CENTER");
                return;
            }
            FaceBox faceBox = faceBoxes.get(0);
            // Four frames in a row with pitch beyond 12.5 either way push the count to 4, which
            // exceeds 3 and rejects the frame below; a single frame within range clears it.
            if (Math.abs(faceBox.pitch) > 12.5f) {
                poseOffCount.incrementAndGet();
            } else {
                poseOffCount.set(0);
            }
            if (!faceAccepted || poseOffCount.get() > 3) {
                feedback.onStatusChanged("NOT_CENTER");
                feedback.onGuideRequested();
                // Rejection clears the tracker so motion samples never span frames where the face
                // was off-center or tilted too far.
                tracker.reset();
                return;
            }

            // Out-of-range brightness only changes the status; the frame still goes on to the
            // liveness and tracking steps.
            if (averageLuminous < 80) {
                feedback.onStatusChanged("LOW_LUMINANCE");
            } else if (averageLuminous > 190) {
                feedback.onStatusChanged("HIGH_LUMINANCE");
            } else {
                String status;
                if (faceBoxes.size() > 1) {
                    status = "MULTI_FACE";
                } else {
                    status = "";
                }
                feedback.onStatusChanged(status);
            }
            // Frames below 0.1 liveness are not added to the tracker, so they cannot count toward
            // head motion or completion.
            if (faceBox.liveness < 0.1f) {
                return;
            }
            tracker.update(resizedBitmap, faceBox);
            if (tracker.getSampleCount() > 7) {
                checkHeadMotion();
            }

            feedback.onFrameCaptured(tracker.getSampleCount());
            // When the view reports completion, the latest tracker result is reported and stopped
            // ends analysis; if there is no result yet, a later frame tries again.
            if (faceView.isComplete()) {
                FaceTracker.TrackResult result = tracker.latestResult();
                if (result != null) {
                    feedback.onLivenessResult(faceBox, result.results);
                    stopped.set(true);
                }
                return;
            }

            // adjust hints
            if (tracker.getSampleCount() > 7) {
                // Hints follow a fixed priority: left, then right, then up or down animations,
                // else the hint is cleared.
                if (faceView.isLeftPending()) {
                    feedback.onTurnHint("TURN_LEFT");
                } else if (faceView.isRightPending()) {
                    feedback.onTurnHint("TURN_RIGHT");
                } else if (faceView.isUpPending() || faceView.isDownPending()) {
                    faceView.updateAnimations();
                } else {
                    feedback.onTurnHint("");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error in face analysis", e);
        } finally {
            // This runs on every path, including exceptions, so the next frame can be accepted and
            // the ImageProxy always returns its buffer to CameraX.
            analyzing.set(false);
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) sourceBitmap.recycle();
            if (transformedBitmap != null && !transformedBitmap.isRecycled()) transformedBitmap.recycle();
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) resizedBitmap.recycle();
            image.close();
        }
    }

    public static Bitmap transformBitmap(Bitmap bitmap, float rotation, boolean mirrorX, boolean mirrorY) {
        Matrix matrix = new Matrix();
        // createBitmap sizes the result to the transformed bounds, so a 90 or 270 rotation swaps
        // width and height.
        matrix.preRotate(rotation);
        float scaleX = mirrorX ? -1 : 1;
        float scaleY = mirrorY ? -1 : 1;
        matrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    @Override
    public Size getDefaultTargetResolution() {
        return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
    }

    @Override
    public void analyze(ImageProxy image) {
        // Dropped frames are closed too, since an open ImageProxy holds a camera buffer.
        if (stopped.get() || analyzing.get()) {
            image.close();
            return;
        }

        // With lastFrameTime starting at 0 the first frame passes; afterwards a frame 100 ms after
        // the last accepted one is dropped and one 160 ms after passes.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastFrameTime.get() < 150) {
            image.close();
            return;
        }

        if (skipFrames.getAndDecrement() > skipFrameCount) {
            String.format("Skip first %s frame", skipFrameCount);
            image.close();
            return;
        }

        lastFrameTime.set(currentTime);
        // analyzing is set before submitting so a frame arriving meanwhile is dropped by the first
        // check.
        analyzing.set(true);
        if (analysisTask != null && !analysisTask.isDone()) {
            analysisTask.cancel(true);
        }
        analysisTask = analyzeExecutor.submit(() -> runAnalysis(image));
    }

    public final void checkHeadMotion() {
        // Collections.max and min throw on an empty list, which the catch block in analyzeFrame
        // would log.
        List<FaceTracker.PoseSample> samples = tracker.getPoseSamples();
        List<Float> yaw = new ArrayList<>();
        List<Float> pitch = new ArrayList<>();
        for (FaceTracker.PoseSample sample : samples) {
            yaw.add(sample.yaw);
            pitch.add(sample.pitch);
        }

        float maxPitch = Collections.max(pitch);
        float minPitch = Collections.min(pitch);
        float maxYaw = Collections.max(yaw);
        float minYaw = Collections.min(yaw);

        // lastIndexOf takes the most recent position when an extreme value repeats.
        int maxYawIndex = yaw.lastIndexOf(maxYaw);
        int minYawIndex = yaw.lastIndexOf(minYaw);
        int maxPitchIndex = pitch.lastIndexOf(maxPitch);
        int minPitchIndex = pitch.lastIndexOf(minPitch);


        // Each extreme must pass a minimum size, 3.5 for pitch and 2.5 for yaw, sit strictly
        // inside the list so both sides have neighbors, and form an isolated peak or valley; a
        // pitch peak marks up, a pitch valley down, a yaw valley left and a yaw peak right.
        if (maxPitch > 3.5f && maxPitchIndex > 0 && maxPitchIndex < pitch.size() - 1
                && isPeak(maxPitchIndex, pitch, maxPitch)) {
            faceView.markUpDone();
        }
        if (minPitch < -3.5f && minPitchIndex > 0 && minPitchIndex < pitch.size() - 1
                && isValley(minPitchIndex, pitch, minPitch)) {
            faceView.markDownDone();
        }
        if (minYaw < -2.5f && minYawIndex > 0 && minYawIndex < yaw.size() - 1
                && isValley(minYawIndex, yaw, minYaw)) {
            faceView.markLeftDone();
        }
        if (maxYaw > 2.5f && maxYawIndex > 0 && maxYawIndex < yaw.size() - 1
                && isPeak(maxYawIndex, yaw, maxYaw)) {
            faceView.markRightDone();
        }
    }

    public void stop() {
        release();
    }

    public void release() {
        // stopped is set first so analyze rejects new frames; shutdown accepts no new tasks, and
        // the cancel below tries to interrupt the current one.
        stopped.set(true);
        analyzing.set(false);
        try {
            if (analyzeExecutor != null) {
                analyzeExecutor.shutdown();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        try {
            analysisTask.cancel(true);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        tracker.reset();
    }

    public final void dispatchResult(Size analysisSize, List<FaceBox> faceBoxes, boolean faceAccepted, int averageLuminous) {
        // Low light uses the same below-80 threshold as the LOW_LUMINANCE status in analyzeFrame.
        publishToView(analysisSize, faceBoxes, faceAccepted, averageLuminous < 80);
    }

    public final void publishToView(Size analysisSize, List<FaceBox> faceBoxes, boolean faceAccepted, boolean lowLuminance) {
        // Runs on the main thread through mainHandler; with no view, nothing is sent, not even the
        // warning callback.
        if (faceView == null) {
            return;
        }
        feedback.onWarningStateChanged(lowLuminance);
        faceView.setLowLuminanceEnvironment(lowLuminance);
        faceView.setFaceAccepted(faceAccepted);
        faceView.setFrameSize(analysisSize);
        faceView.setFaceBoxes(faceBoxes);
    }
}
