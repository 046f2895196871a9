package com.melsatra.insta360evo.live.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360evo.R;

/**
 * Told when YouTube refuses a broadcast because the account's channel cannot stream live: the user
 * may create a channel in the browser, read how to enable live streaming, or cancel. The buttons
 * only report to the listener, which decides whether the dialog goes.
 */
public class YoutubeAuthDialog extends DialogFragment {

    public interface YoutubeAuthListener {

        /** Light or dark, as the host screen's toasts. */
        InstaToast.ToastTheme getAirToastTheme();

        void onBrowser();

        void onTutorial();

        void onCancel();
    }

    private String mAccountName;
    private YoutubeAuthListener mListener;

    /** The account whose channel is concerned, and who hears the buttons; called before each show(). */
    public void init(String accountName, YoutubeAuthListener listener) {
        mAccountName = accountName;
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_youtube_auth, container, false);
        boolean light = mListener == null || mListener.getAirToastTheme() == InstaToast.ToastTheme.light;
        int textColor = light ? 0xFF212121 : 0xFFFFFFFF;
        view.setBackgroundColor(light ? 0xFFFFFFFF : 0xFF303030);
        ((TextView) view.findViewById(R.id.youtube_auth_title)).setTextColor(textColor);
        TextView description = view.findViewById(R.id.youtube_auth_description);
        description.setTextColor(textColor);
        description.setText(getString(R.string.youtube_auth_description, mAccountName == null ? "" : mAccountName));
        view.findViewById(R.id.youtube_auth_browser).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBrowser();
            }
        });
        view.findViewById(R.id.youtube_auth_tutorial).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTutorial();
            }
        });
        view.findViewById(R.id.youtube_auth_cancel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel();
            } else {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
