/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: where
 * the preview stream takes its sound from. Called members only.
 */
package com.melsatra.onecamera;

public final class AudioSource {

    /** No sound in the stream. */
    public static final int AUDIO_NONE = 0;

    /** The camera's microphones. */
    public static final int AUDIO_CAMERA = 1;

    private AudioSource() {
    }
}
