/*
 * Receives the broadcasts that PushManager schedules through AlarmManager and turns them into
 * system notifications, but only while the app is not in the foreground. Intent extras supply the
 * title, message, notification id and type. The type becomes the notification tag, so a new
 * notification with the same tag and id replaces the earlier one. Tapping a notification opens the
 * app's launch activity, and setAlarmParams adjusts sound and vibration to the current ringer mode
 * before posting.
 */
package com.dorvivia.gcenter.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dorvivia.gcenter.R;
import com.dorvivia.gcenter.utils.GCUtils;

public class MessageBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.cyvonor.gamecenter.msg";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MSG = "message";

    public MessageBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getPackage();
        // Ignores broadcasts aimed at another package or carrying a different action. The action
        // must be non-null here, since equals is called on it.
        if(context.getPackageName().equals(packageName) && intent.getAction().equals(ACTION)){
            // While the app is in the foreground nothing is shown and the message is dropped.
            if(!GCUtils.isAppOnForeground(context)) {
                Bundle bundle = intent.getExtras();
                String title = bundle.getString(EXTRA_TITLE);
                // Falls back to the app name when the title extra is missing or empty.
                if(TextUtils.isEmpty(title)){
                    title = context.getResources().getString(R.string.app_name);
                }
                String message = bundle.getString(EXTRA_MSG);
                // Bundle.getInt returns 0 when the extra is missing. PushManager always sends 0,
                // so its notifications are told apart only by their type tag.
                int id = bundle.getInt(EXTRA_ID);
                String tag = bundle.getString(EXTRA_TYPE);
                sendNotification(context,tag,id,title,message);
            }
        }
    }

    private void sendNotification(Context context,String tag,int notify_id, String title, String message) {
        //为我们的通知创建一个PendingIntent
        Intent mIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent to the launch activity.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //设定NotificationCompat.Builder对象的值
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)//显示通知内容
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(
                                new NotificationCompat.BigTextStyle()
                                        .bigText(message))
                        .setContentIntent(contentIntent);//设置内容PendingIntent

        Notification notification = mBuilder.build();
        // Must run after build and before notify, because it edits fields of the built
        // Notification that the manager reads when posting it.
        setAlarmParams(context, notification);
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(tag,notify_id, notification);
    }

    /**
     * Sets the bundled notification sound and asks for the LED, then adjusts both by ringer mode.
     * Vibrate mode drops the sound and adds the default vibration. Normal mode keeps the sound and
     * adds the default vibration. Silent mode clears both the sound and the vibration pattern. Any
     * other mode leaves the notification as it is.
     */
    private void setAlarmParams(Context mAppContext, Notification notification) {
        Uri ringTone = Uri.parse("android.resource://"+mAppContext.getPackageName()+"/"+R.raw.sound_notification);

        notification.sound = ringTone;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        AudioManager volMgr = (AudioManager) mAppContext
                .getSystemService(Context.AUDIO_SERVICE);
        switch (volMgr.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                notification.sound = null;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                notification.sound = null;
                notification.vibrate = null;
                break;
            default:
                break;
        }
    }

}
