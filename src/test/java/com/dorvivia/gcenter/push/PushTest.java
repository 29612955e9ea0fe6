/*
 * Robolectric tests for local pushes. PushManager and PushPlugin schedule them as AlarmManager
 * alarms. When an alarm fires, MessageBroadcastReceiver shows a notification. fire() sends every
 * scheduled alarm's PendingIntent and settles the looper, then returns the notifications posted so
 * far. The tests cover showing a notification only in the background, replacing a push by type,
 * category switches, cancelling, filtering of receiver intents, and forwarding of the install
 * referrer.
 */
package com.dorvivia.gcenter.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.ReferrerReceiver;
import com.android.vending.billing.InAppBillingService;
import com.cyvonor.battle.R;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.game.gameclient.Game;
import com.game.gameclient.LuaBridge;
import com.mobileapptracker.Tracker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    /**
     * Sending does not remove the alarms from the shadow list, so a later fire() sends them again
     * along with any new ones.
     */
    private List<Notification> fire() throws Exception {
        for (ScheduledAlarm alarm : scheduled()) {
            alarm.operation.send();
        }
        Game.settle();
        return shadowOf(notes).getAllNotifications();
    }

    @Test
    public void alarmBecomesANotificationOnlyWhileInBackground() throws Exception {
        Game.start(new InAppBillingService());
        // The title is empty and the Lua callback id is 7. The game is still in front here.
        LuaBridge.call("PushPlugin.pushMessage", "{\"type\":\"energy\",\"title\":\"\",\"message\":\"Energy is full\"}", 7);
        // The alarm fires while the process is in the foreground, so no notification is posted.
        assertEquals(0, fire().size());
        Game.foreground(false);
        Notification n = fire().get(0);
        // The empty title falls back to the app's name.
        assertEquals("Cyvonor Battle", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals(Uri.parse("android.resource://com.cyvonor.battle/" + R.raw.sound_notification), n.sound);
        // This push has the same type, "energy", so it replaces the first alarm instead of adding
        // a second one.
        LuaBridge.call("PushPlugin.pushMessage", "{\"type\":\"energy\",\"title\":\"Again\",\"message\":\"m\"}", 8);
        assertEquals(1, scheduled().size());
        List<Notification> shown = fire();
        assertEquals(1, shown.size());
        assertEquals("Again", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void switchedOffCategorySetsNoAlarmAndCancelAllClearsTheCache() throws Exception {
        Game.start(new InAppBillingService());
        // Turning the "daily" category off is reported back by getAllSwitchType as {"daily":false}
        // with code 0.
        LuaBridge.call("PushPlugin.switchPushType", "{\"type\":\"daily\",\"value\":false}", 1);
        LuaBridge.call("PushPlugin.getAllSwitchType", "{}", 2);
        assertEquals("{\"code\":0,\"result\":{\"daily\":false}}", Game.lastTo(2));
        // Its category is switched off, so this push schedules no alarm at all.
        PushManager.pushMessage(app, 60, "t", "m", false, "d1", "daily");
        assertEquals(0, scheduled().size());
        long now = System.currentTimeMillis();
        // With the utc flag false, the time is seconds from now: 60 becomes an alarm about 60000
        // ms ahead. With the flag true, the value is an absolute epoch time in milliseconds, here
        // now plus 120000. An empty category is still scheduled.
        PushManager.pushMessage(app, 60, "t", "m", false, "a", "weekly");
        PushManager.pushMessage(app, now + 120000, "t", "m", true, "b", "");
        assertEquals(2, scheduled().size());
        // The earliest alarm is the 60-second one. "now" was taken before scheduling, so the delay
        // is at least 60000 ms, and 1 s of slack covers the time that passed.
        long delay = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - now;
        assertTrue(String.valueOf(delay), delay >= 60000 && delay < 61000);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled().get(0).type);
        // Cancelling by id "a" removes only that alarm and leaves "b".
        PushManager.cancelPushMessage(app, "a");
        assertEquals(1, scheduled().size());
        PushManager.cancelAll(app);
        assertEquals(0, scheduled().size());
        // cancelAll also empties the "pushCache" preferences, where the pushes are kept.
        assertEquals(0, app.getSharedPreferences("pushCache", Context.MODE_PRIVATE).getAll().size());
    }

    @Test
    public void receiverTakesOnlyItsPackageAndAction() throws Exception {
        Game.start(new InAppBillingService());
        Game.foreground(false);
        Intent intent = new Intent(MessageBroadcastReceiver.ACTION).setPackage("com.other.app")
                .putExtra(MessageBroadcastReceiver.EXTRA_TYPE, "t").putExtra(MessageBroadcastReceiver.EXTRA_MSG, "m");
        // The receiver ignores an intent whose package is another app's, one with the wrong
        // action, and one with no package at all. Only the app's own package together with ACTION
        // counts.
        new MessageBroadcastReceiver().onReceive(app, intent);
        new MessageBroadcastReceiver().onReceive(app, intent.setAction("other").setPackage(app.getPackageName()));
        new MessageBroadcastReceiver().onReceive(app, intent.setAction(MessageBroadcastReceiver.ACTION).setPackage(null));
        assertEquals(0, shadowOf(notes).getAllNotifications().size());
        new MessageBroadcastReceiver().onReceive(app, intent.setPackage(app.getPackageName()));
        assertEquals(1, shadowOf(notes).getAllNotifications().size());
    }

    @Test
    public void installReferrerReachesAdjustAndMatReceiversAndTrackPlugins() throws Exception {
        Game.start(new InAppBillingService());
        // A single install-referrer broadcast reaches both Adjust's receiver and MAT's receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        Game.settle();
        assertEquals("utm_source=ad utm_source=ad", ReferrerReceiver.getReferrer() + " " + Tracker.getReferrer());
        // GCAppTrack.onReceive hands the intent to the same two receivers directly, and each of
        // them keeps the latest referrer.
        GCAppTrack.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "r2"));
        assertEquals("r2 r2", ReferrerReceiver.getReferrer() + " " + Tracker.getReferrer());
    }
}
