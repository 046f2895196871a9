/*
 * Lists the analytics events the app reports. Each constant carries a string id equal to its own
 * name, which getEventId returns for the IAnalyticsEvent interface.
 */
package com.melsatra.insta360evo.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum EvoAnalyticsEvent implements IAnalyticsEvent {

    Activate_NotYet("Activate_NotYet"), Activate_Success("Activate_Success"), Activate_Failed("Activate_Failed"),// 相机激活事件

    RemoteTrimPage_Enter("RemoteTrimPage_Enter"), // 进入裁剪页面
    RemoteTrimPage_Download("RemoteTrimPage_Download"), // 点击“裁剪并下载原片”按钮的事件统计
    RemoteTrimPage_Delete("RemoteTrimPage_Delete"), // 点击“删除视频”按钮
    RemoteTrimPage_Close("RemoteTrimPage_Close"), // 直接关闭裁剪页面

    Click_Launch("Click_Launch"), // 点击启动页

    SettingPage_Enter("SettingPage_Enter"), // 进入设置页面

    ClickAboutPage("ClickAboutPage"), // 点击关于页面
    AboutPage_AppUpdate("AboutPage_AppUpdate"), // 点击关于界面 App 的升级
    AboutPage_FirmwareUpdate("AboutPage_FirmwareUpdate"), // 点击关于界面固件的升级

    FirmwareUpdateSuccess("FirmwareUpdateSuccess"), // 固件升级成功

    Sever_Echat("Sever_Echat"), // 点击 echat

    /**
     * The lone semicolon ends the constant list, so a new event can be added above it with a
     * trailing comma and no other edit.
     */
    ;

    private String mEventId;

    EvoAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
