/*
 * Stand-in for the maker's panorama compose library (com.melsatra.arcompose), not served by any
 * registry: how the camera's gyro axes sit for the EVO's two shapes. Called members only.
 */
package com.melsatra.arcompose;

public enum GyroType {

    /** Folded EVO (VR360): the lenses back to back, gyro turned 90 degrees about Z. */
    EVO3D_Z90,

    /** Unfolded EVO (VR180 3D): both lenses side by side facing forward. */
    EVO3D_3D
}
