/*
 * Defines the two sides of the new player's view–presenter pair. View holds the operations on
 * on-screen widgets, and Presenter receives gestures, menu actions and activity results. The
 * presenter drives the view through calls such as showLoading, editRecordList or
 * setHeadTrackerLockStatus. It reads camera state back through getFov, getDistance and the two
 * quaternion getters. Both sides extend base player page interfaces, so members marked @Override
 * here restate methods those interfaces already declare.
 */
package com.melsatra.insta360evo.player.newPlayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360evo.player.PlayerSettingHelper;
import com.melsatra.insta360evo.player.base.IPlayerPagePresenter;
import com.melsatra.insta360evo.player.base.IPlayerPageView;
import com.melsatra.insta360evo.player.newPlayer.widget.PlayerProgressBar;

import java.util.List;

import org.rajawali3d.math.Quaternion;

public interface PlayerContract {

    /**
     * asFragment and getActivity let the presenter reach the hosting fragment and its activity
     * without depending on a concrete class.
     */
    interface View extends IPlayerPageView<Presenter> {

        Fragment asFragment();

        Activity getActivity();

        void showFreeCapture();

        void hideFreeCapture();

        void editRecordList(List<INewPlayerView.Record> recordList);

        void editDashBoard(boolean trackGpsEnabled, boolean showSpeed, boolean showAltitude, boolean showHeartRate, boolean showStep, boolean supportHeartRate, INewPlayerView.UnitSystem system);

        void showOperationUI();

        void hideAllOperationUI();

        void setViewFinderControllerValue(float value);

        void setViewFinderEnable(boolean enable);

        void updatePlayerSettingPopupWindowCameraWorkDownloadStatus();

        void resetViewAngle();

        void updateDebugText();

        void export(String exportTarget, int start, int end);

        void showShellStitchConfirmDialog(DialogFragment dialogFragment);

        /**
         * Already declared in the base view interface; paired here with setDistance, as getFov is
         * with setFov, so the camera value can be both read and written.
         */
        @Override
        double getDistance();

        void setDistance(double distance);

        @Override
        double getFov();

        void setFov(double fov);

        void resetBeautyFilter();

        /**
         * Two separate orientations, one from head tracking and one from touch gestures, both
         * inherited from the base view interface.
         */
        @Override
        Quaternion getHeadTrackerQuaternion();

        @Override
        Quaternion getGestureControllerQuaternion();

        void setHeaderTrackerEnabled(boolean enabled);

        void startSmartTrack();

        void stopSmartTrack();

        @Override
        void showLoading(boolean showProgressBar, DialogInterface.OnCancelListener cancelListener);

        void resetStyleFilter();

        double getHeadTrackerPitch();

        double getHeadTrackerRoll();

        void setHeadTrackerRollStatus(boolean enabled, double rollAngle);

        void setHeadTrackerLockStatus(boolean lock, double pitch, double yaw);

        void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType, boolean cancelByUser);

        void hideOptimizedDialog();

        void showCancelingOptimizedDialog();

        void showHoloFrameIntroduceDialog();

        double[] getCenterPositionValues();

        void setPlayWithAngle(boolean enable);

        void setVerticalGestureEnabled(boolean enabled);

        void setApplyViewAngle(boolean apply);

        void hidePlayerMenu();

        void showThumbnail();

        void hideThumbnail();

        void showLongPressMenu();

        double[] getLongPressEventAxis();

        void showResetVideoDialog();

        void clearProgressDelete();

        void showTapToPlayTip();

        void hideTapToPlayTip();
    }

    /**
     * Besides handlers for clicks and gestures, the presenter exposes boolean queries such as
     * isShellStitchOpen or isMotionBlurEdited that callers use to read its current state.
     */
    interface Presenter extends IPlayerPagePresenter {

        /**
         * enterViewFinder and leaveViewFinder bracket view-finder mode; the activityFinish
         * argument tells the leave call whether the host activity is closing.
         */
        void enterViewFinder();

        void leaveViewFinder(boolean activityFinish);

        boolean supportDashboard();

        void onDashBoardClicked();

        void onVRModeClicked();

        void onTapToPlayTipClicked();

        void onNakedEyeClicked();

        void onTutorialClicked();

        void onGestureScrolled();

        void onGestureSingleTapUp();

        void onGestureUp();

        void onGestureZoomed();

        List<INewPlayerView.Record> getRecordList();

        void makePoint();

        void onViewFinderControlBarValueChanged(float value);

        void startViewFinder();

        void stopViewFinder();

        void onScreenSizeChangedByClick(INewPlayerView.ViewMode sizeMode);

        void onDownloadCameraWorkClicked();

        /**
         * Receives activity results under a name distinct from Fragment.onActivityResult;
         * PlayerActivity relays its results to a method of the same name on its fragment.
         */
        void onActivityResult2(int requestCode, int resultCode, Intent data);

        boolean isShellStitchOpen();

        void onGestureChanged(double gestureOffsetX, double gestureOffsetY);

        void startSmartTrack();

        void stopSmartTrack();

        boolean isNearTrimEnd();

        /**
         * The listener handed to the progress bar; clearAllFreeCapture and
         * isCurrentPositionFreeCaptured are the other two members named for free capture.
         */
        PlayerProgressBar.IFreeCaptureListener getFreeCaptureListener();

        void clearAllFreeCapture();

        boolean isCurrentPositionFreeCaptured();

        void onResetVideoClicked();

        void resetVideo();

        boolean isDrifterOptimize();

        void onDrifterOptimizeClicked(boolean isChecked);

        boolean isOffsetOptimizeOn();

        void onOffsetOptimizeChanged(boolean isChecked);

        /**
         * abandonMotionBlur and saveMotionBlur are the two ways out of a motion-blur edit, and
         * isMotionBlurEdited reports whether such an edit is pending.
         */
        void abandonMotionBlur();

        void saveMotionBlur();

        boolean isMotionBlurEdited();

        void cancelOptimized();

        void onCalibrateStereoClicked();

        void onPlayerDirectionShow();

        void onPlayerDirectionHide();

        /**
         * Takes the new Configuration directly, so configuration changes reach the presenter as
         * well as the view.
         */
        void onConfigurationChanged(Configuration newConfig);
    }
}
