/*
 * Stand-in for the maker's frameworks library, not served by any registry: the default
 * third-party platforms API. No social SDK is reached here; the app only creates and keeps it.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

public class DefaultThirdPlatformApiImpl implements IThirdPlatformApi {

    public DefaultThirdPlatformApiImpl() {
    }
}
