/*
 * Row model showing a title and a value string, with an optional click listener that receives the
 * row position.
 */
package com.melsatra.insta360evo.setting.item;

public class TimerSettingItem implements SettingItem {

    private String title;
    private String value;
    private OnItemClickListener mOnItemClickListener;

    public String getTitle() {
        return title;
    }

    /**
     * setTitle and setValue return this for chaining. setOnItemClickListener returns void, so it
     * must come last or stand alone.
     */
    public TimerSettingItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getValue() {
        return value;
    }

    public TimerSettingItem setValue(String value) {
        this.value = value;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * A click does nothing when no listener is set.
     */
    public void onItemClick(int pos) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(pos);
        }
    }
}
