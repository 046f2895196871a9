/*
 * Stand-in for the maker's community module: the module's one instance, which holds the app's
 * side of it (set by DefaultCommunityApiImpl).
 */
package com.melsatra.insta360.community;

public class Community {

    private static final Community sInstance = new Community();

    private ICommunityDependency mCommunityDependency;

    private Community() {
    }

    public static Community getInstance() {
        return sInstance;
    }

    void setCommunityDependency(ICommunityDependency communityDependency) {
        mCommunityDependency = communityDependency;
    }

    /** The app's side of the community, or null before the module was made. */
    public ICommunityDependency getCommunityDependency() {
        return mCommunityDependency;
    }
}
