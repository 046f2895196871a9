/*
 * Footer row model holding a list of styled text spans. It stays null until setContent is called,
 * which takes an ArrayList, while the getter returns a List.
 */
package com.melsatra.insta360evo.setting.item;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class FooterSettingItem implements SettingItem {
    private List<SpannableString> content;

    public List<SpannableString> getContent() {
        return content;
    }

    public void setContent(ArrayList<SpannableString> content) {
        this.content = content;
    }
}
