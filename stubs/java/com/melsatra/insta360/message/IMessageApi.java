/*
 * Stand-in for the maker's message module (the vendor's notifications to the signed-in user,
 * which are not rebuilt here): its API to the app. The app only creates and keeps it.
 */
package com.melsatra.insta360.message;

import com.melsatra.insta360.frameworks.IApi;

public interface IMessageApi extends IApi {
}
