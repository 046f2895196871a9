/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the player built on Android's MediaPlayer. Like every player of the stand-in it
 * decodes nothing and plays on a clock (see ARPlayer).
 */
package com.melsatra.insta360.sdk.render.player;

public class MediaPlayer2 extends ARPlayer {

    public MediaPlayer2(PlayerCallback playerCallback) {
        super(playerCallback);
    }
}
