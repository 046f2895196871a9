/*
 * Stand-in for the maker's frameworks library, not served by any registry: field-of-view
 * conversions of a pin-hole camera.
 */
package com.melsatra.insta360.frameworks.util;

public class FovUtils {

    /**
     * The horizontal field of view (degrees) that goes with a vertical one (degrees) on a screen of
     * the given width to height ratio: 2 * atan(tan(yFov / 2) * width / height).
     */
    public static double convertYFovToXFov(double yFov, int width, int height) {
        if (height == 0) {
            return yFov;
        }
        double half = Math.toRadians(yFov) / 2;
        return Math.toDegrees(2 * Math.atan(Math.tan(half) * width / height));
    }
}
