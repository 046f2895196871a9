/*
 * Stand-in for the maker's frameworks library, not served by any registry: the common type of the
 * module APIs (album, community, share, third platform, ...) that the app's ApiFactory keeps, one
 * per module.
 */
package com.melsatra.insta360.frameworks;

public interface IApi {
}
