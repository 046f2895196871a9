/*
 * Stand-in for the maker's algorithm library (com.melsatra.algorithm), not served by any registry:
 * the EVO's self calibration, which measures the lenses' offset in a picture. The measuring is
 * native code of the maker and is NOT rebuilt: the stand-in returns the offset it was given with
 * the second lens turned by amounts read from the picture (LensMeasure), or null (calibration
 * failed) when the picture or the offset cannot be read. Called members only.
 */
package com.melsatra.algorithm;

public class EVOCalibrate {

    public static String selfCalibrate(String imagePath, String offset) {
        return LensMeasure.measure(offset, imagePath);
    }
}
