/*
 * Schedules local notifications with AlarmManager, each alarm delivering a broadcast to
 * MessageBroadcastReceiver with the message as extras, and cancels them one type at a time or all
 * at once. Two SharedPreferences files hold the state. The switch file maps a category to whether
 * its pushes are on, defaulting to on, and the cache file records each type scheduled so that
 * cancelAll can find it. The class also stores a server push type and id and passes them to the
 * listener given to init.
 */
package com.dorvivia.gcenter.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvivia.gcenter.GCCallbackListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    private final static String CACHE_FILE = "pushCache";
    private final static String SWITCH_FILE = "pushSwitch";
    private static String pushType;
    private static String pushID;
    private static GCCallbackListener mListener = null;

    public static void init(GCCallbackListener listener){
        mListener = listener;
    }

    /**
     * The switch is looked up by cate, while type becomes the intent category, the notification
     * tag and the cache key. Categories count in intent matching and extras do not, so only one
     * alarm exists per type: scheduling the same type again replaces the earlier alarm and its
     * extras.
     */
    public static void pushMessage(Context context, long time, String title, String message, boolean utc, String type, String cate){
        if(needSendNotification(context,cate)) {
            Intent intent = new Intent(context, MessageBroadcastReceiver.class);
            intent.putExtra(MessageBroadcastReceiver.EXTRA_ID,0);
            intent.putExtra(MessageBroadcastReceiver.EXTRA_TYPE, type);
            intent.putExtra(MessageBroadcastReceiver.EXTRA_TITLE, title);
            intent.putExtra(MessageBroadcastReceiver.EXTRA_MSG, message);
            intent.setAction(MessageBroadcastReceiver.ACTION);
            intent.setPackage(context.getPackageName());
            intent.addCategory(type);

            PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // When utc is true, time is an absolute epoch time in milliseconds. Otherwise it is
            // seconds from now, so a time of 60 fires 60000 ms after the current time.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, utc ? time : (System.currentTimeMillis() + 1000L * time), pendIntent);
            // Recorded so that cancelAll can later rebuild and cancel this type's alarm.
            saveCache(context, type);
        }
    }

    public static void switchPushType(Context context, String type, boolean flag){
        SharedPreferences sp = context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(type,flag);
        editor.commit();
    }

    /**
     * Copies every stored switch into a JSON object, keyed by category with its boolean value. A
     * category that was never switched does not appear.
     */
    public static JSONObject getAllSwitchType(Context context){
        SharedPreferences sp = context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE);
        JSONObject json = new JSONObject();
        for (Map.Entry<String,?> entry : sp.getAll().entrySet()){
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * A category that was never switched counts as enabled.
     */
    private static boolean needSendNotification(Context context,String cate){
        SharedPreferences sp = context.getSharedPreferences(SWITCH_FILE, Context.MODE_PRIVATE);
        return sp.getBoolean(cate,true);
    }

    /**
     * Rebuilds an intent with the same component, action, package and category as pushMessage, so
     * the PendingIntent matches the scheduled one and its alarm is cancelled. Extras are left out
     * because they do not affect matching. The type stays in the cache afterwards.
     */
    public static void cancelPushMessage(Context context,String type){
        Intent intent = new Intent(context, MessageBroadcastReceiver.class);
        intent.setAction(MessageBroadcastReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(type);

        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmMgr.cancel(pendIntent);
    }

    /**
     * Cancels the alarm for every cached type, skipping any type whose cancel throws, then empties
     * the cache. Types that were never scheduled through pushMessage are not touched.
     */
    public static void cancelAll(Context context) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences(CACHE_FILE,Context.MODE_PRIVATE);
        Set<String> set;
        try {
            set = mSharedPreferences.getAll().keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                try {
                    String type = iterator.next();
                    cancelPushMessage(context, type);
                } catch (Exception e) {
                    continue;
                }
            }
            mSharedPreferences.edit().clear().commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCache(Context context,String type) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(CACHE_FILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(type,true);
        editor.commit();
    }

    /**
     * Returns the values last set by setServerPushID. A key whose value is still null is left out,
     * because putting null removes the mapping.
     */
    public static JSONObject getServerPush(){
        JSONObject object = new JSONObject();
        try {
            object.put("pushType",pushType);
            object.put("pushID",pushID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Stores the type and id for getServerPush and, if init has supplied a listener, reports them
     * as SUCCESS. Before init they are only stored.
     */
    public static void setServerPushID(String type,String id){
        pushType = type;
        pushID = id;
        JSONObject object = new JSONObject();
        try {
            object.put("pushType",pushType);
            object.put("pushID",pushID);
            if(mListener!=null){
                mListener.onCallbackMessage(GCCallbackListener.SUCCESS,object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
