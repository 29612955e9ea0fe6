/*
 * Tests the Lua bridge end to end: each test starts the game through start with a billing stub,
 * calls plugins by name with JSON params, and reads the reply stored for the call id. The q and to
 * helpers swap quote characters, so params and expected replies are written with single quotes.
 * Host answers are faked through shadow activity results, broadcasts, web view client callbacks
 * and, for payment, a local HTTP server. Tracking assertions read events recorded by the tracker
 * classes in the order the tests cause them.
 */
package com.game.gameclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.InAppBillingService;
import com.deltadna.android.sdk.DDNA;
import com.facebook.appevents.AppEventsLogger;
import com.game.gamecenter.PluginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.mobileapptracker.MobileAppTracker;
import com.mobileapptracker.log.MobileAppTrackerPlugin;
import com.solteto.lib.Cocos2dxEditBoxView;
import com.sponsorpay.SponsorPay;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test first calls start, because the controller, game and shadow fields are set only there.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
    /** Answers paid; gold_499 is in its catalog. */
    public static class PaidStore extends InAppBillingService {
        /**
         * Product last requested through getBuyIntent; it is null until a buy starts, and purchase
         * embeds it so purchase data names the product bought.
         */
        String sku;

        public PaidStore() {
            // The price fields are what the paid-purchase test later expects in tracking, for
            // example 4990000 micros in the transaction event and 4.99 USD in the logged purchase.
            catalog.put("gold_499", q("{'productId':'gold_499','price':'$4.99','price_amount_micros':4990000,'price_currency_code':'USD'}"));
        }

        public String purchase() {
            // Returns the same order id and token on every call, so the test can rebuild exactly
            // the purchase data the store recorded.
            return q("{'orderId':'GPA.7','productId':'" + sku + "','purchaseToken':'tok-7'}");
        }

        @Override
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            this.sku = sku;
            // Marks the product as owned under the fixed signature before answering, so a later
            // getPurchases lists it until something removes it.
            owned.put(sku, new String[] {purchase(), "sig-7"});
            Bundle answer = new Bundle();
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                    0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    private ActivityController<GameClient2> controller;
    private GameClient2 game;
    private ShadowActivity shadow;

    private void start(InAppBillingService store) throws Exception {
        controller = Game.start(store);
        game = controller.get();
        shadow = shadowOf(game);
        // Empty-bodied drain: each pass removes one plain started activity, or one started for a
        // result when the plain queue is empty, so later checks see only what the test itself
        // triggers.
        while (shadow.getNextStartedActivity() != null || shadow.getNextStartedActivityForResult() != null) {
        }
    }

    static String q(String json) {
        // Turns single quotes into double quotes, so "{'a':1}" becomes the JSON {"a":1}.
        return json.replace('\'', '"');
    }

    private static String to(int id) {
        // Null when nothing has been answered for the id; otherwise double quotes are turned back
        // into single quotes to match the expected strings.
        return Game.lastTo(id) == null ? null : Game.lastTo(id).replace('"', '\'');
    }

    private static String call(String name, String params, int id) throws Exception {
        // Settles after the call so replies posted later in the queue are recorded before to reads
        // them.
        LuaBridge.call(name, q(params), id);
        Game.settle();
        return to(id);
    }

    private static int code(String name, String params, int id) throws Exception {
        // A call that leaves no reply for the id makes q fail on null.
        return new JSONObject(q(call(name, params, id))).getInt("code");
    }

    private static String pay(String iap, int id) throws Exception {
        return call("paymentManager.pay", "{'channel_id':'GOOGLE_IAP','iap':'" + iap + "'}", id);
    }

    @Test
    public void callAndAsyncCallAnswerTheirIdAndRefuseBadCalls() throws Exception {
        start(new InAppBillingService());
        assertEquals("{'code':0,'result':{}}", call("PushPlugin.getAllSwitchType", "{}", 2));
        // The async reply lands only after settling, and the Lua log then records that callback 3
        // was released.
        LuaBridge.asyncCall("PushPlugin.getAllSwitchType", "{}", 3);
        Game.settle();
        assertEquals("{'code':0,'result':{}}", to(3));
        assertTrue(Game.lua().contains("3 released"));
        String[][] bad = {{"info", "{}", "name length not fit"}, {"GameInfoPlugin.info", "[]", "can not parse params"}, {"NoPlugin.info", "{}", "not found plugin"},
                {"GameInfoPlugin.noSuchMethod", "{}", "no method"}};
        for (int i = 0; i < bad.length; i++) {
            // Bad calls use ids 10 to 13, each expected to answer code 1 with its message.
            String reply = call(bad[i][0], bad[i][1], 10 + i);
            assertTrue(reply, reply.startsWith("{'code':1,") && reply.contains(bad[i][2]));
        }
    }

    @Test
    public void newGlobalCallbackGetsLaterEventsAndTheOldOneIsUnregistered() throws Exception {
        start(new InAppBillingService());
        LuaBridge.registerGlobalCallback(1);
        LuaBridge.registerGlobalCallback(2);
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Game.settle();
        String event = q("2 <- {'code':0,'action':'APP_ENTER_BACKGROUND_EVENT','result':''}");
        // The exact list shows the replaced callback 1 gets "unregister" and is released,
        // screen-off reaches only callback 2, and screen-on adds nothing.
        assertEquals(List.of(q("1 <- {'code':0,'action':'unregister','result':''}"), "1 released", event), Game.lua());
    }

    @Test
    public void getAppInfoAnswersFromConfig() throws Exception {
        start(new InAppBillingService());
        JSONObject info = new JSONObject(LuaBridge.getAppInfo());
        assertEquals("false 1 cyvonor_battle_gp " + Locale.getDefault().getLanguage() + " http://update.example/battle/ true",
                info.get("debug") + " " + info.get("client_version") + " " + info.get("product_id") + " "
                        + info.get("lng") + " " + info.get("update_url") + " " + info.getString("TotalMemory").matches("[\\d.,]+ [KMGT]?B"));
    }

    @Test
    public void gameInfoPluginTellsTheDeviceOpensMarketAndMailAndStartsFyberForThePlayer() throws Exception {
        start(new InAppBillingService());
        assertTrue(call("GameInfoPlugin.getDeviceInfo", "{}", 2).contains("robolectric"));
        call("GameInfoPlugin.gotoMarket", "{}", 3);
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.cyvonor.battle", market.getAction() + " " + market.getData());
        call("GameInfoPlugin.goToMailApp", "{'mail':'help@example.com','title':'Hi','content':'Body'}", 4);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:help@example.com Hi Body", mail.getAction() + " " + mail.getData() + " "
                + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, code("GameInfoPlugin.setPlayerInfo", "{'userId':'u77'}", 5));
        assertEquals("fyber_app_id/u77", SponsorPay.getAppId() + "/" + SponsorPay.getUserId());
        // With activity checking on, starting an activity nothing resolves throws, so the second
        // mail request must answer code 1.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(1, code("GameInfoPlugin.goToMailApp", "{'mail':'help@example.com'}", 6));
    }

    @Test
    public void inputMethodHidesTheEditBoxAndPutsTextOnTheClipboard() throws Exception {
        start(new InAppBillingService());
        // Callback ids 30, 31 and 32 are handed to the edit box; hiding it reports its text "hi"
        // on id 30.
        Cocos2dxEditBoxView.showEditBoxView(q("{'message':'hi','inputMode':6,'inputFlag':3,'returnType':1,'maxLength':12,"
                + "'multiLine':false,'x':10,'y':20,'w':200,'h':40,'fontSize':20,'fontColor':'255,255,255','maxHeight':-1,"
                + "'minHeight':-1}"), 30, 31, 32);
        Game.settle();
        assertEquals(0, code("InputMethod.hideEditBox", "{}", 2));
        assertEquals("hi", Game.lastTo(30));
        assertEquals(0, code("InputMethod.putClipStr", "{'message':'code 42'}", 3));
        assertEquals("code 42", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void pushPluginSchedulesOnlySwitchedOnCategoriesAndResumeCancels() throws Exception {
        start(new InAppBillingService());
        // Switching "energy" off makes its later pushMessage schedule nothing, so only the "build"
        // alarm exists.
        call("PushPlugin.switchPushType", "{'type':'energy','value':false}", 2);
        assertEquals("{'code':0,'result':{'energy':false}}", call("PushPlugin.getAllSwitchType", "{}", 3));
        call("PushPlugin.pushMessage", "{'type':'energy','cate':'energy','message':'full','time':60,'utc':false}", 4);
        assertEquals(0, code("PushPlugin.pushMessage", "{'type':'build','cate':'build','message':'done','time':60,'utc':false}", 5));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        long left = alarm.triggerAtTime - System.currentTimeMillis();
        // An alarm set 60 seconds ahead must be due in more than 59000 and at most 60000 ms,
        // leaving time for the call to run.
        assertTrue(left > 59000 && left <= 60000);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().hasCategory("build"));
        // A pause followed by resume must cancel the pending alarm.
        controller.pause().resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void webViewShowsOverTheGameClosesAndStartsPaymentFromItsLink() throws Exception {
        PaidStore store = new PaidStore();
        start(store);
        LuaBridge.registerGlobalCallback(1);
        ViewGroup content = game.findViewById(android.R.id.content);
        call("WebViewPlugin.registerCloseCallback", "{}", 2);
        call("WebViewPlugin.show", "{'url':'http://pay.example/shop','x':10,'y':20,'w':300,'h':200}", 3);
        WebView web = Game.webView(game);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals("10 20 300 200", at.leftMargin + " " + at.topMargin + " " + at.width + " " + at.height);
        assertEquals("http://pay.example/shop", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://pay.example/shop");
        // The URL comes back with "/" escaped as "\/" as org.json writes it; the show call (id 3)
        // answers only once the page has finished.
        assertEquals("{'code':0,'result':'http:\\/\\/pay.example\\/shop'}", to(3));
        assertEquals(0, code("WebViewPlugin.close", "{}", 4));
        assertEquals(-1, content.indexOfChild(web));
        // Closing removes the view and also answers the close callback registered under id 2 with
        // the URL shown.
        assertEquals("{'code':0,'result':'http:\\/\\/pay.example\\/shop'}", to(2));

        call("WebViewPlugin.show", "{'url':'http://pay.example/shop'}", 5);
        web = Game.webView(game);
        // A "js-call:payment" link removes the web view, starts a buy for the named product and
        // sends "paystart" to the global callback.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call:payment?channel_id=GOOGLE_IAP&iap=gold_499");
        assertEquals(-1, content.indexOfChild(web));
        assertEquals("gold_499", store.sku);
        assertEquals("{'code':0,'action':'paystart','result':''}", to(1));
        call("WebViewPlugin.show", "{'url':'http://pay.example/shop'}", 6);
        web = Game.webView(game);
        // A "js-call:close" link also removes the view, and the test expects a "Not Supported"
        // toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call:close");
        assertEquals(-1, content.indexOfChild(web));
        assertEquals("Not Supported in Current Version", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentManagerRoutesByChannelAndGooglePayRunsThePurchaseFlow() throws Exception {
        start(new InAppBillingService());
        LuaBridge.registerGlobalCallback(1);
        assertEquals("{'code':1,'result':'not a valid payment plugin'}",
                call("paymentManager.pay", "{'channel_id':'NOPE','iap':'gold_499'}", 2));
        assertEquals("{'code':1,'result':'no iap info'}", pay("", 3));
        // The pay call answers code 0 at once; the default store's outcome arrives later on the
        // global callback as a cancelled payfinish.
        assertEquals("{'code':0,'result':''}", pay("gold_499", 4));
        assertEquals("{'code':1,'action':'payfinish','result':'User Canceled'}", to(1));
    }

    // The old API's AppTracker inits MAT again after this plugin.
    private static MobileAppTracker.Measurement lastMeasured() throws Exception {
        // Reads the plugin's private appTracker by reflection and returns its latest measurement;
        // with no measurement recorded, get throws.
        Field tracker = MobileAppTrackerPlugin.class.getDeclaredField("appTracker");
        tracker.setAccessible(true);
        List<MobileAppTracker.Measurement> all = ((MobileAppTracker) tracker.get(
                PluginManager.getInstance().loadByName("MobileAppTrackerPlugin"))).getMeasurements();
        return all.get(all.size() - 1);
    }

    @Test
    public void paidPurchaseIsPostedToTheServerThenConsumedAndTrackedOnlyWhenItAnswers0() throws Exception {
        PaidStore store = new PaidStore();
        start(store);
        LuaBridge.registerGlobalCallback(1);
        call("trackManager.trackAction", "{'action':'login','params':{'userId':'u77'}}", 2);
        List<String> posts = new ArrayList<>();
        // Kept in an array so the server lambda reads the answer the loop changes between rounds.
        String[] answer = {"1"};
        // Port 0 binds a free port; the handler URL-decodes each posted body, records it and
        // replies with answer[0].
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            exchange.sendResponseHeaders(200, answer[0].length());
            exchange.getResponseBody().write(answer[0].getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        String[] outcome = {"{'code':1,'action':'payfinish','result':'server response: 1'}", "{'code':0,'action':'payfinish','result':''}"};
        try {
            // Points the plugin's post of the purchase at this local server.
            PluginManager.getInstance().loadByName("GooglePayPlugin").getInfo()
                    .set("CallbackUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/notify");
            // Round 0 posts and gets "1": payfinish code 1, purchase still owned, tracked count
            // stays at the login's one. Round 1 gets "0": payfinish code 0, purchase no longer
            // listed, a second tracked event.
            for (int i = 0; i < 2; i++) {
                assertEquals("{'code':0,'result':''}", pay("gold_499", 3 + i));
                // Request code 10001 is the buy screen the plugin opens; its result is faked with
                // the stored purchase data and signature.
                assertEquals(10001, shadow.getNextStartedActivityForResult().requestCode);
                shadow.callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", store.purchase()).putExtra("INAPP_DATA_SIGNATURE", "sig-7"));
                int tracked = 1 + i;
                String expected = outcome[i];
                // Waits for the asynchronous post and answer to land before asserting.
                Game.settleUntil(() -> expected.equals(to(1)) && Adjust.getTrackedEvents().size() == tracked);
                assertEquals("signedData=" + store.purchase() + "&signature=sig-7", posts.get(i));
                assertEquals(outcome[i], to(1));
                assertEquals(i == 0, store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("gold_499"));
                assertEquals(1 + i, Adjust.getTrackedEvents().size());
                answer[0] = "0";
            }
        } finally {
            server.stop(0);
        }
        // With the server gone the purchase is refused, not left unanswered.
        pay("gold_499", 5);
        shadow.callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", store.purchase()).putExtra("INAPP_DATA_SIGNATURE", "sig-7"));
        // The reply to the post is empty here, so the message ends after "server response: ".
        Game.settleUntil(() -> to(1).contains("'code':1"));
        assertEquals("{'code':1,'action':'payfinish','result':'server response: '}", to(1));
        // Index 1 is the purchase event from round 1; index 0 is the login tracked before the
        // loop.
        assertEquals("revenue 499.0 adj_purchase", Adjust.getTrackedEvents().get(1));
        assertTrue(AppEventsLogger.LOGGED_EVENTS.contains("purchase 4.99 USD"));
        assertEquals("purchase 4.99", lastMeasured().event.getName() + " " + lastMeasured().event.getRevenue());
        // Index 1 is the transaction, after the login event at index 0.
        DDNA.Event transaction = DDNA.inst().getUploadedEvents().get(1);
        assertEquals("transaction GPA.7 4990000", transaction.name + " " + transaction.params.get("transactionName") + " "
                + transaction.params.get("extraMicrosPrice"));
    }

    @Test
    public void trackActionReachesEveryTrackerAndSucceedsWhenOneThrows() throws Exception {
        start(new InAppBillingService());
        // One login reaches every tracker checked below, each in its own format.
        assertEquals(0, code("trackManager.trackAction", "{'action':'login','params':{'userId':'u77','userName':'Ann','level':'3'}}", 2));
        assertEquals("event adj_login", Adjust.getTrackedEvents().get(0));
        assertEquals("login 0.0 {level=3}", AppEventsLogger.LOGGED_EVENTS.get(0));
        assertEquals("login u77 Ann", lastMeasured().event.getName() + " " + lastMeasured().userId + " " + lastMeasured().userName);
        DDNA.Event login = DDNA.inst().getUploadedEvents().get(0);
        assertEquals("u77 login 3", DDNA.inst().getUserId() + " " + login.name + " " + login.params.get("userLevel"));
        assertEquals(0, code("trackManager.trackAction", "{'action':'registration'}", 3));
        assertEquals("event adj_registration", Adjust.getTrackedEvents().get(1));
        assertEquals("registration 0.0 {}", AppEventsLogger.LOGGED_EVENTS.get(1));
        assertEquals("registration u77", lastMeasured().event.getName() + " " + lastMeasured().userId);
        // DDNA records registration as "newPlayer", and MAT still carries the user id from the
        // earlier login.
        assertEquals("newPlayer", DDNA.inst().getUploadedEvents().get(1).name);
        call("trackManager.trackAction", "{'action':'purchase','params':{'quantity':2,'USDNotCentPrice':1.5}}", 4);
        // The logged total is quantity times unit price: 2 × 1.5 gives 3.00 USD.
        assertEquals("purchase 3.00 USD", AppEventsLogger.LOGGED_EVENTS.get(2));
    }

    @Test
    public void facebookLoginInfoInviteRequestAndGraph() throws Exception {
        start(new InAppBillingService());
        assertEquals("{'code':1,'result':'no session'}", call("FacebookLogin2.getLoginInfo", "{}", 2));
        // A first login answers nothing at once; it starts a screen whose faked result with a
        // token then answers id 3.
        assertNull(call("FacebookLogin2.login", "{}", 3));
        shadow.callOnActivityResult(shadow.getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok-1").putExtra("user_id", "1001").putExtra("permissions", "public_profile,user_friends"));
        String loggedIn = "{'code':0,'result':{'userAccessToken':'tok-1','userId':'1001'}}";
        assertEquals(loggedIn, to(3));
        // Once logged in, login answers immediately and starts no screen.
        assertEquals(loggedIn, call("FacebookLogin2.login", "{}", 4));
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("{'code':0,'result':'{\\'hasFacebook\\':true}'}", call("FacebookLogin2.getLoginInfo", "{}", 5));
        call("FacebookLogin2.inviteFriends", "{'appUrl':'https://invite.example/x'}", 6);
        assertEquals("https://invite.example/x", shadow.getNextStartedActivity().getStringExtra("applink_url"));
        // A result with request_id answers code 0, no Intent with RESULT_CANCELED answers
        // "cancel", and an "error" extra answers code 1 with its text.
        Intent[] results = {new Intent().putExtra("request_id", "r1"), null, new Intent().putExtra("error", "boom")};
        String[] replies = {"{'code':0,'result':''}", "{'code':1,'result':'cancel'}", "{'code':1,'result':'boom'}"};
        for (int i = 0; i < 3; i++) {
            call("FacebookLogin2.request", "{'msg':'gold?'}", 7 + i);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            assertEquals("gold?", request.intent.getStringExtra("message"));
            shadow.callOnActivityResult(request.requestCode, results[i] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, results[i]);
            assertEquals(replies[i], to(7 + i));
        }
        // Both with and without params, the Graph call answers with a "was not sent" message.
        assertTrue(call("FacebookLogin2.useGraphAPI", "{'grahpPath':'me','httpMethod':'GET','params':{}}", 10).contains("GET me was not sent"));
        assertTrue(call("FacebookLogin2.useGraphAPI", "{'grahpPath':'me','httpMethod':'GET'}", 11).contains("GET me was not sent"));
    }

    @Test
    public void googlePlayCenterSignsInWhenItsScreenSaysOkRecordsAchievementsAndScoresAndSignsOut() throws Exception {
        start(new InAppBillingService());
        // The sign-in screen answers cancelled, then 10002, then OK; only the last signs in.
        int[] answers = {Activity.RESULT_CANCELED, 10002, Activity.RESULT_OK};
        String[] replies = {"{'code':1,'result':'cancel'}", "{'code':1,'result':'sign in failed 10002'}", "{'code':0,'result':''}"};
        for (int i = 0; i < 3; i++) {
            assertNull(call("GooglePlayCenter.login", "{}", 20 + i));
            ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
            assertEquals(GoogleApiClient.ACTION_SIGN_IN, screen.intent.getAction());
            Game.answer(game, screen.requestCode, answers[i], null);
            Game.settle();
            assertEquals(replies[i], to(20 + i));
        }
        // While signed in, isLogin's result is "0"; after logout it is "1".
        assertEquals("{'code':0,'result':'0'}", call("GooglePlayCenter.isLogin", "{}", 4));
        assertEquals(0, code("GooglePlayCenter.unlock", "{'name':'first_win'}", 5));
        call("GooglePlayCenter.increment", "{'name':'ten_wins','value':3}", 6);
        call("GooglePlayCenter.submitScore", "{'id':'lb1','point':500}", 7);
        // Unlocks, increments and scores are read back from the recorded calls.
        assertEquals("[first_win] {ten_wins=3} {lb1=[500]}", Games.Achievements.getUnlocked() + " "
                + Games.Achievements.getIncrements() + " " + Games.Leaderboards.getSubmittedScores());
        call("GooglePlayCenter.display", "{}", 8);
        assertEquals(Games.Achievements.ACTION_SHOW_ACHIEVEMENTS, shadow.getNextStartedActivity().getAction());
        call("GooglePlayCenter.displayLeaderBoards", "{'id':'lb1'}", 9);
        assertEquals("lb1", shadow.getNextStartedActivity().getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals(0, code("GooglePlayCenter.logout", "{}", 10));
        assertEquals("{'code':0,'result':'1'}", call("GooglePlayCenter.isLogin", "{}", 11));
    }

    @Test
    public void fyberAnswersAvailabilityAndTheVideoOutcome() throws Exception {
        start(new InAppBillingService());
        // Before setPlayerInfo starts SponsorPay, availability answers code 1.
        assertEquals("{'code':1,'result':{'message':'SponsorPay has not been started'}}",
                call("FyberPlugin.isRewardedVideoAvailable", "{}", 2));
        call("GameInfoPlugin.setPlayerInfo", "{'userId':'u77'}", 3);
        String[] status = {"CLOSE_FINISHED", "CLOSE_ABORTED", "ERROR"};
        for (int i = 0; i < 3; i++) {
            assertEquals(0, code("FyberPlugin.isRewardedVideoAvailable", "{}", 10 + i));
            call("FyberPlugin.showRewardedVideo", "{}", 20 + i);
            // A CLOSE_FINISHED status answers code 0; CLOSE_ABORTED and ERROR answer code 1.
            shadow.callOnActivityResult(shadow.getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("ENGAGEMENT_STATUS", status[i]));
            assertTrue(to(20 + i).startsWith(i < 1 ? "{'code':0" : "{'code':1"));
        }
        // After three shows, a fourth asks for a video and the test expects a "no offers" reply.
        assertEquals("{'code':1,'result':{'message':'no offers for the moment'}}", call("FyberPlugin.showRewardedVideo", "{}", 23));
    }
}
