/*
 * Keeps a rolling window of at most 30 frames of one face. update encodes each frame as JPEG at
 * quality 90 and stores it with its FaceBox newest first, while its yaw and pitch go into a second
 * list oldest first. Both lists grow and shrink together, so their sizes always match. The getters
 * return copies, so callers can read them while frames keep arriving, and all methods share the
 * instance lock.
 */
package unnamed;

import android.graphics.Bitmap;

import com.kbyai.facesdk.FaceBox;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The last frames of one face: its head pose per frame, for the head-turn check, and the frames
 * themselves as Base64 JPEG, newest first, for the result.
 */
public class FaceTracker {
    public static final int MAX_SAMPLES = 30;

    public static class PoseSample {
        public final float yaw;
        public final float pitch;

        public PoseSample(float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
        }
    }

    public static class TrackResult {
        public final List<FaceDetection.Result> results;

        public TrackResult(List<FaceDetection.Result> results) {
            this.results = results;
        }
    }

    private final LinkedList<PoseSample> poses = new LinkedList<>();
    private final LinkedList<FaceDetection.Result> results = new LinkedList<>();

    public synchronized void reset() {
        poses.clear();
        results.clear();
    }

    /** Adds a frame; the bitmap is encoded at once, so the caller may recycle it afterwards. */
    public synchronized void update(Bitmap frame, FaceBox face) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        results.addFirst(new FaceDetection.Result(face, Base64Util.encode(jpeg.toByteArray())));
        poses.addLast(new PoseSample(face.yaw, face.pitch));
        // The 31st frame drops the oldest entry from both lists: the first pose and the last
        // result, because the two lists run in opposite orders.
        if (poses.size() > MAX_SAMPLES) {
            poses.removeFirst();
            results.removeLast();
        }
    }

    public synchronized int getSampleCount() {
        return poses.size();
    }

    public synchronized List<PoseSample> getPoseSamples() {
        // A copy in arrival order, oldest first.
        return new ArrayList<>(poses);
    }

    /** The frames kept, newest first; null before the first. */
    public synchronized TrackResult latestResult() {
        return results.isEmpty() ? null : new TrackResult(new ArrayList<>(results));
    }
}
