/*
 * Reads a work id from the launching intent and looks up the work, then sets every label from
 * string resources and starts the six switches from the work's saved player edits. Tapping "Done"
 * loads those edits again, writes the six switch states and the unit system into that fresh copy,
 * and saves it before finishing. A missing work ends the screen at once with RESULT_CANCELED. The
 * back arrow goes through onBackPressed, so both back paths set the same result.
 */
package com.melsatra.insta360evo.player.dashboard.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.work.WorkFactory;
import com.melsatra.insta360evo.player.newPlayer.data.PlayerSaveData;

/**
 * The dashboard of a video recorded with GPS: the person switches which readings are drawn over
 * it (speed, elevation, direction, distance, grade, the track on a map). "Done" keeps the choice
 * in the work's saved edits (PlayerSaveData, which the player reads back when it resumes) and
 * returns RESULT_OK; the back key or the back arrow return RESULT_CANCELED and keep nothing.
 */
public class DashBoardActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(DashBoardActivity.class);

    /**
     * The intent extra holding the work id: launchForResult writes it and onCreateByFrameworks
     * reads it, getting -1 when it is absent.
     */
    private static final String KEY_WORK_ID = "key_work_id";

    private IWork mWork;
    /**
     * The edits as loaded when the screen opened. They give the switches their starting states and
     * supply the unit system that onDoneClicked carries into the save.
     */
    private PlayerSaveData mSaveData;

    private SwitchCompat mSpeedSwitch;
    private SwitchCompat mElevationSwitch;
    private SwitchCompat mDirectionSwitch;
    private SwitchCompat mDistanceSwitch;
    private SwitchCompat mGradeSwitch;
    private SwitchCompat mTrackSwitch;

    /**
     * The caller gets the outcome in onActivityResult under requestCode: RESULT_OK once the choice
     * was saved, otherwise RESULT_CANCELED.
     */
    public static void launchForResult(Activity activity, int workId, int requestCode) {
        Intent intent = new Intent(activity, DashBoardActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // A missing extra reads as -1. If no work comes back for the id, the branch below ends the
        // screen.
        mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));
        if (mWork == null) {
            sLogger.e("dash board: no work " + getIntent().getIntExtra(KEY_WORK_ID, -1));
            // The return comes before setContentView, so no layout or switch is set up for a
            // missing work.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_dash_board);
        FrameworksStringUtils strings = FrameworksStringUtils.getInstance();

        ((TextView) findViewById(R.id.dash_board_activity_title)).setText(strings.getString(R.string.dash_board_activity_title));
        ((TextView) findViewById(R.id.dash_board_activity_description)).setText(strings.getString(R.string.dash_board_activity_description));
        TextView doneView = findViewById(R.id.dash_board_activity_done);
        doneView.setText(strings.getString(R.string.dash_board_activity_done));
        doneView.setOnClickListener(v -> onDoneClicked());
        findViewById(R.id.dash_board_activity_back).setOnClickListener(v -> onBackPressed());

        mSpeedSwitch = findViewById(R.id.dash_board_activity_speed);
        mElevationSwitch = findViewById(R.id.dash_board_activity_elevation);
        mDirectionSwitch = findViewById(R.id.dash_board_activity_direction);
        mDistanceSwitch = findViewById(R.id.dash_board_activity_distance);
        mGradeSwitch = findViewById(R.id.dash_board_activity_grade);
        mTrackSwitch = findViewById(R.id.dash_board_activity_track);
        mSpeedSwitch.setText(strings.getString(R.string.dash_board_activity_speed));
        mElevationSwitch.setText(strings.getString(R.string.dash_board_activity_elevation));
        mDirectionSwitch.setText(strings.getString(R.string.dash_board_activity_direction));
        mDistanceSwitch.setText(strings.getString(R.string.dash_board_activity_distance));
        mGradeSwitch.setText(strings.getString(R.string.dash_board_activity_grade));
        mTrackSwitch.setText(strings.getString(R.string.dash_board_activity_track));
        ((TextView) findViewById(R.id.dash_board_activity_units)).setText(strings.getString(R.string.dash_board_activity_units,
                strings.getString(R.string.dash_board_activity_units_metric)));

        // Each switch starts from the matching dashboard flag in the saved edits.
        mSaveData = PlayerSaveData.load(mWork);
        mSpeedSwitch.setChecked(mSaveData.isDashBoardSpeedOn());
        mElevationSwitch.setChecked(mSaveData.isDashBoardElevationOn());
        mDirectionSwitch.setChecked(mSaveData.isDashBoardDirectionOn());
        mDistanceSwitch.setChecked(mSaveData.isDashBoardDistanceOn());
        mGradeSwitch.setChecked(mSaveData.isDashBoardGradeOn());
        mTrackSwitch.setChecked(mSaveData.isDashBoardTrackOn());
    }

    private void onDoneClicked() {
        // Read again, so edits saved since this screen opened are kept.
        PlayerSaveData saveData = PlayerSaveData.load(mWork);
        saveData.setDashBoardSpeedOn(mSpeedSwitch.isChecked());
        saveData.setDashBoardElevationOn(mElevationSwitch.isChecked());
        saveData.setDashBoardDirectionOn(mDirectionSwitch.isChecked());
        saveData.setDashBoardDistanceOn(mDistanceSwitch.isChecked());
        saveData.setDashBoardGradeOn(mGradeSwitch.isChecked());
        saveData.setDashBoardTrackOn(mTrackSwitch.isChecked());
        // No switch here shows the unit system, so it is copied from the edits loaded at open onto
        // the fresh copy.
        saveData.setDashBoardUnitSystem(mSaveData.getDashBoardUnitSystem());
        // On a failed save no result is set and the screen stays open with an error toast. The
        // person can tap Done again or leave with back, which reports RESULT_CANCELED.
        if (!saveData.save(mWork)) {
            showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.dash_board_activity_save_fail));
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it is in place
        // when the activity closes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        // The player that opened it is still there under it.
        return false;
    }
}
