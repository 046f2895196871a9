/*
 * Stand-in for the maker's frameworks library, not served by any registry: a style (colour) filter
 * of photos and videos. Each filter is a singleton with a display name and a save name (the key
 * kept in a work's settings). Filters sort with the most recently used first; filters never used
 * keep the order of their names. The time of last use is kept in the app's preferences.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public abstract class StyleFilter implements Comparable<StyleFilter> {

    private static final String PREFERENCES = "frameworks_style_filter_last_used";

    private final String mFilterName;
    private final String mSaveName;
    private Long mLastUsedTime;

    protected StyleFilter(String filterName, String saveName) {
        mFilterName = filterName;
        mSaveName = saveName;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public String getSaveName() {
        return mSaveName;
    }

    /** Marks this filter as used at the given time (epoch milliseconds). */
    public void setLastUsedTime(long lastUsedTime) {
        mLastUsedTime = lastUsedTime;
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putLong(mSaveName, lastUsedTime).apply();
        }
    }

    private long lastUsedTime() {
        if (mLastUsedTime == null) {
            SharedPreferences preferences = preferences();
            if (preferences == null) {
                return 0;
            }
            mLastUsedTime = preferences.getLong(mSaveName, 0);
        }
        return mLastUsedTime;
    }

    private static SharedPreferences preferences() {
        FrameworksApplication app = FrameworksApplication.getInstance();
        return app == null ? null : app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public int compareTo(StyleFilter another) {
        int byTime = Long.compare(another.lastUsedTime(), lastUsedTime());
        return byTime != 0 ? byTime : mFilterName.compareTo(another.mFilterName);
    }

    @Override
    public String toString() {
        return mSaveName;
    }
}
