/*
 * Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), not served by any
 * registry: a source-over blend filter that places watermark bitmaps inside a rectangle of the
 * frame. It decodes and keeps the bitmaps it is given (by slot index) and the rectangle; no GPU
 * pass is run by this stand-in. Called members only.
 */
package com.melsatra.android.gpuimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.melsatra.insta360.arutils.utils.CropRect;

public class GPUImageWatermarkFilter extends GPUImageSourceOverBlendFilter {

    private final Context mContext;
    private final SparseArray<Bitmap> mBitmaps = new SparseArray<>();
    private CropRect mBorder;

    public GPUImageWatermarkFilter(Context context) {
        mContext = context;
    }

    /**
     * Decodes the drawable resource into the watermark slot index, replacing what the slot held.
     * A resource that can't be decoded empties the slot.
     */
    public void setBitmapByIndex(Resources resources, int resId, int index) {
        Resources res = resources != null ? resources : mContext.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap == null) {
            mBitmaps.remove(index);
        } else {
            mBitmaps.put(index, bitmap);
        }
    }

    /** The rectangle of the frame, in frame pixels, that the watermark is drawn into. */
    public void setBoarder(CropRect rect) {
        mBorder = rect;
    }
}
