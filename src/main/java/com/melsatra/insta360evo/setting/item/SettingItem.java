/*
 * Common type for the settings row models, plus the row click callback that receives the clicked
 * position.
 */
package com.melsatra.insta360evo.setting.item;

public interface SettingItem {

    interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
