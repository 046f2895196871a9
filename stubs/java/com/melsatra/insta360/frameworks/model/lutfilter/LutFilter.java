/*
 * Stand-in for the maker's frameworks library, not served by any registry: a colour look-up-table
 * filter of videos (for example turning a flat "log" video into normal colours). Each filter is a
 * singleton named by its filter name.
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

public abstract class LutFilter {

    private final String mFilterName;

    protected LutFilter(String filterName) {
        mFilterName = filterName;
    }

    public String getFilterName() {
        return mFilterName;
    }

    @Override
    public String toString() {
        return mFilterName;
    }
}
