/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the player built on ijkplayer (FFmpeg). Like every player of the stand-in it
 * decodes nothing and plays on a clock (see ARPlayer).
 */
package com.melsatra.insta360.sdk.render.player;

public class IjkPlayer extends ARPlayer {

    public IjkPlayer(PlayerCallback playerCallback) {
        super(playerCallback);
    }
}
