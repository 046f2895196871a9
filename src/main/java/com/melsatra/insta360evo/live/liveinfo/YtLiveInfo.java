package com.melsatra.insta360evo.live.liveinfo;

/**
 * The YouTube side of a live session: the Google account the broadcast belongs to and the
 * broadcast made or edited in BroadcastActivity. The push address is not kept: a stream is made
 * and bound to the broadcast at each start (rtmpUrl stays null).
 */
public class YtLiveInfo extends LiveInfo {

    public String accountName;
    public String accountType;
    /** Empty or null until a broadcast was created. */
    public String broadcastId;
    public String title;

}
