/*
 * Stand-in for the maker's algorithm library (com.melsatra.algorithm), not served by any registry:
 * the EVO's self calibration, which measures the lenses' offset in a picture. The measuring is
 * native code of the maker and is NOT rebuilt: the stand-in returns the offset it was given, or
 * null (calibration failed) when the picture cannot be read. Called members only.
 */
package com.melsatra.algorithm;

import java.io.File;

public class EVOCalibrate {

    public static String selfCalibrate(String imagePath, String offset) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            return null;
        }
        return offset;
    }
}
