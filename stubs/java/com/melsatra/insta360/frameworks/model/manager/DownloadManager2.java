/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.manager),
 * not served by any registry: downloads files over HTTP and reports to a listener.
 *
 * startDownload(id, params, listener) fetches params.mUri with OkHttp on a background thread
 * into params.mFilePath. The body is written to mFilePath + ".download" and renamed onto
 * mFilePath (replacing an older file) only once it is complete, so a file at mFilePath is always
 * whole. The listener hears, on the main thread when the process has one (else on the download
 * thread), with the id the download was started with:
 *  - progress(id, soFarBytes, totalBytes) as bytes arrive (when the percentage changes, at most
 *    every 100 ms, and once at the end); totalBytes is -1 when the server sent no length;
 *  - completed(id) when the file is at mFilePath;
 *  - error(id, code) otherwise, with one of these codes (nothing is left at the paths):
 *      -13001 params.mOnlyDownloadWithWifi and the phone's active network is not Wi-Fi
 *             (addresses on this device, such as 127.0.0.1, are never refused);
 *      -13003 no address or no file path, or an address that is not http(s);
 *      -13004 the server answered with a status other than 2xx;
 *      -13005 the connection or the file failed (refused, broken, cut short, not writable).
 * stopDownload(id) cancels it: the connection is closed, the partial file removed, and the
 * listener hears nothing more. Starting an id that is already running stops the older download.
 */
package com.melsatra.insta360.frameworks.model.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager2 {

    public interface OnDownloadListener {
        void progress(int downloadId, long soFarBytes, long totalBytes);

        void completed(int downloadId);

        void error(int downloadId, int errorCode);
    }

    private static final String TAG = "DownloadManager";

    static final int ERROR_NOT_WIFI = -13001;
    static final int ERROR_PARAMS = -13003;
    static final int ERROR_HTTP_STATUS = -13004;
    static final int ERROR_IO = -13005;

    private static final long PROGRESS_INTERVAL_MS = 100;

    private static volatile DownloadManager2 sInstance;

    private final Map<Integer, Task> mTasks = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor;
    private final OkHttpClient mClient;

    private DownloadManager2() {
        AtomicInteger threadNumber = new AtomicInteger();
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "download-" + threadNumber.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static DownloadManager2 getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager2.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager2();
                }
            }
        }
        return sInstance;
    }

    public void startDownload(int downloadId, DownloadParams params, OnDownloadListener listener) {
        start(downloadId, params, listener, true);
    }

    public void stopDownload(int downloadId) {
        Task task = mTasks.remove(downloadId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Starts a download; the listener is called on the main thread when onMainThread is set and
     * the process has a main looper, else on the download thread.
     */
    void start(int downloadId, DownloadParams params, OnDownloadListener listener, boolean onMainThread) {
        Task task = new Task(downloadId, params, listener, onMainThread);
        Task older = mTasks.put(downloadId, task);
        if (older != null) {
            older.cancel();
        }
        mExecutor.execute(task);
    }

    private final class Task implements Runnable {
        private final int mId;
        private final String mUrl;
        private final String mFilePath;
        private final boolean mOnlyWifi;
        private final OnDownloadListener mListener;
        private final Handler mHandler;
        private volatile boolean mCanceled;
        private volatile Call mCall;

        Task(int id, DownloadParams params, OnDownloadListener listener, boolean onMainThread) {
            mId = id;
            mUrl = params.mUri != null ? params.mUri.toString() : null;
            mFilePath = params.mFilePath;
            mOnlyWifi = params.mOnlyDownloadWithWifi;
            mListener = listener;
            Looper mainLooper = onMainThread ? Looper.getMainLooper() : null;
            mHandler = mainLooper != null ? new Handler(mainLooper) : null;
        }

        void cancel() {
            mCanceled = true;
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            File tmp = null;
            try {
                HttpUrl url = mUrl != null ? HttpUrl.parse(mUrl) : null;
                if (url == null || mFilePath == null || mFilePath.isEmpty()) {
                    fail(ERROR_PARAMS, "bad download params: " + mUrl + " -> " + mFilePath);
                    return;
                }
                if (mOnlyWifi && isRefusedWithoutWifi(url)) {
                    fail(ERROR_NOT_WIFI, "only with Wi-Fi, and the phone is not on Wi-Fi: " + mUrl);
                    return;
                }
                File target = new File(mFilePath);
                tmp = new File(mFilePath + ".download");
                File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    fail(ERROR_IO, "cannot make the folder " + parent);
                    return;
                }
                if (mCanceled) {
                    return;
                }
                mCall = mClient.newCall(new Request.Builder().url(url).get().build());
                if (mCanceled) {
                    return;
                }
                try (Response response = mCall.execute()) {
                    if (!response.isSuccessful()) {
                        fail(ERROR_HTTP_STATUS, "HTTP " + response.code() + " for " + mUrl);
                        return;
                    }
                    ResponseBody body = response.body();
                    long total = body != null ? body.contentLength() : -1;
                    long soFar = 0;
                    int lastPercent = -1;
                    long lastReport = 0;
                    try (InputStream in = body != null ? body.byteStream() : new ByteArrayInputStream(new byte[0]);
                         OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[64 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (mCanceled) {
                                break;
                            }
                            out.write(buffer, 0, read);
                            soFar += read;
                            long now = System.currentTimeMillis();
                            int percent = total > 0 ? (int) (soFar * 100 / total) : -1;
                            if ((percent != lastPercent || total <= 0) && now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastPercent = percent;
                                lastReport = now;
                                progress(soFar, total);
                            }
                        }
                    }
                    if (mCanceled) {
                        tmp.delete();
                        return;
                    }
                    if (total >= 0 && soFar != total) {
                        tmp.delete();
                        fail(ERROR_IO, "cut short: " + soFar + " of " + total + " bytes from " + mUrl);
                        return;
                    }
                    progress(soFar, total);
                    if (target.exists() && !target.delete()) {
                        tmp.delete();
                        fail(ERROR_IO, "cannot replace " + target);
                        return;
                    }
                    if (!tmp.renameTo(target)) {
                        tmp.delete();
                        fail(ERROR_IO, "cannot move the download to " + target);
                        return;
                    }
                }
                deliver(() -> mListener.completed(mId));
            } catch (IOException | RuntimeException e) {
                if (tmp != null) {
                    tmp.delete();
                }
                if (!mCanceled) {
                    fail(ERROR_IO, "download of " + mUrl + " failed: " + e);
                }
            } finally {
                mTasks.remove(mId, this);
            }
        }

        private void progress(long soFar, long total) {
            deliver(() -> mListener.progress(mId, soFar, total));
        }

        private void fail(int code, String why) {
            log(why);
            deliver(() -> mListener.error(mId, code));
        }

        /** Calls the listener unless the download was stopped in between. */
        private void deliver(Runnable call) {
            if (mListener == null || mCanceled) {
                return;
            }
            Runnable guarded = () -> {
                if (!mCanceled) {
                    call.run();
                }
            };
            if (mHandler != null) {
                mHandler.post(guarded);
            } else {
                guarded.run();
            }
        }
    }

    /** True when the phone's active network is known and is not Wi-Fi, for an address off the device. */
    private static boolean isRefusedWithoutWifi(HttpUrl url) {
        if (isOnThisDevice(url.host())) {
            return false;
        }
        FrameworksApplication app = FrameworksApplication.getInstance();
        if (app == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isOnThisDevice(String host) {
        if ("localhost".equalsIgnoreCase(host)) {
            return true;
        }
        boolean literal = host.indexOf(':') >= 0 || host.matches("[0-9.]+");
        if (!literal) {
            return false;
        }
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    private static void log(String message) {
        try {
            Log.w(TAG, message);
        } catch (RuntimeException | LinkageError e) {
            // No Android log outside an Android runtime (a plain JVM).
            System.err.println(TAG + ": " + message);
        }
    }
}
