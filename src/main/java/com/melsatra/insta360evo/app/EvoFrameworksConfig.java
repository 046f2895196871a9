/*
 * Supplies the shared framework with this app's settings: its name and directory, the names the
 * server uses to tell app and firmware apart, third-party login, share and analytics keys, and the
 * headers added to HTTP requests. When an activity resumes, it checks for a camera-check failure
 * step left on the application singleton and shows the activation dialog for it once. To build the
 * headers, it reads the last connected camera's serial from the camera utilities and gets the
 * local id and user token back from the application's registered config.
 */
package com.melsatra.insta360evo.app;

import android.app.Activity;
import android.text.TextUtils;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCameraUtils;
import com.melsatra.insta360evo.utils.DialogUtils;

import java.util.HashMap;

public class EvoFrameworksConfig extends FrameworksConfig {

    @Override
    public void onAllActivityDestroyed(Activity activity) {
        super.onAllActivityDestroyed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        EvoApplication app = EvoApplication.getInstance();
        // The pending step is state shared through the application. A splash or camera-inserted
        // screen leaves it pending, as does any activity that is not a FrameworksActivity. A later
        // qualifying activity shows the dialog and then clears the step, so the dialog appears
        // once for each step that is set.
        if (app.mCameraCheckFailStep != null) {
            if (!(activity instanceof SplashActivity)
                    && !(activity instanceof CameraInsertedActivity)
                    && activity instanceof FrameworksActivity) {
                DialogUtils.showCameraCheckActivationDialog((FrameworksActivity) activity,
                        app.mCameraCheckFailStep);
                app.mCameraCheckFailStep = null;
            }
        }
    }

    @Override
    public String getUserToken() {
        LoginUser loginUser = LoginUser.getInstance();
        // Returns an empty string rather than dereferencing a missing login user. The header
        // builder's emptiness check then leaves the token header out.
        return loginUser == null ? "" : loginUser.getUserToken();
    }

    @Override
    public String getFacebookAppId() {
        return EvoApplication.getInstance().getString(R.string.facebook_app_id);
    }

    @Override
    public HashMap<String, String> getCustomizedHttpRequestHeader() {
        // A new map is built on each call. Each header is added only when its value is neither
        // null nor empty, so the map can come back with no entries.
        HashMap<String, String> header = new HashMap<>();
        String cameraLastConnectSerial = EvoCameraUtils.getCameraLastConnectedSerial();
        if (!TextUtils.isEmpty(cameraLastConnectSerial)) {
            header.put("X-DEVICE-SERIAL", cameraLastConnectSerial);
        }
        // Read from the config registered on the application rather than from this object, so the
        // installed config decides the local id and token.
        String localId = FrameworksApplication.getInstance().getFrameworksConfig().getAppLocalId();
        if (!TextUtils.isEmpty(localId)) {
            header.put("X-App-Local-Id", localId);
        }
        String userToken = FrameworksApplication.getInstance().getFrameworksConfig().getUserToken();
        if (!TextUtils.isEmpty(userToken)) {
            header.put("X-User-Token", userToken);
        }
        return header;
    }

    @Override
    public String getCameraLastConnectSerial() {
        return EvoCameraUtils.getCameraLastConnectedSerial();
    }

    @Override
    public String getCameraLastConnectedFirmwareVersion() {
        return EvoCameraUtils.getCameraLastConnectedFirmwareVersion();
    }

    // app 根目录
    @Override
    public String getAppDirectory() {
        return "/Insta360Evo/";
    }

    // 软件名字
    @Override
    public String getAppName() {
        return "Insta360Evo";
    }

    // 软件名字，供 server 端区分
    @Override
    public String getAppNameForRequest() {
        return "evo_android";
    }

    // 固件名字，供 server 端区分
    @Override
    public String getFirmwareNameForRequest() {
        return "evo_android_firmware";
    }

    // Google Api Key
    @Override
    public String getGoogleApiKey() {
        return "YOUR_GOOGLE_API_KEY";
    }

    @Override
    public String getQQAndQzoneAppId() {
        return "YOUR_QQ_APP_ID";
    }

    @Override
    public String getQQAndQzoneAppSecret() {
        return "YOUR_QQ_APP_SECRET";
    }

    @Override
    public String getTwitterId() {
        return "YOUR_TWITTER_ID";
    }

    @Override
    public String getTwitterSecret() {
        return "YOUR_TWITTER_SECRET";
    }

    @Override
    public String getUmengAnalyticsAppDebugKey() {
        return "YOUR_UMENG_DEBUG_APP_KEY";
    }

    @Override
    public String getUmengAnalyticsAppKey() {
        return "YOUR_UMENG_APP_KEY";
    }

    @Override
    public String getUmengAnalyticsChannelId() {
        return "insta360";
    }

    @Override
    public String getWechatAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    @Override
    public String getWechatAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }

    @Override
    public String getWeiboAppId() {
        return "YOUR_WEIBO_APP_ID";
    }

    @Override
    public String getWeiboAppSecret() {
        return "YOUR_WEIBO_APP_SECRET";
    }

    @Override
    public String getWeiboRedirectUrl() {
        return "https://api.weibo.com/oauth2/default.html";
    }

    @Override
    public String getWeiboScope() {
        return "all";
    }

    @Override
    public boolean hasFbSharePermission() {
        // Always false, whatever the login or account state.
        return false;
    }
}
