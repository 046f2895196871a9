package com.melsatra.insta360evo.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;

/**
 * The player's settings, a full-width list shown from the top of the player (the "more" button):
 * switches (stabilization, directional stabilization, auto level, HDR, seamless stitching, stitch
 * optimization, purple fringing, LOG color, logo, drifter optimization) and actions (download the
 * camera's work, dashboard, 3D calibration, clear all edits, tutorial, file info, delete).
 * <p>
 * The caller sets what each row shows before showing the popup. Rows with a visibility setter
 * start hidden; "remove purple fringing" and "delete" always show; the download row shows while the
 * work is not downloaded yet. Tapping a switch row flips the switch first, then tells the listener
 * (which may read the new state, or set it back). Tapping an action row tells the listener; the
 * listener dismisses the popup when it should close.
 */
public class PlayerSettingPopupWindow extends PopupWindow {

    /** Whether the work played (from the camera) has a copy on the phone. */
    public enum CameraWorkDownloadStatus {
        UNDOWNLOADED,
        DOWNLOADING,
        DOWNLOADED
    }

    /**
     * What the user did in the popup. Each player page handles the rows it shows; the others
     * default to nothing.
     */
    public interface IPlayerSettingChanged {

        void onRemovePurpleChanged(boolean isOn);

        void onDeleteClicked();

        void onDownloadCameraWorkClicked();

        void onCalibrateStereoClicked();

        void onLogoChanged(boolean isOn);

        /** The stabilization switch was flipped (isAntiShakeOn gives its new state). */
        default void onAntiShakeClicked() {
        }

        /** The directional stabilization switch was flipped (isDirectionalAntiShakeOn gives its new state). */
        default void onDirectionalAntiShakeClicked() {
        }

        default void onGyroAutoChanged(boolean isOn) {
        }

        default void onHDRChanged(boolean isOn) {
        }

        default void onSeamlessChanged(boolean isOn) {
        }

        default void onOffsetOptimizeChanged(boolean isOn) {
        }

        default void onLutChanged(boolean isOn) {
        }

        /** The drifter optimization switch was flipped (isDrifferOptimizeOn gives its new state). */
        default void onDrifterOptimizeClicked() {
        }

        default void onDashBoardClicked() {
        }

        default void onTutorialClicked() {
        }

        default void onClearAllFreeCaptureClicked() {
        }

        default void onFileInfoClicked() {
        }
    }

    private IPlayerSettingChanged mListener;

    private final SwitchRow mAntiShake;
    private final SwitchRow mDirectionalAntiShake;
    private final SwitchRow mAutoFix;
    private final SwitchRow mHDR;
    private final SwitchRow mSeamless;
    private final SwitchRow mOffsetOptimize;
    private final SwitchRow mRemovePurple;
    private final SwitchRow mLut;
    private final SwitchRow mLogo;
    private final SwitchRow mDrifferOptimize;

    private final View mDownloadRow;
    private final TextView mDownloadStatusText;
    private final View mDashBoardRow;
    private final View mCalibrateStereoRow;
    private final View mClearAllFreeCaptureRow;
    private final View mTutorialRow;
    private final View mFileInfoRow;

    private CameraWorkDownloadStatus mDownloadStatus = CameraWorkDownloadStatus.DOWNLOADED;
    private int mDownloadProgress;

    public PlayerSettingPopupWindow() {
        super(FrameworksApplication.getInstance());
        View contentView = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_player_setting, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for a touch outside to close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        mAntiShake = new SwitchRow(contentView, R.id.player_setting_popup_anti_shake, R.id.player_setting_popup_anti_shake_switch,
                (listener, isOn) -> listener.onAntiShakeClicked());
        mDirectionalAntiShake = new SwitchRow(contentView, R.id.player_setting_popup_directional_anti_shake,
                R.id.player_setting_popup_directional_anti_shake_switch, (listener, isOn) -> listener.onDirectionalAntiShakeClicked());
        mAutoFix = new SwitchRow(contentView, R.id.player_setting_popup_auto_fix, R.id.player_setting_popup_auto_fix_switch,
                IPlayerSettingChanged::onGyroAutoChanged);
        mHDR = new SwitchRow(contentView, R.id.player_setting_popup_hdr, R.id.player_setting_popup_hdr_switch,
                IPlayerSettingChanged::onHDRChanged);
        mSeamless = new SwitchRow(contentView, R.id.player_setting_popup_seamless, R.id.player_setting_popup_seamless_switch,
                IPlayerSettingChanged::onSeamlessChanged);
        mOffsetOptimize = new SwitchRow(contentView, R.id.player_setting_popup_offset_optimize,
                R.id.player_setting_popup_offset_optimize_switch, IPlayerSettingChanged::onOffsetOptimizeChanged);
        mRemovePurple = new SwitchRow(contentView, R.id.player_setting_popup_remove_purple,
                R.id.player_setting_popup_remove_purple_switch, IPlayerSettingChanged::onRemovePurpleChanged);
        mLut = new SwitchRow(contentView, R.id.player_setting_popup_lut, R.id.player_setting_popup_lut_switch,
                IPlayerSettingChanged::onLutChanged);
        mLogo = new SwitchRow(contentView, R.id.player_setting_popup_logo, R.id.player_setting_popup_logo_switch,
                IPlayerSettingChanged::onLogoChanged);
        mDrifferOptimize = new SwitchRow(contentView, R.id.player_setting_popup_drifter_optimize,
                R.id.player_setting_popup_drifter_optimize_switch, (listener, isOn) -> listener.onDrifterOptimizeClicked());

        mDownloadRow = contentView.findViewById(R.id.player_setting_popup_download);
        mDownloadStatusText = contentView.findViewById(R.id.player_setting_popup_download_status);
        mDownloadRow.setOnClickListener(v -> {
            // Only a work not downloaded yet can be downloaded; the row says how far a download got.
            if (mDownloadStatus == CameraWorkDownloadStatus.UNDOWNLOADED && mListener != null) {
                mListener.onDownloadCameraWorkClicked();
            }
        });
        mDashBoardRow = actionRow(contentView, R.id.player_setting_popup_dash_board, IPlayerSettingChanged::onDashBoardClicked);
        mCalibrateStereoRow = actionRow(contentView, R.id.player_setting_popup_calibrate_stereo, IPlayerSettingChanged::onCalibrateStereoClicked);
        mClearAllFreeCaptureRow = actionRow(contentView, R.id.player_setting_popup_clear_all_free_capture,
                IPlayerSettingChanged::onClearAllFreeCaptureClicked);
        mTutorialRow = actionRow(contentView, R.id.player_setting_popup_tutorial, IPlayerSettingChanged::onTutorialClicked);
        mFileInfoRow = actionRow(contentView, R.id.player_setting_popup_file_info, IPlayerSettingChanged::onFileInfoClicked);
        actionRow(contentView, R.id.player_setting_popup_delete, IPlayerSettingChanged::onDeleteClicked);

        updateDownloadRow();
    }

    public void setPlayerSettingChangedListener(IPlayerSettingChanged listener) {
        mListener = listener;
    }

    // region switches

    public boolean isAntiShakeOn() {
        return mAntiShake.isOn();
    }

    public void setAntiShakeOn(boolean on) {
        mAntiShake.setOn(on);
    }

    public void setAntiShakeVisibility(boolean visible) {
        mAntiShake.setVisible(visible);
    }

    public boolean isDirectionalAntiShakeOn() {
        return mDirectionalAntiShake.isOn();
    }

    public void setDirectionalAntiShakeOn(boolean on) {
        mDirectionalAntiShake.setOn(on);
    }

    public void setDirectionalAntiShakeVisibility(boolean visible) {
        mDirectionalAntiShake.setVisible(visible);
    }

    /** Auto level (gyro auto fix). */
    public void setAutoFixOn(boolean on) {
        mAutoFix.setOn(on);
    }

    public void setAutoFixVisibility(boolean visible) {
        mAutoFix.setVisible(visible);
    }

    public void setHDROn(boolean on) {
        mHDR.setOn(on);
    }

    public void setHDRVisibility(boolean visible) {
        mHDR.setVisible(visible);
    }

    public void setSeamlessOn(boolean on) {
        mSeamless.setOn(on);
    }

    public void setSeamlessVisibility(boolean visible) {
        mSeamless.setVisible(visible);
    }

    /** A disabled seamless switch shows dimmed and ignores taps (while a source loads). */
    public void setSeamlessEnabled(boolean enabled) {
        mSeamless.setEnabled(enabled);
    }

    public void setOffsetOptimizeOn(boolean on) {
        mOffsetOptimize.setOn(on);
    }

    public void setOffsetOptimizeVisibility(boolean visible) {
        mOffsetOptimize.setVisible(visible);
    }

    public void setRemovePurpleOn(boolean on) {
        mRemovePurple.setOn(on);
    }

    public void setLutOn(boolean on) {
        mLut.setOn(on);
    }

    public void setLutVisibility(boolean visible) {
        mLut.setVisible(visible);
    }

    public void setLogoOn(boolean on) {
        mLogo.setOn(on);
    }

    public void setLogoVisibility(boolean visible) {
        mLogo.setVisible(visible);
    }

    /** The drifter optimization switch (its row is not shown by any caller yet). */
    public boolean isDrifferOptimizeOn() {
        return mDrifferOptimize.isOn();
    }

    // endregion

    // region actions

    public void setDashBoardItemVisibility(boolean visible) {
        mDashBoardRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCalibrateStereoVisibility(boolean visible) {
        mCalibrateStereoRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setClearAllFreeCaptureVisibility(boolean visible) {
        mClearAllFreeCaptureRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTutorialVisibility(boolean visible) {
        mTutorialRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFileInfoVisibility(boolean visible) {
        mFileInfoRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Not downloaded: the row offers the download; downloading: it shows the progress; downloaded: it hides. */
    public void setDownloadFromCameraStatus(CameraWorkDownloadStatus status) {
        mDownloadStatus = status == null ? CameraWorkDownloadStatus.DOWNLOADED : status;
        updateDownloadRow();
    }

    /** The download's progress, 0..100 (shown while downloading). */
    public void setDownloadFromCameraProgress(int progress) {
        mDownloadProgress = Math.max(0, Math.min(100, progress));
        updateDownloadRow();
    }

    private void updateDownloadRow() {
        switch (mDownloadStatus) {
            case UNDOWNLOADED:
                mDownloadRow.setVisibility(View.VISIBLE);
                mDownloadRow.setEnabled(true);
                mDownloadStatusText.setText("");
                break;
            case DOWNLOADING:
                mDownloadRow.setVisibility(View.VISIBLE);
                mDownloadRow.setEnabled(false);
                mDownloadStatusText.setText(FrameworksStringUtils.getInstance()
                        .getString(R.string.player_setting_popup_downloading, mDownloadProgress));
                break;
            case DOWNLOADED:
            default:
                mDownloadRow.setVisibility(View.GONE);
                break;
        }
    }

    // endregion

    private interface SwitchCallback {
        void onChanged(IPlayerSettingChanged listener, boolean isOn);
    }

    private interface ActionCallback {
        void onClicked(IPlayerSettingChanged listener);
    }

    private View actionRow(View contentView, int rowId, ActionCallback callback) {
        View row = contentView.findViewById(rowId);
        row.setOnClickListener(v -> {
            if (mListener != null) {
                callback.onClicked(mListener);
            }
        });
        return row;
    }

    /** A row with a title and a switch; a tap on the row flips the switch, then tells the listener. */
    private class SwitchRow {
        private final View mRow;
        private final CompoundButton mSwitch;

        SwitchRow(View contentView, int rowId, int switchId, SwitchCallback callback) {
            mRow = contentView.findViewById(rowId);
            mSwitch = contentView.findViewById(switchId);
            mRow.setOnClickListener(v -> {
                if (!mRow.isEnabled()) {
                    return;
                }
                mSwitch.setChecked(!mSwitch.isChecked());
                if (mListener != null) {
                    callback.onChanged(mListener, mSwitch.isChecked());
                }
            });
        }

        boolean isOn() {
            return mSwitch.isChecked();
        }

        void setOn(boolean on) {
            mSwitch.setChecked(on);
        }

        void setVisible(boolean visible) {
            mRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void setEnabled(boolean enabled) {
            mRow.setEnabled(enabled);
            mSwitch.setEnabled(enabled);
            mRow.setAlpha(enabled ? 1f : 0.4f);
        }
    }
}
