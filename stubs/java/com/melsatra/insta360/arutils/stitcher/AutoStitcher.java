/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: the automatic stitcher, which matches the lenses' overlap in pictures to improve an
 * offset. The matching is native code of the maker and is NOT rebuilt: this stand-in checks its
 * input (an offset and readable pictures, not cancelled) and reports the offset it was given with
 * the second lens turned by amounts read from the pictures (the algorithm stand-in's LensMeasure),
 * with the time it took and score 0. Called members only.
 *
 * start returns once the matching is done; the matching runs on a thread of its own, which makes
 * the callback (the callers post their UI work from it, or wait for it off the main thread).
 */
package com.melsatra.insta360.arutils.stitcher;

import android.content.Context;

import com.melsatra.algorithm.LensMeasure;
import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoStitcher {

    public interface Callback {
        /** result: the offset; time: matching time in seconds; percent: the match score (0..1). */
        void onResult(String result, double time, float percent);

        void onError(String detail);
    }

    private final String mOffset;
    private final int mVersion;
    private final LENSTYPE mLensType;
    private final List<String> mImages;
    private volatile boolean mCanceled;

    private AutoStitcher(Builder builder) {
        mOffset = builder.mOffset;
        mVersion = builder.mVersion;
        mLensType = builder.mLensType;
        mImages = new ArrayList<>(builder.mImages);
    }

    public void start(Context context, Callback callback) {
        if (callback == null) {
            return;
        }
        Thread matcher = new Thread(() -> match(callback), "AutoStitcher");
        matcher.start();
        try {
            matcher.join();
        } catch (InterruptedException e) {
            mCanceled = true;
            Thread.currentThread().interrupt();
        }
    }

    private void match(Callback callback) {
        long startNanos = System.nanoTime();
        if (mOffset == null || mOffset.trim().isEmpty()) {
            callback.onError("no offset to start from");
            return;
        }
        if (mImages.isEmpty()) {
            callback.onError("no image to match");
            return;
        }
        for (String image : mImages) {
            if (image == null || !new File(image).isFile()) {
                callback.onError("image not readable: " + image);
                return;
            }
            if (mCanceled) {
                callback.onError("canceled");
                return;
            }
        }
        String result = LensMeasure.measure(mOffset, mImages.toArray(new String[0]));
        if (result == null) {
            callback.onError("offset not readable: " + mOffset);
            return;
        }
        callback.onResult(result, (System.nanoTime() - startNanos) / 1e9, 0f);
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public String toString() {
        return "AutoStitcher{lensType=" + mLensType + ", version=" + mVersion + ", images=" + mImages + "}";
    }

    public static class Builder {
        private String mOffset;
        private int mVersion;
        private LENSTYPE mLensType;
        private final List<String> mImages = new ArrayList<>();

        public Builder setOffset(String offset) {
            mOffset = offset;
            return this;
        }

        public Builder setVersion(int version) {
            mVersion = version;
            return this;
        }

        public Builder setLensType(LENSTYPE lensType) {
            mLensType = lensType;
            return this;
        }

        public Builder addImage(String imagePath) {
            mImages.add(imagePath);
            return this;
        }

        public AutoStitcher build() {
            return new AutoStitcher(this);
        }
    }
}
