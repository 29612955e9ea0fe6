/*
 * Robolectric tests for how GameCenter and its registries route calls to plugins. Before each
 * test, Game.start resets the static state and launches GameClient2 with a billing service. The
 * game then loads its plugins from the app's XML config. Most tests register a Recorder, either
 * directly or through a registry. They then drive the game through SuperpowerHelper or the static
 * registry calls. Each test then compares the ordered list of calls the Recorder saw with the
 * replies that reached the shared listener.
 */
package com.dorvivia.gcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.log.CaldeRia;
import com.android.vending.billing.InAppBillingService;
import com.dorvivia.gcenter.achievement.Achievement;
import com.dorvivia.gcenter.achievement.AchievementManager;
import com.dorvivia.gcenter.customerservice.CustomerPlugin;
import com.dorvivia.gcenter.customerservice.GCCustomer;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.dorvivia.gcenter.log.ITrackPlugin;
import com.dorvivia.gcenter.pay.GCBuyInfo;
import com.dorvivia.gcenter.pay.GCPayment;
import com.dorvivia.gcenter.pay.IPayPlugin;
import com.dorvivia.gcenter.platform.GCExtraPlatform;
import com.dorvivia.gcenter.platform.IPlatformPluginAdapter;
import com.facebook.appevents.AppEventsLogger;
import com.game.gamecenter.PluginRulesTest;
import com.game.gameclient.Game;
import com.game.gameclient.GameClient2;
import com.ixroRex.plugin.FacebookEvent;
import com.ixroRex.plugin.FacebookLogin;
import com.mobileapptracker.MobileAppTracker;
import com.mobileapptracker.log.AppTracker;
import com.plugin.googlebillingv3.GooglePluginV3;
import com.solteto.lib.SuperpowerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCenterRulesTest {
    /**
     * A single object that implements every plugin interface, so it can sit in any registry. Its
     * calls list shows which calls arrived and in what order. Its channel id "REC" and support bit
     * position 2 are what the payment tests match on.
     */
    static class Recorder extends IPlatformPluginAdapter implements CustomerPlugin, Achievement, IPayPlugin, ITrackPlugin {
        final List<String> calls = new ArrayList<>();
        /**
         * Holds only the latest GCUserInfo passed to userHasLogin, so each setPlayerInfo replaces
         * it.
         */
        GCUserInfo user;

        public String getName() { return "rec"; }
        public void startPlugin(GCAppInfo info) { calls.add("start"); }
        public void stopPlugin() { calls.add("stop"); }
        public void userHasLogin(GCUserInfo info) { user = info; }
        public void registerDeviceToken(Context context, Intent intent) { calls.add("token"); }
        public void showFAQs() { calls.add("faqs"); }
        public void showConversation() { calls.add("conversation"); }
        public void unlock(String name, JSONObject json) { calls.add("unlock " + name); }
        public void increment(String name, JSONObject json) { }
        public void display() { calls.add("display"); }
        public String getChannelId() { return "REC"; }
        public int getNativeSupportBitPos() { return 2; }
        public void launch(GCBuyInfo info, GCCallbackListener listener) { calls.add("launch " + info.getIAP()); }
        public void trackAction(String event, String json) { calls.add("track " + event); }
        public void onGCTrackReceive(Context context, Intent intent) { }
        public void login(JSONObject json, GCCallbackListener listener) { calls.add("login"); }
    }

    private final Recorder recorder = new Recorder();
    /**
     * Each callback is stored as "code message", so a non-support answer reads "2 non support".
     */
    private final List<String> replies = new ArrayList<>();
    private final GCCallbackListener listener = new GCCallbackListener() {
        public void onCallbackMessage(int code, Object message) { replies.add(code + " " + message); }
    };
    private GameClient2 game;

    @Before
    public void start() throws Exception {
        // Each test starts with a new process state and a running game. The game also serves as
        // the Context and as the source for GCAppInfo.
        game = Game.start(new InAppBillingService()).get();
    }

    /**
     * Only the channel varies between purchases. The IAP stays "gold_499", which is what
     * Recorder.launch records.
     */
    private static GCBuyInfo buy(String channel) {
        GCBuyInfo info = new GCBuyInfo();
        info.setChannelID(channel);
        info.setIAP("gold_499");
        return info;
    }

    @Test
    public void setPlayerInfoReachesEveryPluginWithTheUser() throws Exception {
        // The Recorder is added straight to the list, so startPlugin is never called and no
        // "start" is recorded.
        GameCenter.getInstance().getPlugins().add(recorder);
        // Position is nested under "server": x, y and k end up in locationX, locationY and
        // locationServer, as the assertion below checks.
        SuperpowerHelper.CallJava("setPlayerInfo", "{\"userId\":\"1001\",\"userName\":\"ann\",\"server\":{\"x\":\"3\",\"y\":\"4\",\"k\":\"s7\"}}", 0);
        // Settling runs the main looper, so work posted by CallJava has finished before the check.
        Game.settle();
        GCUserInfo user = recorder.user;
        assertEquals(Arrays.asList("1001", "ann", "3", "4", "s7"),
                Arrays.asList(user.userId, user.nickName, user.locationX, user.locationY, user.locationServer));
        // This second call carries only userId, and the assertion shows the plugin receives a new
        // user for each call.
        SuperpowerHelper.CallJava("setPlayerInfo", "{\"userId\":\"1002\"}", 0);
        Game.settle();
        assertEquals("1002", recorder.user.userId);
    }

    @Test
    public void libLoadPluginsSkipsBadEntriesAndStartsWithNoneWithoutTheFile() throws Exception {
        // The only complete entry: CaldeRia with app_key "t2". The unknown class and the CaldeRia
        // entry with empty params before it are both skipped, which leaves exactly one plugin and
        // the token "t2".
        String good = "<plugin value='" + CaldeRia.class.getName() + "' params='{\"app_id\":\"\",\"app_key\":\"t2\",\"extra_params\":\"\"}'/>";
        com.solteto.lib.GameConfig.loadPlugins(PluginRulesTest.config("<plugin value='no.such.Plugin' params='{}'/>"
                + "<plugin value='" + CaldeRia.class.getName() + "' params='{}'/>" + good), null, 0);
        assertEquals(1, GameCenter.getInstance().getPlugins().size());
        assertEquals("t2", Adjust.getAppToken());
        // With null entries, config makes getIdentifier return 0 and getXml throw. loadPlugins
        // then ends with an empty registry instead of failing.
        com.solteto.lib.GameConfig.loadPlugins(PluginRulesTest.config(null), null, 0);
        assertTrue(GameCenter.getInstance().getPlugins().isEmpty());
    }

    @Test
    public void customerAndAchievementCallsReachTheirPluginOnceSet() throws Exception {
        // These calls are made before any customer or achievement plugin is set. They show neither
        // a toast nor a recorded call, so calls with no plugin are dropped silently.
        String[] calls = {"showFAQs", "showConversation", "achievement", "achievementDisplay"};
        for (String call : calls) {
            SuperpowerHelper.CallJava(call, "{\"name\":\"a1\"}", 0);
        }
        Game.settle();
        assertEquals(0, ShadowToast.shownToastCount());
        GCCustomer.setPlugin(recorder);
        AchievementManager.setPlugin(recorder);
        for (String call : calls) {
            SuperpowerHelper.CallJava(call, "{\"name\":\"a1\"}", 0);
        }
        Game.settle();
        // "achievement" becomes unlock with the JSON's name "a1", and "achievementDisplay" becomes
        // display.
        assertEquals("[faqs, conversation, unlock a1, display]", recorder.calls.toString());
    }

    @Test
    public void startLoadsXmlPluginsWithParamsAndFlagsReturningUser() throws Exception {
        List<Class<?>> loaded = new ArrayList<>();
        for (GCPlugin plugin : GameCenter.getInstance().getPlugins()) {
            loaded.add(plugin.getClass());
        }
        // These plugins and their keys come from the app's XML config, loaded during the
        // Game.start in the @Before method, in this order.
        assertEquals(Arrays.asList(CaldeRia.class, FacebookEvent.class, AppTracker.class, GooglePluginV3.class, FacebookLogin.class), loaded);
        assertEquals("adjust_app_token", Adjust.getAppToken());
        assertEquals("mat_advertiser_id", MobileAppTracker.getInstance().getAdvertiserId());
        assertEquals("mat_conversion_key", MobileAppTracker.getInstance().getKey());
        assertEquals("10001", GCPayment.initNativeSupportString());
        assertEquals("http://pay.example/", GCPayment.getNotifyUrl());
        assertFalse(MobileAppTracker.getInstance().isExistingUser());

        // Starting again resets the static state through newProcess, yet the tracker now reports
        // an existing user. The flag therefore comes from state that survives that reset.
        Game.start(new InAppBillingService());
        assertTrue(MobileAppTracker.getInstance().isExistingUser());
        GameCenter.getInstance().getAppInfo().setDebugEnable(true);
        // Switching debug on in the shared app info changes the notify URL to the dev one without
        // a reload.
        assertEquals("http://paycenter.dev.example/", GCPayment.getNotifyUrl());
    }

    @Test
    public void initSortsPluginIntoEveryRegistryAndReleaseStopsIt() throws Exception {
        GCAppInfo info = new GCAppInfo(game);
        // A single plugin passed to init lands in every registry it fits. The recorded order
        // proves this: startPlugin comes first, then one call through each registry, then
        // stopPlugin from release.
        GameCenter.getInstance().init(info, new ArrayList<GCPlugin>(Arrays.asList(recorder)));
        assertTrue(info.isExistingUser());
        SuperpowerHelper.showFAQs("");
        AchievementManager.display();
        GCAppTrack.trackAction("login", "{}");
        GCPayment.launch(buy("REC"), listener);
        GCExtraPlatform.login("rec", new JSONObject(), listener);
        GameCenter.getInstance().registerDeviceToken(game, new Intent());
        GameCenter.getInstance().release();
        assertEquals("[start, faqs, display, track login, launch gold_499, login, token, stop]", recorder.calls.toString());
        assertTrue(GameCenter.getInstance().getPlugins().isEmpty());
        // The Recorder never calls the listener, so no replies means no registry answered
        // non-support.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void paymentMatchesChannelExactlyAndMarksSupportBits() throws Exception {
        GCPayment.addPlugin(recorder);
        // The Recorder's bit position 2 sets the third character, so "10001" becomes "10101".
        assertEquals("10101", GCPayment.initNativeSupportString());
        GCPayment.launch(buy(""), listener);
        GCPayment.launch(buy("rec"), listener);
        GCPayment.launch(buy("REC"), listener);
        // Channel matching is exact and case-sensitive. Neither "" nor "rec" reaches the Recorder,
        // and between them they produce one code-2 reply. Only "REC" launches.
        assertEquals("[2 non support]", replies.toString());
        assertEquals("[launch gold_499]", recorder.calls.toString());
    }

    @Test
    public void unknownPlatformAnswersNonSupportAndEmptyEventIsDropped() throws Exception {
        // A platform name with no registered plugin gets code 2 "non support" for each kind of
        // call.
        GCExtraPlatform.getLoginInfo("nope", listener);
        GCExtraPlatform.inviteFriends("nope", listener);
        assertEquals("[2 non support, 2 non support]", replies.toString());

        GCAppTrack.addPlugin(recorder);
        // An empty or null event name reaches none of the trackers: not the Recorder, and not
        // Adjust, the Facebook logger or MAT.
        GCAppTrack.trackAction("", "{}");
        GCAppTrack.trackAction(null, "{}");
        assertTrue(recorder.calls.isEmpty());
        assertTrue(Adjust.getTrackedEvents().isEmpty());
        assertTrue(AppEventsLogger.LOGGED_EVENTS.isEmpty());
        assertTrue(MobileAppTracker.getInstance().getMeasurements().isEmpty());
    }
}
