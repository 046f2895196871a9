/*
 * Stand-in for the maker's SDK (com.melsatra.insta360.sdk), not served by any registry: downloads
 * the part [startTime, endTime] of camera videos. Cutting a video (remuxing it) needs the maker's
 * media code, which is NOT rebuilt: this stand-in downloads each whole file (HTTP(S) URL, file://
 * URL or local path) to its export path, so the app's trim flow runs end to end. Each task runs on
 * its own background thread and reports there: progress (0..1 over all files), then completion
 * (the export paths and their total size), an error (the partial files are removed) or a cancel.
 * Called members only.
 */
package com.melsatra.insta360.sdk.trimdownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TrimDownloader {

    public interface TrimDownloadCallback {
        /** progress: 0..1 over all the task's files. */
        void onProgressChange(int taskID, double progress);

        void onError(int taskID, TrimExportError errorInfo);

        void onComplete(int taskID, ArrayList<String> fileList, long fileSize);

        void onCanceled(int taskID);
    }

    private static final TrimDownloader sInstance = new TrimDownloader();

    private final AtomicInteger mNextTaskId = new AtomicInteger(1);
    private final Map<Integer, AtomicBoolean> mCancelFlags = new ConcurrentHashMap<>();

    private TrimDownloader() {
    }

    public static TrimDownloader getInstance() {
        return sInstance;
    }

    /** Starts the download; the returned task id is the one cancle takes. */
    public int startDownload(TrimDownloadParam param) {
        final int taskId = mNextTaskId.getAndIncrement();
        final AtomicBoolean canceled = new AtomicBoolean();
        mCancelFlags.put(taskId, canceled);
        Thread thread = new Thread(() -> {
            try {
                run(taskId, param, canceled);
            } finally {
                mCancelFlags.remove(taskId);
            }
        }, "TrimDownloader-" + taskId);
        thread.setDaemon(true);
        thread.start();
        return taskId;
    }

    /** Cancels the task (the name keeps the library's spelling). */
    public void cancle(int taskID) {
        AtomicBoolean canceled = mCancelFlags.get(taskID);
        if (canceled != null) {
            canceled.set(true);
        }
    }

    private void run(int taskId, TrimDownloadParam param, AtomicBoolean canceled) {
        TrimDownloadCallback callback = param == null ? null : param.mCallback;
        if (param == null || param.mOriginPaths.isEmpty() || param.mOriginPaths.size() != param.mExportPaths.size()) {
            if (callback != null) {
                callback.onError(taskId, new TrimExportError(TrimExportError.ERROR_PARAM, "origin and export paths do not match"));
            }
            return;
        }
        int count = param.mOriginPaths.size();
        ArrayList<String> written = new ArrayList<>();
        long totalSize = 0;
        for (int i = 0; i < count; i++) {
            String origin = param.mOriginPaths.get(i);
            File export = new File(param.mExportPaths.get(i));
            final int fileIndex = i;
            try {
                totalSize += copy(origin, export, canceled, fraction -> {
                    if (callback != null) {
                        callback.onProgressChange(taskId, (fileIndex + fraction) / count);
                    }
                });
                written.add(export.getAbsolutePath());
            } catch (IOException e) {
                export.delete();
                deleteAll(written);
                if (canceled.get()) {
                    if (callback != null) {
                        callback.onCanceled(taskId);
                    }
                } else if (callback != null) {
                    boolean writeError = e instanceof WriteException;
                    callback.onError(taskId, new TrimExportError(writeError ? TrimExportError.ERROR_WRITE : TrimExportError.ERROR_READ,
                            (writeError ? "cannot write " + export : "cannot read " + origin) + ": " + e.getMessage()));
                }
                return;
            }
        }
        if (callback != null) {
            callback.onProgressChange(taskId, 1.0);
            callback.onComplete(taskId, new ArrayList<>(param.mExportPaths), totalSize);
        }
    }

    private interface Progress {
        void onProgress(double fraction);
    }

    private static final class WriteException extends IOException {
        WriteException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Copies origin to export and returns the bytes written. */
    private static long copy(String origin, File export, AtomicBoolean canceled, Progress progress) throws IOException {
        URLConnection connection = null;
        InputStream in;
        long length;
        if (origin.startsWith("http://") || origin.startsWith("https://") || origin.startsWith("file:")) {
            connection = new URL(origin).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) {
                    ((HttpURLConnection) connection).disconnect();
                    throw new IOException("HTTP " + code);
                }
            }
            in = connection.getInputStream();
            length = connection.getContentLengthLong();
        } else {
            File file = new File(origin);
            in = new FileInputStream(file);
            length = file.length();
        }
        File dir = export.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            in.close();
            throw new WriteException("no folder " + dir, null);
        }
        long done = 0;
        try (InputStream input = in) {
            OutputStream out;
            try {
                out = new FileOutputStream(export);
            } catch (IOException e) {
                throw new WriteException(e.getMessage(), e);
            }
            try (OutputStream output = out) {
                byte[] buffer = new byte[64 * 1024];
                for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                    if (canceled.get()) {
                        throw new IOException("canceled");
                    }
                    try {
                        output.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new WriteException(e.getMessage(), e);
                    }
                    done += n;
                    if (length > 0) {
                        progress.onProgress(Math.min(1.0, done / (double) length));
                    }
                }
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        if (canceled.get()) {
            throw new IOException("canceled");
        }
        return done;
    }

    private static void deleteAll(ArrayList<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
