/*
 * Stand-in for the maker's frameworks library: the app's configuration hooks, which the app
 * overrides (EvoFrameworksConfig). The defaults here only describe a plain app.
 */
package com.melsatra.insta360.frameworks.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

public class FrameworksConfig {

    /** Called when the last live activity is destroyed. */
    public void onAllActivityDestroyed(Activity activity) {
    }

    /** Called each time an activity of the app is resumed. */
    public void onActivityResumed(Activity activity) {
    }

    /** A random id made once per installation and kept in the app's preferences. */
    public String getAppLocalId() {
        SharedPreferences sp = FrameworksApplication.getInstance()
                .getSharedPreferences("frameworks_config", Context.MODE_PRIVATE);
        String id = sp.getString("app_local_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("app_local_id", id).apply();
        }
        return id;
    }

    public String getUserToken() {
        return "";
    }

    public String getFacebookAppId() {
        return "";
    }

    public HashMap<String, String> getCustomizedHttpRequestHeader() {
        return new HashMap<>();
    }

    public String getCameraLastConnectSerial() {
        return null;
    }

    public String getCameraLastConnectedFirmwareVersion() {
        return null;
    }

    public String getAppDirectory() {
        return "/";
    }

    public String getAppName() {
        return "";
    }

    public String getAppNameForRequest() {
        return "";
    }

    public String getFirmwareNameForRequest() {
        return "";
    }

    public String getGoogleApiKey() {
        return "";
    }

    public String getQQAndQzoneAppId() {
        return "";
    }

    public String getQQAndQzoneAppSecret() {
        return "";
    }

    public String getTwitterId() {
        return "";
    }

    public String getTwitterSecret() {
        return "";
    }

    public String getUmengAnalyticsAppDebugKey() {
        return "";
    }

    public String getUmengAnalyticsAppKey() {
        return "";
    }

    public String getUmengAnalyticsChannelId() {
        return "";
    }

    public String getWechatAppId() {
        return "";
    }

    public String getWechatAppSecret() {
        return "";
    }

    public String getWeiboAppId() {
        return "";
    }

    public String getWeiboAppSecret() {
        return "";
    }

    public String getWeiboRedirectUrl() {
        return "";
    }

    public String getWeiboScope() {
        return "";
    }

    public boolean hasFbSharePermission() {
        return false;
    }
}
