/*
 * Stand-in for the maker's frameworks library, not served by any registry: one statistics record,
 * an event name, when it happened and its data. It is a bean: fastjson writes it to JSON through
 * its getters when the records are saved.
 */
package com.melsatra.insta360.frameworks.statistics;

public class StatisticsRecord {

    private String mEvent;
    private long mTimestamp;
    private IStatisticsData mData;

    public StatisticsRecord() {
    }

    public String getEvent() {
        return mEvent;
    }

    public void setEvent(String event) {
        mEvent = event;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public IStatisticsData getData() {
        return mData;
    }

    public void setData(IStatisticsData data) {
        mData = data;
    }
}
