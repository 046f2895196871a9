package com.melsatra.insta360evo.camera.settings;

/**
 * The sizes of the camera's preview and second streams; mVideoResolutionId is the number by which
 * the camera reports a stream's resolution.
 */
public enum CameraStreamResolution {

    CAMERA_STREAM_240P(480, 240, 30, 1),
    CAMERA_STREAM_720P(1440, 720, 30, 2),
    CAMERA_STREAM_960P(1920, 960, 30, 3),
    CAMERA_STREAM_1088P(2176, 1088, 30, 4),
    CAMERA_STREAM_1280P(2560, 1280, 30, 5),
    CAMERA_STREAM_1520P(3040, 1520, 30, 6),
    CAMERA_STREAM_1504P_100FPS(3008, 1504, 100, 7),
    CAMERA_STREAM_1920P(3840, 1920, 30, 8),
    CAMERA_STREAM_1920P_50FPS(3840, 1920, 50, 9),
    CAMERA_STREAM_1920P_60FPS(3840, 1920, 60, 10),
    CAMERA_STREAM_2880P(5760, 2880, 30, 11);

    public final int mWidth;
    public final int mHeight;
    public final int mFps;
    public final int mVideoResolutionId;

    CameraStreamResolution(int width, int height, int fps, int videoResolutionId) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mVideoResolutionId = videoResolutionId;
    }
}
