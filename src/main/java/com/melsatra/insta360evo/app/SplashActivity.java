package com.melsatra.insta360evo.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;

/**
 * The launcher: shows the splash screen for a moment, then opens the main activity with the
 * extras it was started with (e.g. main_activity_switch_to_tab).
 */
public class SplashActivity extends FrameworksActivity {

    private static final long SPLASH_DURATION = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mHandler.postDelayed(() -> {
            Intent intent = new Intent(this, MainActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }, SPLASH_DURATION);
    }

    @Override
    protected void onDestroyByFrameworks() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyByFrameworks();
    }

    /**
     * The splash opens the main activity itself.
     */
    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }
}
