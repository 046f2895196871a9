/*
 * Holds permission names as string constants: two platform network permissions and one permission
 * defined under the app's own package.
 */
package com.melsatra.insta360evo;

public final class Manifest {

    public static final class permission {
        public static final String INTERNET = "android.permission.INTERNET";
        public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
        public static final String RECEIVE_MSG = "com.melsatra.insta360evo.permission.RECEIVE_MSG";
    }
}
