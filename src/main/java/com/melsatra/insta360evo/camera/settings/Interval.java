/*
 * Interval choices, each pairing a time in milliseconds with its label, e.g. 500 with "0.5s".
 */
package com.melsatra.insta360evo.camera.settings;

public enum Interval {

    INTERVAL_1_2(500, "0.5s"),
    INTERVAL_1(1000, "1s"),
    INTERVAL_2(2000, "2s"),
    INTERVAL_3(3000, "3s"),
    INTERVAL_5(5000, "5s"),
    INTERVAL_10(10000, "10s"),
    INTERVAL_30(30000, "30s"),
    INTERVAL_60(60000, "60s"),
    INTERVAL_120(120000, "120s");

    public int mValue;
    public String mName;

    Interval(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Linear scan of values() for an exact mValue match: 5000 gives INTERVAL_5, while 4000 matches
     * nothing and gives null.
     */
    public static Interval getIntervalForValue(int value) {
        Interval[] intervals = Interval.values();
        for (Interval interval : intervals) {
            if (interval.mValue == value) {
                return interval;
            }
        }
        return null;
    }

}
