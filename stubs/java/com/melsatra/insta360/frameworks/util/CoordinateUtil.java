/*
 * Stand-in for the maker's frameworks library, not served by any registry: coordinate conversions
 * between the player's view orientation and the panorama's texture (UV) space.
 */
package com.melsatra.insta360.frameworks.util;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoordinateUtil {

    /**
     * The matrix that re-samples the panorama so that what the given view orientation looks at
     * becomes the panorama's front: the rotation of the inverse (conjugate) orientation. A null
     * orientation gives the identity.
     */
    public static Matrix4 toUVMatrix(Quaternion quaternion) {
        if (quaternion == null) {
            return new Matrix4();
        }
        return quaternion.invertAndCreate().toRotationMatrix();
    }
}
