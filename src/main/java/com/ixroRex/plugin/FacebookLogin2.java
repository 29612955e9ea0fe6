/*
 * Connects a script-side caller to Facebook login, game requests, app invites, login status checks
 * and Graph API calls, replying through CallbackContext2 objects. initialize builds one
 * CallbackManager and registers both the login and the game request callbacks on it;
 * onActivityResult must feed that manager, or neither callback fires. login and request store
 * their caller's callback in fields so the asynchronous SDK callbacks can reply later, so only the
 * most recent caller of each is answered. The Facebook user id is kept in the private shared
 * preferences file "IxroRex" under "userId".
 */
package com.ixroRex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import bolts.AppLinks;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook登录插件
 */
public class FacebookLogin2 extends Plugin {

    private Context mContext;
    private Activity mActivity;
    private CallbackManager fbCallbackManager;
    private FacebookCallback<LoginResult> fbLoginCallback;
    private FacebookCallback<GameRequestDialog.Result> requestCallback;
    /**
     * Set by each request call and answered by requestCallback; it is null until the first
     * request.
     */
    private CallbackContext2 requestLuaCallback;
    private GameRequestDialog requestDialog;
    /**
     * Callback of the latest login call, answered either directly by loginDataCallback or later by
     * fbLoginCallback after the login UI.
     */
    private CallbackContext2 callback;
    /**
     * Starts as the config value chosen in initialize. A request carrying an objectId replaces it,
     * so that id is reused by later requests that omit one.
     */
    private String objectId ;

    @Override
    public void initialize(PluginInfo pluginInfo, Activity activity, Bundle savedInstanceState) {
        super.initialize(pluginInfo,activity,savedInstanceState);

        {
            fbLoginCallback = new FacebookCallback<LoginResult>() {
                // Saves the user id and replies with the token and the id; an empty user id
                // produces no reply.
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    String userId = accessToken.getUserId();
                    if(!TextUtils.isEmpty(userId)){
                        setUserId(userId);
                        String userAccessToken = accessToken.getToken();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userAccessToken", userAccessToken);
                            json.put("userId", userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(callback != null){
                            callback.success(json);
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                }
            };
        }

        {
            requestCallback = new FacebookCallback<GameRequestDialog.Result>(){
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // Success carries no data back to the caller.
                    requestLuaCallback.success();
                }
                @Override
                public void onCancel() {
                    requestLuaCallback.fail("cancel");
                }
                @Override
                public void onError(FacebookException error) {
                    requestLuaCallback.fail(error.getLocalizedMessage());
                }
            };
        }

        mContext = activity;
        mActivity = activity;
        // Debug builds read the "objectId_debug" config entry instead of "objectId".
        if (GameConfig.DEBUG) {
            objectId = pluginInfo.get("objectId_debug");

        } else {
            objectId = pluginInfo.get("objectId");
        }

        // Initialises the SDK before the callback manager, the login registration and the request
        // dialog below use it.
        FacebookSdk.sdkInitialize(mContext);
        // An app link target in the launching intent is only logged.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mContext, mActivity.getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }

        // Both callbacks share this manager, so one forwarded activity result reaches whichever
        // flow opened its dialog.
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, fbLoginCallback);
        requestDialog = new GameRequestDialog(mActivity);
        requestDialog.registerCallback(fbCallbackManager, requestCallback);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off the login and game request callbacks never run.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses between showing the login UI and answering at once from the current token. No token,
     * an expired one, or one without user_friends leads to the UI. A valid token with user_friends
     * answers immediately unless enableLoginAgain is true; in that case the session is logged out
     * first so the UI asks again. For example, a valid token with user_friends and
     * enableLoginAgain "true" logs out and opens the login dialog.
     */
    public void login(JSONObject params,CallbackContext2 callback) {
        this.callback = callback;
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        boolean enableLoginAgain = false;
        // enableLoginAgain stays false unless the key is present and non-empty; optBoolean then
        // accepts true or the string "true".
        if(!TextUtils.isEmpty(params.optString("enableLoginAgain"))){
            enableLoginAgain = params.optBoolean("enableLoginAgain");
        }

        if (accesstoken == null) {
            loginShowUI();
        } else {
            if (accesstoken.isExpired()) {
                loginShowUI();
            } else {
                if(!accesstoken.getPermissions().contains("user_friends")){
                    loginShowUI();
                }else{
                    if(accesstoken.getPermissions().contains("user_friends") && enableLoginAgain){
                        LoginManager.getInstance().logOut();
                        loginShowUI();
                    }else{
                        loginDataCallback();
                    }
                }
            }
        }
    }

    /**
     * Asks for public_profile, email and user_friends; the reply comes later through
     * fbLoginCallback. A thrown exception is only printed.
     */
    private void loginShowUI() {
        try {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email", "user_friends"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from login, after login has checked that the current token exists and is
     * unexpired. The user id comes from preferences, so it is the empty string if no login success
     * has stored one yet.
     */
    private void loginDataCallback() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String userId = this.getUserId();
        String userAccessToken = accessToken.getToken();
        JSONObject json = new JSONObject();
        try {
            json.put("userAccessToken", userAccessToken);
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(callback != null){
            callback.success(json);
        }
    }

    private String getUserId() {
        SharedPreferences settings = mContext.getSharedPreferences("IxroRex", Context.MODE_PRIVATE);
        // Returns the empty string when no id has been stored.
        return settings.getString("userId", "");
    }

    private void setUserId(String userId) {
        SharedPreferences settings = mContext.getSharedPreferences("IxroRex", Context.MODE_PRIVATE);
        String prevUserId = settings.getString("userId", "");
        // Writes only when the id differs from the stored one; commit saves synchronously.
        if (!userId.equals(prevUserId)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("userId", userId);
            editor.commit();
        }
    }

    // 邀请好友
    public void inviteFriends(JSONObject json,CallbackContext2 callback) {
        // Built-in defaults apply unless the payload gives a non-empty appUrl or imageUrl.
        String appLinkUrl = "https://invite.example/app";
        String previewImageUrl = "https://images.example/preview.png";

        if(!TextUtils.isEmpty(json.optString("appUrl"))){
            appLinkUrl = json.optString("appUrl");
        }

        if(!TextUtils.isEmpty(json.optString("imageUrl"))){
            previewImageUrl = json.optString("imageUrl");
        }

        // When the invite dialog cannot be shown, nothing happens.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(appLinkUrl)
                .setPreviewImageUrl(previewImageUrl)
                .build();
            AppInviteDialog.show(mActivity, content);
        }
    }

    // 获取FACEBOOK登陆信息
    public void getLoginInfo(JSONObject json,CallbackContext2 callback) {
        // Fails with "no session" for a missing or expired token. Otherwise it succeeds with
        // {"hasFacebook": bool}, which is true only when both the stored user id and the token are
        // non-empty.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            callback.fail("no session");
        } else {
            if (accessToken.isExpired()) {
                callback.fail("no session");
            } else {
                String userAccessToken = accessToken.getToken();
                String userId = this.getUserId();
                boolean hasFacebook = false;
                if (userId != null && userAccessToken != null) {
                    if (!userId.isEmpty() && !userAccessToken.isEmpty()) {
                        hasFacebook = true;
                    }
                }
                JSONObject json2 = new JSONObject();
                try {
                    json2.put("hasFacebook", hasFacebook);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply is the JSON text, not the JSONObject that login sends.
                callback.success(json2.toString());
            }
        }
    }

    /**
     * Opens a game request dialog with defaults for message, title and the ASKFOR action type,
     * each replaced by a non-empty payload value. The result reaches the caller later through
     * requestCallback.
     */
    public void request(JSONObject json,CallbackContext2 callback) {
        this.requestLuaCallback = callback;
        String message = "Come play this game with me";
        String title ="Ask for Gold";
        GameRequestContent.ActionType actionType = GameRequestContent.ActionType.ASKFOR;
        if(!TextUtils.isEmpty(json.optString("msg"))){
            message = json.optString("msg");
        }
        if(!TextUtils.isEmpty(json.optString("objectId"))){
            objectId = json.optString("objectId");
        }
        if(!TextUtils.isEmpty(json.optString("title"))){
            title = json.optString("title");
        }
        if(!TextUtils.isEmpty(json.optString("actionType"))){
            String actionTypeName = json.optString("actionType");

            // Names must match exactly in lower case; any other name keeps ASKFOR, so "Send" gives
            // ASKFOR.
            if(actionTypeName.equals("send")){
                actionType = GameRequestContent.ActionType.SEND;
            }else if(actionTypeName.equals("askfor")){
                actionType = GameRequestContent.ActionType.ASKFOR;
            }else if(actionTypeName.equals("turn")){
                actionType = GameRequestContent.ActionType.TURN;
            }
        }

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setActionType(actionType)
                .setObjectId(objectId)
                .setTitle(title)
                .build();
        requestDialog.show(content);
    }

    // 使用grahp api
    public void useGraphAPI(JSONObject json,CallbackContext2 callback) {
        // Sends a Graph API request with the current access token and, when it completes, passes
        // the GraphResponse to success as it is. The path is read from the key spelled
        // "grahpPath".
        final CallbackContext2 internalCallback = callback;
        String graphPath = json.optString("grahpPath");
        JSONObject requestParams = json.optJSONObject("params");
        // Without a params object the request is sent with no parameters.
        if(requestParams == null) requestParams = new JSONObject();
        HttpMethod httpMethod;
        String httpMethodName = json.optString("httpMethod");
        // Only the exact string "GET" selects GET; anything else, including "get" or an absent
        // method, sends POST.
        if(httpMethodName.equals("GET")){
            httpMethod = HttpMethod.GET;
        } else {
            httpMethod = HttpMethod.POST;
        }
        Bundle bundle = new Bundle();
        // Every parameter is sent as a string. If reading one throws, copying stops, and only the
        // keys copied before it are sent.
        try{
            Iterator<String> it = requestParams.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = requestParams.getString(key);
                bundle.putString(key,value);
            }
        }catch (JSONException e) {
        }

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath,
                bundle,
                httpMethod,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        internalCallback.success(response);
                    }
                }
        ).executeAsync();
    }

}
