/*
 * Static OkHttp helpers that send requests synchronously. execute builds a GET or a form POST with
 * a custom User-Agent, runs it on the shared client or on a per-call client whose interceptor
 * reports download progress, and returns the response body. fetchString and openStream read that
 * body as text or as a stream. The upload methods post a byte array as multipart form data through
 * ProgressRequestBody, which reports bytes as they are written. For a form POST, a failed
 * connection becomes a JSON body carrying an error code, while a GET gets the exception itself.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public abstract class HttpUtils {
    /**
     * Built on the first defaultClient call and reused by every call without a progress callback
     * and by every upload.
     */
    public static OkHttpClient sharedClient = null;

    public static String fetchString(String url, FormBody params, HttpCallbacks.DownloadCallback downloadCallback) {
        return HttpUtils.fetchStringWithProgress(url, params, downloadCallback, null);
    }

    /**
     * Returns null on any failure: an error status, a rethrown IOException for a GET, or an
     * unreadable body. A failed POST connection instead returns the JSON error text that execute
     * made.
     */
    public static String fetchStringWithProgress(String url, FormBody params, HttpCallbacks.DownloadCallback downloadCallback, HttpCallbacks.ProgressCallback progressCallback) {
        String result = null;
        try {
            ResponseBody body = HttpUtils.execute(url, params, downloadCallback, progressCallback);
            // string() reads the whole body into memory and closes it.
            result = body.string();
        } catch (Exception e) {
            Log.i("HTTP_UTILS", e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public static ResponseBody execute(String url, FormBody body, final HttpCallbacks.DownloadCallback downloadCallback, final HttpCallbacks.ProgressCallback progressCallback) throws IOException {
        OkHttpClient client;
        Request.Builder builder = new Request.Builder();
        String defaultUserAgent = System.getProperty("http.agent");
        builder.header("User-Agent", defaultUserAgent + "; Example App/4.16; Version-Code:416; Android-Version:" + Build.VERSION.SDK_INT);
        builder.url(url);
        // A null form means GET; a form, even an empty one, means POST.
        if (body == null) {
            builder.get();
        } else {
            builder.post(body);
        }
        Request request = builder.build();
        try {
            // A progress callback needs its own client because the interceptor holds that
            // callback; without one the shared client is used.
            client = progressCallback == null ? defaultClient() : buildClient(progressCallback);

            Response r = client.newCall(request).execute();

            // isSuccessful is true only for status codes 200 to 299.
            if (r.isSuccessful() == false) {
                Log.i("HTTP_UTILS", r.code() + ":" + r.message());
                r.close();
                // An error status is no connection failure: it skips the timeout answer below and fails the call.
                throw new IllegalStateException("Unexpected code " + r);
            } else {
                if (downloadCallback != null) {
                    // contentLength is -1 when the server sends no length, so the callback can
                    // receive -1.
                    downloadCallback.onProgress(r.body().contentLength());
                }
                // The caller owns this body and must read or close it to release the connection.
                return r.body();
            }
        } catch (SSLHandshakeException e) {
            // A download (no form) gets the failure itself, never an answer as its content.
            if (body == null) throw e;
            // This catch must come before the IOException one, since SSLHandshakeException is an
            // IOException. The answer carries ConnectionTask.sslErrorCode in "result" and a fixed
            // message.
            return ResponseBody.create("{\"result\":" + ConnectionTask.sslErrorCode + ",\"message\":\"\u0e81\u0eb2\u0e99\u0ec0\u0e8a\u0eb7\u0ec8\u0ead\u0ea1\u0e95\u0ecd\u0ec8\u0e82\u0eb1\u0e94\u0e82\u0ec9\u0ead\u0e87 \u0e81\u0eb0\u0ea5\u0eb8\u0e99\u0eb2\u0e81\u0ea7\u0e94\u0eaa\u0ead\u0e9a\u0ea7\u0eb1\u0e99\u0e97\u0eb5\u0ec3\u0e99\u0ead\u0eb8\u0e9b\u0eb0\u0e81\u0ead\u0e99\u0e82\u0ead\u0e87\u0e97\u0ec8\u0eb2\u0e99\"}", MediaType.get("application/json"));
        } catch (IOException e) {
            Log.i("HTTP_UTILS", e.getMessage());
            e.printStackTrace();
            // Every other IOException, not only a timeout, gives a POST the answer with
            // ConnectionTask.timeoutErrorCode.
            if (body == null) throw e;
            return ResponseBody.create("{\"result\":" + ConnectionTask.timeoutErrorCode + ",\"message\":\"\u0e81\u0eb2\u0e99\u0ec0\u0e8a\u0eb7\u0ec8\u0ead\u0ea1\u0e95\u0ecd\u0ec8\u0e82\u0eb1\u0e94\u0e82\u0ec9\u0ead\u0e87 \u0e81\u0eb0\u0ea5\u0eb8\u0e99\u0eb2\u0e81\u0ea7\u0e94\u0eaa\u0ead\u0e9a\u0e81\u0eb2\u0e99\u0ec0\u0e8a\u0eb7\u0ec8\u0ead\u0ea1\u0e95\u0ecd\u0ec8\u0e82\u0ead\u0e87\u0e97\u0ec8\u0eb2\u0e99\"}", MediaType.get("application/json"));
        }

    }

    /**
     * Always a GET, so connection failures and error statuses reach the caller as exceptions; the
     * caller must close the stream.
     */
    public static InputStream openStream(String url, HttpCallbacks.DownloadCallback downloadCallback, HttpCallbacks.ProgressCallback progressCallback) throws IOException {
        ResponseBody body = HttpUtils.execute(url, null, downloadCallback, progressCallback);
        return body.byteStream();
    }

    public static OkHttpClient defaultClient() {
        if (sharedClient == null) {
            sharedClient = buildClient(null);
        }
        return sharedClient;
    }

    /**
     * Uses a 5 second connect timeout and 120 second write and read timeouts, with no response
     * cache.
     */
    public static OkHttpClient buildClient(final HttpCallbacks.ProgressCallback progressCallback) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.writeTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);

        builder.cache(null);

        if (progressCallback != null) {
            builder.addInterceptor(chain -> {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), (bytesRead, contentLength, done) -> {
                    // Percent example: 250 of 1000 bytes gives 100 * 250 / 1000 = 25. An unknown
                    // length of -1, or 0, gives 0 and avoids dividing by zero.
                    progressCallback.onProgress(contentLength > 0 ? (int) (100 * bytesRead / contentLength) : 0, bytesRead.intValue(), contentLength.intValue(), null);
                    progressCallback.onBytesRead(bytesRead);
                })).build();
            }).build();
        }

        OkHttpClient client = builder.build();

        // maxRequests limits only calls queued with enqueue; the synchronous execute calls here
        // are not counted against it.
        client.dispatcher().setMaxRequests(10);

        return client;
    }

    public interface ProgressListener {
        /**
         * done is true only for the read that returned -1 at the end of the body.
         */
        void update(Long bytesRead, Long contentLength, boolean done);
    }

    public static class ProgressResponseBody extends ResponseBody {

        public final ResponseBody delegate;
        public final ProgressListener listener;
        /**
         * Cached so repeated source() calls share one wrapped source and one running total.
         */
        public BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.delegate = responseBody;
            this.listener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return bufferedSource;
        }

        public final Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                public long totalBytes = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // The final -1 is not added, so the total stays at the bytes actually read.
                    // Example: one read of 8192 bytes, then -1, gives update(8192, len, false) and
                    // then update(8192, len, true).
                    totalBytes += bytesRead != -1 ? bytesRead : 0;
                    listener.update(totalBytes, delegate.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

    }

    /**
     * Returns the response text, or null on any failure.
     */
    public static String upload(String url, byte[] data) {
        return HttpUtils.uploadWithCallback(url, data, null);
    }

    public static String uploadWithCallback(String url, byte[] data, HttpCallbacks.DownloadCallback downloadCallback) {
        return HttpUtils.uploadWithProgress(url, data, downloadCallback, null);
    }

    public static String uploadWithProgress(String url, byte[] data, HttpCallbacks.DownloadCallback downloadCallback, HttpCallbacks.ProgressCallback progressCallback) {
        String resp = null;
        // The bytes are sent as form part "file" named "data.jpg" with type
        // application/octet-stream, whatever they contain.
        MultipartBody postBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "data.jpg", RequestBody.create(MediaType.parse("application/octet-stream"), data))
                .build();
        // Reports 0 before the request starts.
        if (downloadCallback != null)
            downloadCallback.onProgress(0);
        HttpUtils.ProgressRequestBody progressRequestBody = new HttpUtils.ProgressRequestBody(postBody, (bytesRead, totalBytes) -> {
            if (progressCallback != null) {
                // totalBytes is the multipart length, including boundaries and headers; for
                // example 512 of 2048 bytes gives 25 percent.
                int totalPercent = (int) (bytesRead * 100 / totalBytes);
                progressCallback.onProgress(totalPercent, (int) bytesRead, (int) totalBytes, null);
            }
        });
        Request request = new Request.Builder()
                .url(url)
                .post(progressRequestBody)
                .build();
        try {
            // Uploads always use the shared client; their progress comes from the request body
            // wrapper, not from an interceptor.
            Response response = defaultClient().newCall(request).execute();
            if (response.isSuccessful()) {
                resp = response.body().string();
                if (downloadCallback != null)
                    downloadCallback.onComplete(resp);

            } else {
                response.close();
                // Thrown inside the try, so the catch below turns it into a null result as well.
                throw new IOException("Unexpected code " + response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("HTTP_UTILS", ex.getMessage());
            return null;
        }
        return resp;
    }

    public static class ProgressRequestBody extends RequestBody {
        public interface ByteProgressListener {
            void onRequestProgress(long bytesWritten, long totalBytes);
        }

        public RequestBody delegate;
        public ByteProgressListener listener;

        public ProgressRequestBody(RequestBody delegate, ByteProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The whole multipart body is first written to a separate in-memory buffer and then
            // copied to the sink in reads of up to 1024 bytes.
            Buffer body = sink.buffer().clone();
            delegate.writeTo(body);
            Source source = Okio.source(body.inputStream());
            try {
                long totalBytesWritten = 0L;
                long read;
                while ((read = source.read(sink.buffer(), 1024)) != -1) {
                    totalBytesWritten += read;
                    // Flushing after each chunk sends the bytes out before progress is reported,
                    // so the listener follows the data actually written.
                    sink.flush();
                    // contentLength() asks the delegate again for each chunk.
                    listener.onRequestProgress(totalBytesWritten, contentLength());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The exception is printed and rethrown; finally closes both the buffer and its
                // source either way.
                throw ex;
            } finally {
                body.close();
                source.close();
            }
        }
    }
}
