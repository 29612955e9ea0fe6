/*
 * Sends game tracking actions to the Facebook SDK's AppEventsLogger, taking the event name and its
 * parameters from one JSON object. initialize must run first, because it creates the logger from
 * the activity. A "purchase" action is logged as a USD purchase. Every other action is logged with
 * a numeric value and string parameters, skipping user identifier keys.
 */
package com.ixroRex.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.TrackPlugin;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook事件统计
 */
public class FacebookEvent2 extends Plugin implements TrackPlugin{

    private AppEventsLogger logger;

    @Override
    public void initialize(PluginInfo pluginInfo, Activity activity, Bundle savedInstanceState) {
        super.initialize(pluginInfo,activity,savedInstanceState);

        logger = AppEventsLogger.newLogger(activity);
    }

    private void trackPurchase(JSONObject json) {
        int quantity = json.optInt("quantity");
        double price = json.optDouble("USDNotCentPrice");
        // Rounds to whole cents and then shifts two decimal places. For example, quantity 2 at
        // 0.99 gives 198 cents, logged as 1.98; absent keys yield 0 cents.
        int totalCents = (int) Math.round(quantity * price * 100);
        logger.logPurchase(BigDecimal.valueOf(totalCents, 2),
                Currency.getInstance("USD"));
        Log.v("facebook log purchase",String.valueOf(price));
    }

    @Override
    public void trackAction(JSONObject params, CallbackContext2 callback) {
        // Expects {"action": name, "params": object}; a missing "params" counts as an empty one.
        // Callers get no callback reply.
        String event = params.optString("action");
        JSONObject json = params.optJSONObject("params");
        if(json == null) json = new JSONObject();
        // A "value" key, matched ignoring case, sets this instead of becoming a parameter. A
        // non-numeric one is skipped and the value stays 0.0.
        Double value = 0.0;
        Bundle bundle = new Bundle();
        if(event.equals("purchase")){
            this.trackPurchase(json);
        }else{
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // user identifiers are not forwarded to Facebook
                if(key.equalsIgnoreCase("userId") || key.equalsIgnoreCase("user_id") || key.equalsIgnoreCase("uid")){
                    continue;
                } else if(key.equalsIgnoreCase("username") || key.equalsIgnoreCase("user_name")){
                    continue;
                } else if(key.equalsIgnoreCase("value")){
                    try{
                        value = json.getDouble(key);
                        continue;
                    }catch(JSONException e){
                        continue;
                    }
                }
                // optString turns non-string values such as numbers or nested objects into their
                // text form.
                String val = json.optString(key);
                bundle.putString(key,val);
            }

            logger.logEvent(event,value,bundle);
            Log.v("facebook log event",event);
        }
    }
}
