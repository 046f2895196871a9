/*
 * Edits where one capture mode streams to. The radio group picks a platform, and the panel below
 * it holds either an RTMP address or the YouTube account and broadcast. Typed addresses and
 * YouTube changes are written to LiveManager as they happen, per capture mode and platform. The
 * chosen platform itself is saved only by confirm. mPlatform follows the checked button, and
 * mYtLiveInfo is the one YouTube record that the account picker, the broadcast event and confirm
 * all update.
 */
package com.melsatra.insta360evo.live.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;
import com.melsatra.insta360evo.live.LiveManager;
import com.melsatra.insta360evo.live.liveinfo.LiveInfo;
import com.melsatra.insta360evo.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360evo.live.platform.LivePlatform;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chooses where the capture mode (extra "capture_mode") streams to. Facebook, Weibo and a custom
 * server take the RTMP address (server URL with stream key) the user copies from the platform.
 * YouTube takes a Google account of the phone and a broadcast made or edited in BroadcastActivity,
 * which posts the broadcast on EventBus when it is saved. Done saves the choice through LiveManager;
 * the capture screen loads it when it comes back to the front.
 */
public class LiveChoiceActivity extends FrameworksActivity {

    /**
     * Request code for the system account picker, matched again in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_ACCOUNT = 1;

    private CaptureActivity.CaptureMode mCaptureMode;
    /**
     * Platform number of the checked radio button; the change listener reads it as the platform
     * being left before it reassigns it.
     */
    private int mPlatform;
    /**
     * Changed in place and saved as account and broadcast arrive; it is replaced by a new record
     * only when a different account is picked.
     */
    private YtLiveInfo mYtLiveInfo;

    private RadioGroup mPlatformGroup;
    private View mRtmpPanel;
    private EditText mRtmpUrl;
    private View mYouTubePanel;
    private TextView mYouTubeAccount;
    private TextView mYouTubeBroadcast;
    private Button mYouTubeBroadcastBtn;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_live_choice);
        ((HeaderBar) findViewById(R.id.live_choice_header)).setTitle(getString(R.string.live_choice_title));
        // editBroadcast sends the mode on to BroadcastActivity under this same key.
        mCaptureMode = (CaptureActivity.CaptureMode) getIntent().getSerializableExtra(BroadcastActivity.CAPTURE_MODE);
        if (mCaptureMode == null) {
            mCaptureMode = CaptureActivity.CaptureMode.LIVE;
        }
        LiveInfo youTubeInfo = LiveManager.getLiveInfo(mCaptureMode, LivePlatform.YOUTUBE);
        // No stored record, or one that is not a YtLiveInfo, gives an empty record, so account and
        // broadcast both read as unset.
        mYtLiveInfo = youTubeInfo instanceof YtLiveInfo ? (YtLiveInfo) youTubeInfo : new YtLiveInfo();

        mPlatformGroup = findViewById(R.id.live_choice_platform_group);
        mRtmpPanel = findViewById(R.id.live_choice_rtmp_panel);
        mRtmpUrl = findViewById(R.id.live_choice_rtmp_url);
        mYouTubePanel = findViewById(R.id.live_choice_youtube_panel);
        mYouTubeAccount = findViewById(R.id.live_choice_youtube_account);
        mYouTubeBroadcast = findViewById(R.id.live_choice_youtube_broadcast);
        mYouTubeBroadcastBtn = findViewById(R.id.live_choice_youtube_broadcast_btn);

        findViewById(R.id.live_choice_youtube_choose_account).setOnClickListener(v -> chooseAccount());
        mYouTubeBroadcastBtn.setOnClickListener(v -> editBroadcast());
        findViewById(R.id.live_choice_confirm).setOnClickListener(v -> confirm());

        mPlatform = LiveManager.getPlatform(mCaptureMode);
        // The button is checked before the listener is attached, so this first check does not run
        // keepRtmpUrl; that is why showPlatform is called by hand next.
        mPlatformGroup.check(getRadioId(mPlatform));
        showPlatform(mPlatform);
        mPlatformGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // This must come before mPlatform is reassigned: keepRtmpUrl files the field under
            // mPlatform, so in the other order the address typed for Weibo would be saved under
            // the newly checked platform.
            keepRtmpUrl();
            mPlatform = getPlatform(checkedId);
            showPlatform(mPlatform);
        });
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
    }

    /**
     * Any number that is not 0, 1 or 2 falls to the custom server button; for example, 7 shows as
     * RTMP.
     */
    private static int getRadioId(int platform) {
        switch (platform) {
            case LivePlatform.FACEBOOK:
                return R.id.live_choice_facebook;
            case LivePlatform.YOUTUBE:
                return R.id.live_choice_youtube;
            case LivePlatform.WEIBO:
                return R.id.live_choice_weibo;
            default:
                return R.id.live_choice_rtmp;
        }
    }

    /**
     * Reverse of getRadioId; any id not matched becomes RTMP.
     */
    private static int getPlatform(int radioId) {
        if (radioId == R.id.live_choice_facebook) {
            return LivePlatform.FACEBOOK;
        } else if (radioId == R.id.live_choice_youtube) {
            return LivePlatform.YOUTUBE;
        } else if (radioId == R.id.live_choice_weibo) {
            return LivePlatform.WEIBO;
        }
        return LivePlatform.RTMP;
    }

    /**
     * The RTMP field is reloaded from LiveManager for the platform shown, so a null record or a
     * null address gives an empty field.
     */
    private void showPlatform(int platform) {
        boolean youTube = platform == LivePlatform.YOUTUBE;
        mYouTubePanel.setVisibility(youTube ? View.VISIBLE : View.GONE);
        mRtmpPanel.setVisibility(youTube ? View.GONE : View.VISIBLE);
        if (youTube) {
            updateYouTube();
        } else {
            LiveInfo info = LiveManager.getLiveInfo(mCaptureMode, platform);
            mRtmpUrl.setText(info != null && info.rtmpUrl != null ? info.rtmpUrl : "");
        }
    }

    /** Keeps what was typed for the platform being left, so switching back shows it again. */
    private void keepRtmpUrl() {
        // YouTube has no address field, so leaving it writes nothing. The value is saved trimmed
        // even when it is empty or not an RTMP address; only confirm checks it.
        if (mPlatform != LivePlatform.YOUTUBE) {
            LiveInfo info = new LiveInfo();
            info.rtmpUrl = mRtmpUrl.getText().toString().trim();
            LiveManager.setLiveInfo(mCaptureMode, mPlatform, info);
        }
    }

    private void updateYouTube() {
        boolean hasAccount = !TextUtils.isEmpty(mYtLiveInfo.accountName);
        boolean hasBroadcast = !TextUtils.isEmpty(mYtLiveInfo.broadcastId);
        // The broadcast line shows the title, or the id when the title is empty. Without an
        // account the broadcast button is disabled, so no broadcast can be made or edited before
        // an account is chosen.
        mYouTubeAccount.setText(hasAccount ? getString(R.string.live_choice_youtube_account, mYtLiveInfo.accountName)
                : getString(R.string.live_choice_youtube_no_account));
        mYouTubeBroadcast.setText(hasBroadcast ? getString(R.string.live_choice_youtube_broadcast,
                TextUtils.isEmpty(mYtLiveInfo.title) ? mYtLiveInfo.broadcastId : mYtLiveInfo.title)
                : getString(R.string.live_choice_youtube_no_broadcast));
        mYouTubeBroadcastBtn.setText(hasBroadcast ? R.string.live_choice_youtube_edit : R.string.live_choice_youtube_create);
        mYouTubeBroadcastBtn.setEnabled(hasAccount);
    }

    @SuppressWarnings("deprecation")
    private void chooseAccount() {
        // The stored account is preselected in the picker; only accounts of type "com.google" are
        // offered.
        Account selected = TextUtils.isEmpty(mYtLiveInfo.accountName) ? null
                : new Account(mYtLiveInfo.accountName, mYtLiveInfo.accountType);
        Intent intent = AccountManager.newChooseAccountIntent(selected, null, new String[]{"com.google"},
                false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CHOOSE_ACCOUNT);
    }

    /**
     * Nothing comes back through onActivityResult; a saved broadcast arrives as the LiveBroadcast
     * event handled in onLiveBroadcastSaved.
     */
    private void editBroadcast() {
        Intent intent = new Intent(this, BroadcastActivity.class);
        intent.putExtra(BroadcastActivity.CAPTURE_MODE, mCaptureMode);
        // An empty id makes BroadcastActivity create a new broadcast.
        intent.putExtra("id", mYtLiveInfo.broadcastId == null ? "" : mYtLiveInfo.broadcastId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a missing intent changes nothing. Picking the same account again keeps the
        // stored broadcast. A different account starts a new record with no broadcast, and that
        // record is saved at once.
        if (requestCode == REQUEST_CHOOSE_ACCOUNT && resultCode == RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (!TextUtils.isEmpty(accountName) && !accountName.equals(mYtLiveInfo.accountName)) {
                // A broadcast belongs to the account that made it.
                mYtLiveInfo = new YtLiveInfo();
                mYtLiveInfo.accountName = accountName;
                mYtLiveInfo.accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                LiveManager.setLiveInfo(mCaptureMode, LivePlatform.YOUTUBE, mYtLiveInfo);
            }
            updateYouTube();
        }
    }

    /** BroadcastActivity saved a broadcast. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveBroadcastSaved(LiveBroadcast broadcast) {
        // The record is saved right away, so the broadcast is kept even if Done is never pressed.
        // A broadcast without a snippet leaves the title null, and updateYouTube then shows the
        // id.
        mYtLiveInfo.broadcastId = broadcast.getId();
        mYtLiveInfo.title = broadcast.getSnippet() != null ? broadcast.getSnippet().getTitle() : null;
        LiveManager.setLiveInfo(mCaptureMode, LivePlatform.YOUTUBE, mYtLiveInfo);
        updateYouTube();
    }

    private void confirm() {
        if (mPlatform == LivePlatform.YOUTUBE) {
            // This is the same test as YouTubePlatform.checkLive, so a confirmed YouTube choice
            // reports AVAILABLE.
            if (TextUtils.isEmpty(mYtLiveInfo.accountName) || TextUtils.isEmpty(mYtLiveInfo.broadcastId)) {
                showToast(new InstaToast().setInfoText(R.string.live_choice_youtube_incomplete).setType(InstaToast.Type.Warn));
                return;
            }
            LiveManager.setLiveInfo(mCaptureMode, LivePlatform.YOUTUBE, mYtLiveInfo);
        } else {
            // The untrimmed text passes because isRtmpUrl trims it itself; keepRtmpUrl then stores
            // the trimmed form.
            if (!LivePlatform.isRtmpUrl(mRtmpUrl.getText().toString())) {
                showToast(new InstaToast().setInfoText(R.string.live_choice_rtmp_invalid).setType(InstaToast.Type.Warn));
                return;
            }
            keepRtmpUrl();
        }
        // The platform is recorded only after its info passed the check, so a rejected Done leaves
        // the earlier platform choice in place.
        LiveManager.setPlatform(mCaptureMode, mPlatform);
        finish();
    }
}
