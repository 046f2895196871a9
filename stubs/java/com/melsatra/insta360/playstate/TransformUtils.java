/*
 * Stand-in for the maker's play-state library (com.melsatra.insta360.playstate), not served by any
 * registry: turns a state point's yaw, pitch and roll (radians) into the rajawali orientation the
 * players take. Called members only.
 */
package com.melsatra.insta360.playstate;

import org.rajawali3d.math.Quaternion;

public class TransformUtils {

    /** The orientation of the point; the identity for null. */
    public static Quaternion buildQuaternion(StatePoint statePoint) {
        Quaternion quaternion = new Quaternion();
        if (statePoint == null) {
            return quaternion;
        }
        return quaternion.fromEuler(Math.toDegrees(statePoint.getYaw()), Math.toDegrees(statePoint.getPitch()),
                Math.toDegrees(statePoint.getRoll()));
    }
}
