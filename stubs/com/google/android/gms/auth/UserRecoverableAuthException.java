/** Stand-in (stubs/) for Google Play services' UserRecoverableAuthException: the user could fix the failure. */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    private static final long serialVersionUID = 1L;

    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
