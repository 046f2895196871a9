/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: read
 * one kind of extra data of a file on the card. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class GetFileExtra {

    /** Card path of the file. */
    public String uri;
    /** 1: metadata, 2: thumbnail, 3: gyro samples, 4: exposure times, 5: big thumbnail, 7: GPS. */
    public int extra_type;
    public GyroOptionIndexRange mGyroOptionIndexRange;
    /** For gyro samples: the part of the file, in milliseconds. */
    public GyroOptionTimeRange mGyroOptionTimeRange;
}
