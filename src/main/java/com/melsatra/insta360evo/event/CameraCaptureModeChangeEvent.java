/*
 * Event carrying the new capture mode in a public int field.
 */
package com.melsatra.insta360evo.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class CameraCaptureModeChangeEvent extends BaseEvent {

    /**
     * Written directly by the sender; defaults to 0.
     */
    public int mCurMode;

    public CameraCaptureModeChangeEvent(int i) {
        super(i);
    }
}
