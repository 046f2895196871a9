/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: blends the stitching seam of a dual-fisheye photo. The stand-in does not blend: a
 * successful run writes the photo unchanged to the output path. It checks what the real worker
 * needs (enabled, initialised with a size and offset, a readable input) and honours cancelBlend.
 * Results: 0 done, -1 not enabled or not initialised, -2 bad input or output, -3 cancelled.
 */
package com.melsatra.insta360.sdk.render.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SeamlessWorker {

    private volatile boolean mEnabled;
    private volatile boolean mCancelled;
    private boolean mInitialized;
    private int mWidth;
    private int mHeight;
    private String mOffset;
    private String mOriginalImagePath;

    public SeamlessWorker() {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /** Prepares the worker for photos of width x height stitched with offset. */
    public void init(int width, int height, String offset) {
        mWidth = width;
        mHeight = height;
        mOffset = offset;
        mInitialized = width > 0 && height > 0 && offset != null && !offset.isEmpty();
        mCancelled = false;
    }

    /** Blends imagePath into outPath and keeps it as the original image for later blends. */
    public int blendImage(String imagePath, String outPath, int width, int height) {
        int result = blend(imagePath, outPath, width, height);
        if (result == 0) {
            mOriginalImagePath = imagePath;
        }
        return result;
    }

    /** Blends imagePath into outPath without changing the kept original image. */
    public int blendImageWithNotSetImage(String imagePath, String outPath, int width, int height) {
        return blend(imagePath, outPath, width, height);
    }

    /** Stops a blend that is running; its output is removed and it returns -3. */
    public void cancelBlend() {
        mCancelled = true;
    }

    public void release() {
        mInitialized = false;
        mOriginalImagePath = null;
    }

    private int blend(String imagePath, String outPath, int width, int height) {
        if (!mEnabled || !mInitialized) {
            return -1;
        }
        if (imagePath == null || outPath == null || width != mWidth || height != mHeight) {
            return -2;
        }
        File in = new File(imagePath);
        File out = new File(outPath);
        if (!in.isFile()) {
            return -2;
        }
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return -2;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
            int n;
            while ((n = input.read(buffer)) > 0) {
                if (mCancelled) {
                    break;
                }
                output.write(buffer, 0, n);
            }
        } catch (IOException e) {
            out.delete();
            return -2;
        }
        if (mCancelled) {
            out.delete();
            return -3;
        }
        return 0;
    }
}
