/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: delete
 * files from the camera's card. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

import java.util.List;

public class DeleteFiles {

    /** Card paths as the camera lists them ("/DCIM/Camera01/IMG_20240101_120000_00_001.insp"). */
    public List<String> mDeleteUris;
}
