/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: supplies the camera's gyro rotation for a frame (live preview stabilisation).
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

public interface GyroMatrixProvider {

    /** The camera rotation at timestamp (seconds) as a 4x4 matrix (16 floats), or null. */
    float[] getMatrix(double timestamp);

    GyroMatrixType getGyroMatrixType();
}
