/*
 * Drives Bluetooth remote pairing through EvoCamera and shows each step on the page. The activity
 * registers itself as the camera's remote-control callback on create and clears it on destroy.
 * startScan and connect send requests to the camera; the three callbacks hop to the main thread
 * and update the shared state mRemotes, mIsScanning, mPairingRemote and mConnectedRemote.
 * RemoteAdapter reads that same state to label each row, and a row tap calls connect. A camera
 * status event that leaves the camera not ready ends the page.
 */
package com.melsatra.insta360evo.setting.bleRemoteControl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoAppConfig;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.utils.FirmwareVersionUtils;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a Bluetooth remote control with the camera. The camera scans for remotes
 * (EvoCamera.startScanBleRemoteControl), the person taps the one to pair
 * (EvoCamera.connectBleRemoteControl) and the camera reports the pairing, its failure or timeout,
 * and a remote dropping off. The camera must be ready and its firmware must support remotes; the
 * page closes when the camera goes.
 */
public class SettingBleRemoteControlActivity extends FrameworksActivity implements EvoCamera.IEvoCameraBleRemoteControlCallback {

    private static final Logger sLogger = Logger.getLogger(SettingBleRemoteControlActivity.class);

    private HeaderBar mHeaderBar;
    private TextView mTvTip;
    private TextView mTvStatus;
    private RecyclerView mRecyclerView;
    private Button mBtnSearch;
    private TextView mTvNotFound;

    /**
     * Filled from scan results, with duplicates (by equals) skipped, and emptied at the start of
     * each scan; RemoteAdapter draws one row per entry.
     */
    private final List<BTPeripheral> mRemotes = new ArrayList<>();
    private RemoteAdapter mAdapter;
    /**
     * Set by startScan and cleared by the next scan result, whatever its error code, so only one
     * scan runs at a time.
     */
    private boolean mIsScanning;
    /** The remote being paired, until the camera answers. */
    private BTPeripheral mPairingRemote;
    /** The remote the camera paired with on this page. */
    private BTPeripheral mConnectedRemote;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingBleRemoteControlActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_ble_remote_control);
        mHeaderBar = findViewById(R.id.setting_ble_remote_control_activity_headerBar);
        mTvTip = findViewById(R.id.setting_ble_remote_control_activity_tv_tip);
        mTvStatus = findViewById(R.id.setting_ble_remote_control_activity_tv_status);
        mRecyclerView = findViewById(R.id.setting_ble_remote_control_activity_recycler_view);
        mBtnSearch = findViewById(R.id.setting_ble_remote_control_activity_btn_search);
        mTvNotFound = findViewById(R.id.setting_ble_remote_control_activity_tv_not_found);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_bluetooth_capture));
        mTvTip.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_tip));
        mBtnSearch.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_search));
        mTvNotFound.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_not_found_help));
        mTvNotFound.setVisibility(View.GONE);

        mAdapter = new RemoteAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mBtnSearch.setOnClickListener(v -> startScan());
        mTvNotFound.setOnClickListener(v -> WebviewActivity.launch(this,
                LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)
                        ? EvoAppConfig.BLE_REMOTE_NOT_FOUND_URL : EvoAppConfig.BLE_REMOTE_NOT_FOUND_EN_URL,
                FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_not_found_help), false));

        // Registered before the ready check, so when the page finishes right away
        // onDestroyByFrameworks still clears it.
        EvoCamera.getInstance().setEvoCameraBleRemoteControlCallback(this);

        if (!EvoCamera.getInstance().isReady()) {
            finish();
            return;
        }
        // Reached only with a ready camera; the search button stays disabled, so startScan is
        // never called on this path.
        if (!FirmwareVersionUtils.isSupportRemoteBle()) {
            // Older firmware cannot pair remotes: only the hint to upgrade shows.
            mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_firmware_not_support));
            mBtnSearch.setEnabled(false);
            return;
        }
        // A scan starts by itself when the page opens on supported firmware.
        startScan();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Cleared first, so camera results that arrive from now on are no longer handed to this
        // page.
        EvoCamera.getInstance().setEvoCameraBleRemoteControlCallback(null);
        super.onDestroyByFrameworks();
    }

    /**
     * Does nothing while a scan or a pairing is pending or without a ready camera. The old list is
     * emptied and the button stays disabled until onBleScanResult answers.
     */
    private void startScan() {
        if (mIsScanning || mPairingRemote != null || !EvoCamera.getInstance().isReady()) {
            return;
        }
        mIsScanning = true;
        mRemotes.clear();
        mAdapter.notifyDataSetChanged();
        mTvNotFound.setVisibility(View.GONE);
        mBtnSearch.setEnabled(false);
        mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_searching));
        EvoCamera.getInstance().startScanBleRemoteControl();
    }

    /**
     * Only one pairing at a time: mPairingRemote blocks further taps, makes the adapter label that
     * row as pairing, and is read back by onRemoteControlConnected. The loading view stays up
     * until that callback hides it.
     */
    private void connect(BTPeripheral remote) {
        if (mPairingRemote != null || !EvoCamera.getInstance().isReady()) {
            return;
        }
        mPairingRemote = remote;
        mBtnSearch.setEnabled(false);
        mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_pairing, remote.toString()));
        showLoading();
        EvoCamera.getInstance().connectBleRemoteControl(remote);
    }

    // region camera callbacks: they may come on the camera's thread, the page changes on the main one

    @Override
    public void onBleScanResult(int errorCode, BTPeripheral[] btPeripherals) {
        runOnUiThread(() -> {
            // A result that lands after the page started finishing is dropped.
            if (isFinishing()) {
                return;
            }
            sLogger.d("onBleScanResult, errorCode: " + errorCode + ", found: " + (btPeripherals == null ? 0 : btPeripherals.length));
            // The scan is over whatever the error code; the button comes back unless a pairing
            // started meanwhile and still waits for its answer.
            mIsScanning = false;
            if (mPairingRemote == null) {
                mBtnSearch.setEnabled(true);
            }
            // On an error or a null array the list stays as startScan left it, empty, so the
            // not-found status and help link show below.
            if (errorCode == 0 && btPeripherals != null) {
                for (BTPeripheral remote : btPeripherals) {
                    // Null entries and remotes already listed are skipped, so one remote reported
                    // twice gets one row.
                    if (remote != null && !mRemotes.contains(remote)) {
                        mRemotes.add(remote);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            if (mRemotes.isEmpty()) {
                // Nothing answered before the scan timed out.
                mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_not_found));
                mTvNotFound.setVisibility(View.VISIBLE);
            } else {
                mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_select));
                mTvNotFound.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRemoteControlConnected(int errorCode) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            sLogger.d("onRemoteControlConnected, errorCode: " + errorCode);
            hideLoading();
            // The pending remote is taken and cleared before the branch, so both success and
            // failure let connect run again and re-enable the search.
            BTPeripheral remote = mPairingRemote;
            mPairingRemote = null;
            mBtnSearch.setEnabled(true);
            if (errorCode == 0) {
                // Only a successful pairing records the connected remote; the adapter then labels
                // its row connected. A null remote gives an empty name in the texts.
                mConnectedRemote = remote;
                String name = remote == null ? "" : remote.toString();
                mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_connected, name));
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_connect_success, name)));
            } else {
                // On failure the status goes back to asking for a choice, and the camera's error
                // code is shown in the toast.
                mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_select));
                showToast(new InstaToast().setType(InstaToast.Type.Error)
                        .setInfoText(R.string.setting_ble_remote_control_connect_fail).setErrorCode(errorCode));
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onRemoteControlDisconnected(BTPeripheral remoteControl) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            sLogger.d("onRemoteControlDisconnected: " + remoteControl);
            // The connected state is cleared only when the dropped remote equals the one paired
            // here; the toast shows for any remote, with an empty name for null.
            if (remoteControl != null && remoteControl.equals(mConnectedRemote)) {
                mConnectedRemote = null;
                mTvStatus.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_select));
            }
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(
                    R.string.setting_ble_remote_control_disconnected, remoteControl == null ? "" : remoteControl.toString())));
            mAdapter.notifyDataSetChanged();
        });
    }

    // endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Pairing goes through the camera: without it the page has nothing to do.
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE && !EvoCamera.getInstance().isReady()) {
            // Reached only when the status change leaves the camera not ready; changes that keep
            // it ready leave the page as it is.
            finish();
        }
    }

    /**
     * One row per entry of mRemotes. The label checks the connected remote first, so a remote that
     * is both connected and being paired shows as connected.
     */
    private class RemoteAdapter extends RecyclerView.Adapter<RemoteViewHolder> {

        @NonNull
        @Override
        public RemoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RemoteViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_setting_ble_remote_control, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RemoteViewHolder holder, int position) {
            BTPeripheral remote = mRemotes.get(position);
            holder.mTvName.setText(remote.toString());
            if (remote.equals(mConnectedRemote)) {
                holder.mTvState.setVisibility(View.VISIBLE);
                holder.mTvState.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_state_connected));
            } else if (remote == mPairingRemote) {
                holder.mTvState.setVisibility(View.VISIBLE);
                holder.mTvState.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_state_pairing));
            } else {
                holder.mTvState.setVisibility(View.GONE);
            }
            // A tap on the connected row does nothing. Other taps go to connect, which ignores
            // them while a pairing is pending or the camera is not ready; the redraw then shows
            // the pairing label.
            holder.itemView.setOnClickListener(v -> {
                if (!remote.equals(mConnectedRemote)) {
                    connect(remote);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRemotes.size();
        }
    }

    private static class RemoteViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName;
        final TextView mTvState;

        RemoteViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.setting_ble_remote_control_item_tv_name);
            mTvState = itemView.findViewById(R.id.setting_ble_remote_control_item_tv_state);
        }
    }
}
