package com.melsatra.insta360evo.live.liveinfo;

/**
 * What the app keeps about one live platform for one capture mode, saved as JSON in the
 * preferences by LiveManager. For Facebook, Weibo and a custom server it is the RTMP address the
 * user copied from the platform (server and stream key in one URL).
 */
public class LiveInfo {

    public String rtmpUrl;

}
