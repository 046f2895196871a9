/*
 * Stand-in for the maker's frameworks library: the base of the app's activities. It splits
 * creation and destruction into onCreateByFrameworks / onDestroyByFrameworks, keeps screens in
 * portrait unless marked @NoOrientationControl, shows the in-screen toast and a loading dialog,
 * opens the main activity when the last other screen finishes (launchMainActivityOnFinish), and
 * subscribes a screen that has @Subscribe methods to EventBus while it lives.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.HashMap;
import java.util.Map;

public abstract class FrameworksActivity extends AppCompatActivity {

    protected static final Logger sLogger = Logger.getLogger(FrameworksActivity.class);

    private static final long TOAST_DURATION = 2500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<InstaToast, View> mToastViews = new HashMap<>();
    private ProgressDialog mLoadingDialog;
    private boolean mIsForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getClass().isAnnotationPresent(NoOrientationControl.class)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        onCreateByFrameworks(savedInstanceState);
        EventSubscription.register(this);
    }

    protected void onCreateByFrameworks(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        EventSubscription.unregister(this);
        onDestroyByFrameworks();
        super.onDestroy();
    }

    protected void onDestroyByFrameworks() {
        hideLoading();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsForeground = false;
    }

    public boolean isActivityForeground() {
        return mIsForeground;
    }

    /** Whether finishing this screen, when it is the last one, opens the main activity. */
    protected boolean launchMainActivityOnFinish() {
        return true;
    }

    @Override
    public void finish() {
        Class<? extends Activity> main = FrameworksApplication.getInstance().getMainActivityClass();
        if (launchMainActivityOnFinish() && isTaskRoot() && main != null && !main.isInstance(this)) {
            startActivity(new Intent(this, main));
        }
        super.finish();
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setScreenAlwaysWaked(boolean waked) {
        if (waked) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** The colours of this screen's toasts. */
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.dark;
    }

    /** Shows the toast at the top of the screen; it goes after a while unless DisappearType.Never. */
    public void showToast(InstaToast toast) {
        hideToast(toast);
        boolean light = getAirToastTheme() == InstaToast.ToastTheme.light;
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(24, 16, 24, 16);
        int background = toast.getType() == InstaToast.Type.Error ? 0xFFC62828
                : toast.getType() == InstaToast.Type.Warn ? 0xFFEF6C00 : light ? 0xFFF5F5F5 : 0xFF323232;
        bar.setBackgroundColor(background);
        int textColor = background == 0xFFF5F5F5 ? Color.BLACK : Color.WHITE;
        TextView info = new TextView(this);
        info.setText(toast.getInfoText(this));
        info.setTextColor(textColor);
        bar.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        String operation = toast.getOperationText(this);
        if (operation != null) {
            bar.addView(toastButton(operation, 0xFF4FC3F7, () -> {
                if (toast.getOnOperationClickedListener() != null) {
                    toast.getOnOperationClickedListener().onOperationClicked();
                }
            }, toast));
        }
        if (toast.getOnCancelListener() != null) {
            bar.addView(toastButton("\u2715", textColor, () -> toast.getOnCancelListener().onCancel(), toast));
        }
        FrameLayout content = findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mToastViews.put(toast, bar);
        if (toast.getDisappearType() != InstaToast.DisappearType.Never) {
            mHandler.postDelayed(() -> hideToast(toast), toast.getDuration() > 0 ? toast.getDuration() : TOAST_DURATION);
        }
    }

    private View toastButton(String text, int color, Runnable action, InstaToast toast) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(color);
        button.setPadding(24, 0, 0, 0);
        button.setOnClickListener(v -> {
            hideToast(toast);
            action.run();
        });
        return button;
    }

    /** Shows the toast's current text, if it is on screen. */
    public void refreshToast(InstaToast toast) {
        View bar = mToastViews.get(toast);
        if (bar instanceof ViewGroup) {
            ((TextView) ((ViewGroup) bar).getChildAt(0)).setText(toast.getInfoText(this));
        }
    }

    public void hideToast(InstaToast toast) {
        View view = mToastViews.remove(toast);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Hides every toast of this screen. */
    public void hideToast() {
        for (InstaToast toast : new java.util.ArrayList<>(mToastViews.keySet())) {
            hideToast(toast);
        }
    }

    public void showLoading() {
        showLoading(false, null);
    }

    /** Callable from any thread (the players report loading from their workers). */
    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showLoading(cancelable, cancelListener));
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
        }
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setOnCancelListener(cancelListener);
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /** Changes the text of the loading dialog while it shows. */
    public void updateLoadingText(String text) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setMessage(text);
        }
    }

    public void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::hideLoading);
            return;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
