/*
 * Lets the user pick the start or end time of a broadcast and returns it to the caller.
 * onCreateByFrameworks reads the current times from the intent, fills the date and time pickers
 * with the time to show and sets their limits. confirm reads the picked minute back, checks it
 * against now and the start, and either warns with a toast or returns the time and finishes.
 */
package com.melsatra.insta360evo.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;

import java.util.Calendar;

/**
 * Picks the scheduled start or end (extra "start") of a YouTube broadcast. It gets both current
 * times ("startTime", "endTime", milliseconds, 0 = not set) and returns the chosen one as "time"
 * with RESULT_OK. A start may not lie in the past and an end must come after the start.
 */
public class LiveTimeActivity extends FrameworksActivity {

    private static final long HOUR_MS = 60 * 60 * 1000L;
    /** A start picked this minute still counts as now. */
    private static final long MINUTE_MS = 60 * 1000L;

    private boolean mIsStart;
    private long mStartTime;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_live_time);
        Intent intent = getIntent();
        mIsStart = intent.getBooleanExtra("start", true);
        // Kept for confirm, where an end is checked against it; 0 leaves only the check against
        // now.
        mStartTime = intent.getLongExtra("startTime", 0);
        long endTime = intent.getLongExtra("endTime", 0);
        ((HeaderBar) findViewById(R.id.live_time_header)).setTitle(
                getString(mIsStart ? R.string.live_time_start_title : R.string.live_time_end_title));

        long now = System.currentTimeMillis();
        long shown;
        if (mIsStart) {
            shown = mStartTime != 0 ? mStartTime : now;
        } else {
            // Without an end yet, an hour after the start (or after now) is offered.
            shown = endTime != 0 ? endTime : Math.max(now, mStartTime) + HOUR_MS;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(shown);
        mDatePicker = findViewById(R.id.live_time_date);
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // The earlier of now and the shown time, so a stored time already in the past can still be
        // shown and edited.
        mDatePicker.setMinDate(Math.min(now, shown) - MINUTE_MS);
        mTimePicker = findViewById(R.id.live_time_time);
        mTimePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(this));
        setPickerTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        findViewById(R.id.live_time_confirm).setOnClickListener(v -> confirm());
    }

    /**
     * setCurrentHour and setCurrentMinute are deprecated on newer platforms but work on every
     * level.
     */
    @SuppressWarnings("deprecation")
    private void setPickerTime(int hour, int minute) {
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }

    @SuppressWarnings("deprecation")
    private long getPickedTime() {
        Calendar calendar = Calendar.getInstance();
        // Clears seconds and milliseconds, so the picked time is a whole minute: picking 10:30
        // gives 10:30:00.000.
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
        return calendar.getTimeInMillis();
    }

    private void confirm() {
        long time = getPickedTime();
        // Because of that truncation, at 10:30:45 a pick of 10:30 gives 10:30:00. This is still
        // later than 10:29:45, so it passes.
        if (mIsStart && time < System.currentTimeMillis() - MINUTE_MS) {
            showToast(new InstaToast().setInfoText(R.string.live_time_start_in_past).setType(InstaToast.Type.Warn));
            return;
        }
        // An end must be later than the start and not more than a minute in the past. With no
        // start (0), only the check against now applies.
        if (!mIsStart && time <= Math.max(mStartTime, System.currentTimeMillis() - MINUTE_MS)) {
            showToast(new InstaToast().setInfoText(R.string.live_time_end_before_start).setType(InstaToast.Type.Warn));
            return;
        }
        if (mIsStart) {
            // Raises a start picked within the current minute to the present: 10:30:00 becomes
            // 10:30:45.
            time = Math.max(time, System.currentTimeMillis());
        }
        setResult(RESULT_OK, new Intent().putExtra("time", time));
        finish();
    }
}
