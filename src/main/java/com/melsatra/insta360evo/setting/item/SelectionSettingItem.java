/*
 * Checkable row model with primary and secondary text, a checked flag, a divider-line flag and an
 * optional click listener. onItemClick forwards the position and ignores clicks when no listener
 * is set.
 */
package com.melsatra.insta360evo.setting.item;

public class SelectionSettingItem implements SettingItem {

    private String primaryText;
    private String secondaryText;
    /**
     * Each row holds its own flag. Keeping just one row checked is left to the screen, as
     * updateItemCheckState does.
     */
    private boolean isChecked;
    /**
     * The divider shows by default, so a row must call setLineVisible(false) to hide it.
     */
    private boolean mIsLineVisible = true;
    private OnItemClickListener mOnItemClickListener;

    public SelectionSettingItem() {
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void onItemClick(int pos) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(pos);
        }
    }

    public void setLineVisible(boolean lineVisible) {
        mIsLineVisible = lineVisible;
    }

    public boolean isLineVisible() {
        return mIsLineVisible;
    }
}
