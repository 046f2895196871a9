/*
 * Stand-in for the maker's frameworks library: the confirm dialog (title, description, icon,
 * optional check box, primary and secondary buttons). The buttons carry android.R.id.button1
 * (primary, "OK" unless given a text) and button2 (secondary, "Cancel" unless given a text); either button closes the dialog.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends DialogFragment {

    public interface ConfirmDialogButtonClickListener {
        void onBtnPrimaryClicked();

        void onBtnSecondaryClicked();
    }

    private Object mTitle;
    private Object mDescription;
    private Object mPrimaryText;
    private Object mSecondaryText;
    private Object mCheckBoxText;
    private int mIcon;
    private boolean mTitleVisible = true;
    private boolean mDescriptionVisible = true;
    private boolean mPrimaryBtnVisible = true;
    private boolean mSecondaryBtnVisible = true;
    private boolean mCheckBoxVisible;
    private boolean mCheckBoxChecked;
    private ConfirmDialogButtonClickListener mListener;

    public ConfirmDialog setTitle(int resId) {
        mTitle = resId;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ConfirmDialog setTitleVisible(boolean visible) {
        mTitleVisible = visible;
        return this;
    }

    public ConfirmDialog setDescription(int resId) {
        mDescription = resId;
        return this;
    }

    public ConfirmDialog setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ConfirmDialog setDescriptionVisible(boolean visible) {
        mDescriptionVisible = visible;
        return this;
    }

    public ConfirmDialog setIcon(int resId) {
        mIcon = resId;
        return this;
    }

    public ConfirmDialog setBtnPrimaryText(int resId) {
        mPrimaryText = resId;
        return this;
    }

    public ConfirmDialog setBtnPrimaryText(String text) {
        mPrimaryText = text;
        return this;
    }

    public ConfirmDialog setPrimaryBtnVisible(boolean visible) {
        mPrimaryBtnVisible = visible;
        return this;
    }

    public ConfirmDialog setButtonSecondary(int resId) {
        mSecondaryText = resId;
        return this;
    }

    public ConfirmDialog setButtonSecondary(String text) {
        mSecondaryText = text;
        return this;
    }

    public ConfirmDialog setSecondaryBtnVisible(boolean visible) {
        mSecondaryBtnVisible = visible;
        return this;
    }

    public ConfirmDialog setCheckBoxVisible(boolean visible) {
        mCheckBoxVisible = visible;
        return this;
    }

    public ConfirmDialog setCheckBoxText(int resId) {
        mCheckBoxText = resId;
        return this;
    }

    public ConfirmDialog setCheckBoxChecked(boolean checked) {
        mCheckBoxChecked = checked;
        return this;
    }

    public boolean isCheckBoxChecked() {
        return mCheckBoxChecked;
    }

    public ConfirmDialog setConfirmDialogButtonClickListener(ConfirmDialogButtonClickListener listener) {
        mListener = listener;
        return this;
    }

    private CharSequence text(Object value) {
        return value instanceof Integer ? getString((Integer) value) : value == null ? "" : value.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 40, 48, 24);
        root.setBackgroundColor(Color.WHITE);
        if (mIcon != 0) {
            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(mIcon);
            root.addView(icon, new LinearLayout.LayoutParams(96, 96));
        }
        if (mTitleVisible) {
            TextView title = new TextView(getActivity());
            title.setId(android.R.id.title);
            title.setText(text(mTitle));
            title.setTextColor(Color.BLACK);
            title.setTextSize(18);
            root.addView(title);
        }
        if (mDescriptionVisible) {
            TextView description = new TextView(getActivity());
            description.setId(android.R.id.message);
            description.setText(text(mDescription));
            description.setTextColor(Color.DKGRAY);
            root.addView(description);
        }
        if (mCheckBoxVisible) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setId(android.R.id.checkbox);
            checkBox.setText(text(mCheckBoxText));
            checkBox.setChecked(mCheckBoxChecked);
            checkBox.setOnCheckedChangeListener((v, checked) -> mCheckBoxChecked = checked);
            root.addView(checkBox);
        }
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setGravity(Gravity.END);
        if (mSecondaryBtnVisible) {
            buttons.addView(button(android.R.id.button2, mSecondaryText == null ? android.R.string.cancel : mSecondaryText, false));
        }
        if (mPrimaryBtnVisible) {
            buttons.addView(button(android.R.id.button1, mPrimaryText == null ? android.R.string.ok : mPrimaryText, true));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private View button(int id, Object label, boolean primary) {
        Button button = new Button(getActivity());
        button.setId(id);
        button.setText(text(label));
        button.setTextColor(primary ? 0xFF1565C0 : Color.DKGRAY);
        button.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (mListener != null) {
                if (primary) {
                    mListener.onBtnPrimaryClicked();
                } else {
                    mListener.onBtnSecondaryClicked();
                }
            }
        });
        return button;
    }
}
