/*
 * Stand-in for the Umeng analytics service (through the maker's frameworks library): events are
 * recorded locally, in memory and in the log, and sent nowhere.
 */
package com.melsatra.insta360.frameworks.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UmengAnalytics {

    /** One recorded event. */
    public static class Record {
        public final String eventId;
        public final Map<String, String> params;

        Record(String eventId, Map<String, String> params) {
            this.eventId = eventId;
            this.params = params;
        }
    }

    private static final List<Record> sRecords = Collections.synchronizedList(new ArrayList<>());

    public static void count(IAnalyticsEvent event) {
        count(event, null);
    }

    public static void count(IAnalyticsEvent event, Map<String, String> params) {
        Map<String, String> copy = params == null ? new HashMap<>() : new HashMap<>(params);
        sRecords.add(new Record(event.getEventId(), copy));
        Log.i("UmengAnalytics", event.getEventId() + " " + copy);
    }

    /** The events recorded so far, oldest first. */
    public static List<Record> getRecords() {
        return new ArrayList<>(sRecords);
    }
}
