package com.melsatra.insta360evo.statistic.player.newplayer.serverAnalytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The player page's edit statistics for the vendor's server: one record per visit of the page
 * (initBaseData to saveNewPlayerEditDataToFile) with the work it was about (where it lives and
 * its identifier), how the page was left, whether a filter or beauty level was applied, and the
 * operations made in order (preview = play, look here = pivot point, smart track, free capture =
 * view finder with its times, delete of a free capture).
 * <p>
 * Stand-in: the vendor's server is not reached. saveNewPlayerEditDataToFile records the visit
 * locally, through UmengAnalytics.count, as one "NewPlayer_EditData" event whose values are
 * strings (the operations as a JSON array).
 */
public class NewPlayerServerAnalyticsUtils {

    private enum Event implements IAnalyticsEvent {
        NewPlayer_EditData;

        @Override
        public String getEventId() {
            return name();
        }
    }

    private static final Object sLock = new Object();

    /** The visit being recorded; null until initBaseData (a call before that starts one). */
    private static EditData sEditData;

    private static class EditData {
        final long enterTime = System.currentTimeMillis();
        String fileLocation = "";
        String fileIdentifier = "";
        String exitType = "";
        boolean hasFilter;
        String filterName = "";
        boolean hasBeauty;
        int beautyLevel;
        final JSONArray operations = new JSONArray();

        // free capture (view finder) in progress: entered, recording started/ended, left
        long freeCaptureEnterTime = -1;
        long freeCaptureStartTime = -1;
        long freeCaptureEndTime = -1;
        long freeCaptureExitTime = -1;
        int freeCaptureRecordCount;

        long smartTrackStartTime = -1;
    }

    private static EditData data() {
        if (sEditData == null) {
            sEditData = new EditData();
        }
        return sEditData;
    }

    /** The player page opened: starts a new visit. */
    public static void initBaseData() {
        synchronized (sLock) {
            sEditData = new EditData();
        }
    }

    /** The work now played: where it lives (local, camera, local+camera) and its identifier. */
    public static void setsNewPlayerEditDataFileLocationAndFileIdentifier(IWork work) {
        if (work == null) {
            return;
        }
        String location;
        if (work.containLocalWork() && work.containCameraWork()) {
            location = "local_camera";
        } else if (work.containCameraWork()) {
            location = "camera";
        } else {
            location = "local";
        }
        String identifier = work.getIdenticalKey() != null ? work.getIdenticalKey() : String.valueOf(work.getName());
        synchronized (sLock) {
            EditData data = data();
            data.fileLocation = location;
            data.fileIdentifier = identifier;
        }
    }

    /** How the page was left, e.g. "exit" (its back button). */
    public static void setsNewPlayerEditDataExitType(String exitType) {
        synchronized (sLock) {
            data().exitType = String.valueOf(exitType);
        }
    }

    /** A style filter of that name was applied. */
    public static void setHasFilter(String filterName) {
        synchronized (sLock) {
            EditData data = data();
            data.hasFilter = true;
            data.filterName = String.valueOf(filterName);
        }
    }

    /** A beauty level was applied. */
    public static void setHasBeauty(int beautyLevel) {
        synchronized (sLock) {
            EditData data = data();
            data.hasBeauty = beautyLevel > 0;
            data.beautyLevel = beautyLevel;
        }
    }

    /** The video was played. */
    public static void addPreviewOperation() {
        addOperation("preview", null);
    }

    /** A pivot point ("look here") was made. */
    public static void addLookHereOperation() {
        addOperation("look_here", null);
    }

    public static void setSmartTrackOperationStartTime() {
        synchronized (sLock) {
            data().smartTrackStartTime = System.currentTimeMillis();
        }
    }

    /** A smart track ended; its duration runs from setSmartTrackOperationStartTime. */
    public static void addSmartTrackOperation() {
        synchronized (sLock) {
            EditData data = data();
            Map<String, Object> values = new HashMap<>();
            values.put("duration", data.smartTrackStartTime >= 0 ? System.currentTimeMillis() - data.smartTrackStartTime : 0);
            data.smartTrackStartTime = -1;
            addOperation("smart_track", values);
        }
    }

    /** The view finder was opened. */
    public static void setFreeCaptureOperationEnterTime() {
        synchronized (sLock) {
            EditData data = data();
            data.freeCaptureEnterTime = System.currentTimeMillis();
            data.freeCaptureStartTime = -1;
            data.freeCaptureEndTime = -1;
            data.freeCaptureExitTime = -1;
            data.freeCaptureRecordCount = 0;
        }
    }

    /** Recording in the view finder started. */
    public static void setFreeCaptureOperationStartTime() {
        synchronized (sLock) {
            EditData data = data();
            data.freeCaptureStartTime = System.currentTimeMillis();
        }
    }

    /** Recording in the view finder ended. */
    public static void setFreeCaptureOperationEndTime() {
        synchronized (sLock) {
            EditData data = data();
            data.freeCaptureEndTime = System.currentTimeMillis();
            data.freeCaptureRecordCount++;
        }
    }

    /** The view finder was left. */
    public static void setFreeCaptureOperationExitTime() {
        synchronized (sLock) {
            data().freeCaptureExitTime = System.currentTimeMillis();
        }
    }

    /** The view finder visit ends; merge: its recordings were kept. */
    public static void addFreeCaptureOperation(boolean merge) {
        synchronized (sLock) {
            EditData data = data();
            Map<String, Object> values = new HashMap<>();
            values.put("merge", merge);
            values.put("records", data.freeCaptureRecordCount);
            if (data.freeCaptureEnterTime >= 0 && data.freeCaptureExitTime >= data.freeCaptureEnterTime) {
                values.put("stay", data.freeCaptureExitTime - data.freeCaptureEnterTime);
            }
            if (data.freeCaptureStartTime >= 0 && data.freeCaptureEndTime >= data.freeCaptureStartTime) {
                values.put("last_record", data.freeCaptureEndTime - data.freeCaptureStartTime);
            }
            data.freeCaptureEnterTime = -1;
            data.freeCaptureStartTime = -1;
            data.freeCaptureEndTime = -1;
            data.freeCaptureExitTime = -1;
            data.freeCaptureRecordCount = 0;
            addOperation("free_capture", values);
        }
    }

    /** A free capture (record) was deleted. */
    public static void addDeleteOperation(INewPlayerView.Record record) {
        Map<String, Object> values = new HashMap<>();
        values.put("type", record != null ? record.getType().name() : "unknown");
        addOperation("delete", values);
    }

    /**
     * The page closes: records the visit (see the class comment) and starts over; a visit without
     * a work is dropped.
     */
    public static void saveNewPlayerEditDataToFile() {
        EditData data;
        synchronized (sLock) {
            data = sEditData;
            sEditData = null;
        }
        if (data == null || data.fileIdentifier.isEmpty()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("file_location", data.fileLocation);
        map.put("file_identifier", data.fileIdentifier);
        map.put("exit_type", data.exitType);
        map.put("stay_duration", String.valueOf(System.currentTimeMillis() - data.enterTime));
        map.put("has_filter", String.valueOf(data.hasFilter));
        map.put("filter_name", data.filterName);
        map.put("has_beauty", String.valueOf(data.hasBeauty));
        map.put("beauty_level", String.valueOf(data.beautyLevel));
        map.put("operation_count", String.valueOf(data.operations.length()));
        map.put("operations", data.operations.toString());
        UmengAnalytics.count(Event.NewPlayer_EditData, map);
    }

    private static void addOperation(String type, Map<String, Object> values) {
        synchronized (sLock) {
            EditData data = data();
            JSONObject operation = new JSONObject();
            try {
                operation.put("type", type);
                operation.put("time", System.currentTimeMillis() - data.enterTime);
                if (values != null) {
                    for (Map.Entry<String, Object> entry : values.entrySet()) {
                        operation.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                // Keys are never null here.
                throw new IllegalStateException(e);
            }
            data.operations.put(operation);
        }
    }
}
