package com.melsatra.insta360evo.statistic.camera;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * The analytics events of the capture screen and of live streaming. Each is sent under its own
 * name.
 */
public enum CaptureAnalyticsEvent implements IAnalyticsEvent {

    CameraPage_Enter, // 进入拍摄页
    CameraPage_SwitchMode, // 切换拍照、录像、直播、特效直播
    CameraPage_DoCapture, // 按下快门拍照
    CameraPage_DoRecord, // 按下快门开始录像
    CameraPage_CaptureSuccess,
    CameraPage_CaptureFail,
    CameraPage_RecordSuccess,
    CameraPage_RecordFail,

    CameraPage_ClickShutter, // 直播前按下快门
    CameraPage_LivePushSuccess, // 推流成功
    CameraPage_LiveStop, // 直播中按下快门，准备结束
    CameraPage_StopLive, // 停止推流
    CameraPage_StopLiveSuccess, // 推流准备或停止中被取消
    CameraPage_YoutubeCreateRoomSuccess, // 创建 YouTube 直播间成功

    ;

    @Override
    public String getEventId() {
        return name();
    }
}
