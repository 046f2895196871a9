/*
 * Event carrying the camera status that was in effect before a change, set through its setter.
 */
package com.melsatra.insta360evo.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360evo.camera.EvoCamera;

public class CameraStatusChangeEvent extends BaseEvent {

    /**
     * Stays null unless setOldCameraStatus is called, so readers must allow for null.
     */
    private EvoCamera.CameraStatus mOldCameraStatus;

    public CameraStatusChangeEvent(int i) {
        super(i);
    }

    public EvoCamera.CameraStatus getOldCameraStatus() {
        return mOldCameraStatus;
    }

    public void setOldCameraStatus(EvoCamera.CameraStatus oldCameraStatus) {
        mOldCameraStatus = oldCameraStatus;
    }
}
