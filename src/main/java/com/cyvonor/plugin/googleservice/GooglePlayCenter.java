/*
 * Signs the player in to Google Play Games and Google+ through one GoogleApiClient, and offers
 * login, logout, achievements and leaderboards as plugin methods that take a JSONObject and a
 * CallbackContext2. initialize builds the client, so it must run before every other method.
 * onStart connects the client and onStop disconnects it. login stores its callback in a field, and
 * that callback is later answered by onConnected, onConnectionFailed or onActivityResult. The
 * userCanceled flag stops onConnectionFailed from reopening the sign-in screen after the user
 * backs out; only login, display and displayLeaderBoards reset it.
 */
package com.cyvonor.plugin.googleservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

import org.json.JSONObject;

public class GooglePlayCenter extends Plugin implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {    
	
    /**
     * Request code handed to startResolutionForResult; onActivityResult reacts to results with
     * this code and ignores all others.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    /**
     * Request code for the achievements screen; its result is ignored.
     */
    private static final int RC_NOUSE = 9002;

    
    /**
     * Created in initialize and null before then, which is why most methods check for null.
     */
    private GoogleApiClient mGoogleApiClient;
    
    private Activity mContext;
    
    /**
     * Callback of the latest login; it stays set after being answered, but CallbackContext2.call
     * delivers only the first result per instance, so later connection events reach nobody.
     */
    private CallbackContext2 callback;
    
    @Override
    public void initialize(PluginInfo info, Activity activity, Bundle savedInstanceState) {
        super.initialize(info, activity, savedInstanceState);
        mContext = activity;
        
        // Requests the Plus and Games APIs with their login scopes, and shows Games popups at the
        // top centre of the screen.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .build();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Skips connect while a connection exists or is under way, so a reconnect on every start
        // can't overlap a pending attempt.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Set when the user cancels the sign-in screen; while it is true, connection failures are
     * neither resolved nor reported.
     */
    private boolean userCanceled = false;
    
    @Override
    public void onActivityResult(int request, int resultCode, Intent data) {
        Log.v("google play service", "onActivityResult");
        // Only sign-in results matter here; results for RC_NOUSE and REQUEST_LEADERBOARD fall
        // through untouched.
        if (request == REQUEST_SIGN_IN) {
             if (resultCode == Activity.RESULT_OK) {
                if (mGoogleApiClient != null) {
                    // The user fixed the problem on the sign-in screen, so connect again; success
                    // then arrives through onConnected.
                    mGoogleApiClient.connect();
                }
            } else if (resultCode == Activity.RESULT_CANCELED){
                // Remembered so that a later failure does not push the sign-in screen at a user
                // who just refused it.
                userCanceled = true;
                if(callback!=null)callback.fail("cancel");
            }else{
                // Any other result code, including errors returned by the resolution screen, fails
                // the login with that code appended.
                Log.v("google play service onActivityResult", "request= " + request + " ; resultCode= " + resultCode);
                if(callback!=null)callback.fail("sign in failed " + resultCode);
            }
        }
    }
    
    static final int  REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    
    private static final int REQUEST_LEADERBOARD = 10001 ;
    /**
     * Reconnects at once on suspension; the stored callback is answered on the next onConnected
     * only if it has not already been called.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.v("google play plugin", "connect Suspended");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.v("google play plugin", "connect Failed" + result.getErrorCode());
        // After a cancel, the failure is dropped entirely: no screen and no callback, until a new
        // login clears the flag.
        if (!userCanceled) {
            if (result.hasResolution()) {
                try {
                    // Starts the account or sign-in screen, whose outcome returns to
                    // onActivityResult with REQUEST_SIGN_IN; the return keeps the callback open
                    // while the user decides.
                    result.startResolutionForResult(mContext, REQUEST_SIGN_IN);
                    return;
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent can't be sent, the code falls through and fails the
                    // callback below.
                    e.printStackTrace();
                }
            }
            // No sign-in screen could be shown: the waiting login is told.
            if(callback!=null)callback.fail("connect failed " + result.getErrorCode());
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Also fires on reconnects from onStart or onConnectionSuspended, not just after login.
        if(callback!=null)callback.success();
    }

        
    /**
     * Acts only while connected; params "name" is the achievement id, and optString gives "" when
     * it is missing.
     */
    public void unlock(JSONObject params , CallbackContext2 callback){
        if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            String name = params.optString("name");
            Games.Achievements.unlock(mGoogleApiClient, name);
            callback.success();
        }
    }
    
    public void increment(JSONObject params , CallbackContext2 callback){
        if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            String name = params.optString("name");
            // Steps the achievement by params "value", which optInt turns into 0 when missing.
            Games.Achievements.increment(mGoogleApiClient, name, params.optInt("value"));
        }
    }
    
    public void display(JSONObject json , CallbackContext2 callback){
        if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            // Opens the achievements screen under RC_NOUSE, so its result is ignored.
            mContext.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_NOUSE );
            
        }else{
            // When not connected, this starts a connection instead of showing the screen, and the
            // caller must ask again once connected.
            userCanceled = false;
            mGoogleApiClient.connect();
        }
    }
    
    public void isLogin(JSONObject params,CallbackContext2 callback){
        
    	if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
    		// "0" means connected and "1" means not; both are sent as success.
    		callback.success("0");
    	}else{
        	callback.success("1");
    	}
    }
    
    public void login(JSONObject params , CallbackContext2 callback) {
        // Clears any earlier cancel so that this login may show the sign-in screen again.
        userCanceled = false;
        if (mGoogleApiClient != null) {
            this.callback = callback;
            if (mGoogleApiClient.isConnected()) {
                callback.success();
            }else{
                // If a connection is already under way, that attempt will answer the callback
                // stored above.
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    public void logout(JSONObject params , CallbackContext2 callback)  {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Clearing the default account makes the next connect ask the user to pick an account
            // again.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        // Succeeds whether or not a session existed.
        callback.success("");
    }

    @SuppressLint("NewApi") 
    private void getToken() {
        Log.v("google play plugin", "connected");
        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
        Log.v("google play plugin", "hello " +  p.getDisplayName());
        String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        GetTokenTask getTokenTask = new GetTokenTask(mContext, email);
        // Before Honeycomb, execute already runs tasks in parallel; later releases run execute
        // serially, so the thread pool executor is named explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getTokenTask.execute();
        }else{
            getTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * Fetches an OAuth token for the given account on a background thread, because
     * GoogleAuthUtil.getToken blocks, and hands it to the login callback as JSON.
     */
    class GetTokenTask extends AsyncTask<Void, Void, String> {
        private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
        protected Activity mActivity;
        protected String mEmail;

        GetTokenTask(Activity activity, String email) {
            this.mActivity = activity;
            this.mEmail = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            String token = null;

            try {
                token = GoogleAuthUtil.getToken(mActivity, mEmail, SCOPE);
            } catch (UserRecoverableAuthException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GoogleAuthException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null whenever any exception occurred above.
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            if(callback!=null){
                try {
                    JSONObject t = new JSONObject();
                    // org.json drops a key whose value is put as null, so a failed fetch sends
                    // "{}" rather than a token field.
                    t.put("token", token);
                    callback.success(t.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void submitScore(JSONObject params , CallbackContext2 callback){
        if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            String id = params.optString("id");
            // optLong gives 0 when "point" is missing, so a score of 0 is submitted.
            long point = params.optLong("point");
            Games.Leaderboards.submitScore(mGoogleApiClient, id, point);
        }
    }
    
    public void displayLeaderBoards(JSONObject params , CallbackContext2 callback){
        if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
            String id = params.optString("id");
            // When not connected, the else branch below only starts a connection, the same way
            // display does.
            mContext.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, id) , REQUEST_LEADERBOARD);
        }else{
            userCanceled = false;
            mGoogleApiClient.connect();
        }
    }
}
