/*
 * A DialogFragment with two screens of text that reads its type at each tap, so the same two
 * buttons give different answers on each screen. setType may be called before or after the view
 * exists: updateViews does nothing while the views are null, and onCreateView calls it once they
 * are found. View references live only from onCreateView to onDestroyView. While a listener is
 * set, no button closes the dialog itself, and a cancel (the cancel button or onCancel) reaches
 * onCancelClick.
 */
package com.melsatra.insta360evo.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;

/**
 * Asks which case a video was shot in, so its stitching can be corrected for it: first the
 * waterproof case or the dive (submersible) case (SELECTED_SHELL_TYPE); for the dive case then
 * whether it was under or above water (SELECTED_SUBMERSIBLE_TYPE). Every choice and cancel only
 * tells the listener, which switches the type or dismisses the dialog. The type can change while
 * the dialog shows.
 */
public class PlayerShellStitchConfirmDialog extends DialogFragment {

    public enum Type {
        /** Waterproof case or dive case. */
        SELECTED_SHELL_TYPE,
        /** The dive case: under water or above water. */
        SELECTED_SUBMERSIBLE_TYPE
    }

    public interface IShellStitchConfirmListener {
        void onWaterproofConfirmClick();

        void onSubmersibleConfirmClick();

        void onSubmersibleOutOfWaterConfirmClick();

        void onSubmersibleInWaterConfirmClick();

        void onCancelClick();
    }

    /**
     * The starting screen, and the one setType falls back to when given null.
     */
    private Type mType = Type.SELECTED_SHELL_TYPE;
    private IShellStitchConfirmListener mShellStitchConfirmListener;

    private TextView mTitleText;
    private TextView mDescriptionText;
    private TextView mFirstButton;
    private TextView mSecondButton;

    public void setShellStitchConfirmListener(IShellStitchConfirmListener listener) {
        mShellStitchConfirmListener = listener;
    }

    public void setType(Type type) {
        // Null maps to the case screen, so after setType(null) a tap on the first button reports
        // onWaterproofConfirmClick.
        mType = type == null ? Type.SELECTED_SHELL_TYPE : type;
        updateViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog window's title bar; theme 0 keeps the default theme for
        // that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back or a touch outside means cancel, which the listener decides about.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_player_shell_stitch_confirm, container, false);
        mTitleText = root.findViewById(R.id.player_shell_stitch_confirm_title);
        mDescriptionText = root.findViewById(R.id.player_shell_stitch_confirm_description);
        mFirstButton = root.findViewById(R.id.player_shell_stitch_confirm_first);
        mSecondButton = root.findViewById(R.id.player_shell_stitch_confirm_second);
        TextView cancelButton = root.findViewById(R.id.player_shell_stitch_confirm_cancel);
        cancelButton.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_confirm_cancel));

        // mType is read when the button is tapped, not when the listener is set, so a setType call
        // after onCreateView changes what this button reports without rebinding it.
        mFirstButton.setOnClickListener(v -> {
            if (mShellStitchConfirmListener == null) {
                return;
            }
            if (mType == Type.SELECTED_SUBMERSIBLE_TYPE) {
                mShellStitchConfirmListener.onSubmersibleInWaterConfirmClick();
            } else {
                mShellStitchConfirmListener.onWaterproofConfirmClick();
            }
        });
        // Mirrors the first button: on the dive case screen it answers "above water", otherwise it
        // picks the dive case.
        mSecondButton.setOnClickListener(v -> {
            if (mShellStitchConfirmListener == null) {
                return;
            }
            if (mType == Type.SELECTED_SUBMERSIBLE_TYPE) {
                mShellStitchConfirmListener.onSubmersibleOutOfWaterConfirmClick();
            } else {
                mShellStitchConfirmListener.onSubmersibleConfirmClick();
            }
        });
        // Goes through onCancelClicked rather than cancel(), so this button calls onCancelClick
        // once and does not also run onCancel.
        cancelButton.setOnClickListener(v -> onCancelClicked());

        updateViews();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The layout draws its own rounded panel.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mShellStitchConfirmListener != null) {
            mShellStitchConfirmListener.onCancelClick();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so that updateViews, through its mTitleText check, does nothing between this and
        // the next onCreateView instead of writing to detached views.
        mTitleText = null;
        mDescriptionText = null;
        mFirstButton = null;
        mSecondButton = null;
        super.onDestroyView();
    }

    private void onCancelClicked() {
        // With a listener set, only the listener is told and the dialog stays until the listener
        // dismisses it; without one the dialog dismisses itself so the button still closes it.
        if (mShellStitchConfirmListener != null) {
            mShellStitchConfirmListener.onCancelClick();
        } else {
            dismiss();
        }
    }

    private void updateViews() {
        // Only mTitleText is checked because the four references are set together in onCreateView
        // and cleared together in onDestroyView.
        if (mTitleText == null) {
            return;
        }
        FrameworksStringUtils strings = FrameworksStringUtils.getInstance();
        if (mType == Type.SELECTED_SUBMERSIBLE_TYPE) {
            mTitleText.setText(strings.getString(R.string.player_shell_stitch_confirm_submersible_title));
            mDescriptionText.setText(strings.getString(R.string.player_shell_stitch_confirm_submersible_description));
            mFirstButton.setText(strings.getString(R.string.player_shell_stitch_confirm_in_water));
            mSecondButton.setText(strings.getString(R.string.player_shell_stitch_confirm_out_of_water));
        } else {
            mTitleText.setText(strings.getString(R.string.player_shell_stitch_confirm_shell_title));
            mDescriptionText.setText(strings.getString(R.string.player_shell_stitch_confirm_shell_description));
            mFirstButton.setText(strings.getString(R.string.player_shell_stitch_confirm_waterproof));
            mSecondButton.setText(strings.getString(R.string.player_shell_stitch_confirm_submersible));
        }
    }
}
