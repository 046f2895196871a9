package com.melsatra.insta360evo.statistic.player;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Analytics of the player: a work starts or fails to play, how far it was watched, the filters
 * tried and applied, the view strategy, sharing, auto gyro and VR. Each event carries the kind of
 * work it is about.
 */
public class PlayerUmengAnalytics {

    private enum Event implements IAnalyticsEvent {
        Player_Start, Player_End, Player_LoadSourceError,
        Player_StyleFilterClick, Player_StyleFilterApply, Player_BeautyFilterClick, Player_BeautyFilterApply,
        Player_StrategyChanged, Player_ShareClick, Player_SelectShareTarget,
        Player_SwitchAutoGyro, Player_SwitchVR;

        @Override
        public String getEventId() {
            return name();
        }
    }

    private static final String KEY_WORK_TYPE = "work_type";

    /** A work started playing (its source is loaded). */
    public static void playerStart(IWork work) {
        UmengAnalytics.count(Event.Player_Start, workMap(work));
    }

    /** The player closed; progress is the part watched, 0..1 (NaN when the length is unknown). */
    public static void playerEnd(IWork work, float progress) {
        Map<String, String> map = workMap(work);
        int percent = Float.isNaN(progress) || Float.isInfinite(progress) ? 0 : Math.round(Math.max(0, Math.min(1, progress)) * 100);
        map.put("progress", String.valueOf(percent));
        UmengAnalytics.count(Event.Player_End, map);
    }

    /** The work's source could not be played. */
    public static void playerLoadSourceError(IWork work) {
        UmengAnalytics.count(Event.Player_LoadSourceError, workMap(work));
    }

    /** A style filter was tapped. */
    public static void playerStyleFilterClick(StyleFilter styleFilter) {
        Map<String, String> map = new HashMap<>();
        map.put("filter", filterName(styleFilter));
        UmengAnalytics.count(Event.Player_StyleFilterClick, map);
    }

    /** A style filter was saved with the work. */
    public static void playerStyleFilterApply(IWork work, StyleFilter styleFilter) {
        Map<String, String> map = workMap(work);
        map.put("filter", filterName(styleFilter));
        UmengAnalytics.count(Event.Player_StyleFilterApply, map);
    }

    /** A beauty level was tapped. */
    public static void playerBeautyFilterClick(int level) {
        Map<String, String> map = new HashMap<>();
        map.put("level", String.valueOf(level));
        UmengAnalytics.count(Event.Player_BeautyFilterClick, map);
    }

    /** A beauty level was saved with the work. */
    public static void playerBeautyFilterApply(IWork work, int level) {
        Map<String, String> map = workMap(work);
        map.put("level", String.valueOf(level));
        UmengAnalytics.count(Event.Player_BeautyFilterApply, map);
    }

    /** The view strategy (perspective) was switched to the named one. */
    public static void playerStrategyChanged(IWork work, String strategy) {
        Map<String, String> map = workMap(work);
        map.put("strategy", String.valueOf(strategy));
        UmengAnalytics.count(Event.Player_StrategyChanged, map);
    }

    /** Share was tapped; from is the page the player was opened from. */
    public static void playerShareClicked(String from, IWork work) {
        Map<String, String> map = workMap(work);
        map.put("from", String.valueOf(from));
        UmengAnalytics.count(Event.Player_ShareClick, map);
    }

    /** A share target was chosen. */
    public static void playerSelectShareTarget(IWork work, String shareTarget) {
        Map<String, String> map = workMap(work);
        map.put("share_target", String.valueOf(shareTarget));
        UmengAnalytics.count(Event.Player_SelectShareTarget, map);
    }

    public static void playerSwitchAutoGyro(boolean on) {
        Map<String, String> map = new HashMap<>();
        map.put("on", String.valueOf(on));
        UmengAnalytics.count(Event.Player_SwitchAutoGyro, map);
    }

    public static void playerSwitchVR(boolean on) {
        Map<String, String> map = new HashMap<>();
        map.put("on", String.valueOf(on));
        UmengAnalytics.count(Event.Player_SwitchVR, map);
    }

    private static String filterName(StyleFilter styleFilter) {
        return styleFilter != null ? String.valueOf(styleFilter.getFilterName()) : "none";
    }

    private static Map<String, String> workMap(IWork work) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_WORK_TYPE, getWorkType(work));
        return map;
    }

    /** photo / video, then the shooting mode, e.g. "video_bullet_time", "photo_vr180". */
    private static String getWorkType(IWork work) {
        if (work == null) {
            return "unknown";
        }
        StringBuilder type = new StringBuilder(work.isVideo() ? "video" : "photo");
        if (work.isBulletTime()) {
            type.append("_bullet_time");
        } else if (work.isTimeLapse()) {
            type.append("_time_lapse");
        } else if (work.isIntervalShooting()) {
            type.append("_interval");
        } else if (work.isHDRPhoto() || work.isHDRVideo()) {
            type.append("_hdr");
        }
        if (work.isUnPanorama()) {
            type.append("_flat");
        } else if (work.isVR180()) {
            type.append("_vr180");
        } else {
            type.append("_vr360");
        }
        return type.toString().toLowerCase(Locale.ROOT);
    }
}
