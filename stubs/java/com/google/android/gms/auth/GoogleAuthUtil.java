/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), a sign-in service that
 * is not rebuilt here: it hands the YouTube client (through google-api-client-android's
 * GoogleAccountCredential) a token for a Google account the person has on the phone (picked in the
 * system's account chooser). The token is "standin-token:" + the account name; the local YouTube
 * stand-in server (com.melsatra.youtubeserver.YouTubeApiServer) takes it as that account. An
 * account that is not on the phone gets no token.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {

    public static final String TOKEN_PREFIX = "standin-token:";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return TOKEN_PREFIX + accountName;
            }
        }
        throw new GoogleAuthException("no Google account " + accountName + " on this phone");
    }

    public static void invalidateToken(Context context, String token) {
        // Tokens here do not expire, so there is nothing to drop.
    }
}
