/*
 * Callback shapes for HTTP work: downloads report failure with code and URL, length, and
 * completion; uploads report percent and byte counts.
 */
package unnamed;

/** Listeners of HttpUtils' requests. */
public final class HttpCallbacks {
    private HttpCallbacks() {
    }

    public interface DownloadCallback {
        void onFailure(String result, int responseCode, String url);

        void onProgress(long contentLength);

        void onComplete(String url);
    }

    public interface ProgressCallback {
        void onProgress(int percent, int bytesRead, int totalBytes, String name);

        void onBytesRead(Long bytesRead);
    }
}
