package com.game.gameclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.InAppBillingService;
import com.deltadna.android.sdk.DDNA;
import com.dorvivia.gcenter.GameCenter;
import com.dorvivia.gcenter.achievement.AchievementManager;
import com.dorvivia.gcenter.customerservice.GCCustomer;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.dorvivia.gcenter.pay.GCPayment;
import com.dorvivia.gcenter.platform.GCExtraPlatform;
import com.dorvivia.gcenter.push.PushManager;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.PluginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.mobileapptracker.MobileAppTracker;
import com.solteto.lib.Cocos2dxEditBoxView;
import com.solteto.lib.GCPayWebview;
import com.solteto.lib.SuperpowerHelper;
import com.sponsorpay.SponsorPay;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for tests and the launcher: starts GameClient2 on the static state of a new
 * process, with a billing service registered as the device's Play Store.
 */
public final class Game {
    public static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    public static ActivityController<GameClient2> start(InAppBillingService playStore) throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BILLING,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), playStore);
        foreground(true);
        ActivityController<GameClient2> game = Robolectric.buildActivity(GameClient2.class).setup();
        settle();
        return game;
    }

    /** The system's word on whether this process is the one in front. */
    public static void foreground(boolean front) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Runs the main looper to its end a few times, giving background work (HTTP, billing) time to post back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(20);
        }
    }

    /** Settles until the condition holds, for five seconds at most (HTTP round trips take their time). */
    public static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 25 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /**
     * The screen opened for that request finishes. The sign-in stand-in hears the answer first, as
     * a device's sign-in screen signs the account in before the activity gets its result.
     */
    public static void answer(Activity game, int request, int result, Intent data) {
        GoogleApiClient.onSignInScreenResult(request, result);
        shadowOf(game).callOnActivityResult(request, result, data);
    }

    /** The web view on top of the game, or null when none is shown. */
    public static WebView webView(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        WebView top = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            top = content.getChildAt(i) instanceof WebView ? (WebView) content.getChildAt(i) : top;
        }
        return top;
    }

    /** What reached Lua so far: "ID <- text" and "ID released". */
    public static List<String> lua() {
        return Cocos2dxLuaJavaBridge.calls;
    }

    /** The last text sent to that Lua function id, or null. */
    public static String lastTo(int luaId) {
        String prefix = luaId + " <- ";
        for (int i = lua().size() - 1; i >= 0; i--) {
            if (lua().get(i).startsWith(prefix)) {
                return lua().get(i).substring(prefix.length());
            }
        }
        return null;
    }

    /** Static state lives as long as the process; each test starts from a new one. */
    private static void newProcess() throws Exception {
        set(PluginManager.class, "manager", null);
        set(GameCenter.class, "mGameCenter", null);
        set(GameInfo.class, "gameInfo", null);
        set(CallbackContext2.class, "globalCallbackContext", null);
        set(SuperpowerHelper.class, "CallBackLua", 0);
        set(Cocos2dxEditBoxView.class, "INSTANCE", null);
        set(GCPayWebview.class, "INSTANCE", null);
        set(GCCustomer.class, "mPlugins", null);
        set(AchievementManager.class, "mPlugins", null);
        set(PushManager.class, "pushType", null);
        set(PushManager.class, "pushID", null);
        set(PushManager.class, "mListener", null);
        clear(GCAppTrack.class, "mPlugins");
        clear(GCPayment.class, "mPlugins");
        clear(GCExtraPlatform.class, "plugins");
        Cocos2dxLuaJavaBridge.calls.clear();
        AccessToken.setCurrentAccessToken(null);
        AppEventsLogger.LOGGED_EVENTS.clear();
        GoogleApiClient.reset();
        Games.reset();
        Adjust.reset();
        MobileAppTracker.reset();
        SponsorPay.reset();
        DDNA.reset();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        ((Collection<?>) field(type, name).get(null)).clear();
    }
}
