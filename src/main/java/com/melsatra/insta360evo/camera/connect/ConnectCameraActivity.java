/*
 * Shows the cameras found by a scan and lets the user connect to one, or disconnect the current
 * one. It is the view half of ConnectCameraContract. onCreateByFrameworks wires the adapter's tap
 * callbacks to a ConnectCameraPresenter that it creates and starts, and the presenter answers
 * through updateDataList, the dialog methods, showTutorial and onConnectSuccess. A scan is started
 * in onStart only when the location permissions pass the check; otherwise creation asks for them
 * and onRequestPermissionsResult either starts the scan or tells the presenter. Each dialog
 * fragment is built on first use, kept in a field and shown only when it is not already added.
 */
package com.melsatra.insta360evo.camera.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.connect.dialog.AuthorizationDialog;
import com.melsatra.onecamera.camerarequest.WifiInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectCameraActivity extends FrameworksActivity implements ConnectCameraContract.IView {
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this activity's location
     * request.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Both location permissions are checked and requested as one array; the scan starts only when
     * FrameworksSystemUtils.checkPermissions accepts the whole array.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Intent extra holding a FromActivity; only launchForResult sets it, and onConnectSuccess
     * reads it to decide whether to report RESULT_OK.
     */
    private static final String KEY_FROM_ACTIVITY = "key_from_activity";

    private static final String TAG_DIALOG_CHECK_AUTHORIZATION = "tag_dialog_connect_fail";
    private static final String TAG_DIALOG_BLE_CONNECT_FAIL = "tag_dialog_ble_connect_fail";
    private static final String TAG_DIALOG_DISCONNECT_CONFIRM = "tag_dialog_disconnect_confirm";
    private static final String TAG_DIALOG_CONNECT_SUCCESS = "tag_dialog_connect_success";

    /**
     * Built on the first disconnect tap and reused for later taps.
     */
    private ConfirmDialog mDisconnectDialog;

    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private TextView mCameraNotFind;

    private ConnectCameraAdapter mAdapter;
    /**
     * Replaced as a whole by updateDataList with the presenter's list, which is stored as given.
     */
    private List<ConnectCameraAdapter.ConnectCameraData> mDataList = new ArrayList<>();

    private ConnectCameraContract.IPresenter mPresenter;
    private ConnectCameraDialog mConnectCameraDialog;
    private ConfirmDialog mBleConnectFailDialog;
    private AuthorizationDialog mAuthorizationDialog;

    /**
     * Makes the whole "camera not found" text a link; updateDrawState changes only the text color,
     * and a tap opens the connect tutorial through ConnectManager.
     */
    private class CameraNotFindClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFF7B300"));
        }

        @Override
        public void onClick(View widget) {
            ConnectManager.getInstance().openConnectTutorial(ConnectCameraActivity.this);
        }
    }

    /**
     * Screens that start this one for a result; only SettingGyroCalibration is handled, and for it
     * a successful connect returns RESULT_OK.
     */
    public enum FromActivity {
        SettingGyroCalibration,
    }

    /**
     * Starts without the FromActivity extra, so a successful connect finishes the screen without
     * setting a result.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ConnectCameraActivity.class);
        context.startActivity(intent);
    }

    /**
     * Tags the intent with fromActivity so that onConnectSuccess can return RESULT_OK to the
     * caller under requestCode.
     */
    public static void launchForResult(Activity activity, FromActivity fromActivity, int requestCode) {
        Intent intent = new Intent(activity, ConnectCameraActivity.class);
        intent.putExtra(KEY_FROM_ACTIVITY, fromActivity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_connect_camera);
        mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.connect_camera_rv);
        mCameraNotFind = (TextView) findViewById(R.id.connect_camera_not_find_tv);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_select_camera));
        mAdapter = new ConnectCameraAdapter();
        // A tap on a row that is not connected asks the presenter to connect to that row's scan
        // result at once; a tap on the connected row goes through a confirmation dialog first.
        mAdapter.setOnCameraSelectedListener(new ConnectCameraAdapter.IOnCameraSelectedListener() {
            @Override
            public void onCameraSelected(ConnectCameraAdapter.ConnectCameraData data) {
                mPresenter.connectCamera(data.mScanResult);
            }

            @Override
            public void onDisconnectedClick(ConnectCameraAdapter.ConnectCameraData data) {
                if (mDisconnectDialog == null) {
                    mDisconnectDialog = new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_disconnect_or_not, data.mScanResult.getDevice().getName())).setTitleVisible(true).setDescriptionVisible(false).setBtnPrimaryText(R.string.connect_camera_disconnect).setPrimaryBtnVisible(true).setButtonSecondary(R.string.cancel).setSecondaryBtnVisible(true).setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            mPresenter.disconnectCamera();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    });
                }
                // The isAdded check keeps repeated taps from adding the same fragment instance
                // again while it is still showing.
                if (!mDisconnectDialog.isAdded()) {
                    mDisconnectDialog.show(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT_CONFIRM);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        SpannableString connectTutorial = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_camera_not_find));
        // The span covers index 0 to the full length, so every character of the text is clickable.
        connectTutorial.setSpan(new CameraNotFindClickableSpan(), 0, connectTutorial.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mCameraNotFind.setText(connectTutorial);
        // The TextView passes touches to the ClickableSpan only when LinkMovementMethod is set.
        mCameraNotFind.setMovementMethod(LinkMovementMethod.getInstance());
        // The presenter is built with this view; setPresenter can replace mPresenter later. It
        // must exist before onStart, which calls it without a null check.
        mPresenter = new ConnectCameraPresenter(this);
        mPresenter.start();
        updateUI();

        // Only asks here; no scan starts from creation. On a first launch without permission,
        // onStart also skips the scan, so the scan waits for onRequestPermissionsResult.
        if (!FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter's onStart runs on every start, whatever the permission state; only the
        // scan depends on the permissions.
        mPresenter.onStart();
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            mPresenter.startScan();
        }
    }

    @Override
    protected void onStop() {
        // When the activity is finishing, stopScan is skipped, because finish() has already called
        // mPresenter.destroy().
        if (!isFinishing()) {
            mPresenter.stopScan();
        }
        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Starts as true only if there is at least one result.
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    // -1 is PackageManager.PERMISSION_DENIED. An empty grantResults, as on an
                    // interrupted request, counts as not granted here.
                    if (result == -1) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    mPresenter.startScan();
                } else {
                    mPresenter.onNoSystemPermission();
                }
                break;
        }
    }

    /**
     * The presenter is destroyed right after super.finish(), so every close that goes through
     * finish(), including onConnectSuccess, tears it down.
     */
    @Override
    public void finish() {
        super.finish();
        mPresenter.destroy();
    }

    /**
     * Required by the contract but empty; the list redraws through updateDataList.
     */
    @Override
    public void updateUI() {

    }

    @Override
    public void setPresenter(ConnectCameraContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateDataList(List<ConnectCameraAdapter.ConnectCameraData> list) {
        // The same list reference is stored here and handed to the adapter, which then redraws
        // every row.
        mDataList = list;
        mAdapter.updateData(mDataList);
    }

    @Override
    public void onConnectSuccess() {
        // The extra is null when the screen was opened by launch(). In that case no result is set,
        // and a caller waiting for a result gets the default RESULT_CANCELED.
        FromActivity fromActivity = (FromActivity)getIntent().getSerializableExtra(KEY_FROM_ACTIVITY);
        if (fromActivity != null) {
            switch (fromActivity) {
                case SettingGyroCalibration:
                    setResult(RESULT_OK);
                    break;
            }
        }
        finish();
    }

    @Override
    public void showAuthorizationDialog(String deviceName) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (mAuthorizationDialog == null) {
            // The dialog's listener is attached only when it is first built; cancelling reports to
            // the presenter through onCheckAuthorizationDialogCancel.
            mAuthorizationDialog = new AuthorizationDialog();
            mAuthorizationDialog.setListener(new AuthorizationDialog.IListener() {
                @Override
                public void onCancelClick() {
                    mPresenter.onCheckAuthorizationDialogCancel();
                }
            });
        }
        if (!mAuthorizationDialog.isAdded()) {
            mAuthorizationDialog.show(getSupportFragmentManager(), TAG_DIALOG_CHECK_AUTHORIZATION);
        }
    }

    @Override
    public void showBleConnectFailDialog() {
        if (isFinishing()) {
            return;
        }
        if (mBleConnectFailDialog == null) {
            mBleConnectFailDialog = new ConfirmDialog();
            // A single-button notice. No click listener is attached, so the presenter hears
            // nothing when it closes.
            mBleConnectFailDialog.setTitleVisible(true).setTitle(R.string.connect_camera_connect_ble_fail).setDescriptionVisible(true).setDescription(R.string.connect_camera_ble_connect_fail_description).setSecondaryBtnVisible(false).setPrimaryBtnVisible(true).setBtnPrimaryText(R.string.sure);
        }
        if (!mBleConnectFailDialog.isAdded()) {
            mBleConnectFailDialog.show(getSupportFragmentManager(), TAG_DIALOG_BLE_CONNECT_FAIL);
        }
    }

    @Override
    public void dismissDialog() {
        if (mAuthorizationDialog != null && mAuthorizationDialog.isAdded()) {
            // dismissAllowingStateLoss lets the presenter close the dialogs even after the
            // activity state has been saved, for example while it is stopped.
            mAuthorizationDialog.dismissAllowingStateLoss();
        }
        if (mBleConnectFailDialog != null && mBleConnectFailDialog.isAdded()) {
            mBleConnectFailDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showTutorial(WifiInfo wifiInfo, Integer imageRes, String desc) {
        // Any open dialog is closed before the activity leaves for a tutorial screen.
        dismissDialog();
        // The Wi-Fi access-point screen opens only when the SSID and password are both present;
        // otherwise the generic tutorial opens with the same image and text.
        if (wifiInfo != null && wifiInfo.getSsid() != null && wifiInfo.getPwd() != null) {
            ConnectCameraWifiAPInfoActivity.launch(this, wifiInfo.getSsid(), wifiInfo.getPwd(), imageRes, desc);
        } else {
            ConnectCameraTutorialActivity.launch(this, imageRes, desc);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
