/*
 * Declares the native entry points of the HeadTrack library, which the static block loads when the
 * class is first used; HeadTracker and StartAndStopHt call them for setup and per-frame detection.
 */
package com.elvodor.mplayer3d.ht;

public class HTJniLib {
    static {
        // If the library cannot be loaded, class initialization fails and none of the methods here
        // can be called.
        System.loadLibrary("HeadTrack");
    }

    public static native void FRInitilizationJ(int width, int height);

    public static native void FRTerminateJ();

    /**
     * HeadTracker reads ten entries from the returned array and treats entry 9 as the detection
     * flag.
     */
    public static native int[] FRFaceDetectJ(byte[] val, int width, int height);

    public static native void SetValue(double x, double y);

    public static native void setOffset(double x);

    public static native void setTheta(double x);

    public static native void SetInitParameters(double focal,
                                                double LR_max, double LR_min, double UD_max, double UD_min,
                                                double LR_ratio, double UD_ratio, double Mid_dis,
                                                double Mod_thres, int dual_4K);

    public static native void SBSPattern(int[] sbsResu, int w, int h, int type);

    public static native float[] calS3DParams(int modelW, int modelH, int Ppixel, int type, int screeTypeToSize);

    public static native float[] calS3DTuneParams(boolean isSbs, int viewW, int viewH, int lcdWXmm, double mPice, double mZero,
                                                  int dualVertical, int lObarrier, int rObarrier);

    public static native double getDisValue();
}
