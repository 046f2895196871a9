/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: what a
 * preview stream carries (one or two video streams, sound, gyro). Called members only.
 */
package com.melsatra.onecamera;

import com.melsatra.arcompose.GyroType;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.VideoParam;

public class StartStreamingParam {

    boolean dualStream;
    GyroType gyroType;
    VideoParam firstVideoParam;
    VideoParam secVideoParam;
    AudioParam audioParam;
    int previewNum;

    public void setDualStream(boolean dualStream) {
        this.dualStream = dualStream;
    }

    public void setGyroType(GyroType gyroType) {
        this.gyroType = gyroType;
    }

    public void setFirstVideoParam(VideoParam videoParam) {
        this.firstVideoParam = videoParam;
    }

    public void setSecVideoParam(VideoParam videoParam) {
        this.secVideoParam = videoParam;
    }

    public void setAudioParam(AudioParam audioParam) {
        this.audioParam = audioParam;
    }

    /** How many preview streams the phone shows. */
    public void setPreviewNum(int previewNum) {
        this.previewNum = previewNum;
    }
}
