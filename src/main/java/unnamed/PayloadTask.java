/*
 * Downloads a list of zip payloads on a background thread, extracts each into its target directory
 * and checks the extracted files against a signature manifest. processPayloads walks the requests
 * in order. For each one it calls download, then unzip, then verifySignature, and on a failed
 * check it wipes the directory's files and retries once from fallbackUrl. Each request's outcome
 * is posted to the UI thread through onResult, as a localized error string or null. Byte progress
 * flows from download through publishProgress into onProgressUpdate and the ProgressListener, and
 * the shared Activity supplies both the UI thread and the string resources.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvivel.bcelone.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * The List holds PayloadRequest objects, ProgressInfo carries progress updates, and the String
 * result is always the null that processPayloads returns.
 */
public class PayloadTask extends AsyncTask<List, PayloadTask.ProgressInfo, String> {
    public Activity activity;
    public PayloadCallback listener;
    public ProgressListener progressListener;

    public static class ExtractException extends Exception {
        public ExtractException(String message) {
            super(message);
        }
    }

    public static class DownloadException extends Exception {
        public DownloadException(String message) {
            super(message);
        }
    }

    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }

    /**
     * Passed from the download thread to onProgressUpdate; current and total are bytes read and
     * content length, and text is the request name rather than the downloader's display string.
     */
    public static class ProgressInfo {
        public int percent;
        public int current;
        public int total;
        public String text;

        public ProgressInfo(int percent, int current, int total, String text) {
            this.percent = percent;
            this.current = current;
            this.total = total;
            this.text = text;
        }
    }

    public static class PayloadRequest {
        public String url;
        public String fallbackUrl;
        public File targetDir;
        public int id;
        public String name;

        /**
         * The arguments come in a different order from the fields (target, fallback, url, id,
         * name), so callers must pass fallbackUrl before url.
         */
        public PayloadRequest(File targetDir, String fallbackUrl, String url, int id, String name) {
            this.targetDir = targetDir;
            this.fallbackUrl = fallbackUrl;
            this.url = url;
            this.name = name;
            this.id = id;
        }
    }

    public interface PayloadCallback {
        void onStarted(long taskId);
        void onResult(String error, int requestId, String requestName);
        void onFinished(String result);
    }

    public interface ProgressListener {
        void onLength(long length);
        void onProgress(int percent, int bytesRead, int contentLength, String display);
    }

    public PayloadTask(Activity activity, PayloadCallback listener, ProgressListener progressListener) {
        this.activity = activity;
        this.listener = listener;
        this.progressListener = progressListener;
    }

    /**
     * Deletes only the regular files directly inside folder and leaves subdirectories and their
     * contents in place. The first file that cannot be deleted aborts with an Exception, and a
     * folder that cannot be listed yields null and does nothing.
     */
    public final void deleteFiles(File folder) throws Exception {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.delete()) {
                    throw new Exception("Cannot delete file " + file.getName());
                }
            }
        }
    }

    @Override
    public String doInBackground(List... requests) {
        return processPayloads(requests);
    }


    /**
     * Only requests[0] is read, matching the single list passed in execute. Requests run one after
     * another, and a failure in one is reported before the loop moves on to the next.
     */
    public String processPayloads(List... requests) {
        Logger.start();

        for (Object obj : requests[0]) {
            PayloadRequest request = (PayloadRequest) obj;
            String errorMessage = null;

            try {
                // Download
                if (request.url == null || request.url.isEmpty()) {
                    // This changes the request object itself, so any later read of request.url
                    // sees the fallback address.
                    request.url = request.fallbackUrl;
                }
                Logger.log("Begin downloading " + request.url);

                // This first download sits outside the inner try, so an IOException here,
                // including a connection failure, reaches the generic catch below and is reported
                // with cannotdownloadresource rather than the connection-error text.
                InputStream zipFile = download(request.url, request.name);
                Logger.log("Download completed for " + request.url);
                try {
                    // Unzip (Extract)
                    unzip(zipFile, request.targetDir);

                    Logger.log("Unzipped completed for directory " + request.name);
                } catch (SocketException | UnknownHostException e) {
                    throw new DownloadException("Error downloading " + request.name);
                } catch (Exception e) {
                    throw new ExtractException("Cannot extract " + request.name);
                }

                // Validate
                if (!verifySignature(request.targetDir)) {
                    Log.i("PayloadTask", "doInBackground: Signature verification failed and will be re-download for " + request.targetDir);
                    // Removing the first extraction keeps it from mixing with the retry from
                    // fallbackUrl; a second failed check is final and raises a
                    // ValidationException.
                    deleteFiles(request.targetDir);
                    try {
                        zipFile = download(request.fallbackUrl, request.name);
                        unzip(zipFile, request.targetDir);
                    } catch (SocketException | UnknownHostException e) {
                        throw new DownloadException("Error downloading " + request.name);
                    } catch (Exception e) {
                        throw new ExtractException("Cannot extract " + request.name);
                    }

                    if (!verifySignature(request.targetDir)) {
                        throw new ValidationException("Signature verification failed for " + request.name);
                    }
                }
            } catch (DownloadException e) {
                // Each typed failure maps to its own string resource formatted with the request
                // name, so one bad payload yields a message instead of stopping the task.
                Log.e("PayloadTask", "doInBackground: Error downloading payload", e);
                errorMessage = String.format(activity.getResources().getString(R.string.downloadresourceconnectionerror), request.name);
            } catch (ExtractException e) {
                Log.e("PayloadTask", "doInBackground: Error extracting payload", e);
                errorMessage = String.format(activity.getResources().getString(R.string.cannotextractresource), request.name);
            } catch (ValidationException e) {
                Log.e("PayloadTask", "doInBackground: Error validate payload's signature", e);
                errorMessage = String.format(activity.getResources().getString(R.string.cannotvalidateresource), request.name);
            } catch (Exception e) {
                // Catches failures outside the typed ones, such as the first download or
                // deleteFiles throwing; this message is not formatted with the name.
                Log.e("PayloadTask", "doInBackground: Error downloading & extract payload", e);
                errorMessage = activity.getResources().getString(R.string.cannotdownloadresource);
            }
            // report the result of each payload on the UI thread
            String finalErrorMessage = errorMessage;
            activity.runOnUiThread(() -> this.notifyResult(finalErrorMessage, request));
        }

        // Always null, so onFinished receives null whatever the individual results were.
        return null;
    }

    public final InputStream download(String url, String name) throws IOException {
        // Returns the stream from UploadClient without reading it, so bytes arrive while unzip
        // consumes it. Each progress callback hops to the UI thread and is then fed to
        // publishProgress with the request name as its text; the reported length is ignored.
        return UploadClient.download(url, null, new ProgressListener() {
            @Override
            public void onProgress(final int percent, final int bytesRead, final int contentLength, final String display) {
                activity.runOnUiThread(() -> sendProgress(percent, bytesRead, contentLength, name));
            }

            // ignored
            @Override
            public void onLength(long length) {}

            private void sendProgress(int percent, int bytesRead, int contentLength, String display) {
                PayloadTask.this.publishProgress(new ProgressInfo(percent, bytesRead, contentLength, display));
            }
        });
    }

    public static PayloadTask execute(Activity activity, List payloads, PayloadCallback listener, ProgressListener progressListener) {
        PayloadTask task = new PayloadTask(activity, listener, progressListener);
        // Uses the shared thread pool, so several tasks may run at the same time. onStarted is
        // then called on the caller's thread with the constant 1, right after scheduling.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payloads);
        listener.onStarted(1L);
        return task;
    }

    public final void notifyResult(String error, PayloadRequest payload) {
        this.listener.onResult(error, payload.id, payload.name);
    }

    public void finish(String result) {
        // Reached from onPostExecute on the UI thread once processPayloads returns, and forwards
        // its result to onFinished.
        super.onPostExecute(result);
        this.listener.onFinished(result);
    }

    public void reportProgress(ProgressInfo... progressInfos) {
        // Only the first ProgressInfo of a batch is forwarded, and updates are dropped when no
        // ProgressListener was given.
        if (progressListener != null) {
            ProgressInfo info = progressInfos[0];
            this.progressListener.onProgress(info.percent, info.current, info.total, info.text);
        }
    }

    /**
     * Streams each non-directory entry of the zip into dest, creating parent directories as
     * needed, and closes both streams once the archive ends. The copy loop reads through the
     * buffered wrapper in 1024-byte chunks until it reaches -1 at the end of the current entry.
     */
    public final void unzip(InputStream source, File dest) throws IOException {
        ZipInputStream zipInput = new ZipInputStream(source);
        InputStream input = new BufferedInputStream(zipInput);
        byte[] buffer = new byte[1024];
        ZipEntry ze;
        while((ze = zipInput.getNextEntry()) != null){
            if (ze.isDirectory()) {
                continue;
            }
            File newFile = new File(dest, ze.getName());
            // testing /../../ for unzipping outside directory
            if (!newFile.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                throw new SecurityException("Extract path not allow");
            }
            newFile.getParentFile().mkdirs();
            FileOutputStream fileOutput = new FileOutputStream(newFile);
            BufferedOutputStream outStream = new BufferedOutputStream(fileOutput);
            try {
                int read;
                while( (read = input.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                }

            } finally {
                // The finally closes the entry and the output file even when a write fails.
                zipInput.closeEntry();
                outStream.close();
                fileOutput.close();
                Logger.log("Unzip " + ze.getName());
            }
        }

        zipInput.close();
        source.close();
    }

    /**
     * Checks each path listed in the signature file with SignatureVerifier, passing the file and
     * the whole JSON object. Any exception, including a missing file or malformed JSON, is logged
     * and returns false instead of propagating.
     */
    public final boolean verifySignature(File payloadDir) {
        File signatureFile = new File(payloadDir, "signature");

        try {
            if (!signatureFile.exists()) {
                throw new Exception("Signature file not found");
            }
            String content = FileUtil.readText(signatureFile);
            // A manifest that is just {} after trimming lists nothing to check and passes at once.
            if (content.trim().equals("{}")) {
                // no signatures listed
                return true;
            }

            JSONObject signature = new JSONObject(content);
            Iterator directoryIterator = signature.keys();
            while (directoryIterator.hasNext()) {
                // Each key is a path relative to payloadDir; the first mismatch stops the loop and
                // fails the whole payload.
                String directoryPath = (String) directoryIterator.next();
                File file = new File(payloadDir, directoryPath);
                boolean verified = SignatureVerifier.verify(file, signature);
                if (!verified) {
                    throw new Exception("Signature verification mismatched for " + directoryPath);
                }
            }
        } catch (Exception e) {
            Log.e("PayloadTask", "doInBackground: Signature verification exception", e);
            return false;
        }

        Logger.log("Signature verification completed");
        return true;
    }

    @Override
    public void onPostExecute(String s) {
        // Runs on the UI thread after processPayloads returns.
        this.finish(s);
    }

    @Override
    public void onProgressUpdate(ProgressInfo... progressInfos) {
        this.reportProgress(progressInfos);
    }
}
