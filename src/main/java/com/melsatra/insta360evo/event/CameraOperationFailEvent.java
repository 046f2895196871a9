/*
 * Event carrying an optional error text set after construction.
 */
package com.melsatra.insta360evo.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class CameraOperationFailEvent extends BaseEvent {

    /**
     * Null until setErrorText is called.
     */
    private String mErrorText;

    public CameraOperationFailEvent(int i) {
        super(i);
    }

    public void setErrorText(String text) {
        mErrorText = text;
    }

    public String getErrorText() {
        return mErrorText;
    }
}
