/*
 * Keeps a static list of platform plugins and forwards login, friend invite and login info
 * requests to the plugin whose name matches. When no plugin has the requested name, each
 * forwarding method reports FAIL with "non support" to the given listener.
 */
package com.dorvivia.gcenter.platform;

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.GCPlugin;

import java.util.ArrayList;

import org.json.JSONObject;

public class GCExtraPlatform {
    static ArrayList<IPlatformPlugin> plugins = new ArrayList<>();
    public static void addPlugin(IPlatformPlugin plugin){
        if(plugin!=null)
            plugins.add(plugin);
    }
    /**
     * A linear search that returns the first plugin with an equal name, so a later plugin with a
     * duplicate name is never reached. It returns null when none match. The name must be non-null,
     * since equals is called on it.
     */
    private static IPlatformPlugin getPlugin(String name){
        IPlatformPlugin res = null;
        for(final IPlatformPlugin plugin:plugins){
            if(name.equals(plugin.getName())){
                res = plugin;
                break;
            }
        }
        return res;
    }

    public static boolean compare(GCPlugin gcPlugin) {
        return gcPlugin instanceof IPlatformPlugin;
    }
    public static void login(String name,JSONObject jsonObject,GCCallbackListener callbackListener){
        IPlatformPlugin plugin = getPlugin(name);
        if(plugin==null)
            callbackListener.onCallbackMessage(GCCallbackListener.FAIL,"non support");
        else
            plugin.login(jsonObject,callbackListener);
    }
    /**
     * The listener is used only when no plugin matches; the plugin's inviteFriends gets no
     * listener, so success is never reported here.
     */
    public static void inviteFriends(String name,GCCallbackListener gcCallbackListener) {
        IPlatformPlugin plugin = getPlugin(name);
        if(plugin==null)
            gcCallbackListener.onCallbackMessage(GCCallbackListener.FAIL,"non support");
        else
            plugin.inviteFriends();
    }
    public static void getLoginInfo(String name,GCCallbackListener gcCallbackListener) {
        IPlatformPlugin plugin = getPlugin(name);
        if(plugin==null)
            gcCallbackListener.onCallbackMessage(GCCallbackListener.FAIL,"non support");
        else
            plugin.getLoginInfo(gcCallbackListener);
    }
}
