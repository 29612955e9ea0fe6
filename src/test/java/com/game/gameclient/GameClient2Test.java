/*
 * Robolectric tests for GameClient2, started through Game.start with a fresh static state. The
 * tests cover reading the config and filling both plugin registries, and sending the launcher
 * shortcut only once across starts. They also cover registering the screen-off receiver and
 * removing it on destroy, and forwarding lifecycle calls to the plugins of both registries.
 * Finally they cover clearing notifications and alarms on resume, sending the background event to
 * Lua, and closing the edit box on a tap outside it.
 */
package com.game.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.dorvivia.gcenter.GCPluginAdapter;
import com.dorvivia.gcenter.GameCenter;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginManager;
import com.solteto.lib.Cocos2dxEditBoxView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GameClient2Test {
    /**
     * The box is placed at x 10, y 20 and is 200 by 40. A tap at (15, 25) falls inside it, and a
     * tap at (600, 600) falls outside.
     */
    static final String BOX = "{\"message\":\"hi\",\"inputMode\":6,\"inputFlag\":3,\"returnType\":1,\"maxLength\":12,"
            + "\"multiLine\":false,\"x\":10,\"y\":20,\"w\":200,\"h\":40,\"fontSize\":20,\"fontColor\":\"255,0,0\","
            + "\"maxHeight\":-1,\"minHeight\":-1}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();

    /**
     * Counts every INSTALL_SHORTCUT broadcast the application has sent, across starts within one
     * test.
     */
    private int shortcuts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * True while any registered receiver listens for SCREEN_OFF.
     */
    private boolean screenReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startReadsConfigFillsRegistriesAndSendsShortcutOnce() throws Exception {
        // Both fields are blanked, so the assertions prove that start filled them from the config.
        GameConfig.PRODUCT = "";
        GameConfig.UPDATE_URL = "";
        ActivityController<GameClient2> game = Game.start(new InAppBillingService());
        JSONObject info = new JSONObject(LuaBridge.getAppInfo());
        assertEquals("cyvonor_battle_gp", info.getString("product_id"));
        assertEquals("http://update.example/battle/", info.getString("update_url"));
        assertEquals("cyvonor_battle_gp", GameConfig.PRODUCT);
        // The newer registry holds 14 plugins and GameCenter's holds 5, all loaded from the
        // config.
        assertEquals(14, PluginManager.getInstance().getAll().size());
        assertEquals(5, GameCenter.getInstance().getPlugins().size());
        assertEquals(1, shortcuts());
        assertTrue(screenReceiver());
        game.pause().stop().destroy();
        // Destroying the activity unregisters the screen-off receiver.
        assertFalse(screenReceiver());
        // A second start, with the static state reset, sends no second shortcut, so the count
        // stays 1.
        Game.start(new InAppBillingService());
        assertEquals(1, shortcuts());
    }

    @Test
    public void lifecycleReachesEveryPluginOfBothRegistriesAndResumeClearsPush() throws Exception {
        ActivityController<GameClient2> game = Game.start(new InAppBillingService());
        // Plugins are added to both registries after start. For every event, the recorded order
        // shows the newer registry's plugin called before GameCenter's.
        PluginManager.getInstance().getAll().add(new Plugin() {
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStart() { events.add("start"); }
            public void onStop() { events.add("stop"); }
            public void onBackPressed() { events.add("back"); }
            public void onActivityResult(int request, int result, Intent data) { events.add("result " + request); }
        });
        GameCenter.getInstance().getPlugins().add(new GCPluginAdapter() {
            public void onResume() { events.add("old resume"); }
            public void onPause() { events.add("old pause"); }
            public void onStart() { events.add("old start"); }
            public void onStop() { events.add("old stop"); }
            public void onBackPressed() { events.add("old back"); }
            public void onActivityResult(int request, int result, Intent data) { events.add("old result " + request); }
        });
        LuaBridge.call("PushPlugin.pushMessage", "{\"type\":\"energy\",\"message\":\"full\"}", 7);
        // This push has utc false and time 600, so it is scheduled 600 s ahead. The energy push
        // gives no time.
        LuaBridge.call("PushPlugin.pushMessage", "{\"type\":\"gift\",\"message\":\"later\",\"utc\":false,\"time\":600}", 8);
        // The box is shown with Lua ids 30, 31 and 32. Stopping the activity closes it, sends its
        // text "hi" to id 30, and clears the edit text.
        Cocos2dxEditBoxView.showEditBoxView(BOX, 30, 31, 32);
        Game.settle();
        Game.foreground(false);
        game.pause().stop();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the next scheduled alarm is sent. In the background it gives exactly one
        // notification.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        Game.settle();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notes).getAllNotifications().size());
        assertEquals("hi", Game.lastTo(30));
        assertNull(Cocos2dxEditBoxView.getInstance().getEditText());
        Game.foreground(true);
        // Coming back to the front and resuming removes the posted notification and every
        // scheduled alarm.
        game.restart().resume();
        shadowOf(game.get()).callOnActivityResult(77, 0, null);
        game.get().onBackPressed();
        assertEquals("[pause, old pause, stop, old stop, start, old start, resume, old resume, result 77, old result 77, back, old back]",
                events.toString());
        assertEquals(0, shadowOf(notes).getAllNotifications().size());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void screenOffAndStopInBackgroundSendTheBackgroundEvent() throws Exception {
        ActivityController<GameClient2> game = Game.start(new InAppBillingService());
        // Id 1 is registered as the global callback, so the background event is sent to Lua under
        // this id.
        LuaBridge.registerGlobalCallback(1);
        // Turning the screen off sends the background event even while the game is in front.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Game.settle();
        assertEquals("APP_ENTER_BACKGROUND_EVENT", new JSONObject(Game.lastTo(1)).getString("action"));
        Game.lua().clear();
        // Stopping while the process is still in the foreground sends no background event.
        game.pause().stop();
        Game.settle();
        assertNull(Game.lastTo(1));
        game.restart().resume();
        Game.foreground(false);
        // Stopping after the process has gone to the background does send the event.
        game.pause().stop();
        Game.settle();
        assertEquals("APP_ENTER_BACKGROUND_EVENT", new JSONObject(Game.lastTo(1)).getString("action"));
    }

    @Test
    public void tapOutsideTheEditBoxHidesItAndInsideKeepsIt() throws Exception {
        ActivityController<GameClient2> game = Game.start(new InAppBillingService());
        Cocos2dxEditBoxView.showEditBoxView(BOX, 30, 31, 32);
        Game.settle();
        tap(game, 15, 25);
        assertNotNull(Cocos2dxEditBoxView.getInstance().getEditText());
        tap(game, 600, 600);
        assertNull(Cocos2dxEditBoxView.getInstance().getEditText());
        assertEquals("hi", Game.lastTo(30));
    }

    /**
     * Only an ACTION_DOWN is dispatched, to the first child of the content view's first child.
     * Down alone is enough to decide whether the tap fell inside or outside the box.
     */
    private static void tap(ActivityController<GameClient2> game, float x, float y) {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        long now = SystemClock.uptimeMillis();
        ((ViewGroup) content.getChildAt(0)).getChildAt(0)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
