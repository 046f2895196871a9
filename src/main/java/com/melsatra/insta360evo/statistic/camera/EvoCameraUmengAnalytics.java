/*
 * Sends camera-connection analytics: each method fills a new map and passes one constant of the
 * private Event enum to UmengAnalytics.count. The event id is the constant's name. The click
 * events carry the page the connection started from, and the outcome events carry the
 * ConnectMethod name plus either the activation state or an error code.
 */
package com.melsatra.insta360evo.statistic.camera;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360evo.camera.EvoCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of connecting the camera: which button started it, how it ended.
 */
public class EvoCameraUmengAnalytics {

    /**
     * Being private, these events can only be sent through the static methods below.
     */
    private enum Event implements IAnalyticsEvent {
        Connection_ClickConnectWifiBtn, Connection_ClickConnectMentally, Connection_Success, Connection_Failed;

        @Override
        public String getEventId() {
            return name();
        }
    }

    public static void Connection_ClickConnectWifiBtn(String enterPage) {
        Map<String, String> map = new HashMap<>();
        // enterPage is stored as given, with no check for null or empty.
        map.put("enter_page", enterPage);
        UmengAnalytics.count(Event.Connection_ClickConnectWifiBtn, map);
    }

    public static void Connection_ClickConnectMentally(String enterPage) {
        Map<String, String> map = new HashMap<>();
        map.put("enter_page", enterPage);
        UmengAnalytics.count(Event.Connection_ClickConnectMentally, map);
    }

    public static void Connection_Success(EvoCamera.ConnectMethod connectMethod, boolean isActivated) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod.name());
        // The flag is sent as the string "true" or "false".
        map.put("is_activated", String.valueOf(isActivated));
        UmengAnalytics.count(Event.Connection_Success, map);
    }

    public static void Connection_Failed(EvoCamera.ConnectMethod connectMethod, int errorCode) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod.name());
        // The error code is sent as a decimal string.
        map.put("error_code", String.valueOf(errorCode));
        UmengAnalytics.count(Event.Connection_Failed, map);
    }
}
