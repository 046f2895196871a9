package com.melsatra.insta360evo.player.base;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360evo.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360evo.view.newplayer.BaseNewPlayerView;

/**
 * The logic of the player page as its view (IPlayerPageView) sees it: which work plays and its
 * neighbours in the list, play/pause, the edits (speed sections, trim, background music, motion
 * blur, view mode) with their edit sessions (isXEdited, abandonX, saveX), deleting and sharing the
 * work, and the listeners the page hands to its player view and progress bar.
 * <p>
 * Trim times are source times in milliseconds. The edit sessions: changes made while the edit
 * panel is open count as edited until saved (kept) or abandoned (undone).
 */
public interface IPlayerPagePresenter {

    // region work and page

    /** The page is ready. */
    void start();

    /** Saves the edits of the work playing, then plays that work (ignored while a source loads, and for null). */
    void playSource(IWork work);

    boolean hasNextWork();

    boolean hasPreviousWork();

    void playNextWork();

    void playPreviousWork();

    /** The work of the page, or null once it was deleted. */
    IWork getWork();

    /** What the player view plays the work with: the saved edits of the work. */
    INewPlayerView.PlayerParams getPlayerParams();

    /** Writes the options the player shows (filters, stabilization, logo, offsets ...) and the edits to the work's files. */
    void saveSettingsToFile();

    /** Puts the progress bar back at the current position, clamped to the trim. */
    void resetProgressBar();

    void onPlayPauseClicked();

    void onShare();

    /** The page goes away: saves the edits and drops every listener. */
    void destroy();

    // endregion

    // region listeners for the page's views

    PlayerProgressBar.IListener getPlayerProgressBarListener();

    IPlayerView.IPlayerViewListener getBasePlayerViewListener();

    BaseNewPlayerView.IBaseNewPlayerViewListener getBaseNewPlayerViewListener();

    // endregion

    // region motion blur and view mode

    void setMotionBlur(boolean on);

    boolean isMotionBlur();

    void setViewMode(INewPlayerView.ViewMode viewMode);

    // endregion

    // region speed sections

    /** The speed played at the current position, -1 outside any speed section. */
    float getCurrentSpeed();

    /** True when a speed section is faster than warningSpeed. */
    boolean containsAccelerateSpeed(float warningSpeed);

    /** The section being drawn, or null. */
    INewPlayerView.SpeedSection getCurrentSpeedSection();

    /** Starts drawing a section of that speed at the current position. */
    void startSpeedSection(float selectedSpeed);

    /** Stops drawing the section; keep: the section is kept (until saveSpeedSection or abandonSpeedSection), else dropped. */
    void stopSpeedSection(boolean keep);

    boolean isSpeedSectionEdited();

    void abandonSpeedSection();

    void saveSpeedSection();

    // endregion

    // region trim

    void onTrimStartClicked();

    void onTrimEndClicked();

    boolean isTrimEdited();

    void abandonTrim();

    void saveTrim();

    /** The trim start; 0 when untrimmed. */
    long getTrimStartInSrc();

    /** The trim end; the source's length when untrimmed. */
    long getTrimEndInSrc();

    // endregion

    // region background music

    /** The music file; empty or null for none. */
    void setBgmUrl(String url);

    String getBgmUrl();

    /** The music's share of the sound, 0..1. */
    void setBgmWeight(float weight);

    float getBgmWeight();

    /** Where in the music to start, in ms. */
    void setBgmOffset(long offset);

    long getBgmOffset();

    /** The music's length, in ms. */
    void setBgmDuration(long duration);

    long getBgmDuration();

    boolean isBgmEdited();

    void abandonBgm();

    void saveBgm();

    // endregion

    // region delete

    /** Whether the delete dialog offers deleting the work's other copy (camera or phone), for a page opened from that album. */
    boolean isShowDeleteCheckBox(IAlbumDependency.AlbumLocation from);

    /** The text of that check box, or -1 for none. */
    int getDeleteCheckboxTitleResourceId(IAlbumDependency.AlbumLocation from);

    /** Whether the camera copy goes; deleteAll: the check box was checked. */
    boolean isDeleteCameraWork(IAlbumDependency.AlbumLocation from, boolean deleteAll);

    /** Whether the phone copy goes; deleteAll: the check box was checked. */
    boolean isDeleteLocalWork(IAlbumDependency.AlbumLocation from, boolean deleteAll);

    /** The user confirmed deleting: releases the player, deletes and plays a neighbour or closes the page. */
    void onDeleteClicked(boolean localChecked, boolean cameraChecked);

    /** Deletes the work's chosen copies and drops it from the list. */
    void deleteWork(boolean localChecked, boolean cameraChecked);

    // endregion
}
