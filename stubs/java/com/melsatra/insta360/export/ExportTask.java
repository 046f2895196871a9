/*
 * Stand-in for the maker's export engine (a renderer, which is not rebuilt here): one export on a
 * thread of its own. A picture export writes the first source picture, scaled to the asked size,
 * as a JPEG (a plain grey picture where the source is a video, whose frames nothing here
 * decodes); a video export copies the first source file (a camera work's over HTTP). Nothing is
 * stitched or re-rendered. The callback hears of it on the main thread.
 */
package com.melsatra.insta360.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExportTask {

    public interface Callback {
        void onProgress(int progress);

        void onFileSizeChanged(long fileSize);

        void onComplete();

        void onCancel();

        void onError(int errorCode, String msg);
    }

    /** The source could not be read. */
    public static final int ERROR_SOURCE = -31001;
    /** The target could not be written. */
    public static final int ERROR_TARGET = -31002;

    private final String mSource;
    private final String mTarget;
    private final int mWidth;
    private final int mHeight;
    private final boolean mIsPicture;
    private final Callback mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mCancelled;

    public ExportTask(String source, String target, int width, int height, boolean isPicture, Callback callback) {
        mSource = source;
        mTarget = target;
        mWidth = width;
        mHeight = height;
        mIsPicture = isPicture;
        mCallback = callback;
    }

    public void start() {
        new Thread(this::run, "ExportTask").start();
    }

    public void cancel() {
        mCancelled = true;
    }

    /** A camera work is read over HTTP from the camera, a phone work from its file. */
    private boolean isRemote() {
        return mSource != null && (mSource.startsWith("http://") || mSource.startsWith("https://"));
    }

    private boolean readable() {
        return isRemote() || mSource != null && new File(mSource).isFile();
    }

    private InputStream open() throws IOException {
        return isRemote() ? new java.net.URL(mSource).openStream() : new FileInputStream(mSource);
    }

    private void post(Runnable callback) {
        mMainHandler.post(callback);
    }

    private void run() {
        File target = new File(mTarget);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        post(() -> mCallback.onProgress(0));
        try {
            if (mIsPicture) {
                if (!readable()) {
                    post(() -> mCallback.onError(ERROR_SOURCE, "cannot read " + mSource));
                    return;
                }
                Bitmap bitmap;
                try (InputStream in = open()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(mWidth > 0 ? mWidth : 320, mHeight > 0 ? mHeight : 160, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xFF808080);
                }
                if (mWidth > 0 && mHeight > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else {
                if (!readable()) {
                    post(() -> mCallback.onError(ERROR_SOURCE, "cannot read " + mSource));
                    return;
                }
                long total = Math.max(1, isRemote() ? 1 : new File(mSource).length());
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                try (InputStream in = open(); OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (mCancelled) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        final long copied = done;
                        post(() -> mCallback.onProgress((int) Math.min(99, copied * 100 / total)));
                        post(() -> mCallback.onFileSizeChanged(copied));
                    }
                }
            }
        } catch (IOException e) {
            post(() -> mCallback.onError(ERROR_TARGET, e.toString()));
            return;
        }
        if (mCancelled) {
            target.delete();
            post(() -> mCallback.onCancel());
        } else {
            post(() -> mCallback.onProgress(100));
            post(() -> mCallback.onComplete());
        }
    }
}
