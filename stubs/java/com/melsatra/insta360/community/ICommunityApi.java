/*
 * Stand-in for the maker's community module (the vendor's online community, which is not rebuilt
 * here): its API to the app. The app only creates and keeps it.
 */
package com.melsatra.insta360.community;

import com.melsatra.insta360.frameworks.IApi;

public interface ICommunityApi extends IApi {
}
