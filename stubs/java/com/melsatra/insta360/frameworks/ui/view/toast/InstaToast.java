/*
 * Stand-in for the maker's frameworks library: the in-screen toast that FrameworksActivity shows.
 * It only holds what the caller sets; FrameworksActivity.showToast draws it.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.content.Context;

public class InstaToast {

    public enum Type {Info, Warn, Error, Snackbar}

    public enum DisappearType {Future, Never}

    public enum ToastTheme {light, dark}

    public interface IOnOperationClickedListener {
        void onOperationClicked();
    }

    /** Told when the person closes the toast. */
    public interface IOnCancelListener {
        void onCancel();
    }

    private Type mType = Type.Info;
    private DisappearType mDisappearType = DisappearType.Future;
    private int mInfoTextRes;
    private String mInfoText;
    private int mOperationTextRes;
    private String mOperationText;
    private Integer mErrorCode;
    private IOnOperationClickedListener mOnOperationClickedListener;
    private IOnCancelListener mOnCancelListener;
    private long mDuration;

    public InstaToast setType(Type type) {
        mType = type;
        return this;
    }

    public InstaToast setDisappearType(DisappearType disappearType) {
        mDisappearType = disappearType;
        return this;
    }

    public InstaToast setInfoText(int resId) {
        mInfoTextRes = resId;
        return this;
    }

    public InstaToast setInfoText(String text) {
        mInfoText = text;
        return this;
    }

    public InstaToast setOperationText(int resId) {
        mOperationTextRes = resId;
        return this;
    }

    public InstaToast setOperationText(String text) {
        mOperationText = text;
        return this;
    }

    public InstaToast setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public InstaToast setOnOperationClicked(IOnOperationClickedListener listener) {
        mOnOperationClickedListener = listener;
        return this;
    }

    public InstaToast setOnCancelListener(IOnCancelListener listener) {
        mOnCancelListener = listener;
        return this;
    }

    /** How long the toast stays, in ms; 0 for the usual time. */
    public InstaToast setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public IOnCancelListener getOnCancelListener() {
        return mOnCancelListener;
    }

    public long getDuration() {
        return mDuration;
    }

    public Type getType() {
        return mType;
    }

    public DisappearType getDisappearType() {
        return mDisappearType;
    }

    /** The info text, with the error code after it when one is set. */
    public String getInfoText(Context context) {
        String text = mInfoText != null ? mInfoText : mInfoTextRes != 0 ? context.getString(mInfoTextRes) : "";
        return mErrorCode == null ? text : text + " (" + mErrorCode + ")";
    }

    public String getOperationText(Context context) {
        return mOperationText != null ? mOperationText : mOperationTextRes != 0 ? context.getString(mOperationTextRes) : null;
    }

    public IOnOperationClickedListener getOnOperationClickedListener() {
        return mOnOperationClickedListener;
    }
}
