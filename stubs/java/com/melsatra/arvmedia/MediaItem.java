/*
 * Stand-in for the maker's ARV media library (com.melsatra.arvmedia), not served by any registry:
 * one entry of the media list that InstaARVMediaPlayer plays (a video with its trim and speed
 * sections, or a piece of background music). The app only passes items from RecordUtils to the
 * player, so no member of it is called and it carries nothing the player could read.
 */
package com.melsatra.arvmedia;

public class MediaItem {
}
