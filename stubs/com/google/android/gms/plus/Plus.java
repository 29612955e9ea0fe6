/**
 * Stand-in (stubs/) for Google Plus in Google Play services: the API handle, the login scope and
 * the account calls, which act on GoogleApiClient's process-wide sign-in state.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN =
            new Scope("https://www.googleapis.com/auth/plus.login");

    private Plus() {
    }

    public static final class AccountApi {
        private AccountApi() {
        }

        /** Signs the user out, so the next connect needs the sign-in screen again. */
        public static void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.signOut();
        }

        /** The signed-in account's name, or null when none is known. */
        public static String getAccountName(GoogleApiClient client) {
            return GoogleApiClient.getAccountName();
        }
    }
}
