/*
 * Builds the GPU watermark overlay for rendered output. getWatermarkRect() reads the logo
 * drawable's pixel size and places a scaled logo near the bottom-right corner of the crop area.
 * getWatermarkFilter() loads the same drawable into a GPUImageWatermarkFilter bounded by that
 * rectangle. Both go through getWatermarkResId(), so the rectangle's aspect ratio matches the
 * bitmap that is drawn.
 */
package com.melsatra.insta360evo.utils;

import android.graphics.BitmapFactory;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.GPUImageWatermarkFilter;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360evo.R;

public class WatermarkUtils {

    public static GPUImageSourceOverBlendFilter getWatermarkFilter(CropRect rect) {
        GPUImageWatermarkFilter watermarkFilter;
        watermarkFilter = new GPUImageWatermarkFilter(FrameworksApplication.getInstance());
        watermarkFilter.setBitmapByIndex(FrameworksApplication.getInstance().getResources(), getWatermarkResId(), 0);
        watermarkFilter.setBoarder(rect);
        return watermarkFilter;
    }

    public static CropRect getWatermarkRect(int videoWidth, int videoHeight, int cropOffsetX, int cropOffsetY) {
        BitmapFactory.Options watermarkOptions = new BitmapFactory.Options();
        // Only the bounds are decoded: outWidth and outHeight are filled in without allocating the
        // bitmap.
        watermarkOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), getWatermarkResId(), watermarkOptions);

        // These give the size of the visible region once equal crop offsets are removed from both
        // sides.
        int standardVideoWidth = videoWidth - 2 * cropOffsetX;
        int standardVideoHeight = videoHeight - 2 * cropOffsetY;

        // 水印适配大小
        int watermarkLogoWidth = watermarkOptions.outWidth;
        int watermarkLogoHeight = watermarkOptions.outHeight;
        // Margins and width are fractions of a 1792-wide reference. For a 3584x3584 region, this
        // gives a 626 px logo width, a 100 px side margin and a 92 px bottom margin.
        int watermarkLeftMargin = standardVideoWidth * 50 / 1792;
        int watermarkBottomMargin = standardVideoHeight * 46 / 1792;
        int watermarkWidth = standardVideoWidth * 313 / 1792;
        // The height keeps the logo's aspect ratio. A 400x100 logo scaled to 626 wide gets a
        // height of 156, because integer division truncates.
        int watermarkHeight = watermarkLogoHeight * watermarkWidth / watermarkLogoWidth;

        CropRect rect = new CropRect();
        // Edges are measured back from the full frame's right and bottom, minus the crop offset,
        // so the logo sits inside the bottom-right corner of the visible region.
        rect.left = videoWidth - watermarkWidth - watermarkLeftMargin - cropOffsetX;
        rect.top = videoHeight - watermarkHeight - watermarkBottomMargin - cropOffsetY;
        rect.right = videoWidth - watermarkLeftMargin - cropOffsetX;
        rect.bottom = videoHeight - watermarkBottomMargin - cropOffsetY;
        return rect;
    }

    public static int getWatermarkResId() {
        return R.drawable.ic_watermark_evo;
    }

}
