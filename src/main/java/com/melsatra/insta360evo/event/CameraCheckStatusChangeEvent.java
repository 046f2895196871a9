/*
 * Event carrying an EvoCameraCheck instance in a public field.
 */
package com.melsatra.insta360evo.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;

public class CameraCheckStatusChangeEvent extends BaseEvent {
    public EvoCameraCheck mEvoCameraCheck;

    public CameraCheckStatusChangeEvent(int i) {
        super(i);
    }

}
