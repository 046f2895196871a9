/*
 * Shows an intro screen for a holographic viewing frame and controls entry to the naked-eye video
 * player behind camera permission and a one-time calibration. launch packs a work id and a media
 * duration into the intent. The screen reads them back only when it hands off to
 * VideoNakedEyePlayerActivity. The Next button goes straight to the player if a shared-preference
 * flag is set, and otherwise starts TuningActivity for a result. onActivityResult sets that flag
 * on success and then does the same hand-off, so calibration is asked for only until it first
 * succeeds. Camera permission is requested at creation and checked again on each Next tap.
 */
package com.melsatra.insta360evo.player.nakedEye;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.WebviewActivity;
import com.bumptech.glide.Glide;
import com.elvodor.mplayer3d.tune.TuningActivity;

@NoOrientationControl
public class HoloFrameIntroduceActivity extends FrameworksActivity {

    /**
     * Request codes keep the two callbacks apart; onActivityResult acts only on 111, and 112 is
     * passed to requestPermissions.
     */
    private static final int REQUEST_CODE_NAKED_EYE_SETTING = 111;
    private static final int REQUEST_CODE_PERMISSION = 112;
    /**
     * The single runtime permission that Next requires; it is checked both when the screen is
     * created and on every tap.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Extra keys shared by launch and the two places that read them back; if the names diverge,
     * the reads fall back to work id -1 and duration 0.
     */
    private static final String KEY_INTENT_WORK_ID = "key_intent_work_id";
    private static final String KEY_INTENT_MEDIA_DURATION = "key_intent_media_duration";

    /**
     * workId and mediaDuration are not used on this screen; they are only carried through to
     * VideoNakedEyePlayerActivity.
     */
    public static void launch(Context context, int workId, long mediaDuration) {
        Intent intent = new Intent(context, HoloFrameIntroduceActivity.class);
        intent.putExtra(KEY_INTENT_WORK_ID, workId);
        intent.putExtra(KEY_INTENT_MEDIA_DURATION, mediaDuration);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_holo_frame_introduce);

        TextView tvNext = (TextView) findViewById(R.id.holo_frame_introduce_next);
        tvNext.setText(FrameworksStringUtils.getInstance().getString(R.string.player_holo_frame_next));

        TextView tvBuy = (TextView) findViewById(R.id.holo_frame_introduce_buy_text);
        tvBuy.setText(FrameworksStringUtils.getInstance().getString(R.string.player_holo_frame_buy));

        // Glide loads the animated help drawable asynchronously into the image view, tied to this
        // activity's lifecycle.
        Glide.with(this).load(R.drawable.gif_holo_frame_introduce).into((ImageView) findViewById(R.id.holo_frame_introduce_help_gif));

        findViewById(R.id.holo_frame_introduce_back).setOnClickListener(v -> finish());
        findViewById(R.id.holo_frame_introduce_buy).setOnClickListener(v -> WebviewActivity.launch(HoloFrameIntroduceActivity.this, "https://shop.example/product/holoframe"));
        findViewById(R.id.holo_frame_introduce_next).setOnClickListener(v -> {
            // Checked again at tap time because the request made at creation may have been denied;
            // on denial only the error toast is shown and nothing is launched.
            if (!FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
                showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.player_naked_eye_no_camera_permission));
                return;
            }
            // The flag is written only in onActivityResult after a successful calibration, so the
            // first pass always goes through TuningActivity.
            if (SharedPreferenceUtils.getBoolean("new_player_has_correct_naked_eye_setting", false)) {
                Intent intent = getIntent();
                // Missing extras default to work id -1 and duration 0.
                VideoNakedEyePlayerActivity.launch(HoloFrameIntroduceActivity.this, intent.getIntExtra(KEY_INTENT_WORK_ID, -1), intent.getLongExtra(KEY_INTENT_MEDIA_DURATION, 0));
                // Finishing removes the intro from the back stack, so Back from the player does
                // not land here.
                finish();
            } else {
                // The "fromPlayer" extra is handed to TuningActivity as is; its result comes back
                // under REQUEST_CODE_NAKED_EYE_SETTING.
                Intent intent = new Intent(HoloFrameIntroduceActivity.this, TuningActivity.class);
                intent.putExtra("fromPlayer", "fromFirst");
                startActivityForResult(intent, REQUEST_CODE_NAKED_EYE_SETTING);
            }
        });

        // Runtime permission requests exist only from API 23 (M); on older versions the
        // install-time grant applies and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
                requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and grantResults and asks for the current state instead, so any
        // outcome that leaves the camera ungranted shows the error toast.
        if (!FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.player_naked_eye_no_camera_permission));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NAKED_EYE_SETTING) {
            // -1 is Activity.RESULT_OK; a cancel or any other code leaves the flag unset, and the
            // user stays here to try again.
            if (resultCode == -1) {
                // Calibration done: remember it and go on to the player
                SharedPreferenceUtils.setBoolean("new_player_has_correct_naked_eye_setting", true);
                Intent intent = getIntent();
                VideoNakedEyePlayerActivity.launch(HoloFrameIntroduceActivity.this, intent.getIntExtra(KEY_INTENT_WORK_ID, -1), intent.getLongExtra(KEY_INTENT_MEDIA_DURATION, 0));
                finish();
            }
        }
    }
}
