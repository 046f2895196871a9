/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: what
 * the camera's shutter button does on multiple presses. Called members only.
 */
package com.melsatra.onecamera.options;

public class ButtonPressOptions {

    /** What a triple click does (0: nothing). */
    public int triple_click;
}
