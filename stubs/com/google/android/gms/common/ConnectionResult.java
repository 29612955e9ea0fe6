/**
 * Stand-in (stubs/) for the Google Play services ConnectionResult: an error code and, when the
 * user can fix it, the screen to start (the sign-in screen for SIGN_IN_REQUIRED).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;

    /** resolution is the screen that fixes the error, or null when there is none. */
    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution screen for a result; throws when there is no resolution. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
        }
        if (GoogleApiClient.ACTION_SIGN_IN.equals(resolution.getAction())) {
            GoogleApiClient.onSignInScreenStarted(requestCode);
        }
        activity.startActivityForResult(new Intent(resolution), requestCode);
    }
}
