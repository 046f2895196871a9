/*
 * Shows a single-switch settings screen for the camera's overheat protection. The switch starts on
 * only when the camera is ready and reports protection enabled. Toggling it writes the new value
 * to the camera, unless the camera is busy; then a tip toast is shown and the switch is put back.
 * The screen closes itself when an EventBus camera-status event shows the camera has left the
 * READY state.
 */
package com.melsatra.insta360evo.setting.overHeatProtection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.setting.SettingAdapter;
import com.melsatra.insta360evo.setting.item.CommonSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingOverheatProtectionActivity extends FrameworksActivity {

    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private TextView mTvDesc;

    private SettingAdapter mAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingOverheatProtectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_over_heat_protection);
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_over_heat_protection_activity_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.setting_over_heat_protection_activity_recycler_view);
        mTvDesc = (TextView) findViewById(R.id.setting_over_heat_protection_activity_desc_tv);
        initData();
    }

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_over_heat_protection));
        mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_item_desc_over_heat_protection));
        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setDataList(getItemList());
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<SettingItem> getItemList() {
        List<SettingItem> list = new ArrayList<>();
        list.add(getOverHeatProtectionItem());
        return list;
    }

    private CommonSettingItem getOverHeatProtectionItem() {
        // A one-element array lets the lambda change the flag; true means the next switch callback
        // should be acted on.
        final boolean[] isValidCallback = {true};
        final CommonSettingItem item = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_over_heat_protection));
        item.setShowSwitcher(true)
                .setSwitcherOn(EvoCamera.getInstance().isReady() && EvoCamera.getInstance().getOverHeatProtection())
                .setOnSwitcherCheckChangeListener((isOn) -> {
                    // Skips one callback after a revert and rearms the flag, so a callback raised
                    // by putting the switch back does not send a setting to the camera.
                    if (!isValidCallback[0]) {
                        isValidCallback[0] = true;
                        return;
                    }
                    // Example: turning the switch on while the camera is working shows the tip,
                    // sets the item back to off and redraws the list, and the camera setting is
                    // left untouched.
                    if (checkIsCameraWorking()) {
                        isValidCallback[0] = false;
                        item.setSwitcherOn(!isOn);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    EvoCamera.getInstance().setOverHeatProtection(isOn);
                });
        return item;
    }

    /**
     * Returns true and shows the tip toast when the camera is busy, so callers only need to abort.
     */
    private boolean checkIsCameraWorking() {
        if (EvoCamera.getInstance().isCameraWorking()) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_setting_camera_working_tip)));
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            // Only a transition out of READY closes the screen. An event whose old status was
            // already something other than READY leaves it open, and a READY status does nothing.
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case READY:
                    break;
                default:
                    if (event.getOldCameraStatus() == EvoCamera.CameraStatus.READY) {
                        finish();
                    }
            }
        }
    }
}
