/*
 * Keeps a static registry of payment plugins and sends each purchase to every plugin whose channel
 * id matches the buy info's channel. It also builds a support string of '0' and '1' characters,
 * indexed by the native support bit positions the registered plugins report. The notify URL
 * depends on the app's debug setting. Plugins must be registered with addPlugin before
 * initNativeSupportString or launch can see them.
 */
package com.dorvivia.gcenter.pay;

import android.text.TextUtils;

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.GCPlugin;
import com.dorvivia.gcenter.GameCenter;

import java.util.ArrayList;

public class GCPayment {
    public final static String KEY_CHANNEL_ID                      = "channel_id";
    public final static String KEY_BUY_INFO                        = "buy_info";
    public final static String KEY_PAYLOAD                         = "payload";
    public final static String KEY_IAP                             = "iap";
    public final static String SDK_VERSION                         = "1";
    public final static String KEY_URL         = "http://pay.example/";
    public final static String KEY_SANDBOX_URL = "http://paycenter.dev.example/";
    public static String n_supports = null;
    protected static ArrayList<IPayPlugin> mPlugins = new ArrayList<>();
    public static boolean compare(GCPlugin gcPlugin) {
        return gcPlugin instanceof IPayPlugin;
    }

    public static void addPlugin(IPayPlugin gcPlugin) {
        if(gcPlugin!=null)
            mPlugins.add(gcPlugin);
    }

    /**
     * The string has length max position plus one, and position 0 is always '1'; each plugin then
     * sets its own position to '1'. For example, plugins at positions 2 and 4 give "10000" and
     * then "10101". The length is always max plus one, so the bounds check passes for every
     * registered plugin.
     */
    public static String initNativeSupportString(){
        String n_supports = "1"; //原生支付始终支持
        for(int i = 1;i<=getMaxNativeSupportNumber();i++)
            n_supports+="0";
        for (IPayPlugin gcPlugin:mPlugins) {
            int n_pos = gcPlugin.getNativeSupportBitPos();
            if(n_pos<n_supports.length()) {
                StringBuffer sb = new StringBuffer(n_supports);
                sb.setCharAt(n_pos, '1');
                n_supports = sb.toString();
            }
        }
        return n_supports;
    }

    /**
     * Returns the largest bit position among the registered plugins, or 0 when none are
     * registered, so the support string is then just "1".
     */
    public static int getMaxNativeSupportNumber(){
        int result  = 0;
        for (IPayPlugin gcPlugin:mPlugins){
            if(result < gcPlugin.getNativeSupportBitPos())
                result = gcPlugin.getNativeSupportBitPos();
        }
        return result;
    }
    /**
     * Every plugin whose channel id equals the buy info's channel id is launched, so two plugins
     * that share a channel both run. A null or empty channel id returns without calling the
     * listener. A non-empty one with no match reports FAIL.
     */
    public static void launch(GCBuyInfo info,GCCallbackListener listener){
        String channelId = info.getChannelID();
        if(!TextUtils.isEmpty(channelId)){
            boolean noneMatched = true;
            for (IPayPlugin gcPlugin:mPlugins) {
                String pluginChannelId = gcPlugin.getChannelId();
                if (channelId.equals(pluginChannelId)){
                    gcPlugin.launch(info,listener);
                    noneMatched = false;
                }
            }
            if(noneMatched)
                listener.onCallbackMessage(GCCallbackListener.FAIL,"non support");
        }
    }
    /**
     * Uses the sandbox address when the app info has debug enabled, and the production address
     * otherwise.
     */
    public static String getNotifyUrl(){
        return GameCenter.getInstance().getAppInfo().getDebugEnable()?KEY_SANDBOX_URL:KEY_URL;
    }
}
