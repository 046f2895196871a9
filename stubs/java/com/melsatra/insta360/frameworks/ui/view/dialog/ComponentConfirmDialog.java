/*
 * Stand-in for the maker's frameworks library, not served by any registry: a small confirm dialog
 * with a title and two buttons, built with chained setters and shown with showDialog(). The confirm
 * button carries android.R.id.button1 and the cancel button android.R.id.button2; either one closes
 * the dialog and then tells the listener. Closing it otherwise (back key, outside touch) counts as
 * cancel.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ComponentConfirmDialog {

    public interface OnComponentConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final Context mContext;
    private String mTitle;
    private String mConfirmText;
    private String mCancelText;
    private OnComponentConfirmDialogListener mListener;

    public ComponentConfirmDialog(Context context) {
        mContext = context;
    }

    public ComponentConfirmDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ComponentConfirmDialog setConfirmText(String confirmText) {
        mConfirmText = confirmText;
        return this;
    }

    public ComponentConfirmDialog setCancelText(String cancelText) {
        mCancelText = cancelText;
        return this;
    }

    public ComponentConfirmDialog setOnComponentConfirmDialogListener(OnComponentConfirmDialogListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds the dialog from the values set so far and shows it. */
    public void showDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 40, 48, 24);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(mContext);
        title.setId(android.R.id.title);
        title.setText(mTitle == null ? "" : mTitle);
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        root.addView(title);

        final boolean[] answered = {false};
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(mContext);
        cancel.setId(android.R.id.button2);
        cancel.setText(mCancelText == null ? mContext.getString(android.R.string.cancel) : mCancelText);
        cancel.setOnClickListener(v -> {
            answered[0] = true;
            dialog.dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        Button confirm = new Button(mContext);
        confirm.setId(android.R.id.button1);
        confirm.setText(mConfirmText == null ? mContext.getString(android.R.string.ok) : mConfirmText);
        confirm.setOnClickListener(v -> {
            answered[0] = true;
            dialog.dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        dialog.setOnCancelListener(d -> {
            if (!answered[0] && mListener != null) {
                answered[0] = true;
                mListener.onCancel();
            }
        });
        dialog.show();
    }
}
