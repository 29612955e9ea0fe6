/**
 * Stand-in (stubs/) for the Google Play services GoogleApiClient, a plain sign-in service with no
 * network.
 *
 * <p>One process-wide signed-in state. connect() posts its outcome on the main looper
 * (isConnecting() is true until then): when signed in the client becomes connected and the
 * callbacks get onConnected(null); otherwise the failed listeners get a ConnectionResult with
 * SIGN_IN_REQUIRED whose resolution starts the sign-in screen (action ACTION_SIGN_IN).
 *
 * <p>On a device the sign-in screen signs the account in itself. Here the host (the tests'
 * Game.answer, which the launcher's {@code @result} uses) hands the screen's answer to
 * onSignInScreenResult before the activity gets it: RESULT_OK signs in, any other answer leaves
 * the user signed out, so connect() fails again. The user then stays signed in until Plus.AccountApi.clearDefaultAccount.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    /** Action of the sign-in screen started by the failed connection's resolution. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private static boolean signedIn;
    /** Request code of the sign-in screen awaiting its answer, or -1. */
    private static int signInRequest = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private boolean connecting;
    private int attempt;

    private GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Starts a connection attempt unless connected or already connecting. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt);
            }
        });
    }

    private void finishConnect(int thisAttempt) {
        if (!connecting || thisAttempt != attempt) {
            return;
        }
        connecting = false;
        if (signedIn) {
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                callback.onConnected(null);
            }
        } else {
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    new Intent(ACTION_SIGN_IN));
            for (OnConnectionFailedListener listener
                    : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
        }
    }

    /** Drops the connection; an outcome still pending is discarded. */
    public void disconnect() {
        connected = false;
        connecting = false;
    }

    /** Signs the device user out (the default account is cleared). */
    public static void signOut() {
        signedIn = false;
    }

    /** The sign-in screen names no account here, so there is no account name: null. */
    public static String getAccountName() {
        return null;
    }

    /** Called by ConnectionResult when it starts the sign-in screen. */
    public static void onSignInScreenStarted(int requestCode) {
        signInRequest = requestCode;
    }

    /** The host's word on a screen's answer: RESULT_OK from the sign-in screen signs the user in. */
    public static void onSignInScreenResult(int requestCode, int resultCode) {
        if (requestCode == signInRequest) {
            signInRequest = -1;
            signedIn = signedIn || resultCode == Activity.RESULT_OK;
        }
    }

    /** Clears the process-wide sign-in state (for tests). */
    public static void reset() {
        signOut();
        signInRequest = -1;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setGravityForPopups(int gravity) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
