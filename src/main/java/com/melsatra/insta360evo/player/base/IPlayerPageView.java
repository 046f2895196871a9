package com.melsatra.insta360evo.player.base;

import android.content.Context;
import android.content.DialogInterface;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.List;

import org.rajawali3d.math.Quaternion;

/**
 * The player page as its presenter (PlayerPagePresenterImpl) sees it: the player view (play,
 * pause, seek, the source's times, the edits it plays with, the filters and options it shows),
 * the progress bar (its time, trimming, speed editing, thumbnails) and the page around them
 * (loading indicator, toasts, dialogs, closing).
 * <p>
 * Two clocks are in use. SRC is the time in the source file; MEDIA is the time of what is played,
 * after trimming and speed sections. The progress bar counts in its own unit, which the presenter
 * converts (see PlayerPagePresenterImpl).
 *
 * @param <T> the presenter the page is given through setPresenter
 */
public interface IPlayerPageView<T extends IPlayerPagePresenter> {

    /** Which clock a time is in. */
    enum TimeStampType {
        /** Time in the source file. */
        SRC,
        /** Time of the played media, after the edits. */
        MEDIA
    }

    // region page

    void setPresenter(T presenter);

    /** The page's context; an Activity while the page is shown. */
    Context getContext();

    /** Closes the page. */
    void finish();

    void showLoading();

    /** A loading indicator; cancelListener runs when the user cancels it (if cancelable). */
    void showLoading(boolean cancelable, DialogInterface.OnCancelListener cancelListener);

    void hideLoading();

    /** Replaces the loading indicator's text, for example with a progress. */
    void updateLoadingText(String text);

    void showToast(InstaToast toast);

    /** Offers to delete a work whose source could not be played. */
    void showFileDamageDialog();

    /** Closes the player's settings popup if it shows. */
    void dismissPlayerSettingPopupWindow();

    /** Brings the buttons that depend on the work (previous, next, view modes ...) up to date after another work was set. */
    void updateViewAfterWorkReplace();

    // endregion

    // region playing

    /** Plays the work with the presenter's current player parameters. */
    void playWork(IWork work);

    /** Plays the current work again from the start, with the parameters it was played with. */
    void replayWork();

    /** The work the player view plays, or null. */
    IWork getPlayerWork();

    /**
     * Releases the player's resources (renderer, decoder ...), for example before another page
     * takes over the video. backToHomePage: the player's saved state is dropped too.
     */
    void destroyPlayerResources(boolean backToHomePage);

    boolean isLoadingSource();

    boolean isLoadingExtraData();

    boolean isPlaying();

    /** True once the play reached its end (and has not been restarted). */
    boolean isPlayCompleteState();

    void resume();

    /** fromUser: the user paused (the player then stays paused until resume). */
    void pause(boolean fromUser);

    void seekTo(TimeStampType timeStampType, long msec);

    long getVideoCurrentPosition(TimeStampType timeStampType);

    long getVideoTotalDuration(TimeStampType timeStampType);

    long convertSrcTimeToMediaTime(long srcTime);

    long convertMediaTimeToSrcTime(long mediaTime);

    /** Shows the play or the pause button as the player's state is. */
    void updatePlayPauseBtn();

    // endregion

    // region edits the player plays with

    void setViewMode(INewPlayerView.ViewMode viewMode);

    void editSpeedSectionList(List<INewPlayerView.SpeedSection> speedSectionList);

    void editTrimStart(long trimStart);

    void editTrimEnd(long trimEnd);

    /** The background music: file, its length, where in it to start, its share of the sound (0..1). */
    void editBgm(String url, long duration, long offset, double weight);

    /** Makes the edits given since the last apply take effect (the player restarts if needed). */
    void applyEdit();

    // endregion

    // region what the player shows (the presenter saves it with the work)

    IWork.AntiShakeMode getAntiShakeMode();

    boolean isPlayerGyroAutoEnabled();

    boolean isPlayerRemovePurpleEnabled();

    LutFilter getLutFilter();

    StyleFilter getStyleFilter();

    int getBeautyFilterLevel();

    boolean isLogoEnabled();

    double getFov();

    double getDistance();

    Quaternion getGestureControllerQuaternion();

    Quaternion getHeadTrackerQuaternion();

    // endregion

    // region progress bar

    /** (Re)builds the progress bar at that time (progress bar unit). */
    void initPlayerProgressBar(long time);

    void destroyPlayerProgressBar();

    /** The progress bar's time (progress bar unit). */
    long getProgressBarTime();

    void updateProgress(long time);

    /** exactly: the bar shows exactly this time rather than snapping to its frames. */
    void updateProgress(long time, boolean exactly);

    /** Redraws the marks over the bar (records, speed sections, trimmed-off parts). */
    void updateProgressCoverView();

    /**
     * Refreshes the bar's thumbnails: forceUpdate renders them now; otherwise at most now and
     * then, delayUpdate letting the bar render them a little later.
     */
    void updateProgressThumbnail(boolean forceUpdate, boolean delayUpdate);

    // endregion

    // region trim

    boolean isEditingTrim();

    void setTrimEnabled(boolean enabled);

    void setTrimStartSelected();

    void setTrimEndSelected();

    /** Starts moving the trim start handle, which is at startTime (progress bar unit). */
    void beginTrim(long startTime);

    /** Starts moving the trim end handle, which is at endTime (progress bar unit). */
    void endTrim(long endTime);

    /** Stops moving a trim handle. */
    void stopTrim();

    void setTrimDurationText(String text);

    // endregion

    // region speed

    boolean isEditingSpeed();

    /** Starts drawing a new speed section, which may span startTime to endTime (progress bar unit). */
    void startEditSpeed(long startTime, long endTime);

    void setSpeedEditSureEnabled(boolean enabled);

    /** Shows the speed of the current position (tip, speed list). */
    void updateSpeedInfo();

    /** Called after a speed section was deleted. */
    void onDeleteSpeedInfo();

    // endregion
}
