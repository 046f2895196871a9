/*
 * Stand-in for the maker's frameworks library, not served by any registry: the API of the
 * third-party platforms module (social log-in and sharing SDKs). The app only creates and keeps it.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import com.melsatra.insta360.frameworks.IApi;

public interface IThirdPlatformApi extends IApi {
}
