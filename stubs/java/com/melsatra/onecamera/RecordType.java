/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: who
 * encodes a recording. Called members only.
 */
package com.melsatra.onecamera;

public enum RecordType {

    /** Recorded and encoded by the camera onto its card. */
    Camera,

    /** Re-encoded on the phone from the stream (live push, or a file on the phone). */
    ReEncoded
}
