/*
 * Maps the running device to an integer code and records the real screen size. getModel
 * upper-cases Build.MODEL and tests it against the fragment fields in a fixed order, then returns
 * the DEVICE_* code of the first fragment the name contains, or 0 when none matches.
 * ShareParam.getInitParams switches on that code to choose calibration values. initRealResolution
 * reads the full display size from an Activity and copies it into the ShareParam singleton, so the
 * singleton holds a size only after that call has run.
 */
package com.elvodor.mplayer3d;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.util.Locale;

public class ModelNum {
    /* Device numbers */
    final public static int DEVICE_TAB_S_10          = 1002;
    final public static int DEVICE_S8_PLUS           = 1016;
    final public static int DEVICE_S8                = 1017;
    final public static int DEVICE_NOTE8             = 1019;
    final public static int DEVICE_MONITOR_RGB       = 1026;
    final public static int DEVICE_S9_PLUS           = 1022;
    final public static int DEVICE_S9                = 1023;
    final public static int DEVICE_HUAWEI_P9         = 1029;
    final public static int DEVICE_MI_X5             = 1030;
    final public static int DEVICE_MI_PAD_4_PLUS     = 1034;
    final public static int DEVICE_VIVO_X21A         = 1031;
    final public static int DEVICE_VIVO_X20A         = 1020;
    final public static int DEVICE_NOTE9             = 1032;
    final public static int DEVICE_S10E              = 1035;
    final public static int DEVICE_S10               = 1036;
    final public static int DEVICE_S10_PLUS          = 1037;
    final public static int DEVICE_S10_5G            = 1038;
    final public static int DEVICE_HUAWEI_AL01       = 1033;

    /* Model name fragments matched against Build.MODEL */
    private final String modelManta                          ="MANTA";
    private final String modelSmT80                          ="SM-T80";
    private final String modelSmN92                          ="SM-N92";
    private final String modelSmN91                          ="SM-N91";
    private final String modelSmN75                          ="SM-N75";
    private final String modelLgF600k                        ="LG-F600K";
    private final String modelSmG920s                        ="SM-G920S";
    private final String modelSmT67                          ="SM-T67";
    private final String modelE6833                          ="E6833";
    private final String modelVenue10_7040                   ="VENUE 10 7040";
    private final String modelSmA520                          ="SM-A520";
    private final String modelSmG935                         ="SM-G935";
    private final String modelSmA720                         ="SM-A720";
    private final String modelAlt6045K                        ="6045K";
    private final String modelX9009                          ="X9009";
    private final String modelSmG955                         ="SM-G955";
    private final String modelScv35                          ="SCV35";
    private final String modelSc03j                          ="SC-03J";
    private final String modelSmG950                          ="SM-G950";
    private final String modelSc02j                          ="SC-02J";
    private final String modelScv36                            ="SCV36";
    private final String modelYtX703                          ="YT-X703";
    private final String modelAlt6045KB                       ="6045K";
    private final String modelSmN950                          ="SM-N950";
    private final String modelSc01                            ="SC-01";
    private final String modelScv37                           ="SCV37";
    private final String modelVivoX20a                   = "VIVO X20A";
    private final String modelLgmG600l  = "LGM-G600L";
    private final String modelSmG960  = "SM-G960";
    private final String modelSmG965  = "SM-G965";
    private final String modelSmG970 = "SM-G970";
    private final String modelSmG973 = "SM-G973";
    private final String modelSmG975 = "SM-G975";
    private final String modelSmG977 = "SM-G977";
    private final String modelSmN960 = "SM-N960";
    private final String modelOppoR11s = "OPPO R11S";
    private final String modelRk3399 ="RK3399";
    private final String modelTbX704f ="TB-X704F";
    private final String modelEvaTl00 ="EVA-TL00";
    private final String modelOppoR9tm = "OPPO R9TM";
    private final String modelMi5x ="MI 5X";
    private final String modelMiPad4Plus  = "MI PAD 4 PLUS";
    private final String modelVivoX21a = "VIVO X21A";
    private final String modelCltAl01 = "CLT-AL01";

    public Context mContext ;
    /**
     * mWidth and mHeight stay 0 until initRealResolution runs on this instance.
     */
    public int mWidth = 0;
    public  int mHeight = 0;

    /**
     * Needs an Activity with a live window. getRealMetrics reports the whole physical display,
     * including any area the system bars cover, and the values follow the current rotation, so
     * width and height swap between portrait and landscape.
     */
    public void initRealResolution(Activity act){
        Display mdisp = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        mdisp.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        mWidth = realWidth;
        mHeight = realHeight;
        // Pushes the size into ShareParam's static fields, where any holder of the singleton can
        // read it.
        ShareParam.getinstance().setScreenSize(mWidth,mHeight);

    }

    public int getModel(){
        String model = Build.MODEL.toUpperCase(Locale.US);
        Log.i("ModelNum", "model :" + model);

        // The branches run in order and the first substring hit returns. If a model name contains
        // two fragments, the earlier branch wins, so reordering this chain can change the code a
        // device gets.
        if(model.contains(modelSmT80)) {
            return DEVICE_TAB_S_10;

        } else if(model.contains(modelSmG955)|| model.contains(modelSc03j)|| model.contains(modelScv35)){

            return DEVICE_S8_PLUS;

        }else if(model.contains(modelSmG950)|| model.contains(modelSc02j)|| model.contains(modelScv36)){

            return DEVICE_S8;

        }else if(model.contains(modelSmN950)|| model.contains(modelSc01)|| model.contains(modelScv37)){

            return DEVICE_NOTE8;

        }else if(model.contains(modelSmG960)){

            return DEVICE_S9;

        }else if(model.contains(modelSmG965)){

            return DEVICE_S9_PLUS;

        }else if(model.contains(modelRk3399)){

            return DEVICE_MONITOR_RGB;

        }else if(model.contains(modelEvaTl00)){

            return DEVICE_HUAWEI_P9;

        }else if(model.contains(modelMi5x)){

            return DEVICE_MI_X5;

        }else if(model.contains(modelMiPad4Plus)){

            return DEVICE_MI_PAD_4_PLUS;

        }else if(model.contains(modelVivoX21a)){

            return DEVICE_VIVO_X21A;

        }else if(model.contains(modelVivoX20a)){

            return DEVICE_VIVO_X20A;

        }else if(model.contains(modelSmN960)) {

            return DEVICE_NOTE9;

        }else if(model.contains(modelSmG970)) {

            return DEVICE_S10E;

        }else if(model.contains(modelSmG973)) {

            return DEVICE_S10;

        }else if(model.contains(modelSmG975)) {

            return DEVICE_S10_PLUS;

        }else if(model.contains(modelSmG977)) {

            return DEVICE_S10_5G;

        }else if(model.contains(modelCltAl01)) {

            return DEVICE_HUAWEI_AL01;
        }


        // 0 marks an unmatched model and lands in the default branch of ShareParam.getInitParams.
        return 0;

    }

}
