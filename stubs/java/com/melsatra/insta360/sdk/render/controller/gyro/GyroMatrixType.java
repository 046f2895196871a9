/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: how a GyroMatrixProvider's matrices are laid out. ONE: a single 4x4 rotation matrix
 * for the whole frame. Called members only.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

public enum GyroMatrixType {
    ONE
}
