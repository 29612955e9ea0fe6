/*
 * Forwards game analytics events to the Facebook SDK's AppEventsLogger. startPlugin must run
 * before any tracking call, because it creates the logger that trackAction and trackPurchase use.
 * trackAction parses the JSON payload. The event name "purchase" is logged as a USD purchase. Any
 * other event is logged with a numeric value and its remaining keys as string parameters, with
 * user identifier keys left out.
 */
package com.ixroRex.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvivia.gcenter.GCAppInfo;
import com.dorvivia.gcenter.GCPluginAdapter;
import com.dorvivia.gcenter.log.ITrackPlugin;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookEvent extends GCPluginAdapter implements ITrackPlugin {
    private Context mContext;
    private AppEventsLogger logger;

    public void startPlugin(GCAppInfo appInfo) {
        mContext = appInfo.getContext();
        logger = AppEventsLogger.newLogger(mContext);
    }

    @Override
    public void onGCTrackReceive(Context context, Intent intent) {

    }

    /**
     * The total is quantity times unit price, rounded to whole cents and then scaled back two
     * places. For example, quantity 3 at price 1.99 gives 597 cents, logged as 5.97 USD. A missing
     * key makes optInt give 0 and optDouble give NaN, which Math.round turns into 0.
     */
    public void trackPurchase(JSONObject json) {
            int quantity = json.optInt("quantity");
            double price = json.optDouble("USDNotCentPrice");
            int totalCents = (int) Math.round(quantity * price * 100);
            logger.logPurchase(BigDecimal.valueOf(totalCents, 2),
                    Currency.getInstance("USD"));
            // Logs the unit price, not the total.
            Log.v("facebook log purchase",String.valueOf(price));
    }

    @Override
    public void trackAction(String event, String jsonStr) {
        try{
            // Stays 0.0 unless a "value" key in any letter case can be read as a number. That key
            // becomes the event's value and is never copied into params; an unreadable one is
            // simply dropped.
            Double value = 0.0;
            Bundle params = new Bundle();
            JSONObject json = new JSONObject(jsonStr);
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
                    // optString gives the text form of non-string values, so a number 5 arrives as
                    // "5".
                    String val = json.optString(key);
                    params.putString(key,val);
                }

                logger.logEvent(event,value,params);
                Log.v("facebook log event",event);
            }
        }catch(JSONException e){
            // A payload that is not valid JSON ends here, and nothing is sent to the logger.
            Log.v("facebook log event error",event);
            Log.v("facebook log event error",e.getMessage());
        }
    }
}
