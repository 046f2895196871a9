package com.melsatra.insta360evo.camera.settings;

/**
 * The camera's recording resolutions: panorama size, frame rate and the bitrate in Mbps that a
 * recording at that size takes.
 */
public enum CaptureResolution {

    CAPTURE_2880P(5760, 2880, 30, 100),
    CAPTURE_1920P(3840, 1920, 30, 60),
    CAPTURE_1920P_50FPS(3840, 1920, 50, 60),
    CAPTURE_1920P_60FPS(3840, 1920, 60, 60),
    CAPTURE_1504P_100FPS(3008, 1504, 100, 60),
    CAPTURE_1520P(3040, 1520, 30, 20),
    CAPTURE_1280P(2560, 1280, 30, 12),
    CAPTURE_1088P(2176, 1088, 30, 8),
    CAPTURE_960P(1920, 960, 30, 6),
    CAPTURE_720P(1440, 720, 30, 4);

    public final int mWidth;
    public final int mHeight;
    public final int mFps;
    public final int mBitrate;

    CaptureResolution(int width, int height, int fps, int bitrate) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mBitrate = bitrate;
    }
}
