package com.melsatra.insta360evo.camera.check;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.utils.EvoAppConstants;

/**
 * The camera must be activated. An activated camera knows its activation time. A camera that the
 * server activated through this phone, whose time the camera does not know yet, is given it.
 * Any other camera fails the check, and its serial is kept as the one that the activation dialog
 * sends to the server.
 */
public class EvoCameraCheckActivation extends EvoCameraCheck {

    public EvoCameraCheckActivation(IEvoCameraCheckResult checkResult) {
        super(checkResult);
    }

    @Override
    public void startCheck(boolean itemByItem) {
        EvoCamera camera = EvoCamera.getInstance();
        if (camera.getActiveTime() > 0) {
            mCheckResult.onCheckSuccess();
            return;
        }
        String serial = camera.getSerial();
        long activatedTime = SharedPreferenceUtils.getLong(EvoAppConstants.SharePreferenceKey.CAMERA_ACTIVATED_TIME, 0);
        if (serial != null && activatedTime > 0
                && serial.equals(SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.CAMERA_ACTIVATED_SERIAL, ""))) {
            camera.setActiveTime(activatedTime);
            mCheckResult.onCheckSuccess();
            return;
        }
        if (serial != null && !serial.equals(SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.CAMERA_ACTIVATED_SERIAL, ""))) {
            SharedPreferenceUtils.setString(EvoAppConstants.SharePreferenceKey.CAMERA_ACTIVATED_SERIAL, serial);
            SharedPreferenceUtils.setLong(EvoAppConstants.SharePreferenceKey.CAMERA_ACTIVATED_TIME, 0);
        }
        mCheckResult.onCheckFail(EvoAppConstants.ErrorCode.CAMERA_ACTIVE_FAIL, 0);
    }
}
