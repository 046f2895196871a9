package com.melsatra.insta360evo.player.newPlayer;

import android.text.TextUtils;

import com.melsatra.arvmedia.MediaItem;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360evo.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360evo.utils.EvoPathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player's edit record of a work (view angles, trim, speed, music, ...), kept per work name
 * in the project folder (EvoPathUtils.getProjectPath), and what the player plays from it: the
 * view-angle states and the media items of the video and its background music.
 */
public class RecordUtils {

    private static final Logger sLogger = Logger.getLogger(RecordUtils.class);

    /** Forgets the edits of the work of that name. */
    public static void deleteRecordFile(String workName) {
        if (TextUtils.isEmpty(workName)) {
            return;
        }
        FileUtils.fullDelete(new File(EvoPathUtils.getProjectPath(workName)));
    }

    /**
     * A digest of the work's edit record, which changes whenever the edits do (the digest of
     * nothing when there are none), so exports made from the edits can be cached by it.
     */
    public static String getRecordMd5(IWork work) {
        File record = new File(EvoPathUtils.getProjectPath(work.getName()));
        if (record.isFile()) {
            try {
                return MD5Util.getFileMD5String(record);
            } catch (IOException e) {
                sLogger.e("record unreadable: " + record + ", " + e);
            }
        }
        return MD5Util.getMD5String("");
    }

    /** The work's saved edits (an empty record when it has none). */
    public static PlayerSaveData resumeRecord(IWork work) {
        return PlayerSaveData.load(work);
    }

    /**
     * The view-angle states of the records, in time order. Record times are source times, as the
     * player looks states up (so speedFactor, the work's own play speed, changes nothing here).
     * Records that start after the trim end are left out; earlier ones stay, since the last state
     * before the trim start sets the first view. Records made in another view mode have their
     * fields of view and distances brought into this mode's limits.
     */
    public static List<PlayState> preparePlayStateList(List<INewPlayerView.Record> recordList, long trimStart,
                                                       long trimEnd, float speedFactor,
                                                       INewPlayerView.ViewMode viewMode) {
        List<PlayState> playStates = new ArrayList<>();
        if (recordList == null) {
            return playStates;
        }
        List<INewPlayerView.Record> records = new ArrayList<>(recordList);
        Collections.sort(records);
        for (INewPlayerView.Record record : records) {
            List<StatePoint> points = new ArrayList<>();
            boolean otherMode = viewMode != null && !viewMode.getViewModeName().equals(record.getViewModeName());
            for (StatePoint point : record.getPointList()) {
                StatePoint copy = point.clone();
                if (otherMode) {
                    copy.setFov(clamp(copy.getFov(), viewMode.getMinFov(), viewMode.getMaxFov()));
                    copy.setDistance(clamp(copy.getDistance(), viewMode.getMinDistance(), viewMode.getMaxDistance()));
                }
                points.add(copy);
            }
            if (points.isEmpty() || (trimEnd >= 0 && points.get(0).getTime() >= trimEnd)) {
                continue;
            }
            playStates.add(new PlayState(points));
        }
        sLogger.d("play states: " + playStates.size() + " of " + records.size() + " records, trim " + trimStart + ".." + trimEnd);
        return playStates;
    }

    private static float clamp(float value, float min, float max) {
        return min <= max ? Math.max(min, Math.min(max, value)) : value;
    }

    /**
     * The media item of the video. This build's media items carry no data (the ARV media library
     * is a stand-in that plays the work's files as they are), so the sections and trim only go to
     * the log.
     */
    public static MediaItem prepareVideoMediaItem(String[] urls, long durationMs,
                                                  List<INewPlayerView.SpeedSection> speedSectionList,
                                                  float speedFactor, long trimStart, long trimEnd,
                                                  boolean onlyInTrimSection) {
        sLogger.d("video media item: " + (urls != null ? urls.length : 0) + " files, " + durationMs + " ms, speed sections: "
                + (speedSectionList != null ? speedSectionList.size() : 0) + ", trim " + trimStart + ".." + trimEnd
                + (onlyInTrimSection ? " only" : ""));
        return new MediaItem();
    }

    /** The background music items under the video; none without music. */
    public static List<MediaItem> prepareBgmMediaItemList(MediaItem videoMediaItem, long durationMs, long trimStart,
                                                          long trimEnd, String bgmUrl, long bgmDuration,
                                                          long bgmOffset, double speed) {
        List<MediaItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(bgmUrl) || bgmDuration <= 0) {
            return items;
        }
        sLogger.d("bgm media item: " + bgmUrl + ", " + bgmDuration + " ms from " + bgmOffset + ", speed " + speed);
        items.add(new MediaItem());
        return items;
    }
}
