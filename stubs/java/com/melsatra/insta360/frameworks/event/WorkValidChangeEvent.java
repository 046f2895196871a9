/*
 * Stand-in for the maker's frameworks library, not served by any registry: the event posted on
 * EventBus when a work becomes valid or invalid (for example deleted), carrying that work.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

public class WorkValidChangeEvent extends BaseEvent {

    private IWork mWork;

    public WorkValidChangeEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }
}
