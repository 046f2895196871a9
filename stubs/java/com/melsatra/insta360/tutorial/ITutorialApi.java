/*
 * Stand-in for the maker's tutorial module (online tutorials from the vendor's service, which are
 * not rebuilt here): its API to the app. The app only creates and keeps it.
 */
package com.melsatra.insta360.tutorial;

import com.melsatra.insta360.frameworks.IApi;

public interface ITutorialApi extends IApi {
}
