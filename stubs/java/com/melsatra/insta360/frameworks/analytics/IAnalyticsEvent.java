/*
 * Stand-in for the maker's frameworks library: an analytics event and the id it is sent under.
 */
package com.melsatra.insta360.frameworks.analytics;

public interface IAnalyticsEvent {
    String getEventId();
}
