/*
 * Stand-in for the maker's algorithm library (com.melsatra.algorithm), not served by any registry:
 * the VR180 (3D) stitcher, which measures the two lenses' offset from calibration pictures. The
 * measuring is native code of the maker and is NOT rebuilt: getOffset returns the offset given to
 * initParams with the second lens turned by amounts read from the pictures (LensMeasure), once
 * pictures were set and all of them can be read, else null (stitch failed). Called members only.
 */
package com.melsatra.algorithm;

import android.content.Context;

public class StitcherManager {

    private String mOffset;
    private int mWidth;
    private int mHeight;
    private String[] mImages;
    private boolean mReleased;

    public StitcherManager(Context context) {
    }

    public void initParams(String offset, int width, int height) {
        mOffset = offset;
        mWidth = width;
        mHeight = height;
    }

    /** Which parameters the stitcher keeps fixed; the stand-in measures nothing, so all are. */
    public void setFixedOption(boolean fixFirst, boolean fixSecond, boolean fixThird) {
    }

    public void setImage(String[] images) {
        mImages = images == null ? null : images.clone();
    }

    public String getOffset() {
        if (mReleased) {
            return null;
        }
        return LensMeasure.measure(mOffset, mImages);
    }

    /** Releases the stitcher; the app calls it itself once it has the offset. */
    @Override
    public void finalize() {
        mReleased = true;
        mImages = null;
    }
}
