/*
 * Stand-in for the maker's frameworks library: the base of the events posted on EventBus. The
 * event id tells subscribers which request or which kind of change an event answers.
 */
package com.melsatra.insta360.frameworks.event;

public class BaseEvent {

    private final int mEventId;
    private int mErrorCode;

    public BaseEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
