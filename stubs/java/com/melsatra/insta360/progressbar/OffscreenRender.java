/*
 * Stand-in for the maker's progress-bar library (com.melsatra.insta360.progressbar), not served by
 * any registry: renders a captured frame with a view (fov, distance, orientations) into a small
 * bitmap, for one tile of the player's progress bar. The maker renders the panorama offscreen with
 * its renderer, which is NOT rebuilt: this stand-in decodes the picture and centre-crops it to the
 * set size, ignoring the view. Renders run in order on one thread; results go to the callbacks on
 * that thread (state 0 with the bitmap, or -1 with null when the picture cannot be decoded).
 * Called members only.
 */
package com.melsatra.insta360.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.rajawali3d.math.Quaternion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OffscreenRender {

    public interface Callback {
        void onResult(int position, String picPath, int state, Bitmap bitmap);
    }

    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
        Thread thread = new Thread(runnable, "OffscreenRender");
        thread.setDaemon(true);
        return thread;
    });
    private volatile int mWidth = 96;
    private volatile int mHeight = 96;

    public OffscreenRender(Context context) {
    }

    public void setWidth(int width) {
        mWidth = Math.max(1, width);
    }

    public void setHeight(int height) {
        mHeight = Math.max(1, height);
    }

    public void addCallback(Callback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    /** Renders picPath for the tile at position; fov, distance and orientations are the view. */
    public void render(final int position, final String picPath, double fov, double distance,
                       Quaternion renderQuaternion, Quaternion layer0Quaternion, Quaternion layer1Quaternion) {
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(() -> {
            Bitmap bitmap = draw(picPath);
            for (Callback callback : mCallbacks) {
                callback.onResult(position, picPath, bitmap != null ? 0 : -1, bitmap);
            }
        });
    }

    /** Drops the renders not started yet. */
    public void cancel() {
        mExecutor.getQueue().clear();
    }

    /** Stops the render thread; nothing renders afterwards. */
    public void shutdown() {
        cancel();
        mExecutor.shutdownNow();
        mCallbacks.clear();
    }

    private Bitmap draw(String picPath) {
        if (picPath == null) {
            return null;
        }
        Bitmap picture;
        try {
            picture = BitmapFactory.decodeFile(picPath);
        } catch (RuntimeException e) {
            return null;
        }
        if (picture == null || picture.getWidth() <= 0 || picture.getHeight() <= 0) {
            return null;
        }
        int width = mWidth;
        int height = mHeight;
        // The largest part of the picture with the tile's aspect, from its centre.
        int cropWidth = picture.getWidth();
        int cropHeight = (int) ((long) cropWidth * height / width);
        if (cropHeight > picture.getHeight()) {
            cropHeight = picture.getHeight();
            cropWidth = (int) ((long) cropHeight * width / height);
        }
        int left = (picture.getWidth() - cropWidth) / 2;
        int top = (picture.getHeight() - cropHeight) / 2;
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(tile).drawBitmap(picture, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, width, height), null);
        return tile;
    }
}
