package com.melsatra.insta360evo.player.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;

/**
 * The "working on it" dialog of the player's long operations (HDR, seamless stitching, stitch
 * optimisation, stereo calibration, turning them off): a spinner, the operation's title with
 * running dots, and, when the operation can be stopped, a cancel button. Once cancelling, it says
 * so and the button goes. The back key does not close it; the owner dismisses it when the
 * operation ends. Every setter may be called before show or while it shows.
 */
public class DoingOptimizedDialog extends DialogFragment {

    public enum Type {
        /** The operation runs; the title is the one set with setBaseTitle. */
        DoingOptimized,
        /** Cancel was asked for and the operation is stopping. */
        Canceling
    }

    public interface IOnDoingOptimizedCancelClickListener {
        void onCancelClick();
    }

    private static final String KEY_BASE_TITLE = "key_base_title";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_CANCEL_BTN_VISIBLE = "key_cancel_btn_visible";
    private static final long DOTS_INTERVAL = 500;

    private String mBaseTitle = "";
    private Type mType = Type.DoingOptimized;
    private boolean mCancelBtnVisible;
    private IOnDoingOptimizedCancelClickListener mListener;

    private TextView mTitleTextView;
    private TextView mCancelTextView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDotCount;

    private final Runnable mDotsRunnable = new Runnable() {
        @Override
        public void run() {
            mDotCount = (mDotCount + 1) % 4;
            updateTitle();
            mHandler.postDelayed(this, DOTS_INTERVAL);
        }
    };

    public void setBaseTitle(String baseTitle) {
        mBaseTitle = baseTitle == null ? "" : baseTitle;
        updateViews();
    }

    public void setType(Type type) {
        mType = type == null ? Type.DoingOptimized : type;
        updateViews();
    }

    /** Whether the cancel button shows while the operation runs. */
    public void setCancelBtnVisible(boolean visible) {
        mCancelBtnVisible = visible;
        updateViews();
    }

    public void setOnDoingOptimizedCancelClickListener(IOnDoingOptimizedCancelClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        if (savedInstanceState != null) {
            mBaseTitle = savedInstanceState.getString(KEY_BASE_TITLE, "");
            mType = Type.valueOf(savedInstanceState.getString(KEY_TYPE, Type.DoingOptimized.name()));
            mCancelBtnVisible = savedInstanceState.getBoolean(KEY_CANCEL_BTN_VISIBLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_doing_optimized, container, false);
        mTitleTextView = view.findViewById(R.id.dialog_doing_optimized_title);
        mCancelTextView = view.findViewById(R.id.dialog_doing_optimized_cancel);
        mCancelTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.doing_optimized_dialog_cancel));
        mCancelTextView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancelClick();
            }
        });
        updateViews();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.removeCallbacks(mDotsRunnable);
        mHandler.postDelayed(mDotsRunnable, DOTS_INTERVAL);
    }

    @Override
    public void onStop() {
        mHandler.removeCallbacks(mDotsRunnable);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mTitleTextView = null;
        mCancelTextView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_BASE_TITLE, mBaseTitle);
        outState.putString(KEY_TYPE, mType.name());
        outState.putBoolean(KEY_CANCEL_BTN_VISIBLE, mCancelBtnVisible);
    }

    private void updateViews() {
        if (mCancelTextView != null) {
            mCancelTextView.setVisibility(mType == Type.DoingOptimized && mCancelBtnVisible ? View.VISIBLE : View.GONE);
        }
        updateTitle();
    }

    private void updateTitle() {
        if (mTitleTextView == null) {
            return;
        }
        String title = mType == Type.Canceling
                ? FrameworksStringUtils.getInstance().getString(R.string.doing_optimized_dialog_canceling)
                : mBaseTitle;
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mDotCount; i++) {
            dots.append('.');
        }
        mTitleTextView.setText(title + dots);
    }
}
