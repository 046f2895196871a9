/*
 * Activity with no screen of its own. When a camera is detected on the adapter, it initialises and
 * opens the EvoCamera singleton for adapter connection. If the app has not launched yet, it also
 * starts the splash screen with the album tab requested, and in every case it then finishes
 * itself.
 */
package com.melsatra.insta360evo.app;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraDetector;

public class CameraInsertedActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(CameraInsertedActivity.class);

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        sLogger.d("CameraInsertedActivity onCreate");
        // 判断相机是否通过转接头连接上了
        if (EvoCameraDetector.isConnectCameraWithAdapter()) {
            sLogger.d("init & open camera");
            EvoCamera.getInstance().init(EvoCamera.ConnectMethod.ADAPTER);
            EvoCamera.getInstance().openCamera();

            // If the app is already running, only the camera is opened and no screen is started.
            if (!FrameworksApplication.getInstance().isAppLaunched()) {
                // 应用未启动，先打开启动页
                sLogger.d("direct launch, start SplashActivity");
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("main_activity_switch_to_tab", MainActivity.TabType.ALBUM);
                startActivity(intent);
            }
        }

        // 无需显示界面，直接关掉
        finish();
    }

    /**
     * Returning false stops the framework from launching the main activity when this activity
     * finishes.
     */
    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }
}
