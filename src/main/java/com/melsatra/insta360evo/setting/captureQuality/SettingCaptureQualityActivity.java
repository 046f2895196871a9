/*
 * Shows a single-choice list of capture quality levels and writes the chosen level to the camera.
 * After the views are bound, getItemList builds one SelectionSettingItem per supported
 * CaptureQuality and checks the row whose quality code equals EvoCamera's current value. A row
 * click sends that row's code to the camera. If a different row was picked, updateItemCheckState
 * re-checks the rows and refreshes the adapter. A camera status event that moves the camera out of
 * READY closes the screen.
 */
package com.melsatra.insta360evo.setting.captureQuality;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.setting.SettingAdapter;
import com.melsatra.insta360evo.setting.item.SelectionSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频画质等级设置
 */
public class SettingCaptureQualityActivity extends FrameworksActivity {

    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private TextView mDescTv;
    private SettingAdapter mAdapter;
    private List<SettingItem> mQualityItemList;

    /**
     * Index of the checked row in mQualityItemList. It stays -1 when the camera's quality matches
     * no supported entry.
     */
    private int mSelectPosition = -1;

    /**
     * Starts the screen with no extras, because it reads all of its state from the EvoCamera
     * singleton.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingCaptureQualityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_capture_quality);

        // initView must run first, since initData writes into the header, description and recycler
        // views that it binds.
        initView();
        initData();
    }

    private void initView() {
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_capture_quality_activity_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.setting_capture_quality_activity_recycler_view);
        mDescTv = (TextView) findViewById(R.id.setting_capture_quality_activity_desc);
    }

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_capture_quality));
        mDescTv.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_capture_quality_desc));

        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The same item objects are kept here and given to the adapter, so updateItemCheckState
        // can change their checked flags in place.
        mQualityItemList = getItemList();
        mAdapter.setDataList(mQualityItemList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<SettingItem> getItemList() {
        List<SettingItem> items = new ArrayList<>();

        // Final so the click listeners can capture it. Row i of the adapter maps to entry i of
        // this list.
        final List<CaptureQuality> supportCaptureQualityList = getSupportCaptureQualityList();
        // Read once, when the list is built. A value matching no entry, such as 2, leaves every
        // row unchecked.
        int cameraQuality = EvoCamera.getInstance().getQuality();
        for (int i = 0; i < supportCaptureQualityList.size(); i++) {
            SelectionSettingItem item = new SelectionSettingItem();
            item.setPrimaryText(supportCaptureQualityList.get(i).getTitle());
            item.setLineVisible(false);
            // Example: the camera reports 1, so the check fails at i=0 (high) and succeeds at i=1
            // (save_storage), which makes mSelectPosition 1.
            if (supportCaptureQualityList.get(i).getQuality() == cameraQuality) {
                mSelectPosition = i;
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }

            item.setOnItemClickListener(new SettingItem.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Sent even when the already-checked row is tapped again. Only the redraw
                    // below is skipped in that case.
                    EvoCamera.getInstance().setQuality(supportCaptureQualityList.get(position).getQuality());
                    // Example: mSelectPosition is 0 and row 1 is tapped, so the rows are
                    // re-checked and mSelectPosition becomes 1. A second tap on row 1 only calls
                    // setQuality.
                    if (mSelectPosition != position) {
                        updateItemCheckState(position);
                        mSelectPosition = position;
                    }
                }
            });

            items.add(item);
        }

        return items;
    }

    /**
     * Leaves exactly the row at checkedPosition checked and unchecks the rest. An out-of-range
     * position unchecks every row. Rows that are not SelectionSettingItem are skipped.
     */
    private void updateItemCheckState(int checkedPosition) {
        for (int i = 0; i < mQualityItemList.size(); i++) {
            SettingItem settingItem = mQualityItemList.get(i);
            if (settingItem instanceof SelectionSettingItem) {
                ((SelectionSettingItem) settingItem).setChecked(checkedPosition == i);
            }
        }
        // mAdapter is null only before initData runs. notifyDataSetChanged redraws every row, so
        // the old and new checked rows both update.
        if (mAdapter != null) {
            mAdapter.setDataList(mQualityItemList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The order of this list sets the row order and therefore the click positions.
     */
    private List<CaptureQuality> getSupportCaptureQualityList() {
        List<CaptureQuality> list = new ArrayList<>();
        list.add(CaptureQuality.high);
        list.add(CaptureQuality.save_storage);
        return list;
    }

    /**
     * Pairs the integer code sent to the camera with its display title. Titles are resolved once,
     * when the enum class is initialised.
     */
    private enum CaptureQuality {
        high(0, FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_capture_quality_high)),
        save_storage(1, FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_capture_quality_save_storage));

        private String mTitle;
        private int mQuality;

        CaptureQuality(int quality, String title) {
            mQuality = quality;
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getQuality() {
            return mQuality;
        }
    }

    /**
     * Runs on the main thread. The screen closes only when the current status is not READY and the
     * event's old status was READY.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (EvoCamera.getInstance().getCameraStatus()) {
                case READY: {
                    break;
                }
                default: {
                    if (event.getOldCameraStatus() == EvoCamera.CameraStatus.READY) {
                        finish();
                    }
                    break;
                }
            }
        }
    }
}
