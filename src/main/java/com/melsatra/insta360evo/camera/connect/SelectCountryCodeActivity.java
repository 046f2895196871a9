/*
 * Lets the user choose the country that sets the camera's Wi-Fi channel over BLE. It builds the
 * list from a string resource, preselects a country (saved choice, then SIM country, then system
 * locale), and sorts by collation for some languages. Tapping a row changes the selection. The
 * header's extra button sends the code to the camera; on success it saves the code, closes and
 * reopens the camera Wi-Fi, opens the AP info screen with the new SSID and password, drops BLE and
 * finishes. The screen also closes whenever BLE is no longer CONNECTED.
 */
package com.melsatra.insta360evo.camera.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCameraBle;
import com.melsatra.insta360evo.event.CameraBleStatusChangeEvent;
import com.melsatra.onecamera.camerarequest.WifiInfo;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectCountryCodeActivity extends FrameworksActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectCountryCodeActivity.class);
        context.startActivity(intent);
    }

    private TextView mCurSelectedCountryTV;
    private ImageView mCurSelectedIconIV;
    private RecyclerView mCountryCodeListRV;
    private SelectCountryCodeAdapter mCountryCodeAdapter;
    /**
     * Filled once in initCountryCodeData and reordered only by sortCountryCodeDataList; the
     * adapter reads it by position.
     */
    private ArrayList<CountryCodeData> mCountryCodeDataList;
    /**
     * Compared by identity in the adapter; while null the header button does nothing.
     */
    private CountryCodeData mCurCountryCodeData;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_select_country_code);
        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_title));
        headerBar.setBtnExtraVisibility(true);
        headerBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_next_step));
        headerBar.setOnClickTextExtraListener(v -> {
            if (mCurCountryCodeData != null) {
                showLoading();
                // An error code of 0 is success; any other value hides loading and shows the
                // failure toast.
                EvoCameraBle.getInstance().setWifiChannelCounty(mCurCountryCodeData.mCountryCode, errorCode -> {
                    if (errorCode == 0) {
                        // 修改成功
                        SharedPreferenceUtils.setString("camera_last_set_country_code", mCurCountryCodeData.mCountryCode);
                        // Wi-Fi is reopened only inside the close callback, and neither result
                        // value is checked before moving on.
                        EvoCameraBle.getInstance().closeWifi(closeResult -> EvoCameraBle.getInstance().openWifi(openResult -> {
                            // Read after the reopen so the AP info screen gets the SSID and
                            // password the camera reports at that point.
                            WifiInfo wifiInfo = EvoCameraBle.getInstance().getWifiInfo();
                            ConnectCameraWifiAPInfoActivity.launch(SelectCountryCodeActivity.this, wifiInfo.getSsid(), wifiInfo.getPwd());
                            EvoCameraBle.getInstance().disconnectDevice();
                            finish();
                        }));

                    } else {
                        hideLoading();
                        showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.select_country_code_set_fail));
                    }
                });
            }
        });
        ((TextView) findViewById(R.id.select_country_code_tv_cur_select)).setText(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_cur_select));
        ((TextView) findViewById(R.id.select_country_code_tv_please_select)).setText(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_slect_your_country));
        mCurSelectedCountryTV = findViewById(R.id.select_country_code_cur_name);
        mCurSelectedIconIV = findViewById(R.id.item_select_country_cur_selected);
        mCountryCodeListRV = findViewById(R.id.select_country_code_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mCountryCodeListRV.setLayoutManager(layoutManager);
        mCountryCodeAdapter = new SelectCountryCodeAdapter();
        mCountryCodeListRV.setAdapter(mCountryCodeAdapter);

        initCountryCodeData();
    }

    /**
     * Resolves the preselected country in order: saved code, then SIM ISO code, then the original
     * system locale. The match uses equalsIgnoreCase, so a lowercase SIM code such as "de" still
     * matches the uppercased "DE".
     */
    private void initCountryCodeData() {
        // 获得上次设置的countryCode
        String curCountry = SharedPreferenceUtils.getString("camera_last_set_country_code", null);
        if (TextUtils.isEmpty(curCountry)) {
            // 未设置过countryCode，应根据sim卡或系统语言读取默认的countryCode
            TelephonyManager telephonyManager = (TelephonyManager) EvoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                curCountry = telephonyManager.getSimCountryIso();
                sLogger.d("get country from sim: " + curCountry);
            }
            if (TextUtils.isEmpty(curCountry)) {
                Locale locale = LanguageManager.getInstance().getSystemOriginalLocale();
                if (locale != null) {
                    curCountry = locale.getCountry();
                    sLogger.d("get country from system locale: " + curCountry);
                }
            }
        }

        // Entries are separated by "|" and each is name_code; any entry without exactly two
        // non-empty parts, such as "A_B_C", is dropped. If two entries share a code, the later one
        // becomes the selection.
        String[] countryInfos = FrameworksStringUtils.getInstance().getString(R.string.country_code_list).split("\\|");
        mCountryCodeDataList = new ArrayList<>();
        for (String countryInfo : countryInfos) {
            String[] param = countryInfo.split("_");
            if (param.length == 2 && !TextUtils.isEmpty(param[0]) && !TextUtils.isEmpty(param[1])) {
                CountryCodeData data = new CountryCodeData();
                data.mCountryName = param[0];
                data.mCountryCode = param[1].toUpperCase(Locale.ENGLISH);
                if (data.mCountryCode.equalsIgnoreCase(curCountry)) {
                    mCurCountryCodeData = data;
                }
                mCountryCodeDataList.add(data);
            }
        }
        // Sorting runs before the first display, so the adapter never shows the unsorted order.
        sortCountryCodeDataList();

        updateCurSelectItem();
        mCountryCodeAdapter.notifyDataSetChanged();
    }

    /**
     * Only the six listed languages are sorted, by their locale's collation; any other language
     * keeps the resource order.
     */
    private void sortCountryCodeDataList() {
        boolean shouldSort = true;
        switch (LanguageManager.getInstance().getCurrentLanguage()) {
            case SIMPLIFIED_CHINESE:
            case ENGLISH:
            case GERMAN:
            case FRENCH:
            case KOREAN:
            case ITALIAN:
                break;
            default:
                shouldSort = false;  // 其余语言不需要排序
                break;
        }
        if (shouldSort) {
            // A key is computed once per name, so the sort compares keys rather than re-collating
            // strings on every comparison.
            Collator collator = Collator.getInstance(LanguageManager.getInstance().getCurrentLanguage().getLocale());
            for (CountryCodeData data : mCountryCodeDataList) {
                data.mCollationKey = collator.getCollationKey(data.mCountryName);
            }
            CountryCodeData[] countryCodeDatas = new CountryCodeData[mCountryCodeDataList.size()];
            mCountryCodeDataList.toArray(countryCodeDatas);
            Arrays.sort(countryCodeDatas, (o1, o2) -> o1.mCollationKey.compareTo(o2.mCollationKey));
            mCountryCodeDataList.clear();
            mCountryCodeDataList.addAll(Arrays.asList(countryCodeDatas));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the header row does not shift when a
     * selection is made.
     */
    private void updateCurSelectItem() {
        if (mCurCountryCodeData != null) {
            mCurSelectedCountryTV.setText(mCurCountryCodeData.mCountryName);
            mCurSelectedIconIV.setVisibility(View.VISIBLE);
        } else {
            mCurSelectedCountryTV.setText(FrameworksStringUtils.getInstance().getString(R.string.select_country_code_no_cur_select));
            mCurSelectedIconIV.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraBleStatusChangeEvent(CameraBleStatusChangeEvent event) {
        // ble断开，退出页面
        if (EvoCameraBle.getInstance().getCameraBleStatus() != EvoCameraBle.CameraBleStatus.CONNECTED) {
            finish();
        }
    }

    private class CountryCodeData {
        private String mCountryName;
        private String mCountryCode;
        /**
         * Set only when sortCountryCodeDataList sorts; otherwise it stays null.
         */
        private CollationKey mCollationKey;
    }

    private class SelectCountryCodeAdapter extends RecyclerView.Adapter<SelectCountryCodeViewHolder> {

        @Override
        @NonNull
        public SelectCountryCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectCountryCodeViewHolder(LayoutInflater.from(SelectCountryCodeActivity.this)
                    .inflate(R.layout.item_select_country_code, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectCountryCodeViewHolder holder, int position) {
            CountryCodeData countryCodeData = mCountryCodeDataList.get(position);
            holder.mCountryCodeName.setText(countryCodeData.mCountryName);
            // Identity comparison against the current selection decides which single row shows the
            // check mark.
            holder.mSelected.setVisibility(countryCodeData == mCurCountryCodeData ? View.VISIBLE : View.INVISIBLE);
            // A new listener is set on every bind, capturing this row's data, so a recycled holder
            // selects the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurCountryCodeData = countryCodeData;
                    updateCurSelectItem();
                    notifyDataSetChanged();  // 简单处理，更新全部
                }
            });
        }

        @Override
        public int getItemCount() {
            // Non-empty only after initCountryCodeData runs at the end of onCreateByFrameworks.
            return mCountryCodeDataList.size();
        }
    }

    private class SelectCountryCodeViewHolder extends RecyclerView.ViewHolder {

        private TextView mCountryCodeName;
        private ImageView mSelected;

        public SelectCountryCodeViewHolder(View itemView) {
            super(itemView);
            mCountryCodeName = itemView.findViewById(R.id.item_select_country_code_name);
            mSelected = itemView.findViewById(R.id.item_select_country_code_selected);
        }
    }
}
