/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * phone asks the camera to accept it; the user confirms on the camera. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class CheckAuthorization {

    /** The phone's id; a phone the camera has already accepted gets in without asking again. */
    public String uniqueId;
}
