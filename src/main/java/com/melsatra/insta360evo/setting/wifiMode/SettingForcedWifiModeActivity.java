package com.melsatra.insta360evo.setting.wifiMode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.setting.SettingAdapter;
import com.melsatra.insta360evo.setting.item.CommonSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;
import com.melsatra.insta360evo.utils.EvoAppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The forced Wi-Fi mode switch. When it is on, a connection through the camera's Wi-Fi binds the
 * phone's network to that Wi-Fi before the camera is opened, so the phone does not send the
 * camera's traffic over mobile data because the camera's Wi-Fi has no internet. The choice is kept
 * in the "setting_force_wifi_mode" preference (off until set), which the connect flow reads on the
 * next connection.
 */
public class SettingForcedWifiModeActivity extends FrameworksActivity {

    private HeaderBar mHeaderBar;
    private RecyclerView mRecyclerView;
    private TextView mTvDesc;
    private SettingAdapter mAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingForcedWifiModeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_forced_wifi_mode);
        mHeaderBar = findViewById(R.id.setting_forced_wifi_mode_activity_headerBar);
        mRecyclerView = findViewById(R.id.setting_forced_wifi_mode_activity_recycler_view);
        mTvDesc = findViewById(R.id.setting_forced_wifi_mode_activity_desc_tv);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_force_wifi_mode));
        mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_forced_wifi_mode_desc));

        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setDataList(getItemList());
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<SettingItem> getItemList() {
        List<SettingItem> list = new ArrayList<>();
        list.add(new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_force_wifi_mode))
                .setShowSwitcher(true)
                .setSwitcherOn(SharedPreferenceUtils.getBoolean(EvoAppConstants.SharePreferenceKey.SETTING_FORCE_WIFI_MODE, false))
                .setOnSwitcherCheckChangeListener(isOn ->
                        SharedPreferenceUtils.setBoolean(EvoAppConstants.SharePreferenceKey.SETTING_FORCE_WIFI_MODE, isOn)));
        return list;
    }
}
