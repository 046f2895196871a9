/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: follows a picked object through the rendered frames and reports, per frame, where
 * it is and the rotation that keeps it centred. Frames are scaled down by the set scale before
 * tracking. The renderer stand-in draws no pixels, so there is nothing to track: after initTrack
 * the first frame reports onFailed, and tracking stops until the next initTrack.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.graphics.Rect;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;

public class TrackImageController extends PanoramaController {

    private final Insta360PanoRenderer mRenderer;
    private final OnTrackImageCallback mCallback;
    private float mScale = 1f;
    private Rect mTargetRect;
    private Rect mSearchRect;
    private boolean mTracking;
    private Quaternion[] mReferenceOrientations;

    public interface OnTrackImageCallback {

        /** rect: where the object is in the view; track: the rotation that centres it. */
        void onTrackResult(Rect rect, Quaternion track);

        void onFailed();
    }

    public TrackImageController(Insta360PanoRenderer renderer, OnTrackImageCallback callback) {
        mRenderer = renderer;
        mCallback = callback;
    }

    /** Frames are tracked at 1/scale of the view's size. */
    public void setScale(float scale) {
        mScale = scale > 0 ? scale : 1f;
    }

    /** Starts following the object in targetRect, looking for it within searchRect (view pixels). */
    public void initTrack(Rect targetRect, Rect searchRect) {
        mTargetRect = targetRect == null ? null : new Rect(targetRect);
        mSearchRect = searchRect == null ? null : new Rect(searchRect);
        mTracking = mTargetRect != null && !mTargetRect.isEmpty();
        resetHolders();
    }

    /** Stops following and forgets the object. */
    public void releaseTrack() {
        mTracking = false;
        mTargetRect = null;
        mSearchRect = null;
        mReferenceOrientations = null;
    }

    /** Takes the holders' current orientations as the ones track rotations are relative to. */
    public void resetHolders() {
        ATransformable3D[] holders = getHolders();
        if (holders == null) {
            mReferenceOrientations = null;
            return;
        }
        mReferenceOrientations = new Quaternion[holders.length];
        for (int i = 0; i < holders.length; i++) {
            mReferenceOrientations[i] = holders[i] == null ? null : holders[i].getOrientation().clone();
        }
    }

    @Override
    public void onUpdate(int msgType, Object... msgData) {
        if (!enabled || !mTracking || msgType != UPDATE_RENDER_FRAME) {
            return;
        }
        // No rendered pixels to search: the object is lost at once.
        mTracking = false;
        if (mCallback != null) {
            mCallback.onFailed();
        }
    }

    @Override
    public void destroy() {
        releaseTrack();
        super.destroy();
    }
}
