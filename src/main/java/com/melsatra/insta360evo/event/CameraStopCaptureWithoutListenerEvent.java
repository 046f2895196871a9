/*
 * Event type with no payload beyond the BaseEvent constructor argument.
 */
package com.melsatra.insta360evo.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class CameraStopCaptureWithoutListenerEvent extends BaseEvent {

    public CameraStopCaptureWithoutListenerEvent(int i) {
        super(i);
    }
}
