/*
 * Stand-in for the maker's community module: what the community module asks of the app (who
 * looks at the community, for its statistics).
 */
package com.melsatra.insta360.community;

public interface ICommunityDependency {

    /** This installation's id. */
    String getUID();

    /** The signed-in user's id, or null while nobody is signed in. */
    String getLoginUserId();
}
