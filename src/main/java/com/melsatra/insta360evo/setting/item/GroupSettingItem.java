/*
 * Section header row model carrying only a title fixed at construction, with no click handling.
 */
package com.melsatra.insta360evo.setting.item;

public class GroupSettingItem implements SettingItem {

    private String mTitle;

    public GroupSettingItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
