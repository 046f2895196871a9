/*
 * Pairs a time-lapse duration in seconds with a shot interval in milliseconds, and compares two
 * pairs by value.
 */
package com.melsatra.insta360evo.camera.settings;

public class TimeLapseParams {

    public int mDurationInS;
    public int mIntervalInMs;

    public TimeLapseParams(int durationInS, int intervalInMs) {
        mDurationInS = durationInS;
        mIntervalInMs = intervalInMs;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof TimeLapseParams)) {
            return false;
        }
        TimeLapseParams other = (TimeLapseParams) o;
        // Two instances are equal only when both fields match, which is consistent with hashCode
        // below.
        return (this.mDurationInS == other.mDurationInS) && (this.mIntervalInMs == other.mIntervalInMs);
    }

    @Override
    public int hashCode() {
        // Combines both fields into one hash: for example, (10 s, 500 ms) gives 31 * 10 + 500 =
        // 810.
        return 31 * mDurationInS + mIntervalInMs;
    }

    @Override
    public String toString() {
        return "mDurationInS: " + mDurationInS + ", mIntervalInMs: " + mIntervalInMs;
    }
}
