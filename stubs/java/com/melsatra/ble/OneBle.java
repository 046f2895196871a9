/*
 * Stand-in for the maker's BLE SDK (com.melsatra.ble.OneBle), not served by any registry: the
 * phone's BLE link to ONE camera, played in-process. Called members only, plus one test hook
 * (setTestCamera).
 *
 * The camera (advertised as "EVO 000001", LE only; the same camera the onecamera stand-in plays,
 * serial IEVO000000001) and the link run on one worker thread, the "radio". Each answer comes
 * after a short delay, in the order the requests were sent, and is posted to the Handler given
 * to the constructor (OneBleCallbacks; the main looper if none) or to setInfoUpdateListener
 * (camera answers). The camera keeps its state while the app links, unlinks and links again: the
 * phones it has accepted, Wi-Fi on/off (on at start), mode, channel, SSID ("EVO 000001.OSC",
 * name + ".OSC") and password (factory "88888888", as the onecamera stand-in has it), country
 * code (factory "US"), adoption system, live broadcast. A request needs the link (else -1) and,
 * except the authorization ones, an accepted phone (else -2); a bad value answers -3, a request
 * the state does not allow -4, success 0.
 *
 * Authorization: a phone the camera does not know gets state 1 ("confirm on the camera"), then,
 * once the person at the camera confirms, an authorization notification with state 0. A known
 * phone gets state 0 at once.
 */
package com.melsatra.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.clj.fastble.conn.BleConnectInfo;
import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.melsatra.onecamera.cameranotification.NotifyAuthenticateState;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class OneBle {

    /** How the one camera behaves, see {@link #setTestCamera}. */
    public enum TestCamera {
        /** In range; the person confirms authorization on the camera (the default). */
        ACCEPTS,
        /** In range; the camera forgets the phones it knew and the person refuses authorization. */
        REFUSES,
        /** Off or out of range: not found, no connect, a held link drops. */
        ABSENT
    }

    // Message numbers of the answers (the ones the app's BleInfoUpdateListener switches on).
    private static final int SET_OPTIONS = 53, GET_OPTIONS = 54, OPEN_WIFI = 69, CLOSE_WIFI = 70,
            CAPTURE_STATUS = 72, CHECK_AUTHORIZATION = 78, CANCEL_AUTHORIZATION = 79, NOTIFY_AUTHORIZATION = 80;
    // This stand-in's numbers for the broadcast answers; the app logs nothing for them.
    private static final int START_BROADCAST = 90, STOP_BROADCAST = 91;
    private static final int ERR_NO_LINK = -1, ERR_NOT_AUTHORIZED = -2, ERR_BAD_VALUE = -3, ERR_STATE = -4;
    // Delays in ms: advertisement seen, scan window, link up, services, person confirming.
    private static final long FOUND_MS = 400, SCAN_MS = 5000, LINK_MS = 300, SERVICES_MS = 200, CONFIRM_MS = 1500;

    private static final String NAME = "EVO 000001";
    private static final String ADDRESS = "F4:5E:AB:00:00:01";
    private static final List<String> OPTION_KEYS = Arrays.asList("wifi_mode", "wifi_channel", "wifi_ssid",
            "wifi_password", "wifi_channel_country", "adoption_system");

    private static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "OneBle-radio");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong REQUEST_IDS = new AtomicLong();

    // The camera. Touched on RADIO only.
    private static TestCamera sBehaviour = TestCamera.ACCEPTS;
    private static final Set<String> sKnownPhones = new HashSet<>();
    private static OneBle sLinkedPhone;
    private static OneBle sWaitingPhone;
    private static boolean sWifiOn = true;
    private static int sWifiMode = 0;
    private static int sWifiChannel = 6;
    private static String sSsid = NAME + ".OSC";
    private static String sPwd = "88888888";
    private static String sCountry = "US";
    private static int sAdoptionSystem = 0;
    private static String sBroadcastUrl;

    private final OneBleCallbacks mCallbacks;
    private final Handler mHandler;
    private volatile Handler mInfoHandler;
    private volatile BleInfoUpdateListener mInfoListener;
    // The phone's side of the link. Touched on RADIO only.
    private int mScan;
    private int mScanCount;
    private int mGeneration;
    private boolean mLinked;
    private boolean mAuthorized;
    private boolean mAwaitingConfirmation;
    private long mBusyUntil;

    public OneBle(Context context, OneBleCallbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler != null ? handler : new Handler(context.getMainLooper());
        mInfoHandler = mHandler;
    }

    /**
     * Test hook; nothing in the app calls it. Sets how the one camera behaves from now on:
     * ABSENT drops a held link (onDisConnected), and a connect waiting with autoConnect goes on
     * once the camera is back.
     */
    public static void setTestCamera(TestCamera behaviour) {
        RADIO.execute(() -> {
            sBehaviour = behaviour;
            if (behaviour == TestCamera.REFUSES) {
                sKnownPhones.clear();
            }
            if (behaviour == TestCamera.ABSENT && sLinkedPhone != null) {
                OneBle phone = sLinkedPhone;
                phone.drop();
                phone.post(phone.mCallbacks::onDisConnected);
            } else if (behaviour != TestCamera.ABSENT && sWaitingPhone != null) {
                sWaitingPhone.link(sWaitingPhone.mGeneration);
            }
        });
    }

    public void setInfoUpdateListener(Handler handler, BleInfoUpdateListener listener) {
        mInfoHandler = handler != null ? handler : mHandler;
        mInfoListener = listener;
    }

    /* ---------------- scan ---------------- */

    /** Reports the camera once per scan while it advertises (in range and not linked). */
    public void scanDevice() {
        RADIO.execute(() -> {
            if (mScan != 0) {
                post(mCallbacks::onScanFail);
                return;
            }
            int scan = mScan = ++mScanCount;
            post(mCallbacks::onStartScan);
            RADIO.schedule(() -> {
                if (mScan == scan && sBehaviour != TestCamera.ABSENT && sLinkedPhone == null) {
                    ScanResult result = new ScanResult(new ScanResult.Device(NAME, ADDRESS, BluetoothDevice.DEVICE_TYPE_LE));
                    post(() -> mCallbacks.onScanning(result));
                }
            }, FOUND_MS, TimeUnit.MILLISECONDS);
            RADIO.schedule(() -> endScan(scan), SCAN_MS, TimeUnit.MILLISECONDS);
        });
    }

    /** Ends a running scan at once; it completes with onScanComplete. */
    public void cancelScan() {
        RADIO.execute(() -> endScan(mScan));
    }

    private void endScan(int scan) {
        if (scan != 0 && mScan == scan) {
            mScan = 0;
            post(mCallbacks::onScanComplete);
        }
    }

    /* ---------------- link ---------------- */

    public void connectDevice(ScanResult device, BleConnectInfo info) {
        connect(device, info.isAutoConnect(), info.getTransport(), info.getPhy());
    }

    public void connectDevice(ScanResult device, boolean autoConnect) {
        connect(device, autoConnect, 0, 0);
    }

    /**
     * Fails (onConnectFail) for another address, a BR/EDR transport, PHYs the camera lacks (it has
     * LE 1M and 2M), a camera linked to another phone, or an absent camera unless autoConnect,
     * which waits for it.
     */
    private void connect(ScanResult device, boolean autoConnect, int transport, int phy) {
        String address = device != null && device.getDevice() != null ? device.getDevice().getAddress() : null;
        boolean reachable = ADDRESS.equals(address) && transport != BluetoothDevice.TRANSPORT_BREDR
                && (phy == 0 || (phy & (BluetoothDevice.PHY_LE_1M_MASK | BluetoothDevice.PHY_LE_2M_MASK)) != 0);
        RADIO.execute(() -> {
            drop();
            int generation = mGeneration;
            post(mCallbacks::onConnecting);
            RADIO.schedule(() -> {
                if (generation != mGeneration) {
                    return;
                }
                boolean absent = sBehaviour == TestCamera.ABSENT;
                if (!reachable || (sLinkedPhone != null && sLinkedPhone != this) || (absent && !autoConnect)) {
                    mGeneration++;
                    post(mCallbacks::onConnectFail);
                } else if (absent) {
                    sWaitingPhone = this;
                } else {
                    link(generation);
                }
            }, LINK_MS, TimeUnit.MILLISECONDS);
        });
    }

    private void link(int generation) {
        if (sWaitingPhone == this) {
            sWaitingPhone = null;
        }
        sLinkedPhone = this;
        mLinked = true;
        RADIO.schedule(() -> {
            if (generation == mGeneration) {
                post(mCallbacks::onServicesDiscovered);
            }
        }, SERVICES_MS, TimeUnit.MILLISECONDS);
    }

    /** Closes the link or the attempt; the camera keeps its Wi-Fi and broadcast as they are. */
    public void closeConnect() {
        RADIO.execute(this::drop);
    }

    private void drop() {
        mGeneration++;
        mLinked = false;
        mAuthorized = false;
        mAwaitingConfirmation = false;
        if (sLinkedPhone == this) {
            sLinkedPhone = null;
        }
        if (sWaitingPhone == this) {
            sWaitingPhone = null;
        }
    }

    /* ---------------- authorization ---------------- */

    public long checkAuthorization(CheckAuthorization request) {
        String phone = request != null && request.uniqueId != null ? request.uniqueId : "";
        return ask(80, (id, error) -> {
            int state = -1;
            if (error == 0 && phone.isEmpty()) {
                error = ERR_BAD_VALUE;
            } else if (error == 0 && sKnownPhones.contains(phone)) {
                mAuthorized = true;
                state = 0;
            } else if (error == 0) {
                state = 1;
                awaitConfirmation(phone);
            }
            info(CHECK_AUTHORIZATION, error, new CheckAuthorizationResp(id, error, state));
        });
    }

    /** The person at the camera answers: state 0 accepted (REFUSES: 1 refused). */
    private void awaitConfirmation(String phone) {
        mAwaitingConfirmation = true;
        int generation = mGeneration;
        RADIO.schedule(() -> {
            if (generation != mGeneration || !mAwaitingConfirmation) {
                return;
            }
            mAwaitingConfirmation = false;
            boolean accepted = sBehaviour == TestCamera.ACCEPTS;
            if (accepted) {
                sKnownPhones.add(phone);
                mAuthorized = true;
            }
            info(NOTIFY_AUTHORIZATION, 0, new NotifyAuthenticateState(accepted ? 0 : 1));
        }, CONFIRM_MS, TimeUnit.MILLISECONDS);
    }

    /** Withdraws a pending authorization request, or ends this link's authorization. */
    public long cancelAuthorization() {
        return ask(60, (id, error) -> {
            if (error == 0 && mAwaitingConfirmation) {
                mAwaitingConfirmation = false;
            } else if (error == 0 && mAuthorized) {
                mAuthorized = false;
            } else if (error == 0) {
                error = ERR_STATE;
            }
            info(CANCEL_AUTHORIZATION, error, null);
        });
    }

    /* ---------------- camera requests ---------------- */

    public long syncCaptureStatus() {
        return ask(60, (id, error) -> {
            error = authorized(error);
            info(CAPTURE_STATUS, error, new GetCurrentCaptureStatusResp(id, error, null));
        });
    }

    /** Keys: wifi_mode, wifi_channel, wifi_ssid, wifi_password, wifi_channel_country, adoption_system. */
    public long getOptionsAsync(List<String> keys) {
        List<String> asked = keys != null ? new ArrayList<>(keys) : null;
        return ask(100, (id, error) -> {
            error = authorized(error);
            if (error == 0 && (asked == null || !OPTION_KEYS.containsAll(asked))) {
                error = ERR_BAD_VALUE;
            }
            Options result = null;
            if (error == 0) {
                result = new Options();
                if (asked.contains("wifi_mode") || asked.contains("wifi_channel") || asked.contains("wifi_ssid") || asked.contains("wifi_password")) {
                    WifiInfo wifi = new WifiInfo();
                    if (asked.contains("wifi_mode")) wifi.setMode(sWifiMode);
                    if (asked.contains("wifi_channel")) wifi.setChannel(sWifiChannel);
                    if (asked.contains("wifi_ssid")) wifi.setSsid(sSsid);
                    if (asked.contains("wifi_password")) wifi.setPwd(sPwd);
                    result.setWifiInfo(wifi);
                }
                if (asked.contains("wifi_channel_country")) result.setWifiChannelCounty(sCountry);
                if (asked.contains("adoption_system")) result.setAdoptionSystem(sAdoptionSystem);
            }
            info(GET_OPTIONS, error, new GetOptionsResp(id, error, result));
        });
    }

    /**
     * Applies the Wi-Fi info (mode 0 AP or 2 P2P; channel 1-14 or 36-165, 0 keeps it; SSID and
     * password when given), the country code (two letters) and the adoption system. A bad value
     * rejects the whole set.
     */
    public long setOptionsAsync(Options options) {
        WifiInfo wifi = options != null ? options.getWifiInfo() : null;
        Integer mode = wifi != null ? wifi.getMode() : null;
        Integer channel = wifi != null ? wifi.getChannel() : null;
        String ssid = wifi != null ? wifi.getSsid() : null;
        String pwd = wifi != null ? wifi.getPwd() : null;
        Object countryValue = read(options, "wifiChannelCountry", "wifiChannelCounty");
        String country = countryValue == null || String.valueOf(countryValue).isEmpty() ? null : String.valueOf(countryValue);
        Object adoptionValue = read(options, "adoptionSystem");
        Integer adoption = adoptionValue instanceof Number ? ((Number) adoptionValue).intValue() : null;
        return ask(100, (id, error) -> {
            error = authorized(error);
            boolean badChannel = channel != null && channel != 0 && (channel < 1 || (channel > 14 && channel < 36) || channel > 165);
            if (error == 0 && ((mode != null && mode != 0 && mode != 2) || badChannel
                    || (ssid != null && (ssid.isEmpty() || ssid.length() > 32)) || (pwd != null && (pwd.length() < 8 || pwd.length() > 63))
                    || (country != null && !country.matches("[A-Za-z]{2}")))) {
                error = ERR_BAD_VALUE;
            }
            if (error == 0) {
                if (mode != null) sWifiMode = mode;
                if (channel != null && channel != 0) sWifiChannel = channel;
                if (ssid != null) sSsid = ssid;
                if (pwd != null) sPwd = pwd;
                if (country != null) sCountry = country.toUpperCase();
                if (adoption != null) sAdoptionSystem = adoption;
            }
            info(SET_OPTIONS, error, new SetOptionsResp(id, error));
        });
    }

    /** Turns the camera's Wi-Fi on (0 also when already on). */
    public long openCameraWifi() {
        return ask(300, (id, error) -> {
            error = authorized(error);
            if (error == 0) {
                sWifiOn = true;
            }
            info(OPEN_WIFI, error, new OpenCameraWifiResp(id, error));
        });
    }

    /** Turns the camera's Wi-Fi off (0 also when already off); a live broadcast ends with it. */
    public long closeCameraWifi() {
        return ask(100, (id, error) -> {
            error = authorized(error);
            if (error == 0) {
                sWifiOn = false;
                sBroadcastUrl = null;
            }
            info(CLOSE_WIFI, error, new CloseCameraWifiResp(id, error));
        });
    }

    /** Starts the camera's live broadcast to url (record 0/1); needs Wi-Fi on and no broadcast running. */
    public long startBroadCast(int record, byte resolution, String url) {
        return ask(150, (id, error) -> {
            error = authorized(error);
            if (error == 0 && (url == null || url.isEmpty() || record < 0 || record > 1)) {
                error = ERR_BAD_VALUE;
            } else if (error == 0 && (!sWifiOn || sBroadcastUrl != null)) {
                error = ERR_STATE;
            }
            if (error == 0) {
                sBroadcastUrl = url;
            }
            info(START_BROADCAST, error, null);
        });
    }

    /** Stops the running live broadcast (-4 when none runs). */
    public long stopBroadCast() {
        return ask(100, (id, error) -> {
            error = authorized(error);
            if (error == 0 && sBroadcastUrl == null) {
                error = ERR_STATE;
            }
            if (error == 0) {
                sBroadcastUrl = null;
            }
            info(STOP_BROADCAST, error, null);
        });
    }

    /* ---------------- plumbing ---------------- */

    private interface Answer {
        void answer(long requestID, int linkError);
    }

    /**
     * Sends a request on the current link. The camera takes the requests one at a time, in the
     * order sent, ms each, and answers on RADIO, with linkError ERR_NO_LINK when that link is
     * gone (closed, replaced or never up).
     */
    private long ask(long ms, Answer answer) {
        long id = REQUEST_IDS.incrementAndGet();
        RADIO.execute(() -> {
            int generation = mGeneration;
            long now = System.nanoTime() / 1_000_000;
            mBusyUntil = Math.max(now, mBusyUntil) + ms;
            RADIO.schedule(() -> answer.answer(id, generation == mGeneration && mLinked ? 0 : ERR_NO_LINK),
                    mBusyUntil - now, TimeUnit.MILLISECONDS);
        });
        return id;
    }

    private int authorized(int linkError) {
        return linkError != 0 ? linkError : mAuthorized ? 0 : ERR_NOT_AUTHORIZED;
    }

    private void post(Runnable callback) {
        mHandler.post(callback);
    }

    private void info(int type, int error, Object response) {
        BleInfoUpdateListener listener = mInfoListener;
        if (listener != null) {
            mInfoHandler.post(() -> listener.onCameraInfoNotify(type, error, response));
        }
    }

    /**
     * The app calls no getter of Options for the country code and adoption system, so they are
     * read from the getter or field of one of these names that the onecamera stand-in keeps them in.
     */
    private static Object read(Options options, String... names) {
        if (options == null) {
            return null;
        }
        for (String name : names) {
            String capital = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            try {
                return Options.class.getMethod("get" + capital).invoke(options);
            } catch (ReflectiveOperationException ignored) {
                // no such getter
            }
            for (String field : new String[]{name, "m" + capital}) {
                try {
                    Field f = Options.class.getDeclaredField(field);
                    f.setAccessible(true);
                    return f.get(options);
                } catch (ReflectiveOperationException ignored) {
                    // no such field
                }
            }
        }
        throw new IllegalStateException("Options keeps none of " + Arrays.toString(names));
    }
}
