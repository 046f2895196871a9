/*
 * Shows how to join the camera's Wi-Fi by hand: the network name and password passed in, the
 * optional picture and note, and a button that opens the phone's Wi-Fi settings. The shorter
 * launch overloads fill the missing arguments with null and funnel into the five-argument one,
 * which writes the four extras that onCreateByFrameworks reads back. keyImageRes and keyDesc
 * expose the picture and note keys so that ConnectCameraTutorialActivity can write the same extras
 * and reuse showImageAndDescription.
 */
package com.melsatra.insta360evo.camera.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360evo.R;

/**
 * How to join the camera's Wi-Fi by hand: the camera's network name and password when known, an
 * optional picture and note, and a button to the phone's Wi-Fi settings.
 */
public class ConnectCameraWifiAPInfoActivity extends FrameworksActivity {

    /**
     * These are the extra keys; the picture and note ones are shared with the tutorial screen
     * through the accessors below.
     */
    private static final String KEY_SSID = "ssid";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_IMAGE_RES = "image_res";
    private static final String KEY_DESC = "desc";

    public static void launch(Context context) {
        // With no SSID both credential lines are hidden, and with no picture or note those views
        // are hidden too.
        launch(context, null, null, null, null);
    }

    public static void launch(Context context, String ssid, String pwd) {
        launch(context, ssid, pwd, null, null);
    }

    public static void launch(Context context, String ssid, String pwd, Integer imageRes, String desc) {
        Intent intent = new Intent(context, ConnectCameraWifiAPInfoActivity.class);
        intent.putExtra(KEY_SSID, ssid);
        intent.putExtra(KEY_PWD, pwd);
        // The Integer argument resolves to putExtra(String, Serializable), so null is stored as is
        // and must be read back with getSerializableExtra.
        intent.putExtra(KEY_IMAGE_RES, imageRes);
        intent.putExtra(KEY_DESC, desc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_connect_camera_wifi_ap_info);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(getString(R.string.connect_camera_wifi_ap_info_title));
        String ssid = getIntent().getStringExtra(KEY_SSID);
        String pwd = getIntent().getStringExtra(KEY_PWD);
        TextView ssidView = findViewById(R.id.connect_camera_wifi_ap_info_ssid);
        TextView pwdView = findViewById(R.id.connect_camera_wifi_ap_info_pwd);
        // The password line depends only on the SSID: with an SSID but a null password it is still
        // shown, formatted from the null password.
        if (TextUtils.isEmpty(ssid)) {
            ssidView.setVisibility(View.GONE);
            pwdView.setVisibility(View.GONE);
        } else {
            ssidView.setText(getString(R.string.connect_camera_wifi_ap_info_ssid, ssid));
            pwdView.setText(getString(R.string.connect_camera_wifi_ap_info_pwd, pwd));
        }
        // This is called after setContentView so that the shared helper finds this layout's
        // picture and note views.
        ConnectCameraTutorialActivity.showImageAndDescription(this, getIntent());
        // Opens the system Wi-Fi settings so the user can pick the camera's network; no result
        // comes back to this screen.
        findViewById(R.id.connect_camera_wifi_ap_info_go_settings).setOnClickListener(
                v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
    }

    /**
     * These accessors are package-private, so only classes in this package read the shared keys.
     */
    static String keyImageRes() {
        return KEY_IMAGE_RES;
    }

    static String keyDesc() {
        return KEY_DESC;
    }
}
