/*
 * Stand-in for the maker's AR player library (com.melsatra.arplayer), not served by any registry:
 * the camera target that pairs the two preview surfaces of a dual-stream preview and reports each
 * rendered frame to a callback. It keeps what it is given; the camera side decides when frames
 * arrive. Called members only.
 */
package com.melsatra.arplayer;

import android.view.Surface;

public class DualStreamTarget {

    private final OnDualStreamFrameRenderCallback mCallback;
    private final Surface mSurface;
    private final Surface mSecondarySurface;

    public DualStreamTarget(OnDualStreamFrameRenderCallback callback, Surface surface,
            Surface secondarySurface) {
        mCallback = callback;
        mSurface = surface;
        mSecondarySurface = secondarySurface;
    }

    /** The frame data of the two streams (no member is called on it). */
    public static class DualShadowObj {
    }

    /** Extra data of a rendered dual-stream frame. */
    public static class DualExtra {

        private final float[] mGyroMatrix;

        DualExtra(float[] gyroMatrix) {
            mGyroMatrix = gyroMatrix;
        }

        /** The camera's gyro matrix at the frame, or null when the frame carried none. */
        public float[] getGyroMatrix() {
            return mGyroMatrix == null ? null : mGyroMatrix.clone();
        }
    }

    public interface OnDualStreamFrameRenderCallback {

        void onDualStreamFrameRender(DualStreamTarget dualStreamTarget, DualShadowObj dualShadowObj);

        void onDualStreamSurfaceRender(DualStreamTarget dualStreamTarget, DualExtra dualExtra);
    }
}
