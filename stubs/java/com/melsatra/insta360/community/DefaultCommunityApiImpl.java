/*
 * Stand-in for the maker's community module: the default community API. The community service is
 * not rebuilt; the module only keeps the app's side of it (Community).
 */
package com.melsatra.insta360.community;

public class DefaultCommunityApiImpl implements ICommunityApi {

    public DefaultCommunityApiImpl(ICommunityDependency communityDependency) {
        Community.getInstance().setCommunityDependency(communityDependency);
    }
}
