/*
 * Stand-in for the maker's play-state library (com.melsatra.insta360.playstate), not served by any
 * registry: one recorded stretch of a video's view (a free capture, a smart track, a pivot point):
 * its key points in time order. With one point the view is set once when the stretch starts; with
 * more, the view moves from point to point (TransformPointHelper). The stretch starts at its first
 * point and its animation ends at its last.
 */
package com.melsatra.insta360.playstate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayState {

    private final List<StatePoint> mPoints;

    /** points: at least one; they are kept in time order. */
    public PlayState(List<StatePoint> points) {
        mPoints = new ArrayList<>();
        if (points != null) {
            for (StatePoint point : points) {
                if (point != null) {
                    mPoints.add(point);
                }
            }
        }
        Collections.sort(mPoints, new Comparator<StatePoint>() {
            @Override
            public int compare(StatePoint a, StatePoint b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
    }

    public List<StatePoint> getStatePoints() {
        return Collections.unmodifiableList(mPoints);
    }

    /** The time of the first point (ms, source time); Long.MAX_VALUE for an empty state. */
    public long getStartTime() {
        return mPoints.isEmpty() ? Long.MAX_VALUE : mPoints.get(0).getTime();
    }

    /** The time of the last point. */
    public long getEndTime() {
        return mPoints.isEmpty() ? Long.MAX_VALUE : mPoints.get(mPoints.size() - 1).getTime();
    }

    @Override
    public String toString() {
        return "PlayState{" + mPoints + "}";
    }
}
