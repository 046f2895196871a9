/*
 * Event that carries the BLE status that was in effect before a change.
 */
package com.melsatra.insta360evo.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360evo.camera.EvoCameraBle;

public class CameraBleStatusChangeEvent extends BaseEvent {

    /**
     * Stays null unless setOldStatus is called.
     */
    private EvoCameraBle.CameraBleStatus mOldStatus;

    public CameraBleStatusChangeEvent(int i) {
        super(i);
    }

    public void setOldStatus(EvoCameraBle.CameraBleStatus oldStatus) {
        mOldStatus = oldStatus;
    }

    public EvoCameraBle.CameraBleStatus getOldStatus() {
        return mOldStatus;
    }
}
