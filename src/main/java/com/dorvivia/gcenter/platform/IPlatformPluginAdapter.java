/*
 * Supplies no-op defaults for every platform plugin method, so a subclass only has to provide
 * getName and override what it supports. onExit returns false by default. The default login and
 * getLoginInfo never call their listener, so a caller waiting on them gets no reply.
 */
package com.dorvivia.gcenter.platform;

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.GCPluginAdapter;

import org.json.JSONObject;

public abstract class IPlatformPluginAdapter extends GCPluginAdapter implements IPlatformPluginOther {
    @Override
    public abstract String getName();
    @Override
    public void login(final JSONObject jsonObject, GCCallbackListener callbackListener) {}
    @Override
    public void logout() {}
    @Override
    public void enterPlatform() {}
    @Override
    public boolean onExit() {
        return false;
    }
    @Override
    public void syncLoginData(GCCallbackListener listener) {}
    @Override
    public void inviteFriends() {}
    @Override
    public void getLoginInfo(GCCallbackListener listener) {}
    @Override
    public void UserFeedback() {}
    @Override
    public void EnterAppBBS() {}
    @Override
    public void showAD(String cp_id) {}
}
