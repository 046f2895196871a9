/*
 * Lets the user pick one of three mode labels and change the camera's Wi-Fi settings over
 * Bluetooth or over the current camera connection. Each onStart clears the device list and
 * restarts a BLE scan; scan results fill the ListView, and tapping a row asks EvoCameraBle to
 * connect. When that connection completes, the spinner choice picks a BLE command, either a Wi-Fi
 * mode switch reusing the old password and channel or an adoption system change. The toast handler
 * then disconnects. The change button instead sends new WifiInfo through EvoCamera when it is
 * ready. This activity is the BLE callback target from onCreate until onDestroy.
 */
package com.melsatra.insta360evo.setting.cameraWifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraBle;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.clj.fastble.data.ScanResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChangeCameraWifiInfoActivity extends FrameworksActivity implements EvoCameraBle.IBleConnectCallback {

    /**
     * Backs the ListView; rows and click positions map one-to-one to indexes here, and every
     * change must be followed by notifyDataSetChanged.
     */
    private List<ScanResult> list = new ArrayList<>();
    private BaseAdapter mAdapter;
    private Button mChangeBtn;
    private Spinner mModeSpinner;
    private EditText mSsidET;
    private ListView mListView;


    public static void launch(Context context) {
        context.startActivity(new Intent(context, ChangeCameraWifiInfoActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_change_camera_wifi_info);

        mSsidET = findViewById(R.id.change_wifi_info_ssid_et);
        mModeSpinner = findViewById(R.id.change_wifi_info_mode);
        mListView = findViewById(R.id.change_wifi_info_lv);
        mChangeBtn = findViewById(R.id.change_wifi_info_btn);

        // The adapter reads list live, so it never holds a copy that could go out of date.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, so only the text is set on every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(ChangeCameraWifiInfoActivity.this).inflate(R.layout.item_connect_camera, parent,false);
                }
                TextView tv = convertView.findViewById(R.id.connect_camera_camera_name);
                // Row text is device name, two spaces, then address; a null name is shown as the
                // word null by string concatenation.
                tv.setText(list.get(position).getDevice().getName() + "  " + list.get(position).getDevice().getAddress());
                return convertView;
            }
        };

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The connect result arrives later in onConnectComplete or onConnectFail, and the
                // spinner is read then, not at click time.
                EvoCameraBle.getInstance().connectDevice(list.get(position));
            }
        });

        // These labels are matched as string literals in two switches below, so a renamed label
        // must be changed in both.
        ArrayList<String> modes = new ArrayList<>();
        modes.add("P2P");
        modes.add("AP");
        modes.add("ANDROID");

        ArrayAdapter arrayAdapter = new ArrayAdapter(ChangeCameraWifiInfoActivity.this, android.R.layout.simple_spinner_item, modes);
        mModeSpinner.setAdapter(arrayAdapter);

        mChangeBtn.setOnClickListener(v -> {
            // This path uses the existing camera connection, not BLE, and does nothing while the
            // camera is not ready.
            if (EvoCamera.getInstance().isReady()) {
                WifiInfo oldWifiInfo = EvoCamera.getInstance().getWifiInfo();
                switch ((String) mModeSpinner.getSelectedItem()) {
                    case "P2P":
                        WifiInfo wifiInfo = new WifiInfo();
                        wifiInfo.setMode(2);
                        // An empty field keeps the old SSID; the text is not trimmed, so a single
                        // space is sent as a new SSID.
                        wifiInfo.setSsid(mSsidET.getText().toString().isEmpty() ? oldWifiInfo.getSsid() : mSsidET.getText().toString());
                        wifiInfo.setPwd(oldWifiInfo.getPwd());
                        wifiInfo.setChannel(oldWifiInfo.getChannel());
                        EvoCamera.getInstance().setWifiInfo(wifiInfo);
                        break;
                    // Example: with AP selected and the field empty, the camera gets mode 0 with
                    // its old SSID, password and channel unchanged.
                    case "AP":
                        WifiInfo wifiInfo2 = new WifiInfo();
                        wifiInfo2.setMode(0);
                        wifiInfo2.setSsid(mSsidET.getText().toString().isEmpty() ? oldWifiInfo.getSsid() : mSsidET.getText().toString());
                        wifiInfo2.setPwd(oldWifiInfo.getPwd());
                        wifiInfo2.setChannel(oldWifiInfo.getChannel());
                        EvoCamera.getInstance().setWifiInfo(wifiInfo2);
                        break;
                    // ANDROID has no action on this path; it only acts through the BLE connect
                    // flow.
                    case "ANDROID":
                        break;
                    default:
                        break;
                }
            }
        });

        // Paired with the null reset in onDestroyByFrameworks, so the BLE singleton stops calling
        // into this activity after it is destroyed.
        EvoCameraBle.getInstance().setBleConnectCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing before startScan keeps rows from an earlier scan out of the new list.
        list.clear();
        mAdapter.notifyDataSetChanged();
        EvoCameraBle.getInstance().startScan();
        BufferedReader br = null;
        try {
            // Reads the kernel ARP table and logs each line at error level; any IOException is
            // printed and ignored, and the finally block closes the reader.
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String info;
            while ((info = br.readLine()) != null) {

                sLogger.e(info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Scanning stops before the activity stops, and onStart starts a fresh scan.
        EvoCameraBle.getInstance().stopScan();
        super.onStop();
    }


    @Override
    protected void onDestroyByFrameworks() {
        EvoCameraBle.getInstance().setBleConnectCallback(null);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onScanning(ScanResult result) {
        // Each result is appended without a duplicate check, so a device reported twice gets two
        // rows.
        list.add(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScanComplete() {

    }

    @Override
    public void onConnectComplete() {
        // P2P maps to mode 2 and AP to mode 0, the same values as the button path; with no default
        // branch, any other label does nothing.
        switch ((String)mModeSpinner.getSelectedItem()) {
            case "P2P":
                switchWifiMode(2);
                break;
            case "AP":
                switchWifiMode(0);
                break;
            case "ANDROID":
                changeAdoptionSystem();
                break;
        }
    }

    @Override
    public void onStartCheckingAuthorization() {

    }

    @Override
    public void onCheckAuthorizationResult(int result, int extraInfo) {

    }

    @Override
    public void onNotifyAuthorizationResult(int result, int extraInfo) {

    }

    @Override
    public void onConnectFail(int errorCode) {
        // Connect failures show an error toast carrying the error code; the list and scan are left
        // as they are.
        showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText("fail").setErrorCode(errorCode));
    }

    @Override
    public void onScanFail(int errorCode) {
    }

    private void switchWifiMode(int mode) {
        // The old SSID, password and channel come from the BLE side here, while the button path
        // reads them from EvoCamera.
        WifiInfo oldWifiInfo = EvoCameraBle.getInstance().getWifiInfo();
        EvoCameraBle.getInstance().switchWifiModeAndOpen(mode, mSsidET.getText().toString().isEmpty() ? oldWifiInfo.getSsid() : mSsidET.getText().toString(), oldWifiInfo.getPwd(), oldWifiInfo.getChannel(), new EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback() {
            @Override
            public void onEvoCameraBleOpenCameraWifiComplete(int status) {
                // The status is shown as raw text, and the device is then disconnected, so another
                // change needs another tap on a row.
                showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(status + ""));
                EvoCameraBle.getInstance().disconnectDevice();
            }
        });
    }

    private void changeAdoptionSystem() {
        // Sends the value 1 to setAdoptionSystem; the result is shown as raw text and the device
        // is then disconnected, as in switchWifiMode.
        EvoCameraBle.getInstance().setAdoptionSystem(1, new EvoCameraBle.IEvoCameraBleSwitchAdoptionSystemCallback() {
            @Override
            public void onSwitchAdoptionSystemResult(int result) {
                showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(result + ""));
                EvoCameraBle.getInstance().disconnectDevice();
            }
        });
    }

}
