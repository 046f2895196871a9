/*
 * Event type with no payload beyond the BaseEvent constructor argument.
 */
package com.melsatra.insta360evo.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class CameraStorageStateChangeEvent extends BaseEvent {

    public CameraStorageStateChangeEvent(int i) {
        super(i);
    }
}
