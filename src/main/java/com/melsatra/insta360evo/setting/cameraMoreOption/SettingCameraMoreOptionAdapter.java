/*
 * Settings list adapter for the more-options screen, adding nothing to SettingAdapter beyond its
 * constructor.
 */
package com.melsatra.insta360evo.setting.cameraMoreOption;

import android.content.Context;

import com.melsatra.insta360evo.setting.SettingAdapter;

public class SettingCameraMoreOptionAdapter extends SettingAdapter {

    public SettingCameraMoreOptionAdapter(Context context) {
        super(context);
    }

}
