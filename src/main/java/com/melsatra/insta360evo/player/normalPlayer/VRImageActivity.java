/*
 * Shows a list of works one at a time in a full-screen VR180VRImagePlayerView, with arrows to step
 * through the valid ones, a popup seek bar for window brightness and overlay controls that a tap
 * toggles. Callers pass a start work id and an id array. Setup waits for the first window focus:
 * the layout is sized to 16:9, the list is built and the start work is played. A work with no
 * local copy is downloaded first, and the download result event plays it. mWork is the work on
 * screen; navigation, both event handlers and finish read it, and finish returns its id as the
 * result while it is still valid.
 */
package com.melsatra.insta360evo.player.normalPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.player.popupwindow.SeekBarPopupWindow;
import com.melsatra.insta360evo.view.player.VR180VRImagePlayerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class VRImageActivity extends FrameworksActivity {

    private static final String KEY_FROM = "player_activity_from";
    private static final String KEY_WORK_ID = "work_id";
    private static final String KEY_WORK_IDS = "work_ids";
    /**
     * Extra in the result intent that finish sets, holding the id of the work last shown.
     */
    public static final String KEY_RESULT_WORK_ID = "result_work_id";

    private LinearLayout mLayoutBottomBar;
    private FrameLayout mLayoutCenterMenu;
    ImageView mIvNext;
    ImageView mIvPrevious;
    private ImageView mIvBack;
    private ImageView mIvBrightness;
    VR180VRImagePlayerView mPlayerView;

    private SeekBarPopupWindow mBrightnessSeekBarPopupWindow;
    private FrameLayout mPlayerContainer;
    private FrameLayout mMainLayout;
    /**
     * Guards the one-time setup in onWindowFocusChanged, which runs on every focus change; without
     * it, the list would be rebuilt and the work replayed each time focus came back.
     */
    private boolean mIsInit = true;

    private ArrayList<IWork> mWorkList;
    private IWork mWork;
    private boolean mIsShowOperationUi;
    /**
     * Window brightness from 0 to 1. It starts from the system setting, the seek bar changes it,
     * and the popup shows it scaled to 0–100.
     */
    private float mCurBrightness;
    /**
     * Bound to the main looper, so the auto-hide runnable touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted once, 3 s after setup. hideOperationUI and onDestroy remove it, so it never fires
     * after the controls were hidden by hand or the activity is gone.
     */
    private Runnable mHideOperationUIRunnable = new Runnable() {
        @Override
        public void run() {
            hideOperationUI();
        }
    };

    /**
     * KEY_FROM records the caller's simple class name. If the work built from workId is not found
     * in the list built from workIds, both arrows stay hidden, because the neighbour lookups
     * return null.
     */
    public static void launch(Context context, int workId, int[] workIds) {
        Intent intent = new Intent(context, VRImageActivity.class);
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_WORK_IDS, workIds);
        context.startActivity(intent);
    }

    /**
     * Same extras as launch; the caller gets KEY_RESULT_WORK_ID back in onActivityResult once
     * finish runs.
     */
    public static void launchForResult(Activity activity, int workId, int[] workIds, int requestCode) {
        Intent intent = new Intent(activity, VRImageActivity.class);
        intent.putExtra(KEY_FROM, activity.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_WORK_IDS, workIds);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only builds views and listeners here; the work is loaded on first window focus.
     */
    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_vr_image);
        mMainLayout = findViewById(R.id.player_vr_main_layout);
        mLayoutBottomBar = findViewById(R.id.player_vr_image_bar);
        mLayoutCenterMenu = findViewById(R.id.player_vr_center_menu);
        mPlayerContainer = findViewById(R.id.player_vr_image_player_container);
        mIvPrevious = findViewById(R.id.player_vr_video_previous);
        mIvNext = findViewById(R.id.player_vr_video_next);
        mIvBrightness = findViewById(R.id.player_vr_brightness);
        mIvBack = findViewById(R.id.player_vr_image_back);
        mIvBack.setOnClickListener(v -> finish());
        mIvNext.setOnClickListener(v -> playNext());
        mIvPrevious.setOnClickListener(v -> playPrevious());
        // The tap is dropped while the popup is showing or reports it was dismissed just now, so
        // it is not reopened right after it closes.
        mIvBrightness.setOnClickListener(v -> {
            if (mBrightnessSeekBarPopupWindow != null) {
                if (mBrightnessSeekBarPopupWindow.isShowing() || mBrightnessSeekBarPopupWindow.isDismissJustNow()) {
                    return;
                }
            }
            showBrightnessSeekBar();
        });
        // Created in code and added to the container at the end of this method, filling it.
        mPlayerView = new VR180VRImagePlayerView(this);
        mPlayerView.setOnNotifyOrientationNeedChangedListener(reqOrientation -> {
            setRequestedOrientation(reqOrientation);
        });
        // A tap on the player toggles the overlay controls.
        mPlayerView.setVR180VRImagePlayerViewListener(new VR180VRImagePlayerView.IVR180VRImagePlayerViewListener() {
            @Override
            public void onGestureTagUp() {
                if (mIsShowOperationUi) {
                    hideOperationUI();
                } else {
                    showOperationUI();
                }
            }
        });
        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                if (mPlayerView.isLoadingExtraData()) {
                    // Cancelling the loading dialog closes the activity.
                    showLoading(true, dialog -> finish());
                }
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The loading indicator goes once the source is loaded. Both arrows are disabled
                // while a source loads, so the user cannot switch works mid-load; the change is
                // posted to the UI thread.
                if (!mPlayerView.isLoadingSource()) {
                    hideLoading();
                }
                runOnUiThread(() -> {
                    mIvPrevious.setEnabled(!mPlayerView.isLoadingSource());
                    mIvNext.setEnabled(!mPlayerView.isLoadingSource());
                });
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onVideoProgressChanged(long progress, long total) {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderAfter() {

            }
        });
        mPlayerContainer.addView(mPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while resumed; onPause turns this off.
        setScreenAlwaysWaked(true);
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsInit) {
            mIsInit = false;
            int[] size = FrameworksSystemUtils.getScreenSize(2);
            ViewGroup.LayoutParams params = mMainLayout.getLayoutParams();
            // Fits the largest 16:9 box into the screen size, using integer division. For
            // 2400×1080: 2400/16*9=1350 is not below 1080, so the box is 1920×1080. For 1080×2400:
            // 1080/16*9=603 is below 2400, so the box is 1080×603.
            if ((size[0] / 16 * 9) < size[1]) {
                params.width = size[0];
                params.height = size[0] / 16 * 9;
            } else {
                params.width = size[1] / 9 * 16;
                params.height = size[1];
            }
            mMainLayout.setLayoutParams(params);
            // -1 is used when the extra is missing.
            IWork work = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));
            mWorkList = new ArrayList<>();
            mWorkList.addAll(WorkFactory.get(getIntent().getIntArrayExtra(KEY_WORK_IDS)));
            playWork(work);
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.vr_image_toast)));
            // adjust brightness
            try {
                // The system setting runs 0–255 and is scaled to the 0–1 window override; for
                // example, 128 gives about 0.502. If the setting is missing, mCurBrightness stays
                // 0, the window keeps its default and the seek bar opens at 0.
                mCurBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = mCurBrightness;
                window.setAttributes(layoutParams);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // The controls are shown at first, then hidden after 3000 ms.
            showOperationUI();
            updateUI();
            mHandler.postDelayed(mHideOperationUIRunnable, 3000);
        }
    }

    @Override
    protected void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        setScreenAlwaysWaked(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mHideOperationUIRunnable);
        if (mPlayerView != null) {
            mPlayerView.setPlayerViewListener(null);
            mPlayerView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    /**
     * Recomputes every control from current state and is called after each change. An arrow is
     * hidden when there is no valid neighbour, and the brightness icon becomes a close icon while
     * the popup is open.
     */
    private void updateUI() {
        mIvPrevious.setVisibility(getPreviousWork() == null ? View.GONE : View.VISIBLE);
        mIvNext.setVisibility(getNextWork() == null ? View.GONE : View.VISIBLE);
        if (mBrightnessSeekBarPopupWindow != null && mBrightnessSeekBarPopupWindow.isShowing()) {
            mIvBrightness.setImageResource(R.drawable.ic_vr_player_close);
        } else {
            mIvBrightness.setImageResource(R.drawable.ic_vr_player_brightness);
        }
        if (mIsShowOperationUi) {
            mLayoutCenterMenu.setVisibility(View.VISIBLE);
            mLayoutBottomBar.setVisibility(View.VISIBLE);
            mIvBack.setVisibility(View.VISIBLE);
        } else {
            mLayoutCenterMenu.setVisibility(View.GONE);
            mLayoutBottomBar.setVisibility(View.GONE);
            mIvBack.setVisibility(View.GONE);
        }
    }

    /**
     * A null work, such as a step past either end, is ignored. mWork is set before a download
     * starts, so the download event can match it.
     */
    private void playWork(IWork work) {
        if (work == null) {
            return;
        }
        mWork = work;
        if (mWork.containLocalWork()) {
            mPlayerView.playWork(mWork);
        } else {
            showLoading();
            // The result arrives in onWorkDownloadResultEvent, which calls playWork again on
            // success.
            mWork.startDownloadCameraWork();
        }
        updateUI();
    }

    private void playNext() {
        if (mPlayerView == null) return;
        playWork(getNextWork());
    }

    private void playPrevious() {
        if (mPlayerView == null) return;
        playWork(getPreviousWork());
    }

    /**
     * Scans forward from the current work, skipping invalid ones. With [A, B(invalid), C] and A
     * shown, it returns C; with C shown, it returns null.
     */
    private IWork getNextWork() {
        int index = mWorkList.indexOf(mWork);
        if (index == -1) {
            return null;
        }
        while (true) {
            index++;
            if (index >= mWorkList.size()) {
                return null;
            }
            IWork next = mWorkList.get(index);
            if (next.isValid()) {
                return next;
            }
        }
    }

    /**
     * Mirror of getNextWork scanning backward; with [A(invalid), B] and B shown, it returns null.
     */
    private IWork getPreviousWork() {
        int index = mWorkList.indexOf(mWork);
        if (index == -1) {
            return null;
        }
        while (true) {
            index--;
            if (index < 0) {
                return null;
            }
            IWork previous = mWorkList.get(index);
            if (previous.isValid()) {
                return previous;
            }
        }
    }

    private void showBrightnessSeekBar() {
        // The popup is created once and reused. Its listener maps progress 0–100 to 0–1, so 40
        // gives 0.4. Closing it refreshes the icon through updateUI.
        if (mBrightnessSeekBarPopupWindow == null) {
            mBrightnessSeekBarPopupWindow = new SeekBarPopupWindow();
            mBrightnessSeekBarPopupWindow.setOnProgressChangeListener(progress -> {
                mCurBrightness = progress / 100f;
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = mCurBrightness;
                window.setAttributes(layoutParams);
            });
            mBrightnessSeekBarPopupWindow.setMax(100);
            mBrightnessSeekBarPopupWindow.setOnDismissListener(this::updateUI);
        }
        // Truncated; 0.502 becomes 50.
        mBrightnessSeekBarPopupWindow.setProgress((int) (mCurBrightness * 100));
        // The content is measured before it is shown, so its size is known for the offsets below.
        mBrightnessSeekBarPopupWindow.getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mBrightnessSeekBarPopupWindow.getWidth()), View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(mBrightnessSeekBarPopupWindow.getHeight()), View.MeasureSpec.UNSPECIFIED));
        // xoff centres the popup over the icon. showAsDropDown places it below the anchor, so yoff
        // lifts it by its own height plus the icon's, putting it just above. For a 48×48 icon and
        // a 200×300 popup, xoff=-76 and yoff=-348.
        int xoff = (mIvBrightness.getWidth() - mBrightnessSeekBarPopupWindow.getContentView().getMeasuredWidth()) / 2;
        int yoff = -(mBrightnessSeekBarPopupWindow.getContentView().getMeasuredHeight() + mIvBrightness.getHeight());
        mBrightnessSeekBarPopupWindow.showAsDropDown(mIvBrightness, xoff, yoff, Gravity.START);
        updateUI();
    }

    /**
     * No auto-hide timer is posted here, so only the first display of the controls hides on its
     * own.
     */
    private void showOperationUI() {
        mIsShowOperationUi = true;
        updateUI();
    }

    private void hideOperationUI() {
        mIsShowOperationUi = false;
        // The brightness popup belongs to the overlay, so it closes with it.
        if (mBrightnessSeekBarPopupWindow != null && mBrightnessSeekBarPopupWindow.isShowing()) {
            mBrightnessSeekBarPopupWindow.dismiss();
        }
        mHandler.removeCallbacks(mHideOperationUIRunnable);
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        // Only events with this id for the work currently shown are handled, so downloads of other
        // works finishing late are ignored. The photo branch and a failed video download hide the
        // loading indicator.
        if (event.getEventId() == -109) {
            if (event.getWork() != mWork) {
                return;
            }
            int errorCode = event.getErrorCode();
            if (mWork.isPhoto()) {
                sLogger.d("mWork(photo) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
                hideLoading();
                // On success, playWork runs again for the same work, which plays it if it now has
                // a local copy.
                if (errorCode == 0) {
                    playWork(mWork);
                } else {
                    showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            } else {
                sLogger.d("mWork(video) download finish, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", errorCode: " + errorCode);
                // On video success, the loading indicator stays up; onSourceLoadStatusChanged
                // hides it once the player is no longer loading the source.
                if (errorCode == 0) {
                    playWork(mWork);
                } else {
                    hideLoading();
                    showToast(new InstaToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // Acts only on this event id with error code 0 for the work on screen; if that work is no
        // longer valid, the activity closes.
        if (event.getEventId() == -111) {
            if (event.getErrorCode() != 0) {
                return;
            }
            if (mWork != event.getWork()) {
                return;
            }
            if (!mWork.isValid()) {
                finish();
            }
        }
    }

    /**
     * The result is RESULT_OK with the work id only when the current work exists and is valid. If
     * onWorkValidChangeEvent closed the activity because the work became invalid, the caller gets
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        if (mWork != null && mWork.isValid()) {
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_WORK_ID, mWork.getId());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }
}
