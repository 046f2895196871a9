/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * link and capture callbacks of OneCamera, delivered on the Handler given to its constructor.
 * Called members only.
 */
package com.melsatra.onecamera;

import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

public interface OneCallbacks {

    /** open/openWifi reached the camera. */
    void onOpenComplete();

    /** The link could not be made or broke; what says which, extra and message tell more. */
    void onError(int what, int extra, String message);

    /** The camera left the USB adapter. */
    void onDetached();

    /** State 0: the link is up; state 1: the link is lost (error tells why). */
    void onUsbState(int state, int error);

    /** A picture taken without storage on the card (not used by this camera's captures). */
    void onStillImageCaptured(int errorCode, String path);

    /** A picture (or the pictures of an HDR bracket) is on the card. */
    void onStillImageWithStorageNotify(TakePictureResponse response);

    /** A phone-side capture of a frame. */
    void onPhotoCaptured(int captureId, String path);

    /** A recording without storage on the card (live) ended normally. */
    void onRecordComplete(RecordType recordType, String path);

    /** A recording failed or could not start. */
    void onRecordError(int errorCode, RecordType recordType, String path);

    /** State 0: a card recording started; 1: it stopped and its file is written; 2: it failed. */
    void onRecordVideoStateNotify(int state, VideoResult videoResult);

    /** State 0: timelapse or interval shots started; 1: stopped on request; 2: ended otherwise. */
    void onTimelapseNotify(int state, VideoResult result);

    /** The result of a USB throughput test. */
    void onUsbSpeedTest(String result);
}
