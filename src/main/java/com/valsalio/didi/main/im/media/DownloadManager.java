/*
 * Fetches a URL with OkHttp and streams the body to saveDir/fileName, reporting progress and the
 * outcome through OnDownloadListener. One lazily built instance shares a single client with a 15 s
 * connect and 60 s read timeout. download checks the url synchronously and fails at once for an
 * empty or unparsable one. Otherwise the call is queued, and onResponse creates the folder, copies
 * the body in 8 KB chunks, and calls onSuccess only after the streams and response are closed.
 * Handled failures end in onFail.
 */
package com.valsalio.didi.main.im.media;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a remote file into a folder. The listener is called on the download thread.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Created on the first get(); get is synchronized, so concurrent first calls build only one
     * instance.
     */
    private static DownloadManager instance;
    private final OkHttpClient okHttpClient;

    private DownloadManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public synchronized static DownloadManager get() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * @param url      the file to fetch
     * @param saveDir  folder to write into, made when missing
     * @param fileName name of the file written
     */
    public void download(final String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        // These two early failures call onFail on the caller's thread before returning. The later
        // failures come from OkHttp's callback thread.
        if (TextUtils.isEmpty(url)) {
            listener.onFail();
            return;
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a string that is not an http
            // or https URL, such as one without a scheme.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad url " + url);
            listener.onFail();
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed " + url, e);
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status counts as a failure, and the response is closed to release its
                // connection before reporting.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onFail();
                    return;
                }
                File dir = new File(saveDir);
                // exists is checked first because mkdirs returns false for a folder that is
                // already there.
                if (!dir.exists() && !dir.mkdirs()) {
                    response.close();
                    listener.onFail();
                    return;
                }
                File file = new File(dir, fileName);
                // contentLength is -1 when the length is unknown; in that case no progress is
                // reported, only the final result.
                long total = body.contentLength();
                long sum = 0;
                int lastProgress = -1;
                byte[] buf = new byte[8192];
                try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: with 5,000,000 bytes in total and 1,250,000 read, 1,250,000
                            // * 100 / 5,000,000 = 25. Multiplying before dividing keeps
                            // whole-percent precision, and long arithmetic keeps sum * 100 from
                            // overflowing on large files.
                            int progress = (int) (sum * 100 / total);
                            // Reports each whole percent once.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onProgress(progress);
                            }
                        }
                    }
                    os.flush();
                } catch (IOException e) {
                    Log.e(TAG, "write failed " + file, e);
                    // The partial file is deleted so a failed write does not leave a truncated
                    // file under fileName.
                    file.delete();
                    listener.onFail();
                    return;
                } finally {
                    // Closes the response on every exit from the copy, including the failure
                    // return above.
                    response.close();
                }
                // Reached only when the try block completes normally, so the file has been flushed
                // and closed when onSuccess runs.
                listener.onSuccess(file);
            }
        });
    }

    /**
     * onSuccess receives the written file. onProgress receives a whole percent, from 0 to 100 when
     * the body matches its declared length.
     */
    public interface OnDownloadListener {
        void onSuccess(File file);

        void onProgress(int progress);

        void onFail();
    }
}
