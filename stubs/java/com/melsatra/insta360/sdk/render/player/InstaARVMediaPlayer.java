/*
 * Stand-in for the maker's panorama render SDK (com.melsatra.insta360.sdk.render), not served by
 * any registry: the player of the new player views. It plays a list of media items (the video with
 * its trim and speed sections, plus background music mixed in at a weight) on one media timeline,
 * and converts between media time and source (file) time. It decodes nothing and plays on a clock
 * (see ARPlayer). The media items carry nothing the stand-in can read (MediaItem has no members),
 * so it knows no speed sections or trim: media time and source time are the same.
 */
package com.melsatra.insta360.sdk.render.player;

import com.melsatra.arvmedia.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstaARVMediaPlayer extends ARPlayer {

    private List<MediaItem> mVideoItems = Collections.emptyList();
    private List<MediaItem> mAudioItems = Collections.emptyList();
    private float mAudioWeight;
    private boolean mPlayVideoAudio = true;

    public InstaARVMediaPlayer(PlayerCallback playerCallback) {
        super(playerCallback);
    }

    /** The position being played: media time and the source time it shows. */
    public static class PlayPositionInfo {

        private final long mMediaTimeMs;
        private final long mSrcTimeMs;

        PlayPositionInfo(long mediaTimeMs, long srcTimeMs) {
            mMediaTimeMs = mediaTimeMs;
            mSrcTimeMs = srcTimeMs;
        }

        public long getSrcTimeMs() {
            return mSrcTimeMs;
        }
    }

    /**
     * What to play: the video items, the audio items (or null), the weight of the audio items
     * against the video's own sound (0..1), and whether the video's own sound plays.
     */
    public void setMediaItems(List<MediaItem> videoItems, List<MediaItem> audioItems,
            float audioWeight, boolean playVideoAudio) {
        mVideoItems = videoItems == null ? Collections.<MediaItem>emptyList() : new ArrayList<>(videoItems);
        mAudioItems = audioItems == null ? Collections.<MediaItem>emptyList() : new ArrayList<>(audioItems);
        mAudioWeight = Math.max(0f, Math.min(1f, audioWeight));
        mPlayVideoAudio = playVideoAudio;
    }

    public long convertMediaTimeToSrcTime(long mediaTimeMs) {
        return mediaTimeMs;
    }

    public long convertSrcTimeToMediaTime(long srcTimeMs) {
        return srcTimeMs;
    }

    /** The frame-exact position, or null while it has no media items to play. */
    public PlayPositionInfo getExactCurrentPosition() {
        if (mVideoItems.isEmpty()) {
            return null;
        }
        long media = getCurrentPosition();
        return new PlayPositionInfo(media, convertMediaTimeToSrcTime(media));
    }
}
