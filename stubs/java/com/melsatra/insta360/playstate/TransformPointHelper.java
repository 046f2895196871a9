/*
 * Stand-in for the maker's play-state library (com.melsatra.insta360.playstate), not served by any
 * registry: finds the recorded view for a time of the video in a list of play states. Called
 * members only.
 *
 * Times are source times in ms. A state "affects" a time once its first point is at or before it,
 * and stays in effect until the next state starts. Inside a moving state (two or more points),
 * between its first and last point, getTransformPoint interpolates the view: fov and distance
 * linearly, the orientation by quaternion slerp. Elsewhere it gives null, and the players apply
 * the last affected point once (findLastAffectedStatePointInPlayStateList).
 */
package com.melsatra.insta360.playstate;

import org.rajawali3d.math.Quaternion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransformPointHelper {

    private final List<PlayState> mStates = new ArrayList<>();

    public TransformPointHelper() {
    }

    public synchronized void setStateList(List<PlayState> states) {
        mStates.clear();
        if (states != null) {
            for (PlayState state : states) {
                if (state != null && !state.getStatePoints().isEmpty()) {
                    mStates.add(state);
                }
            }
        }
        Collections.sort(mStates, new Comparator<PlayState>() {
            @Override
            public int compare(PlayState a, PlayState b) {
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
    }

    public synchronized void clear() {
        mStates.clear();
    }

    /** The index of the last state that starts at or before time, or -1. */
    public synchronized int findLastAffectedPlayStateIndexInList(long time) {
        int index = -1;
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).getStartTime() <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** The last point at or before time in the last affected state, or null if none affects it. */
    public synchronized StatePoint findLastAffectedStatePointInPlayStateList(long time) {
        int index = findLastAffectedPlayStateIndexInList(time);
        if (index < 0) {
            return null;
        }
        StatePoint found = null;
        for (StatePoint point : mStates.get(index).getStatePoints()) {
            if (point.getTime() <= time) {
                found = point;
            }
        }
        return found == null ? null : found.clone();
    }

    /**
     * time, kept inside the animation of the last moving state that started at or before it: a
     * time after that state's last point gives the last point's time. time itself if no moving
     * state started yet.
     */
    public synchronized long findLastAffectedTimeInPlayStateList(long time) {
        for (int i = findLastAffectedPlayStateIndexInList(time); i >= 0; i--) {
            PlayState state = mStates.get(i);
            if (state.getStatePoints().size() > 1) {
                return Math.min(time, state.getEndTime());
            }
        }
        return time;
    }

    /** The interpolated view at time inside a moving state, else null. */
    public synchronized StatePoint getTransformPoint(long time) {
        int index = findLastAffectedPlayStateIndexInList(time);
        if (index < 0) {
            return null;
        }
        List<StatePoint> points = mStates.get(index).getStatePoints();
        if (points.size() < 2 || time > points.get(points.size() - 1).getTime()) {
            return null;
        }
        for (int i = 1; i < points.size(); i++) {
            StatePoint from = points.get(i - 1);
            StatePoint to = points.get(i);
            if (time <= to.getTime()) {
                long span = to.getTime() - from.getTime();
                double ratio = span <= 0 ? 1 : (time - from.getTime()) / (double) span;
                return interpolate(from, to, ratio, time);
            }
        }
        return null;
    }

    private static StatePoint interpolate(StatePoint from, StatePoint to, double ratio, long time) {
        StatePoint point = new StatePoint();
        point.setTime(time);
        point.setFov((float) (from.getFov() + (to.getFov() - from.getFov()) * ratio));
        point.setDistance((float) (from.getDistance() + (to.getDistance() - from.getDistance()) * ratio));
        Quaternion orientation = Quaternion.slerpAndCreate(TransformUtils.buildQuaternion(from),
                TransformUtils.buildQuaternion(to), ratio);
        point.setYaw((float) orientation.getYaw());
        point.setPitch((float) orientation.getPitch());
        point.setRoll((float) orientation.getRoll());
        double[] a = from.getPositionValues();
        double[] b = to.getPositionValues();
        if (a != null && b != null && a.length == b.length) {
            double[] position = new double[a.length];
            for (int i = 0; i < a.length; i++) {
                position[i] = a[i] + (b[i] - a[i]) * ratio;
            }
            point.setPositionValues(position);
        } else {
            point.setPositionValues(ratio < 0.5 ? a : b);
        }
        return point;
    }
}
