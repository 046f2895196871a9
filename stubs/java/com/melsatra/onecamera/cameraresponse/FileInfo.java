/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: a file
 * on the camera's card. Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class FileInfo {

    /** Card path, e.g. "/DCIM/Camera01/VID_20240101_120000_00_002.insv"; null: no file. */
    public String uri;
    /** Bytes. */
    public long file_size;
    /** Length of a video in milliseconds; 0 for a picture. */
    public long total_time;

    public FileInfo(String uri, long file_size, long total_time) {
        this.uri = uri;
        this.file_size = file_size;
        this.total_time = total_time;
    }
}
