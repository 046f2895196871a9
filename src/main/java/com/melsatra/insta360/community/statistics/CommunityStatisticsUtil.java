/*
 * Collects community usage events (post exposure, pull-to-refresh, flat and panoramic media clicks
 * and viewing, likes and comments) into one static in-memory JSON array, then writes and uploads
 * them through StatisticsManager. Each public record method builds a data object stamped with the
 * UID and login user id from the community dependency and hands it to addRecord, which wraps it in
 * a StatisticsRecord named by the event type. saveRecord serializes the buffer into the cache
 * directory and empties it, and uploadRecords sends what that directory holds, so an event reaches
 * an upload only after a save.
 */
package com.melsatra.insta360.community.statistics;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class CommunityStatisticsUtil {

    /**
     * Each constant is written both as the data object's type field and as the wrapping record's
     * event name.
     */
    private static final String TYPE_CLICK_2D_PIC = "community_click_flat_picture";
    private static final String TYPE_CLICK_2D_VIDEO = "community_click_flat_video";
    private static final String TYPE_VIEW_2D_VIDEO = "community_view_flat_video";
    private static final String TYPE_VIEW_3D_PIC = "community_view_picture";
    private static final String TYPE_VIEW_3D_VIDEO = "community_view_vr_video";
    private static final String TYPE_POST_EXPOSE = "community_view";
    private static final String TYPE_LIKE = "community_like";
    private static final String TYPE_COMMENT = "community_comment";
    private static final String TYPE_PULL_TO_REFRESH = "community_refresh";

    /**
     * Shared by every caller; holds the records added since the last saveRecord and grows without
     * limit until that call clears it.
     */
    private static JSONArray sJSONArray = new JSONArray();

    /**
     * 记录帖子曝光
     */
    public static void recordPostExpose(long startTime, long endTime, String post_id, String tag) {
        // Unlike the other methods, the shown interval comes from the caller, while the record
        // timestamp set in addRecord is still the moment of this call.
        addRecord(new PostExposeData.Builder().startTime(startTime).endTime(endTime).postID(post_id).tag(tag).uid(Community.getInstance().getCommunityDependency().getUID()).type(TYPE_POST_EXPOSE).user_id(Community.getInstance().getCommunityDependency().getLoginUserId()).build(), TYPE_POST_EXPOSE);
    }

    /**
     * 记录下拉刷新
     */
    public static void recordPullToRefresh() {
        PullToRefreshActionData data = new PullToRefreshActionData();
        data.setTime_stamp(System.currentTimeMillis());
        data.setType(TYPE_PULL_TO_REFRESH);
        data.setUid(Community.getInstance().getCommunityDependency().getUID());
        data.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
        addRecord(data, TYPE_PULL_TO_REFRESH);
    }

    /**
     * 记录点击二维图片按钮
     */
    public static void record2DPicClick(String postID) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postID, TYPE_CLICK_2D_PIC);
        addRecord(data, TYPE_CLICK_2D_PIC);
    }

    /**
     * 记录点击二维视频按钮
     */
    public static void record2DVideoClick(String postID) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postID, TYPE_CLICK_2D_VIDEO);
        addRecord(data, TYPE_CLICK_2D_VIDEO);
    }

    /**
     * 记录二维视频观看时长
     */
    public static void watch2DVideo(String postID, float radio, long startTime, long endTime) {
        // WatchVideo can be passed to initPostActionData, so it shares the common post fields and
        // adds the ratio and the watch interval.
        PostActionData.WatchVideo data = new PostActionData.WatchVideo();
        initPostActionData(data, postID, TYPE_VIEW_2D_VIDEO);
        data.setRadio(radio);
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        addRecord(data, TYPE_VIEW_2D_VIDEO);
    }

    /**
     * 记录全景视频观看时长
     */
    public static void watchPanoVideo(String postID, float radio, long startTime, long endTime) {
        PostActionData.WatchVideo data = new PostActionData.WatchVideo();
        initPostActionData(data, postID, TYPE_VIEW_3D_VIDEO);
        data.setRadio(radio);
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        addRecord(data, TYPE_VIEW_3D_VIDEO);
    }

    /**
     * 记录全景图片观看时长
     */
    public static void watchPanoPic(String postID, long startTime, long endTime) {
        // Still panoramic pictures use WatchData, which carries only the interval and no ratio.
        PostActionData.WatchData data = new PostActionData.WatchData();
        initPostActionData(data, postID, TYPE_VIEW_3D_PIC);
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        addRecord(data, TYPE_VIEW_3D_PIC);
    }

    /**
     * 记录点赞
     */
    public static void like(String postID) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postID, TYPE_LIKE);
        addRecord(data, TYPE_LIKE);
    }

    /**
     * 记录评论
     */
    public static void comment(String postID) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postID, TYPE_COMMENT);
        addRecord(data, TYPE_COMMENT);
    }

    /**
     * The Community singleton is queried on every event, so the UID and user id reflect the login
     * state at the moment the event is recorded.
     */
    private static void initPostActionData(PostActionData data, String postID, String type) {
        data.setPost_id(postID);
        data.setType(type);
        data.setTime_stamp(System.currentTimeMillis());
        data.setUid(Community.getInstance().getCommunityDependency().getUID());
        data.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
    }

    public static void saveRecord() {
        // The whole buffer is serialized as one JSON array; clear runs only after the save call
        // returns, so if that call throws, the buffered records are kept.
        StatisticsManager.getInstance().saveStatisticsDataToFile(sJSONArray.toJSONString(), getStatisticsCacheDir());
        sJSONArray.clear();
    }

    public static void uploadRecords() {
        // Only files already saved to the cache directory are sent; records still in the buffer
        // are left out until saveRecord runs.
        StatisticsManager.getInstance().uploadRecord(getStatisticsCacheDir());
    }

    private static void addRecord(IStatisticsData data, String type) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(data);
        // This timestamp is taken separately from the data's own time_stamp, so the two may differ
        // by a few milliseconds.
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(type);
        sJSONArray.add(record);
    }

    private static String getStatisticsCacheDir() {
        // Save and upload both use this path, which keeps the two steps pointed at the same
        // directory.
        return FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "community_serverAnalytics/";
    }
}
