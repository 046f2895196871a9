/*
 * Models a general settings row: a title, an optional description and tips, flags for an arrow, a
 * switch, the switch state and a red dot, and two optional listeners. Every setter except setTitle
 * returns this, so a row can be set up in one chained expression. onItemClick and onCheckChange
 * forward to their listeners and do nothing when none is set.
 */
package com.melsatra.insta360evo.setting.item;

public class CommonSettingItem implements SettingItem {

    /**
     * Receives the new switch state when the row's switch is toggled.
     */
    public interface OnSwitcherCheckChangeListener {
        void onCheckChange(boolean isChecked);
    }

    private String mTitle;
    private String mDesc;
    private String mTips;
    private boolean mShowArrow;
    private boolean mShowSwitcher;
    /**
     * Stored apart from mShowSwitcher, so the on/off value is kept even while the switch is
     * hidden.
     */
    private boolean mIsSwitcherOn;
    private OnItemClickListener mOnItemClickListener;
    private OnSwitcherCheckChangeListener mOnSwitcherCheckChangeListener;
    private boolean mIsShowRedDot;

    /**
     * Only the title is required. The other fields start as null or false, so there is no arrow,
     * switch or red dot unless one is set.
     */
    public CommonSettingItem(String title) {
        mTitle = title;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a chain.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public CommonSettingItem setDesc(String desc) {
        mDesc = desc;
        return this;
    }

    public String getTips() {
        return mTips;
    }

    public CommonSettingItem setTips(String tips) {
        mTips = tips;
        return this;
    }

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public CommonSettingItem setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
        return this;
    }

    public boolean isShowSwitcher() {
        return mShowSwitcher;
    }

    public CommonSettingItem setShowSwitcher(boolean showSwitcher) {
        mShowSwitcher = showSwitcher;
        return this;
    }

    public boolean isSwitcherOn() {
        return mIsSwitcherOn;
    }

    public CommonSettingItem setSwitcherOn(boolean switcherOn) {
        mIsSwitcherOn = switcherOn;
        return this;
    }

    public CommonSettingItem setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public CommonSettingItem setOnSwitcherCheckChangeListener(OnSwitcherCheckChangeListener onSwitcherCheckChangeListener) {
        mOnSwitcherCheckChangeListener = onSwitcherCheckChangeListener;
        return this;
    }

    public boolean isShowRedDot() {
        return mIsShowRedDot;
    }

    public CommonSettingItem setShowRedDot(boolean showRedDot) {
        mIsShowRedDot = showRedDot;
        return this;
    }

    /**
     * Only forwards the event. mIsSwitcherOn changes only through setSwitcherOn.
     */
    public void onCheckChange(boolean isChecked) {
        if (mOnSwitcherCheckChangeListener != null) {
            mOnSwitcherCheckChangeListener.onCheckChange(isChecked);
        }
    }

    /**
     * Passes the row position through unchanged.
     */
    public void onItemClick(int pos) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(pos);
        }
    }
}
