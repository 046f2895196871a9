/*
 * Keeps the player's current video settings in mutable static fields and converts a
 * comma-separated setup string to and from flags. By position, field 0 is "3D" or "2D", field 1
 * the swap flag, field 2 the VR mode (true, false or an integer), field 3 the video format flag,
 * and field 4 "3DSource" or "2DSource". The readers need at least four fields and otherwise return
 * false or 0. Each string writer rebuilds a five-field string, and returns
 * "3D,FALSE,FALSE,FALSE,3DSource" when fewer than four fields are present.
 */
package com.elvodor.mplayer3d.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoMode {
    static public int 		hv_Format = 0;
    static public boolean 	VideoFSBSMode = true;
    static public boolean 	Video3DMode = true;
    static public boolean 	Video3DSource = true;
    static public int 		VideoSwap = 0;
    static public int VideoStereo = 0;
    static public boolean VRAuto = true;

    static public boolean is3DSourceMode(String videoSetup) {
        boolean result = false;

        // String.split drops trailing empty strings, so "3D,true,0,false," has four fields, not
        // five.
        String mTempStr[] = videoSetup.split(",");

        if(mTempStr.length >= 5) {
            if(mTempStr[4].equalsIgnoreCase("3DSource")) result = true;
            else										result = false;
        } else if(mTempStr.length >= 4) {
            result = true;
        }

        return result;
    }

    static public boolean is3DMode(String videoSetup) {
        boolean result = false;

        String mTempStr[] = videoSetup.split(",");

        // Only field 0 decides, and "3d" also matches because of the case-insensitive compare.
        if(mTempStr.length >= 4) {
            if(mTempStr[0].equalsIgnoreCase("3D")) result = true;
            else										result = false;
        }

        return result;
    }

    static public boolean isNeededSwap(String videoSetup) {
        boolean result = false;

        String mTempStr[] = videoSetup.split(",");

        if(mTempStr.length >= 4) {
            // equalsIgnoreCase already accepts every spelling, so "TRUE", "true" and "True" all
            // count.
            if(mTempStr[1].equalsIgnoreCase("TRUE") || mTempStr[1].equalsIgnoreCase("true"))	result = true;
            else										result = false;
        }

        return result;
    }

    static public int getVRMode(String videoSetup) {
        int result = 0;


        String[] mTempStr = videoSetup.split(",");

        if(mTempStr.length >= 4) {
            // The boolean forms map to 1 and 0. Any other text goes to Integer.valueOf, so "2"
            // gives 2 while "yes" throws NumberFormatException.
            if(mTempStr[2].equalsIgnoreCase("true")){
                result = 1;
            }
            else if(mTempStr[2].equalsIgnoreCase("false")) {
                result = 0;
            }
            else
                result = Integer.valueOf(mTempStr[2]);
        }

        return result;
    }

    static public boolean isNeededVideoFormat(String videoSetup) {
        boolean result = false;

        String mTempStr[] = videoSetup.split(",");

        if(mTempStr.length >= 4) {
            if(mTempStr[3].equalsIgnoreCase("TRUE") || mTempStr[3].equalsIgnoreCase("true"))	result = true;
            else											result = false;
        }

        return result;
    }

    static public String set3DSourceMode(String videoSetup, boolean is3DSource) {
        String result = "";

        String mTempStr[] = videoSetup.split(",");

        // Only the first four fields are copied, so a sixth field is lost. For example,
        // "2D,false,0,false,2DSource" with true gives "2D,false,0,false,3DSource".
        if(mTempStr.length >= 4)
        {
            if(is3DSource)
                result = mTempStr[0] + "," + mTempStr[1] + "," + mTempStr[2] + "," + mTempStr[3] + ",3DSource";
            else
                result = mTempStr[0] + "," + mTempStr[1] + "," + mTempStr[2] + "," + mTempStr[3] + ",2DSource";
        }
        else
        {
            result = "3D,FALSE,FALSE,FALSE,3DSource";
        }

        return result;
    }

    static public String set3DMode(String videoSetup, boolean is3DMode) {
        String result = "";

        // When the input has only four fields, the appended source comes from the static
        // Video3DSource flag rather than from the string.
        String source = "2DSource";
        if(Video3DSource)	source = "3DSource";

        String mTempStr[] = videoSetup.split(",");

        // For example, "2D,FALSE,0,FALSE" with is3DMode true and Video3DSource true becomes
        // "3D,FALSE,0,FALSE,3DSource".
        if(mTempStr.length >= 5)
        {
            if(is3DMode)
                result = "3D" + "," + mTempStr[1] + "," + mTempStr[2] + "," + mTempStr[3] + "," + mTempStr[4];
            else
                result = "2D" + "," + mTempStr[1] + "," + mTempStr[2] + "," + mTempStr[3] + "," + mTempStr[4];
        }
        else if(mTempStr.length >= 4)
        {
            if(is3DMode)
                result = "3D" + "," + mTempStr[1] + "," + mTempStr[2] + "," + mTempStr[3] + "," + source;
            else
                result = "2D" + "," + mTempStr[1] + "," + mTempStr[2] + "," + mTempStr[3] + "," + source;
        }
        else
        {
            result = "3D,FALSE,FALSE,FALSE,3DSource";
        }

        return result;
    }

    static public String setSwitchMode(String videoSetup, boolean isNeedSwitch) {
        String result = "";

        String source = "2DSource";
        if(Video3DSource)	source = "3DSource";

        String mTempStr[] = videoSetup.split(",");

        if(mTempStr.length >= 5)
        {
            // The boolean is concatenated in lower case as "true" or "false", which isNeededSwap
            // reads back through its case-insensitive compare.
            result = mTempStr[0] + "," + isNeedSwitch + "," + mTempStr[2] + "," + mTempStr[3] + "," + mTempStr[4];
        }
        else if(mTempStr.length >= 4)
        {
            result = mTempStr[0] + "," + isNeedSwitch + "," + mTempStr[2] + "," + mTempStr[3] + "," + source;
        }
        else
        {
            result = "3D,FALSE,FALSE,FALSE,3DSource";
        }

        return result;
    }

    static public String setVideoFormat(String videoSetup, boolean isHV_Video) {
        String result = "";

        String mTempStr[] = videoSetup.split(",");

        String source = "2DSource";
        if(Video3DSource)	source = "3DSource";

        if(mTempStr.length >= 5)
        {
            // Only field 3 changes, and isNeededVideoFormat reads it back.
            result = mTempStr[0] + "," + mTempStr[1] + "," + mTempStr[2] + "," + isHV_Video + "," + mTempStr[4];
        }
        else if(mTempStr.length >= 4)
        {
            result = mTempStr[0] + "," + mTempStr[1] + "," + mTempStr[2] + "," + isHV_Video + "," + source;
        }
        else
        {
            result = "3D,FALSE,FALSE,FALSE,3DSource";
        }

        return result;
    }

    /**
     * For example, "3D,FALSE,FALSE,FALSE,3DSource" with isVR 2 gives "3D,FALSE,2,FALSE,3DSource",
     * and getVRMode then returns 2.
     */
    static public String setVideoVRMode(String videoSetup, int isVR) {
        String result = "";

        String source = "2DSource";
        if(Video3DSource)	source = "3DSource";

        String[] mTempStr = videoSetup.split(",");

        if(mTempStr.length >= 5)
        {
            // The number is written as is, and getVRMode reads it back through Integer.valueOf.
            result = mTempStr[0] + "," + mTempStr[1] + "," + String.valueOf(isVR) + "," + mTempStr[3] + "," + mTempStr[4];
        }
        else if(mTempStr.length >= 4)
        {
            result = mTempStr[0] + "," + mTempStr[1] + "," + String.valueOf(isVR) + "," + mTempStr[3] + "," + source;
        }
        else
        {
            result = "3D,FALSE,FALSE,FALSE,3DSource";
        }

        return result;
    }

    /**
     * Stores the integer in hv_Format, which is separate from the boolean field 3 that the string
     * overload of setVideoFormat writes.
     */
    static public void setVideoFormat(int value) {
        hv_Format = value;
    }

    static public int getVideoFormat() {
        return hv_Format;
    }

    static public void setVideoFSBSMode(boolean value) {
        VideoFSBSMode = value;
    }

    static public boolean getVideoFSBSMode() {
        return VideoFSBSMode;
    }

    static public void setVideo3DMode(boolean value) {
        Video3DMode = value;
    }

    static public boolean getVideo3DMode() {
        return Video3DMode;
    }

    static public void setVideo3DSourceMode(boolean value) {
        Video3DSource = value;
    }

    static public boolean getVideo3DSourceMode() {
        return Video3DSource;
    }

    static public void setVideoSwapMode(int value) {
        VideoSwap = value;
    }

    static public int getVideoSwapMode() {
        return VideoSwap;
    }
    /**
     * The VR mode is kept in VideoStereo, which is distinct from the VRAuto flag below.
     */
    static public void setVideoVRMode(int value) {
        VideoStereo = value;
    }

    static public int getVideoVRMode() {
        return VideoStereo;
    }
    static public void setVRAuto(boolean value) {
        VRAuto = value;
    }

    static public boolean getVRAuto() {
        return VRAuto;
    }

    /**
     * Formats the current time as four digits, two for the year then two for the month, using the
     * Korean locale. Any exception makes it return an empty string.
     */
    static public String getCurrentyyMM()
    {
        String nowDate;

        try {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyMM", Locale.KOREA);
            Date time = new Date();

            nowDate = sdfNow.format(time);
        }catch(Exception e) {
            return "";
        }

        return nowDate;
    }
}
