/**
 * Stand-in (stubs/) for Google Play services' GoogleAuthUtil. Tokens come from the network, which
 * the stand-in has not, so getToken always fails with GoogleAuthException.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("no network: cannot get a token for " + scope);
    }
}
