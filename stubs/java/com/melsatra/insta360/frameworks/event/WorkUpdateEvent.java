/*
 * Stand-in for the maker's frameworks library, not served by any registry: the event posted on
 * EventBus after a work's edits (filters, offsets, ...) were saved, carrying that work. The app
 * only posts it (no getter is called, so none is kept here).
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

public class WorkUpdateEvent extends BaseEvent {

    private IWork mWork;

    public WorkUpdateEvent(int eventId) {
        super(eventId);
    }

    public void setWork(IWork work) {
        mWork = work;
    }
}
