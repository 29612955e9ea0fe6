/*
 * Contract for a named platform plugin. GCExtraPlatform looks a plugin up by getName and forwards
 * only login, inviteFriends and getLoginInfo to it.
 */
package com.dorvivia.gcenter.platform;

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.GCPlugin;

import org.json.JSONObject;

public interface IPlatformPlugin extends GCPlugin {
    public String getName();
    public void login(final JSONObject jsonObject,GCCallbackListener callbackListener);
    public void logout();
    public void enterPlatform();
    public boolean onExit();
    public void syncLoginData(final GCCallbackListener listener);
    public void inviteFriends();
    public void getLoginInfo(final GCCallbackListener listener);
}
