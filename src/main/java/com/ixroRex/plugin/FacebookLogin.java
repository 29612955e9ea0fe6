/*
 * Each call looks up the FacebookLogin2 plugin again through PluginManager and passes the JSON
 * arguments on; replies go through one adapter, which collapses every result code into success or
 * failure.
 */
package com.ixroRex.plugin;

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.platform.IPlatformPluginAdapter;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.PluginManager;

import org.json.JSONObject;

/**
 * Old-API platform plugin "facebook". It hands every call on to the FacebookLogin2 plugin of
 * PluginManager, which also receives the activity results, and turns its replies into
 * GCCallbackListener messages.
 */
public class FacebookLogin extends IPlatformPluginAdapter {

    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public void login(JSONObject jsonObject, GCCallbackListener callbackListener) {
        facebook().login(jsonObject, reply(callbackListener));
    }

    @Override
    public void getLoginInfo(GCCallbackListener listener) {
        facebook().getLoginInfo(new JSONObject(), reply(listener));
    }

    @Override
    public void inviteFriends() {
        facebook().inviteFriends(new JSONObject(), CallbackContext2.EmptyInstance());
    }

    private FacebookLogin2 facebook() {
        // The cast assumes the plugin registered under this name is a FacebookLogin2; any other
        // type throws ClassCastException.
        return (FacebookLogin2) PluginManager.getInstance().loadByName("FacebookLogin2");
    }

    private CallbackContext2 reply(final GCCallbackListener listener) {
        return new CallbackContext2() {
            @Override
            protected void asyncCall(int code, Object object) {
                // Any code other than RESULT_SUCCESS is reported as FAIL, with the reply object
                // passed unchanged.
                listener.onCallbackMessage(code == RESULT_SUCCESS ? GCCallbackListener.SUCCESS : GCCallbackListener.FAIL, object);
            }
        };
    }
}
