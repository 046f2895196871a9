/*
 * Runs a guided camera calibration that computes a new lens offset from four photos and lets the
 * user apply it to the camera. The user takes four photos in turn, and each one is downloaded
 * before the guide moves on. Camera callbacks append each finished capture to mWorkList and start
 * its download. Download events then move mGuideStep forward, and the step's ordinal doubles as
 * that capture's index in the list. After the fourth download the images go to a stitcher:
 * AutoStitcher for panorama, or StitcherManager on a background thread for VR180. The resulting
 * offset is shown next to the old one, and the confirm button writes it to EvoCamera.
 */
package com.melsatra.insta360evo.setting.stitch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.algorithm.Offset;
import com.melsatra.algorithm.StitcherManager;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.model.work.CameraWork;
import com.melsatra.insta360evo.model.work.FileManager;
import com.melsatra.insta360evo.model.work.OneWork;
import com.melsatra.insta360evo.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.insta360evo.view.player.StitchPlayerView;
import com.melsatra.insta360evo.view.player.VR180StitchPlayerView;
import com.melsatra.onecamera.render.RenderMode;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the EvoCamera status callback in initData and clears it in
 * onDestroyByFrameworks, so status changes reach it only while it is alive.
 */
public class SettingStitchActivity extends FrameworksActivity implements EvoCamera.IEvoCameraStatusChangeCallback {
    private static final String KEY_STITCH_TYPE = "key_stitch_type";
    private static final String KEY_STITCH_TITLE = "key_stitch_title";
    private static final Logger sLogger = Logger.getLogger(SettingStitchActivity.class);
    /**
     * Set only from onEvoCameraStatusChange, true while the preview status is OPENED; updateUI
     * copies it into the capture button's enabled state.
     */
    private boolean mIsEnableCapture;
    /**
     * Captures in the order they were taken, so the photo from step ONE is at index 0 and the
     * photo from FOUR is at index 3. Every entry's files are deleted in onDestroyByFrameworks.
     */
    private ArrayList<OneWork> mWorkList = new ArrayList<>();
    /**
     * Drives the whole screen: updateUI renders from it, and the download handler advances it one
     * ordinal at a time.
     */
    private GuideStep mGuideStep;
    private StitchPlayerView mPlayer;
    private FrameLayout mFlVr180PlayerOld;
    private FrameLayout mFlVr180PlayerNew;
    /**
     * mOldOffset is read from the camera in initData and is both the stitcher's input and the
     * "before" view. mNewOffset stays null until a stitch result arrives, and the confirm button
     * does nothing while it is null.
     */
    private String mOldOffset, mNewOffset;
    private Button mCapture;
    private TextView mGuideText;
    private TextView mStitchDesc;
    private TextView mTvVr180TitleOld;
    private TextView mTvVr180TitleNew;
    private TextView mTvReset;
    private TextView mTvStep;
    private TextView mSwitchOffset;
    private ImageView mGuideImage;
    private FrameLayout mPlayerContainer;
    private LinearLayout mLlVr180PlayerContainer;
    private LinearLayout mApplyContainer;
    private Button mApplyCancel;
    private Button mApplySure;
    private LinearLayout mLlResultContainer;
    private HeaderBar mHeaderBar;
    private StitchType mStitchType;
    private VR180StitchPlayerView mVr180PlayerOld;
    private VR180StitchPlayerView mVr180PlayerNew;
    /**
     * Holds the VR180 stitch subscription so onDestroyByFrameworks can unsubscribe if the
     * background stitch is still running.
     */
    private Subscription mVr180Subscribe;

    /**
     * The only shown way to start this screen; initData expects both extras, since it switches on
     * the stitch type it reads back.
     */
    public static void launch(Context context, StitchType stitchType, String title) {
        Intent intent = new Intent(context, SettingStitchActivity.class);
        intent.putExtra(KEY_STITCH_TYPE, stitchType);
        intent.putExtra(KEY_STITCH_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Chooses the guide images and text, the stitching engine, the result players, and which pair
     * of EvoCamera offset setters receive the result.
     */
    public enum StitchType {
        Panorama, Vr180,
    }

    /**
     * Order matters: the download handler moves to values()[ordinal + 1], and ONE to FOUR
     * (ordinals 0 to 3) index the captures in mWorkList. After FOUR comes STITCHING, and the
     * stitcher's success path sets RESULT directly.
     */
    public enum GuideStep {
        ONE, TWO, THREE, FOUR, STITCHING, RESULT,
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, otherwise each lookup
        // returns null.
        setContentView(R.layout.activity_setting_stitch);
        ((TextView) this.findViewById(R.id.setting_stitch_activity_switch_offset)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_origin));
        ((TextView) this.findViewById(R.id.setting_stitch_activity_apply_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) this.findViewById(R.id.setting_stitch_activity_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_des));
        ((TextView) this.findViewById(R.id.setting_stitch_activity_capture)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
        ((TextView) this.findViewById(R.id.setting_stitch_activity_apply_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) this.findViewById(R.id.setting_stitch_activity_guide_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_1));
        ((TextView) this.findViewById(R.id.setting_stitch_activity_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_stitch_apply_tip));
        mGuideText = ((TextView) this.findViewById(R.id.setting_stitch_activity_guide_text));
        mStitchDesc = ((TextView) this.findViewById(R.id.setting_stitch_activity_desc));
        mGuideImage = ((ImageView) this.findViewById(R.id.setting_stitch_activity_guide_image));
        mPlayerContainer = ((FrameLayout) this.findViewById(R.id.setting_stitch_activity_player_container));
        mApplyCancel = (Button) this.findViewById(R.id.setting_stitch_activity_apply_cancel);
        mCapture = ((Button) this.findViewById(R.id.setting_stitch_activity_capture));
        mSwitchOffset = (TextView) this.findViewById(R.id.setting_stitch_activity_switch_offset);
        mApplyContainer = (LinearLayout) this.findViewById(R.id.setting_stitch_activity_apply_container);
        mApplySure = (Button) this.findViewById(R.id.setting_stitch_activity_apply_sure);
        mLlResultContainer = (LinearLayout) this.findViewById(R.id.setting_stitch_activity_ll_result_contianer);
        mTvReset = (TextView) this.findViewById(R.id.setting_stitch_activity_reset);
        mTvStep = (TextView) this.findViewById(R.id.setting_stitch_activity_tv_step);
        mTvVr180TitleNew = (TextView) this.findViewById(R.id.setting_stitch_activity_vr180_new_title_tv);
        mTvVr180TitleOld = (TextView) this.findViewById(R.id.setting_stitch_activity_vr180_old_title_tv);
        mLlVr180PlayerContainer = (LinearLayout) this.findViewById(R.id.setting_stitch_activity_vr180_player_container_ll);
        mFlVr180PlayerOld = (FrameLayout) this.findViewById(R.id.setting_stitch_activity_vr180player_old_fl);
        mFlVr180PlayerNew = (FrameLayout) this.findViewById(R.id.setting_stitch_activity_vr180player_new_fl);
        mHeaderBar = (HeaderBar) this.findViewById(R.id.headerBar);
        // Runs last because it uses the views looked up above, such as mHeaderBar and mCapture.
        initData();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initData() {
        Intent intent = getIntent();
        // A switch further down runs on this value, so the extra must be present, as launch always
        // provides.
        mStitchType = (StitchType) intent.getSerializableExtra(KEY_STITCH_TYPE);
        String title = intent.getStringExtra(KEY_STITCH_TITLE);
        mHeaderBar.setTitle(title);
        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ONE has no break, so the first press logs the start event and then falls into
                // takeCapture like TWO to FOUR. In STITCHING and RESULT a press does nothing.
                switch (mGuideStep) {
                    case ONE:
                        SettingUmengAnalystic.settingDoStitch();
                    case TWO:
                    case THREE:
                    case FOUR:
                        takeCapture();
                        break;
                }
            }
        });
        // 进入拼接界面
        SettingUmengAnalystic.settingStitchEntered();
        // The step must be set before updateUI, which switches on it.
        mGuideStep = GuideStep.ONE;
        updateUI();
        mApplyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mApplySure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays inert until a stitch has succeeded. Panorama writes through the 2D setters
                // and Vr180 through the 3D ones.
                if (mNewOffset != null) {
                    switch (mStitchType) {
                        case Panorama:
                            EvoCamera.getInstance().setMediaOffset(mNewOffset, true);
                            // The origin offset is saved only if none is stored yet, so it keeps
                            // the offset that was active before the first applied calibration and
                            // later runs don't overwrite it. The reset button restores this value.
                            if (EvoCamera.getInstance().getOriginOffset() == null) {
                                EvoCamera.getInstance().setOriginOffset(mOldOffset);
                            }
                            break;
                        case Vr180:
                            EvoCamera.getInstance().setMediaOffset3D(mNewOffset);
                            if (EvoCamera.getInstance().getOriginOffset3D() == null) {
                                EvoCamera.getInstance().setOriginOffset3D(mOldOffset);
                            }
                            break;
                        default:
                            sLogger.e("apply sure btn, no match stitch type!");
                            break;
                    }
                    finish();
                }
            }
        });
        // Press-and-hold comparison: pressing shows the old offset and releasing shows the new
        // one. Returning true consumes the touch so ACTION_UP is delivered here. mPlayer exists
        // only once the panorama RESULT screen has created it, and this button is only made
        // visible there.
        mSwitchOffset.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                sLogger.d("onTouch ACTION_UP, set offset to " + mNewOffset);
                mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources()
                        .getDrawable(R.drawable.bg_stitch_origin_btn_n));
                mPlayer.setOffset(mNewOffset);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sLogger.d("onTouch ACTION_DOWN, set offset to " + mOldOffset);
                mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources()
                        .getDrawable(R.drawable.bg_stitch_origin_btn_p));
                mPlayer.setOffset(mOldOffset);
            }
            return true;
        });
        mTvReset.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_reset));
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the stored origin offset for the current type. Only Panorama shows this
                // button (see the switch below), so in practice the Vr180 branch is not reached
                // from the UI.
                switch (mStitchType) {
                    case Panorama:
                        String originOffset = EvoCamera.getInstance().getOriginOffset();
                        EvoCamera.getInstance().setMediaOffset(originOffset, true);
                        break;
                    case Vr180:
                        String originOffset3D = EvoCamera.getInstance().getOriginOffset3D();
                        EvoCamera.getInstance().setMediaOffset3D(originOffset3D);
                        break;
                    default:
                        sLogger.e("reset offset, no match stitch type!");
                        break;
                }
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_reset_success)));
            }
        });
        // Captures the offset in use now as the "old" value before any capture starts. Panorama
        // reads the 2D offset and Vr180 the 3D one.
        switch (mStitchType) {
            case Panorama:
                mTvReset.setVisibility(View.VISIBLE);
                mOldOffset = EvoCamera.getInstance().getMediaOffset();
                break;
            case Vr180:
                mOldOffset = EvoCamera.getInstance().getMediaOffset3D();
                mTvReset.setVisibility(View.GONE);
                break;
            default:
                sLogger.e("init old offset, no match stitch type!");
                break;
        }
        // The callback is registered before the preview is opened so that the preview-opened
        // status change, which enables the capture button, is not missed.
        EvoCamera.getInstance().setEvoCameraCallback(this);
        // The preview is always opened with the 2D media offset, converted by
        // Offset.convertOffset, even on the Vr180 path.
        EvoCamera.getInstance().openPreviewStream(
                CameraStreamResolution.CAMERA_STREAM_1088P,
                CameraStreamResolution.CAMERA_STREAM_1088P,
                0,
                RenderMode.directDecoding(),
                false, 0, false,
                Offset.convertOffset(10, EvoCamera.getInstance().getMediaOffset()));
    }

    /**
     * Storage state 0 starts a capture and shows the loading indicator, which stays up until a
     * status callback or download event hides it. States 1 and 2 and any other value only show a
     * message, so the step does not advance.
     */
    private void takeCapture() {
        switch (EvoCamera.getInstance().getStorageCardState()) {
            case 0:
                showLoading();
                EvoCamera.getInstance().startCapture(0, new byte[0]);
                break;
            case 1:
                showToast(new InstaToast().setInfoText(R.string.setting_stitch_sd_card_nocard));
                break;
            case 2:
                showToast(new InstaToast().setInfoText(R.string.setting_stitch_sd_card_nospace));
                break;
            default:
                showToast(new InstaToast().setInfoText(R.string.setting_stitch_capture_fail));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPlayer is created only in the panorama RESULT state, so earlier resumes skip it.
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // 关闭预览流
        EvoCamera.getInstance().closePreviewStream();
        // Clearing the callback stops camera status changes from reaching this activity after it
        // is destroyed.
        EvoCamera.getInstance().setEvoCameraCallback(null);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        if (mVr180PlayerOld != null) {
            mVr180PlayerOld.onDestroy();
        }
        if (mVr180PlayerNew != null) {
            mVr180PlayerNew.onDestroy();
        }
        // Deletes every capture taken in this session, on whichever path the screen closes.
        FileManager.getInstance().deleteOneWorkList(mWorkList, true, true);
        // Stops a VR180 stitch that is still in flight, so its main-thread callbacks don't touch a
        // destroyed activity.
        if (mVr180Subscribe != null && !mVr180Subscribe.isUnsubscribed()) {
            mVr180Subscribe.unsubscribe();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Panorama player resources are released as soon as finish is called, before
        // onDestroyByFrameworks runs.
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // On the result screen Back is ignored, so the user has to choose cancel or confirm. On
        // every other step Back asks for confirmation before leaving.
        if (mGuideStep == GuideStep.RESULT) {
            return;
        }
        showConfirmDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent cameraStatusChangeEvent) {
        // Closes the screen when a status-change event arrives with no error and the camera is not
        // ready, because captures can't continue without it.
        if (cameraStatusChangeEvent.getEventId() == EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE &&
                cameraStatusChangeEvent.getErrorCode() == 0 &&
                !EvoCamera.getInstance().isReady()) {
            finish();
        }
    }

    @Override
    public void onEvoCameraStatusChange() {
        // Re-evaluates capture availability only when the preview status actually changed, then
        // refreshes the button through updateUI.
        if (EvoCamera.getInstance().onPreviewStatusChanged()) {
            mIsEnableCapture = EvoCamera.getInstance().getPreviewStatus() == EvoCamera.PreviewStatus.OPENED;
            updateUI();
        }
        // Handles the end of a capture. On success the photo's path becomes a new OneWork that is
        // appended to mWorkList and downloaded; the step advances later, in
        // onWorkDownloadResultEvent. On error the loading indicator is dropped and the user stays
        // on the same step.
        if (EvoCamera.getInstance().getChangedCameraWorkingType() == EvoCamera.CameraWorkingType.CAPTURE
                && !EvoCamera.getInstance().isCapturing()) {
            if (EvoCamera.getInstance().getCameraWorkingErrorCode() == 0) {
                String capturePath = EvoCamera.getInstance().getCapturePath();
                if (capturePath != null) {
                    OneWork work = new OneWork();
                    work.setCameraWork(new CameraWork(capturePath));
                    mWorkList.add(work);
                    work.startDownloadCameraWork();
                }
            } else {
                showToast(new InstaToast()
                        .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.capture_fail))
                        .setErrorCode(EvoCamera.getInstance().getCameraWorkingErrorCode()));
                hideLoading();
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        // Only download results with this event id are handled. A work that is not valid, or
        // whose download failed, is dropped from the list when it is the current step's capture,
        // so that step can be taken again.
        if (event.getEventId() == -109) {
            IWork work = event.getWork();
            if (!work.isValid() || event.getErrorCode() != 0) {
                // The size check guards the index. Example: on step TWO (ordinal 1), a failure for
                // the work at index 1 removes it, leaving one entry, so the next capture again
                // lands at index 1.
                if (mGuideStep.ordinal() < mWorkList.size() && mWorkList.get(mGuideStep.ordinal()) == work) {
                    ArrayList<OneWork> invalidWorks = new ArrayList<>();
                    invalidWorks.add(mWorkList.remove(mGuideStep.ordinal()));
                    FileManager.getInstance().deleteOneWorkList(invalidWorks, true, true);
                    hideLoading();
                    showToast(new InstaToast().setInfoText(R.string.setting_stitch_capture_fail));
                    updateUI();
                }
                return;
            }
            // Only the download for the current step advances the guide. Example: on FOUR (ordinal
            // 3) with four captures, the step becomes STITCHING (ordinal 4), and the loading
            // indicator is shown again while the stitcher runs.
            if (mWorkList.get(mGuideStep.ordinal()) == work) {
                hideLoading();
                mGuideStep = GuideStep.values()[mGuideStep.ordinal() + 1];
                if (mGuideStep == GuideStep.STITCHING) {
                    showLoading();
                    showToast(new InstaToast().setInfoText(R.string.stitch_calculating));
                    switch (mStitchType) {
                        case Panorama:
                            startStitch();
                            break;
                        case Vr180:
                            startVr180Stitch();
                            break;
                    }
                }
                updateUI();
            }
        }
    }

    /**
     * Renders the current step. Steps ONE to FOUR differ only in image, text and step number, and
     * STITCHING reuses FOUR's display. RESULT hides the guide and builds the result players.
     */
    private void updateUI() {
        switch (mGuideStep) {
            case ONE:
                mGuideImage.setImageResource(mStitchType == StitchType.Panorama ?
                        R.drawable.ic_setting_stitching_01 : R.drawable.ic_setting_stitching_01_vr180);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(
                        mStitchType == StitchType.Panorama ? R.string.stitch_guide_text_1 : R.string.stitch_guide_text_1_vr180));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo_start));
                // Each step re-applies mIsEnableCapture, so the button follows the preview state
                // whenever updateUI runs.
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                // The step number passed here is what the user sees, 1 to 4, not the enum ordinal.
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 1));
                break;
            case TWO:
                mGuideImage.setImageResource(mStitchType == StitchType.Panorama ?
                        R.drawable.ic_setting_stitching_02 : R.drawable.ic_setting_stitching_02_vr180);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_2));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 2));
                break;
            case THREE:
                mGuideImage.setImageResource(mStitchType == StitchType.Panorama ?
                        R.drawable.ic_setting_stitching_03 : R.drawable.ic_setting_stitching_03_vr180);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_3));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 3));
                break;
            case FOUR:
            case STITCHING:
                mGuideImage.setImageResource(mStitchType == StitchType.Panorama ?
                        R.drawable.ic_setting_stitching_04 : R.drawable.ic_setting_stitching_04_vr180);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_3));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo_calculate));
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 4));
                break;
            case RESULT:
                mGuideImage.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mCapture.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mStitchDesc.setVisibility(View.GONE);
                mApplyContainer.setVisibility(View.VISIBLE);
                mLlResultContainer.setVisibility(View.VISIBLE);
                // Panorama shows one player with the offset toggle; Vr180 shows two players side
                // by side with titles.
                switch (mStitchType) {
                    case Panorama:
                        mPlayerContainer.setVisibility(View.VISIBLE);
                        mSwitchOffset.setVisibility(View.VISIBLE);
                        initPlayer();
                        break;
                    case Vr180:
                        mLlVr180PlayerContainer.setVisibility(View.VISIBLE);
                        mTvVr180TitleOld.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_vr180_stitch_result_title_old));
                        mTvVr180TitleNew.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_vr180_stitch_result_title_new));
                        initVr180Player();
                        break;
                }
                break;
        }
    }

    /**
     * Both players load the same photo, the last capture in mWorkList. They differ only in the
     * offset each one applies once its source has loaded: old on the left, new on the right.
     */
    private void initVr180Player() {
        mVr180PlayerOld = new VR180StitchPlayerView(this);
        mVr180PlayerNew = new VR180StitchPlayerView(this);
        mFlVr180PlayerOld.addView(mVr180PlayerOld, 0);
        mFlVr180PlayerNew.addView(mVr180PlayerNew, 0);
        // 播放本地文件
        IWork work = mWorkList.get(mWorkList.size() - 1);
        mVr180PlayerOld.playWork(work);
        mVr180PlayerNew.playWork(work);
        // 加载完成后设置 offset
        mVr180PlayerOld.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The offset is applied only after loading finishes, because the listener can fire
                // while loading is still in progress.
                if (!mVr180PlayerOld.isLoadingSource()) {
                    mVr180PlayerOld.setOffset(mOldOffset);
                }
            }

            @Override
            public void onRenderSurfaceSizeChanged(int w, int h) {
            }

            @Override
            public void onVideoProgressChanged(long position, long duration) {
            }

            @Override
            public void onVideoStopped() {

            }
        });
        mVr180PlayerNew.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                if (!mVr180PlayerNew.isLoadingSource()) {
                    mVr180PlayerNew.setOffset(mNewOffset);
                }
            }

            @Override
            public void onRenderSurfaceSizeChanged(int w, int h) {
            }

            @Override
            public void onVideoProgressChanged(long position, long duration) {
            }

            @Override
            public void onVideoStopped() {

            }
        });
    }

    /**
     * Shows the last capture with the stitched offset. The touch listener on mSwitchOffset swaps
     * it to the old offset while held.
     */
    private void initPlayer() {
        mPlayer = new StitchPlayerView(this);
        mPlayerContainer.addView(mPlayer, 0);
        // 播放本地文件
        mPlayer.playWork(mWorkList.get(mWorkList.size() - 1));
        // 加载完成后设置 offset
        mPlayer.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onRenderAfter() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The new offset is applied once loading ends; mNewOffset is already set because
                // onResult assigns it before updateUI builds this player.
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.setOffset(mNewOffset);
                }
            }

            @Override
            public void onRenderSurfaceSizeChanged(int w, int h) {
            }

            @Override
            public void onVideoProgressChanged(long position, long duration) {
            }

            @Override
            public void onVideoStopped() {

            }
        });
    }

    /**
     * Parses the old offset to read lens 0's offset version and passes it to the stitcher with the
     * old offset and the four captures in step order (indices 0 to 3).
     */
    private void startStitch() {
        FishEyeMode fishEyeMode = FishEyeMode.parseOffset(mOldOffset);
        IFishEyeLens lens = fishEyeMode.getLens(0);
        int version = lens.getOffsetVersion();
        new AutoStitcher.Builder()
                .setOffset(mOldOffset)
                .setVersion(version)
                .setLensType(LENSTYPE.EVO_LA080)
                .addImage(mWorkList.get(0).getLocalWork().getUrlForParse())
                .addImage(mWorkList.get(1).getLocalWork().getUrlForParse())
                .addImage(mWorkList.get(2).getLocalWork().getUrlForParse())
                .addImage(mWorkList.get(3).getLocalWork().getUrlForParse())
                .build()
                .start(this, new AutoStitcher.Callback() {
                    @Override
                    public void onError(String errorMsg) {
                        // Results can arrive after the user has left. Finishing or destroyed
                        // activities ignore them, which also keeps analytics from counting them.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        // 拼接失败
                        SettingUmengAnalystic.settingStitchError();
                        // UI work is posted with runOnUiThread, so it runs on the main thread
                        // whichever thread the stitcher calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showToast(new InstaToast().setInfoText(R.string.stitch_fail));
                            }
                        });
                    }

                    @Override
                    public void onResult(String offset, double matcherTime, float score) {
                        sLogger.d("force: success ----> offset:" + offset + " matcherTime:" + matcherTime + " score:" + score);
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        SettingUmengAnalystic.settingStitchSuccess();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showToast(new InstaToast().setInfoText(R.string.stitch_success));
                                // Assigned before the step changes, so the player built by
                                // updateUI starts with the new offset.
                                mNewOffset = offset;
                                mGuideStep = GuideStep.RESULT;
                                updateUI();
                            }
                        });
                    }
                });
    }

    /**
     * Runs StitcherManager on an io thread and delivers results on the main thread. Parameters
     * come from the old offset and the first capture's width and height; all captures in mWorkList
     * are passed as images.
     */
    private void startVr180Stitch() {
        mVr180Subscribe = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                StitcherManager manager = new StitcherManager(SettingStitchActivity.this);
                String[] images = new String[mWorkList.size()];
                String offset = mOldOffset;
                manager.initParams(offset, mWorkList.get(0).getWidth(), mWorkList.get(0).getHeight());
                manager.setFixedOption(true, false, false);
                for (int i = 0; i < mWorkList.size(); i++) {
                    images[i] = mWorkList.get(i).getUrlForParse();
                }
                manager.setImage(images);
                String offset3D = manager.getOffset();
                sLogger.d("stitch finish offset: " + offset3D);
                try {
                    // finalize is declared to throw Throwable, so it has to be caught; a failure
                    // there is only printed and does not discard the computed offset.
                    manager.finalize();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // onNext always fires before the terminal event, so mNewOffset is set first. When
                // the offset is null, onNext stores null and then onError fires, which leaves the
                // confirm button inert and the step at STITCHING.
                subscriber.onNext(offset3D);
                if (offset3D != null) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        sLogger.d("vr180 stitch onCompleted!");
                        hideLoading();
                        showToast(new InstaToast().setInfoText(R.string.stitch_success));
                        // Moving to RESULT here makes updateUI build the two VR180 players, which
                        // read mNewOffset already set by onNext.
                        mGuideStep = GuideStep.RESULT;
                        updateUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        sLogger.e("vr180 stitch onError!");
                        hideLoading();
                        // On failure the step stays at STITCHING, where the capture button does
                        // nothing, so the user can only leave.
                        showToast(new InstaToast().setInfoText(R.string.stitch_fail));
                    }

                    @Override
                    public void onNext(String offset) {
                        sLogger.d("vr180 stitch onNext offset: " + offset);
                        mNewOffset = offset;
                    }
                });
    }

    /**
     * Confirming leaves the screen and cancelling just closes the dialog; onDestroyByFrameworks
     * then deletes the captures.
     */
    public void showConfirmDialog() {
        ComponentConfirmDialog componentConfirmDialog = new ComponentConfirmDialog(this);
        componentConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_stitch_not_finish));
        componentConfirmDialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        componentConfirmDialog.showDialog();
    }

    /**
     * Toasts on this screen use the light theme.
     */
    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }
}
