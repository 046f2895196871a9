/*
 * Stand-in for the maker's account module (sign-in to the vendor's service, which is not rebuilt
 * here): its API to the app. Nobody is ever signed in. Called members only.
 */
package com.melsatra.insta360.account;

import android.content.Context;

import com.melsatra.insta360.frameworks.IApi;

public interface IAccountApi extends IApi {

    /** Whether someone is signed in: never here. */
    boolean isLogined();

    /** The signed-in account's e-mail, or null while nobody is signed in. */
    String getAccount();

    /** Opens the screen that links the camera to an account, or tells that it is not available. */
    void launchBindActivity(Context context);
}
