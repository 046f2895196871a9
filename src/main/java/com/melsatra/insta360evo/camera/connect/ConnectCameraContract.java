/*
 * Pairs the camera-list screen with its presenter. IView is what the presenter may drive: the
 * list, the dialogs, the tutorials and closing the screen. IPresenter is what the screen calls on
 * lifecycle steps, permission results and user taps.
 */
package com.melsatra.insta360evo.camera.connect;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.clj.fastble.data.ScanResult;

import java.util.List;

public interface ConnectCameraContract {
    interface IView extends IBaseView<ConnectCameraContract.IPresenter> {
        void finish();
        void hideLoading();
        void showLoading();
        void showToast(InstaToast instaToast);
        void updateDataList(List<ConnectCameraAdapter.ConnectCameraData> list);
        void onConnectSuccess();
        void showAuthorizationDialog(String deviceName);
        void showBleConnectFailDialog();
        void dismissDialog();
        /**
         * wifiInfo may be null; the activity then opens the generic tutorial instead of the
         * access-point screen.
         */
        void showTutorial(WifiInfo wifiInfo, Integer imageRes, String desc);
        void updateUI();
    }

    interface IPresenter extends IBasePresenter {
        void onStart();
        void startScan();
        void stopScan();
        void disconnectCamera();
        /**
         * Takes the scan result stored in the tapped row's ConnectCameraData.
         */
        void connectCamera(ScanResult scanResult);
        void onNoSystemPermission();
        void onConnectingDialogCancel();
        void onCheckAuthorizationDialogCancel();
        void cancelAuthorization();
    }
}
