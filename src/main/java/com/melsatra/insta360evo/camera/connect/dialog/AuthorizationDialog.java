/*
 * Shows a dialog while a camera connects that the user can close only through its cancel button.
 * onCreateDialog builds a dialog_confirm-styled window that ignores the back key and outside taps;
 * onCreateView inflates the layout and sets the title, description and button text through
 * FrameworksStringUtils. A cancel tap calls the optional IListener first, then dismisses the
 * fragment.
 */
package com.melsatra.insta360evo.camera.connect.dialog;

import android.app.Dialog;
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
 * @desc 相机连接时弹框以及授权前使用
 *
 */
public class AuthorizationDialog extends DialogFragment {

    /**
     * Null unless setListener was called, in which case a cancel tap only dismisses.
     */
    private IListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_confirm);
        // 触摸外部区域不可取消
        dialog.setCanceledOnTouchOutside(false);
        // 不可取消
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dialog_connect_authorization, container, false);
        // title
        TextView textTitle = view.findViewById(R.id.dialog_connect_authorization_title);
        textTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_connect_connecting));
        // desc
        TextView textDescription = view.findViewById(R.id.dialog_connect_authorization_description);
        textDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_connect_description));
        // no button
        TextView textCancel = view.findViewById(R.id.dialog_connect_authorization_cancel);
        textCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_cancel_connect));
        textCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancelClick();
            }
            // Unlike dismiss, this does not throw if the host activity has already saved its
            // state.
            dismissAllowingStateLoss();
        });
        return view;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public interface IListener {

        void onCancelClick();

    }

}
