/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the base of the controllers that turn a render model's holders (the model or its
 * layers) from input: gestures, head tracking, gyro data, image tracking. A renderer's
 * ControllerManager sends every controller its updates: one each frame before drawing, and the
 * view's touch events; acceptsUpdate tells whether the controller's type takes an update kind. A
 * controller starts disabled.
 */
package com.melsatra.insta360.sdk.render.controller;

import org.rajawali3d.ATransformable3D;

public abstract class PanoramaController {

    /** Controller types. */
    static final int TYPE_DEFAULT = 0;
    static final int TYPE_GESTURE = 1;
    static final int TYPE_SENSOR = 2;

    /** Update kinds the ControllerManager sends. */
    static final int UPDATE_RENDER_FRAME = 1;   // data: Long frame time in ms
    static final int UPDATE_TOUCH_EVENT = 2;    // data: MotionEvent

    protected int controllerType = TYPE_DEFAULT;
    protected boolean enabled;

    private volatile ATransformable3D[] mHolders;
    ControllerManager mManager;

    /** The objects this controller turns (null entries are skipped by the controllers). */
    public void setHolders(ATransformable3D... holders) {
        mHolders = holders == null ? null : holders.clone();
    }

    protected ATransformable3D[] getHolders() {
        return mHolders;
    }

    /** Holder index, or null when there is none. */
    public ATransformable3D getHolder(int index) {
        ATransformable3D[] holders = mHolders;
        return holders != null && index >= 0 && index < holders.length ? holders[index] : null;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** Whether this controller's type takes updates of that kind (touches go to gestures only). */
    protected boolean acceptsUpdate(int msgType) {
        switch (msgType) {
            case UPDATE_RENDER_FRAME:
                return true;
            case UPDATE_TOUCH_EVENT:
                return controllerType == TYPE_GESTURE;
            default:
                return false;
        }
    }

    /** An update from the ControllerManager. */
    public abstract void onUpdate(int msgType, Object... msgData);

    /** Back to the start state (for example, easing in again). */
    public void reset() {
    }

    /** Stops the controller and drops its holders. */
    public void destroy() {
        enabled = false;
        mHolders = null;
        if (mManager != null) {
            mManager.remove(this);
        }
    }
}
