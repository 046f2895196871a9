/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * picture(s) a TakePicture wrote to the card. Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class TakePictureResponse {

    public int error_code;
    /** The picture; for an HDR bracket, its first picture. */
    public FileInfo image;
    /** All pictures of an HDR bracket; null for a single picture. */
    public FileInfo[] aeb_images;

    public TakePictureResponse(int error_code, FileInfo image, FileInfo[] aeb_images) {
        this.error_code = error_code;
        this.image = image;
        this.aeb_images = aeb_images;
    }
}
