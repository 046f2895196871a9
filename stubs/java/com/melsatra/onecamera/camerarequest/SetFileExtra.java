/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: write
 * one kind of extra data of a file on the card. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class SetFileExtra {

    public String uri;
    /** As in GetFileExtra. */
    public int extra_type;
    public byte[] data;
}
