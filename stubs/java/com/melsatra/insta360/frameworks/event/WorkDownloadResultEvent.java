/*
 * Stand-in for the maker's frameworks library: a work's download from the camera ended; error
 * code 0 means it is on the phone now.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

public class WorkDownloadResultEvent extends BaseEvent {

    private IWork mWork;

    public WorkDownloadResultEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }
}
