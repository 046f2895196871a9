/*
 * Initializes and terminates the native library at 1280 by 720, using a static flag so that
 * repeated start or stop calls do nothing.
 */
package com.elvodor.mplayer3d.ht;

import android.util.Log;

public class StartAndStopHt {
    private static boolean isRunning = false;

    public StartAndStopHt() {
    }

public static void startHT(){
    if (isRunning) {
        Log.e("start and stop ht", "HeadTracker aleady run");
        return;
    }else{
        // The flag is set before the native call, so a start whose initialization throws still
        // counts as running until stopHT.
        isRunning = true;
        try {
            HTJniLib.FRInitilizationJ(1280,720);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("start and stop ht", "HeadTracker run closeCamera ERROR");
        }
    }
}
    public static void stopHT(){
        if (isRunning) {
            isRunning = false;
            try {
                HTJniLib.FRTerminateJ();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("start and stop ht", "HeadTracker run closeCamera ERROR");
            }
        }
        return;
        }
    }
