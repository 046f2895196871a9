/*
 * Stand-in for the maker's frameworks library: phone facts the app asks for. Called members only.
 * Sizes and times are formatted here, dp are converted with the display's density, permissions are
 * checked with ContextCompat, the storage is the phone's primary external storage, and file types
 * are told by their extension.
 */
package com.melsatra.insta360.frameworks.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.io.File;
import java.util.Locale;

public class FrameworksSystemUtils {

    /** Units for convertStorageUnit (powers of 1024). */
    public enum StorageUnit {
        MB(1024L * 1024),
        GB(1024L * 1024 * 1024);

        private final long mBytes;

        StorageUnit(long bytes) {
            mBytes = bytes;
        }
    }

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** An id of this phone for this app: the Android id, else the app's local id. */
    public static String getCustomizedDeviceID() {
        FrameworksApplication app = FrameworksApplication.getInstance();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? app.getFrameworksConfig().getAppLocalId() : androidId;
    }

    // region display

    /** dp to whole pixels with the display's density, rounded to the nearest pixel. */
    public static int dp2px(float dp) {
        float density = FrameworksApplication.getInstance().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** The whole screen, in pixels, as {width, height} in the current orientation. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = realMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The whole screen, in pixels, as {width, height} in the given orientation
     * (Configuration.ORIENTATION_LANDSCAPE gives the long side first, ORIENTATION_PORTRAIT the
     * short side first, anything else the current orientation).
     */
    public static int[] getScreenSize(int orientation) {
        int[] size = getScreenSize();
        int longSide = Math.max(size[0], size[1]);
        int shortSide = Math.min(size[0], size[1]);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new int[]{longSide, shortSide};
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return new int[]{shortSide, longSide};
        }
        return size;
    }

    private static DisplayMetrics realMetrics() {
        Context context = FrameworksApplication.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        if (display != null) {
            display.getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /** The height of the system status bar in pixels, 0 when the system names none. */
    public static int getStatusBarHeight() {
        Resources resources = FrameworksApplication.getInstance().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Clips the view (and its children) to a rectangle with rounded corners of radiusDp. */
    public static void cropViewByCornerRadius(View view, float radiusDp) {
        if (view == null) {
            return;
        }
        final int radius = dp2px(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(radius > 0);
        view.invalidateOutline();
    }

    // endregion

    // region formatting

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on; negative values count as 0. */
    public static String getFormattedTime(long seconds) {
        return formatTime(Math.max(0, seconds), Math.max(0, seconds) >= 3600);
    }

    /** "current/total" in seconds, both in the form getFormattedTime(total) takes. */
    public static String getFormattedTime(long currentSeconds, long totalSeconds) {
        boolean hours = Math.max(0, totalSeconds) >= 3600 || Math.max(0, currentSeconds) >= 3600;
        return formatTime(Math.max(0, currentSeconds), hours) + "/" + formatTime(Math.max(0, totalSeconds), hours);
    }

    private static String formatTime(long seconds, boolean withHours) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return withHours ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", h * 60 + m, s);
    }

    /**
     * A byte count in the largest unit (B, KB, MB, GB, TB; powers of 1024) that keeps it at 1 or
     * more, with the given number of decimals: 1536 with 1 gives "1.5 KB". Bytes have no decimals.
     */
    public static String getFormattedSize(long size, int decimals) {
        if (size < 1024) {
            return Math.max(0, size) + " " + SIZE_UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%." + Math.max(0, decimals) + "f %s", value, SIZE_UNITS[unit]);
    }

    /** A file size for people: getFormattedSize with two decimals. */
    public static String formatFileSize(long size) {
        return getFormattedSize(size, 2);
    }

    /** Bytes in the given unit, for example 1610612736 bytes are 1.5 GB. */
    public static float convertStorageUnit(long bytes, StorageUnit unit) {
        return (float) ((double) bytes / unit.mBytes);
    }

    /**
     * A file name, relative to folder, that no file in folder has yet: the name of path when it is
     * free, else that name with "_1", "_2", ... before the extension.
     */
    public static String getIncreasingFileName(String path, String folder, String extension) {
        String name = new File(path).getName();
        boolean hasExtension = !TextUtils.isEmpty(extension) && StringUtils.endsWithIgnoreCase(name, extension);
        String base = hasExtension ? name.substring(0, name.length() - extension.length()) : name;
        String ext = name.substring(base.length());
        String candidate = name;
        for (int i = 1; new File(folder, candidate).exists(); i++) {
            candidate = base + "_" + i + ext;
        }
        return candidate;
    }

    // endregion

    // region app, storage, permissions, network

    public static String getAppVersionName() {
        Context context = FrameworksApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The root of the phone's primary external storage, without a trailing separator. */
    public static String getCurrentStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Bytes this app can still write on that storage. */
    public static long getCurrentStorageAvailableSize() {
        return new File(getCurrentStoragePath()).getUsableSpace();
    }

    /** True when the app holds every one of the permissions. */
    public static boolean checkPermissions(String[] permissions) {
        if (permissions == null) {
            return true;
        }
        Context context = FrameworksApplication.getInstance();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetWorkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiNetWorkAvailable() {
        NetworkInfo info = activeNetwork(FrameworksApplication.getInstance());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    // endregion

    // region file types, by extension

    public static boolean isJpegOrPng(String path) {
        return hasExtension(path, ".jpg", ".jpeg", ".png");
    }

    public static boolean isJpegOrInspOrPng(String path) {
        return hasExtension(path, ".jpg", ".jpeg", ".insp", ".png");
    }

    public static boolean isMp4OrInsv(String path) {
        return hasExtension(path, ".mp4", ".insv");
    }

    public static boolean isInspOrInsv(String path) {
        return hasExtension(path, ".insp", ".insv");
    }

    private static boolean hasExtension(String path, String... extensions) {
        for (String extension : extensions) {
            if (StringUtils.endsWithIgnoreCase(path, extension)) {
                return true;
            }
        }
        return false;
    }

    // endregion
}
