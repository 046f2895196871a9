/*
 * Stand-in for the maker's account module (a sign-in service, which is not rebuilt here): the
 * signed-in user. Nobody can sign in, so there is never one.
 */
package com.melsatra.insta360.account.model;

public class LoginUser {

    private String mUserToken;

    /** The signed-in user, or null while nobody is signed in. */
    public static LoginUser getInstance() {
        return null;
    }

    public String getUserToken() {
        return mUserToken;
    }
}
