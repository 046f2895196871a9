/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the player that hands decoded frames to the renderer one by one. Like every player
 * of the stand-in it decodes nothing and plays on a clock (see ARPlayer).
 */
package com.melsatra.insta360.sdk.render.player;

public class AVFramePlayer extends ARPlayer {

    public AVFramePlayer(PlayerCallback playerCallback) {
        super(playerCallback);
    }
}
