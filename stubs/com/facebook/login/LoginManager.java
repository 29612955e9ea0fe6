/**
 * Stand-in (stubs/) for the Facebook SDK's LoginManager. logInWithReadPermissions starts the login
 * screen (action LOGIN_ACTION, the asked permissions as the String list extra "permissions") for
 * the result LOGIN_REQUEST_CODE. The result reaches the registered callback through
 * CallbackManager.onActivityResult: RESULT_OK with "access_token", "user_id", "permissions"
 * (comma separated) and optional "expires_in" (seconds) sets the current AccessToken and calls
 * onSuccess; RESULT_OK with "error" calls onError; any other result code calls onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The login screen is whatever activity answers LOGIN_ACTION, and its result extras alone make the
 * token, where the SDK's LoginManager starts its own Facebook login activity and gets the token
 * from Facebook.
 */
public final class LoginManager {

    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("not a CallbackManager from CallbackManager.Factory.create()");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * Only the current token is cleared here; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        if (data == null) {
            callback.onError(new FacebookException("login result has no data"));
            return;
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        String token = data.getStringExtra("access_token");
        if (token == null || token.isEmpty()) {
            callback.onError(new FacebookException("login result has no access_token"));
            return;
        }
        List<String> permissions = new ArrayList<>();
        String granted = data.getStringExtra("permissions");
        if (granted != null) {
            for (String permission : granted.split(",")) {
                if (!permission.trim().isEmpty()) {
                    permissions.add(permission.trim());
                }
            }
        }
        long expiresAtMillis = Long.MAX_VALUE;
        Object expiresIn = data.getExtras().get("expires_in");
        if (expiresIn != null) {
            long seconds;
            try {
                seconds = expiresIn instanceof Number
                        ? ((Number) expiresIn).longValue()
                        : Long.parseLong(expiresIn.toString().trim());
            } catch (NumberFormatException e) {
                callback.onError(new FacebookException("login result has a bad expires_in: " + expiresIn));
                return;
            }
            expiresAtMillis = System.currentTimeMillis() + seconds * 1000;
        }
        AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"), permissions, expiresAtMillis);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
