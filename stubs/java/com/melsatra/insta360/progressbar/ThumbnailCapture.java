/*
 * Stand-in for the maker's progress-bar library (com.melsatra.insta360.progressbar), not served by
 * any registry: grabs a frame of a video at a time into a JPEG, for the player's progress-bar
 * thumbnails. The maker grabs and unwraps the panorama with its renderer, which is NOT rebuilt:
 * this stand-in takes the frame with Android's MediaMetadataRetriever (or, for a picture, the
 * picture itself), scales it to the set size without any projection, and, when no frame can be
 * had (e.g. the host has no decoder), writes a plain grey picture of that size instead, so the
 * app's pipeline still runs. Captures run in order on the capture threads; results go to the
 * callbacks on those threads. Called members only.
 */
package com.melsatra.insta360.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThumbnailCapture {

    private static final String TAG = "ThumbnailCapture";

    public interface Callback {
        /**
         * filePaths: the input; index: the caller's index of the capture; usedTime: ms taken;
         * picUrl: the JPEG written; success: whether it was written.
         */
        void onResult(String[] filePaths, int index, long usedTime, String picUrl, boolean success);
    }

    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private final ExecutorService mExecutor;
    /** Pending captures by time (ms), so one can be cancelled. */
    private final Map<Long, Future<?>> mPending = new HashMap<>();
    private volatile int mWidth = 300;
    private volatile int mHeight = 150;
    private volatile int mSourceType;
    private volatile boolean mEnableDirectional;

    /** threadCount: how many captures may run at once (at least 1). */
    public ThumbnailCapture(Context context, int threadCount) {
        mExecutor = Executors.newFixedThreadPool(Math.max(1, threadCount), runnable -> {
            Thread thread = new Thread(runnable, "ThumbnailCapture");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void setWidth(int width) {
        mWidth = Math.max(1, width);
    }

    public void setHeight(int height) {
        mHeight = Math.max(1, height);
    }

    /** 0 ONE panorama, 1 EVO panorama, 2 EVO 3D; the renderer's choice, kept for it. */
    public void setSourceType(int sourceType) {
        mSourceType = sourceType;
    }

    /** Whether the frame follows the recorded direction; the renderer's choice, kept for it. */
    public void setEnableDirectional(boolean enableDirectional) {
        mEnableDirectional = enableDirectional;
    }

    public void addCallback(Callback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    /** Writes the frame at timeMs of filePaths[0] to outPath and reports it with index. */
    public void capture(final String[] filePaths, final int index, final long timeMs, final String outPath,
                        final boolean applyAntiShake) {
        synchronized (mPending) {
            if (mExecutor.isShutdown()) {
                return;
            }
            Future<?> future = mExecutor.submit(() -> {
                long start = SystemClock.uptimeMillis();
                boolean success = false;
                try {
                    success = grab(filePaths, timeMs, outPath);
                } catch (RuntimeException e) {
                    Log.w(TAG, "capture " + timeMs + " failed: " + e);
                }
                synchronized (mPending) {
                    mPending.remove(timeMs);
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                for (Callback callback : mCallbacks) {
                    callback.onResult(filePaths, index, SystemClock.uptimeMillis() - start, outPath, success);
                }
            });
            mPending.put(timeMs, future);
        }
    }

    /** Cancels the capture asked for timeMs if it has not run yet. */
    public void cancel(long timeMs) {
        synchronized (mPending) {
            Future<?> future = mPending.remove(timeMs);
            if (future != null) {
                future.cancel(false);
            }
        }
    }

    /** Cancels every capture that has not run yet. */
    public void cancel() {
        synchronized (mPending) {
            for (Future<?> future : mPending.values()) {
                future.cancel(false);
            }
            mPending.clear();
        }
    }

    /** Stops the capture threads; no capture runs afterwards. */
    public void shutdown() {
        cancel();
        mExecutor.shutdownNow();
        mCallbacks.clear();
    }

    private boolean grab(String[] filePaths, long timeMs, String outPath) {
        if (filePaths == null || filePaths.length == 0 || filePaths[0] == null || outPath == null) {
            return false;
        }
        String input = filePaths[0];
        Bitmap frame = null;
        String name = input.toLowerCase(Locale.US);
        if (name.endsWith(".insp") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            frame = BitmapFactory.decodeFile(input);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (name.startsWith("http://") || name.startsWith("https://")) {
                    retriever.setDataSource(input, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(input);
                }
                frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                Log.w(TAG, "no frame of " + input + " at " + timeMs + ": " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // Nothing to release.
                }
            }
        }
        Bitmap thumbnail;
        if (frame != null && frame.getWidth() > 0 && frame.getHeight() > 0) {
            thumbnail = Bitmap.createScaledBitmap(frame, mWidth, mHeight, true);
        } else {
            thumbnail = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            thumbnail.eraseColor(Color.DKGRAY);
        }
        File out = new File(outPath);
        File dir = out.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream stream = new FileOutputStream(out)) {
            return thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        } catch (IOException e) {
            Log.w(TAG, "write " + outPath + ": " + e);
            return false;
        }
    }
}
