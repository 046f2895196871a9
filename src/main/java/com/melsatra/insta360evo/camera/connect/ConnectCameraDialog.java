/*
 * Full-screen dialog fragment with two panels: an authorization prompt that names the device, and
 * a connecting message. updateUI shows one of them according to mType. setType and setDeviceName
 * may be called before or while the dialog shows; their updateUI call does nothing until the
 * fragment is resumed, and onResume runs it again so that earlier values are applied. Either
 * cancel button, and cancelling the dialog itself, report onDialogCancel to the single registered
 * listener.
 */
package com.melsatra.insta360evo.camera.connect;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;

public class ConnectCameraDialog extends DialogFragment {

    private TextView mConnectText;
    private TextView mTextTitle;
    private TextView mTextContent;
    private TextView mBtn;
    private TextView mBtn2;
    private LinearLayout mConnectingLayout;
    private LinearLayout mAuthorizationLayout;

    private String mDeviceName;

    public enum Type {
        AUTHORIZATION,
        CONNECTING,
    }

    /**
     * Stays AUTHORIZATION unless setType is called.
     */
    private Type mType = Type.AUTHORIZATION;

    public interface IConnectCameraDialogListener {
        void onDialogCancel();
    }

    /**
     * Only one listener is held; a later set replaces the earlier one.
     */
    private IConnectCameraDialogListener mCheckAuthorizationDialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CheckAuthorizationConfirmDialog);

        switch (mType) {
            case AUTHORIZATION :
                dialog.setCancelable(true);
                break;
            case CONNECTING :
                dialog.setCancelable(false);
                break;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        // Immersive-sticky with a hidden navigation bar keeps the system navigation hidden while
        // the dialog is up, so it returns only briefly after a swipe.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // MATCH_PARENT for both width and height makes the dialog window fill the screen.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_connect_camera, container, false);
        mConnectText = (TextView) view.findViewById(R.id.dialog_connect_camera_tv_connecting);
        mTextTitle = (TextView) view.findViewById(R.id.dialog_connect_camera_title);
        mTextContent = (TextView) view.findViewById(R.id.dialog_connect_camera_content);
        mBtn = (TextView) view.findViewById(R.id.dialog_connect_camera_btn);
        mBtn2 = (TextView) view.findViewById(R.id.dialog_connect_camera_btn2);
        mAuthorizationLayout = (LinearLayout) view.findViewById(R.id.dialog_connect_camera_authorization);
        mConnectingLayout = (LinearLayout) view.findViewById(R.id.dialog_connect_camera_connecting);

        mTextTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_title));
        // Formatted with whatever mDeviceName holds when the view is built; updateUI formats it
        // again so a later setDeviceName shows.
        mTextContent.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_body, mDeviceName));
        mBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mBtn2.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mConnectText.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_connect_connecting));

        // dismiss() comes first, so the listener runs after dismissal has already begun. Because
        // dismiss() does not trigger onCancel, the listener is called once per tap.
        mBtn.setOnClickListener(view1 -> {
            dismiss();
            if (mCheckAuthorizationDialogListener != null) {
                mCheckAuthorizationDialogListener.onDialogCancel();
            }
        });

        mBtn2.setOnClickListener(view1 -> {
            dismiss();
            if (mCheckAuthorizationDialogListener != null) {
                mCheckAuthorizationDialogListener.onDialogCancel();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies any type or name set before the views existed; those earlier updateUI calls
        // returned early at the isResumed check.
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCheckAuthorizationDialogListener != null) {
            mCheckAuthorizationDialogListener.onDialogCancel();
        }
    }

    public void updateUI() {
        // The views exist only after onCreateView, and isResumed is false before then, so this
        // check also prevents touching null fields. Changes made while paused wait for onResume.
        if (!isResumed()) {
            return;
        }
        switch (mType) {
            case AUTHORIZATION:
                mAuthorizationLayout.setVisibility(View.VISIBLE);
                mConnectingLayout.setVisibility(View.GONE);
                // Only the authorization body depends on state; the connecting text is set once in
                // onCreateView.
                mTextContent.setText(FrameworksStringUtils.getInstance().getString(R.string.check_authorization_camera_authorize_body, mDeviceName));
                break;
            case CONNECTING:
                mAuthorizationLayout.setVisibility(View.GONE);
                mConnectingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setCheckAuthorizationDialogListener(IConnectCameraDialogListener listener) {
        mCheckAuthorizationDialogListener = listener;
    }

    /**
     * Can be called before the dialog is shown; the name is stored and applied on resume.
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
        updateUI();
    }

    public void setType(Type type) {
        mType = type;
        // getDialog returns null before onCreateDialog runs; onCreateDialog then handles
        // cancelability itself.
        Dialog dialog = getDialog();
        if (dialog != null) {
            switch (mType) {
                case AUTHORIZATION:
                    dialog.setCancelable(true);
                    break;
                case CONNECTING:
                    dialog.setCancelable(true);
                    break;
                default:
                    break;
            }
        }
        updateUI();
    }

    public Type getType() {
        return mType;
    }
}
