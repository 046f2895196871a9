package com.melsatra.insta360evo.statistic.player.newplayer.umengAnalytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the video player page (PlaybackVideo_*): its buttons (edit, filter, speed, trim,
 * music, crop, more), leaving the edit panel, free capture (view finder, smart track, deleting
 * one, clearing all), the settings it toggles, deleting and downloading the video, and the
 * tutorial.
 */
public class NewPlayerUmengAnalytics {

    private enum Event implements IAnalyticsEvent {
        PlaybackVideo_ClickPlay,
        PlaybackVideo_ClickEdit,
        PlaybackVideo_ClickMore,
        PlaybackVideo_ClickCrop,
        PlaybackVideo_ClickFilter,
        PlaybackVideo_ClickSpeed,
        PlaybackVideo_ClickTrim,
        PlaybackVideo_ClickMusic,
        PlaybackVideo_BackEditHome,
        PlaybackVideo_OutEdit,
        PlaybackVideo_OutViewFinder,
        PlaybackVideo_StopTrack,
        PlaybackVideo_DeleteFC,
        PlaybackVideo_ClickClearAllFC,
        PlaybackVideo_ClickStabilization,
        PlaybackVideo_ClickOptimizeStiching,
        PlaybackVideo_ClickLogo,
        PlaybackVideo_DownloadFromCamera,
        PlaybackVideo_DeleteVideo,
        PlaybackVideo_StartTutorial;

        @Override
        public String getEventId() {
            return name();
        }
    }

    /** Play was tapped. */
    public static void PlaybackVideo_ClickPlay() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickPlay);
    }

    /** The edit panel was opened. */
    public static void PlaybackVideo_ClickEdit() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickEdit);
    }

    /** The settings ("more") were opened. */
    public static void PlaybackVideo_ClickMore() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickMore);
    }

    /** Another screen size (view mode) was tapped. */
    public static void PlaybackVideo_ClickCrop() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickCrop);
    }

    public static void PlaybackVideo_ClickFilter() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickFilter);
    }

    public static void PlaybackVideo_ClickSpeed() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickSpeed);
    }

    public static void PlaybackVideo_ClickTrim() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickTrim);
    }

    public static void PlaybackVideo_ClickMusic() {
        UmengAnalytics.count(Event.PlaybackVideo_ClickMusic);
    }

    /** The user went back from an edit tool ("speed", "trim") to the edit panel. */
    public static void PlaybackVideo_BackEditHome(String from) {
        Map<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(from));
        UmengAnalytics.count(Event.PlaybackVideo_BackEditHome, map);
    }

    /** The edit panel was left; save: with "done" (edits kept), else edits dropped. */
    public static void PlaybackVideo_OutEdit(boolean save) {
        Map<String, String> map = new HashMap<>();
        map.put("save", String.valueOf(save));
        UmengAnalytics.count(Event.PlaybackVideo_OutEdit, map);
    }

    /** The view finder was left; merge: its recordings were kept. */
    public static void PlaybackVideo_OutViewFinder(boolean merge) {
        Map<String, String> map = new HashMap<>();
        map.put("save", String.valueOf(merge));
        UmengAnalytics.count(Event.PlaybackVideo_OutViewFinder, map);
    }

    /** A smart track stopped, and why ("closeStop", "loseTarget", "limitPosition", "videoFinish"). */
    public static void PlaybackVideo_StopTrack(String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("reason", String.valueOf(reason));
        UmengAnalytics.count(Event.PlaybackVideo_StopTrack, map);
    }

    /** A free capture (record) was deleted from the progress bar. */
    public static void PlaybackVideo_DeleteFC(INewPlayerView.Record record) {
        Map<String, String> map = new HashMap<>();
        map.put("type", record != null ? record.getType().name() : "unknown");
        UmengAnalytics.count(Event.PlaybackVideo_DeleteFC, map);
    }

    /** The answer to "clear all free captures" ("confirm", "cancel"). */
    public static void PlaybackVideo_ClickClearAllFC(String choice) {
        Map<String, String> map = new HashMap<>();
        map.put("choice", String.valueOf(choice));
        UmengAnalytics.count(Event.PlaybackVideo_ClickClearAllFC, map);
    }

    public static void PlaybackVideo_ClickStabilization(boolean on) {
        Map<String, String> map = new HashMap<>();
        map.put("on", String.valueOf(on));
        UmengAnalytics.count(Event.PlaybackVideo_ClickStabilization, map);
    }

    public static void PlaybackVideo_ClickOptimizeStiching(boolean on) {
        Map<String, String> map = new HashMap<>();
        map.put("on", String.valueOf(on));
        UmengAnalytics.count(Event.PlaybackVideo_ClickOptimizeStiching, map);
    }

    public static void PlaybackVideo_ClickLogo(boolean on) {
        Map<String, String> map = new HashMap<>();
        map.put("on", String.valueOf(on));
        UmengAnalytics.count(Event.PlaybackVideo_ClickLogo, map);
    }

    public static void PlaybackVideo_DownloadFromCamera() {
        UmengAnalytics.count(Event.PlaybackVideo_DownloadFromCamera);
    }

    /** The answer to "delete this video" ("confirm", "cancel"). */
    public static void PlaybackVideo_DeleteVideo(String choice) {
        Map<String, String> map = new HashMap<>();
        map.put("choice", String.valueOf(choice));
        UmengAnalytics.count(Event.PlaybackVideo_DeleteVideo, map);
    }

    /** The player's tutorial was started ("auto": on first play). */
    public static void PlaybackVideo_StartTutorial(String how) {
        Map<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(how));
        UmengAnalytics.count(Event.PlaybackVideo_StartTutorial, map);
    }
}
