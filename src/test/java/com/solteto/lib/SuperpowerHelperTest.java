/*
 * Robolectric tests for SuperpowerHelper, which Lua drives by method name through CallJava
 * (replies go to the registered Lua callback) or CallJavaSync (returns a string). Each test gets a
 * new GameClient2 from start(), and call() dispatches a method and settles the main looper so
 * posted work has run. Replies are JSON strings read with Game.lastTo on the id given to
 * registerCallBackLua, usually 20. The SDK classes involved (billing, Adjust, Facebook, MAT, push)
 * keep lists of what they were given, which the tests compare.
 */
package com.solteto.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.InAppBillingService;
import com.dorvivia.gcenter.GameCenter;
import com.dorvivia.gcenter.push.PushManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.game.gameclient.Game;
import com.game.gameclient.GameClient2;
import com.game.gameclient.LuaBridgeTest;
import com.mobileapptracker.MobileAppTracker;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuperpowerHelperTest {
    /**
     * Toast text expected whenever a method name is not recognised.
     */
    private static final String NOT_SUPPORTED = "Not Supported in Current Version";
    private GameClient2 game;

    @Before
    public void start() throws Exception {
        // Default billing service; the paid-purchase test replaces this activity with one built on
        // PaidStore.
        game = Game.start(new InAppBillingService()).get();
    }

    /**
     * Lua id 0 is passed, so replies go to the id registered earlier.
     */
    private void call(String method, String json) throws Exception {
        SuperpowerHelper.CallJava(method, json, 0);
        Game.settle();
    }

    /**
     * Reads the first item of the primary clip; it fails if nothing has been copied yet.
     */
    private String clip() {
        return ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void callJavaDispatchesByNameAndKeepsPositiveLuaId() throws Exception {
        SuperpowerHelper.CallJava("registerCallBackLua", "", 20);
        // A negative id must not replace 20: the getPushID reply below still reaches 20.
        SuperpowerHelper.CallJava("registerCallBackLua", "", -1);
        call("getPushID", "");
        // With no server push id set, the reply holds only its action.
        assertEquals("{\"action\":\"setPushData\"}", Game.lastTo(20));

        call("putClipStr", "{\"message\":\"code 7\"}");
        assertEquals("code 7", clip());
        // CallJavaSync returns "" here, and the clip is read with no settle in between, so the
        // copy is done before the call returns.
        assertEquals("", SuperpowerHelper.CallJavaSync("putClipStr", "{\"message\":\"code 8\"}"));
        assertEquals("code 8", clip());
        assertEquals(0, ShadowToast.shownToastCount());

        // An unknown name makes no reply and shows the Not Supported toast instead.
        call("noSuchMethod", "");
        assertEquals(NOT_SUPPORTED, ShadowToast.getTextOfLatestToast());
        String[] fromGlThread = new String[1];
        // Calls from a second thread, as the game's GL thread would. It still gets "" and a second
        // toast, which is counted after settling.
        Thread gl = new Thread(() -> fromGlThread[0] = SuperpowerHelper.CallJavaSync("noSuchMethod", ""));
        gl.start();
        gl.join();
        Game.settle();
        assertEquals("", fromGlThread[0]);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void appInfoMarketAndEditBox() throws Exception {
        JSONObject info = new JSONObject(SuperpowerHelper.getAppInfo());
        assertEquals("cyvonor_battle_gp", info.getString("product_id"));
        assertFalse(info.getBoolean("debug"));
        assertEquals("http://update.example/battle/", info.getString("update_url"));

        shadowOf(game).clearNextStartedActivities();
        SuperpowerHelper.goToMarket();
        assertEquals("market://details?id=com.cyvonor.battle", shadowOf(game).getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.cyvonor.battle";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(game.getApplication()).checkActivities(true);
        SuperpowerHelper.goToMarket();
        assertEquals(web, shadowOf(game).getNextStartedActivity().getDataString());

        Cocos2dxEditBoxView.showEditBoxView("{\"message\":\"hi\",\"inputMode\":6,\"inputFlag\":3,\"returnType\":1,\"maxLength\":12,"
                + "\"multiLine\":false,\"x\":10,\"y\":20,\"w\":200,\"h\":40,\"fontSize\":20,\"fontColor\":\"255,255,255\",\"maxHeight\":-1,\"minHeight\":-1}", 30, 31, 32);
        Game.settle();
        // hideEditBox closes the open box and delivers its current text to the first of its three
        // ids.
        call("hideEditBox", "");
        assertEquals("hi", Game.lastTo(30));
        assertNull(Cocos2dxEditBoxView.getInstance().getEditText());
    }

    @Test
    public void paymentReachesGoogleBillingOrReportsNonSupport() throws Exception {
        SuperpowerHelper.CallJava("registerCallBackLua", "", 20);
        // The default billing service answers the purchase as cancelled, reported as code 2 with
        // its message.
        call("payment", "{\"channel_id\":\"GOOGLE_IAP\",\"iap\":\"gold_499\",\"payload\":\"order-2\"}");
        JSONObject reply = new JSONObject(Game.lastTo(20));
        assertEquals("payfinish", reply.getString("action"));
        assertEquals(2, reply.getInt("code"));
        assertEquals("User Canceled", reply.getString("message"));

        // An unknown channel_id is refused at once with "non support".
        call("payment", "{\"channel_id\":\"NOPE\",\"iap\":\"gold_499\",\"payload\":\"order-3\"}");
        assertEquals("{\"action\":\"payfinish\",\"code\":2,\"message\":\"non support\"}", Game.lastTo(20));
    }

    @Test
    public void paidGooglePurchaseIsPostedToTheNotifyUrlThenConsumedAndTrackedOnlyWhenItAnswers0() throws Exception {
        LuaBridgeTest.PaidStore store = new LuaBridgeTest.PaidStore();
        game = Game.start(store).get();
        SuperpowerHelper.CallJava("registerCallBackLua", "", 20);
        List<String> posts = new ArrayList<>();
        // Body the notify server answers with: "1" in the first round, "0" from the second on.
        String[] answer = {"1"};
        // A latch with count 0 lets the handler answer at once. It is later swapped for count 1 to
        // hold the answer back.
        CountDownLatch[] hold = {new CountDownLatch(0)};
        // Local server on a free port. The handler records the request URI and the decoded form
        // body, waits on the latch and then sends the answer.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestURI() + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            try {
                hold[0].await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, answer[0].length());
            exchange.getResponseBody().write(answer[0].getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        // These JVM proxy settings route the helper's HTTP posts to the local server. Through a
        // proxy the request URI is absolute, so posts show the full notify URL.
        String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
        String[] proxy = {"127.0.0.1", "" + server.getAddress().getPort(), ""};
        String[] saved = new String[3];
        // A notify answer of "1" gives code 2 with "ErrorCode:1", and "0" gives code 1 with an
        // empty message.
        String[] outcome = {"{\"action\":\"payfinish\",\"code\":2,\"message\":\"ErrorCode:1\"}", "{\"action\":\"payfinish\",\"code\":1,\"message\":\"\"}"};
        // Failure tracks nothing. Success gives Adjust revenue of 499 cents, a Facebook purchase
        // of 4.99 USD and one MAT measurement.
        String[] tracked = {"[] [] 0", "[revenue 499.0 adj_purchase] [purchase 4.99 USD] 1"};
        try {
            for (int i = 0; i < 3; i++) {
                // setProperty returns the previous value, kept so the finally block can restore
                // it.
                saved[i] = System.setProperty(keys[i], proxy[i]);
            }
            for (int i = 0; i < 2; i++) {
                call("payment", "{\"channel_id\":\"GOOGLE_IAP\",\"iap\":\"gold_499\",\"payload\":\"order-" + i + "\"}");
                // Simulates the billing screen returning on request code 10001 with the purchase
                // data and signature.
                shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", store.purchase()).putExtra("INAPP_DATA_SIGNATURE", "sig-7"));
                String expected = outcome[i];
                int count = i;
                // The post runs off the main thread, so this settles repeatedly until both the
                // reply and the tracked count are in.
                Game.settleUntil(() -> expected.equals(Game.lastTo(20)) && Adjust.getTrackedEvents().size() == count);
                assertEquals("http://pay.example/google/notify signedData=" + store.purchase() + "&signature=sig-7", posts.get(i));
                assertEquals(outcome[i], Game.lastTo(20));
                // After answer "1" the item is still owned, and after "0" it has been consumed.
                assertEquals(i == 0, store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("gold_499"));
                assertEquals(tracked[i], Adjust.getTrackedEvents() + " " + AppEventsLogger.LOGGED_EVENTS + " "
                        + MobileAppTracker.getInstance().getMeasurements().size());
                answer[0] = "0";
            }
            // No answer (nothing listens at the server's address) is refused; gold_499 stays owned.
            ServerSocket gone = new ServerSocket(0);
            gone.close();
            // The proxy now points at a closed port, so the connection is refused.
            System.setProperty("http.proxyPort", "" + gone.getLocalPort());
            Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", store.purchase()).putExtra("INAPP_DATA_SIGNATURE", "sig-7");
            call("payment", "{\"channel_id\":\"GOOGLE_IAP\",\"iap\":\"gold_499\",\"payload\":\"order-2\"}");
            shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, paid);
            Game.settleUntil(() -> Game.lastTo(20).contains("\"code\":2"));
            // With no answer, nothing follows "ErrorCode:".
            assertEquals("{\"action\":\"payfinish\",\"code\":2,\"message\":\"ErrorCode:\"}", Game.lastTo(20));
            // The game stops while the server's "0" is on its way: code 1 still arrives, nothing is consumed.
            System.setProperty("http.proxyPort", proxy[1]);
            // The handler now records the post and then blocks, so GameCenter is released while
            // the request is still open.
            hold[0] = new CountDownLatch(1);
            call("payment", "{\"channel_id\":\"GOOGLE_IAP\",\"iap\":\"gold_499\",\"payload\":\"order-3\"}");
            shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, paid);
            Game.settleUntil(() -> posts.size() == 3);
            GameCenter.getInstance().release();
            // Lets the held handler send its "0".
            hold[0].countDown();
            Game.settleUntil(() -> Game.lastTo(20).contains("\"code\":1"));
            assertEquals(outcome[1], Game.lastTo(20));
            // Three posts in all: the stopped game made no repeat request.
            assertEquals(3, posts.size());
            assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("gold_499"));
        } finally {
            // Releases any handler still blocked so server.stop can finish, then puts the proxy
            // properties back.
            hold[0].countDown();
            server.stop(0);
            for (int i = 0; i < 3; i++) {
                if (saved[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], saved[i]);
                }
            }
        }
        // The first round tracked nothing, so the first measurement comes from the second round's
        // purchase.
        assertEquals(4.99, MobileAppTracker.getInstance().getMeasurements().get(0).event.getRevenue(), 1e-9);
    }

    @Test
    public void webViewReportsLoadsClosesAndStartsPayment() throws Exception {
        // Port 1 on localhost serves nothing; the test calls the WebViewClient callbacks itself.
        String page = "{\"url\":\"http://127.0.0.1:1/pay\",\"x\":0,\"y\":0,\"w\":300,\"h\":200}";
        SuperpowerHelper.showWebView(page, 40);
        Game.settle();
        WebView view = Game.webView(game);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, "http://127.0.0.1:1/pay");
        // The reply is built with org.json, which escapes each slash as \/.
        assertEquals("{\"type\":\"loadEnd\",\"msg\":\"http:\\/\\/127.0.0.1:1\\/pay\"}", Game.lastTo(40));

        // A second showWebView while the view is open: the client taken earlier now reports to 41.
        SuperpowerHelper.showWebView(page.replace("pay", "shop"), 41);
        Game.settle();
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net down", "http://127.0.0.1:1/shop");
        assertEquals("{\"type\":\"loadFail\",\"msg\":\"net down\"}", Game.lastTo(41));
        // closeWebView releases the page's callback and removes the view.
        call("closeWebView", "");
        assertTrue(Game.lua().contains("41 released"));
        assertNull(Game.webView(game));

        SuperpowerHelper.CallJava("registerCallBackLua", "", 20);
        call("showPayment", page);
        view = Game.webView(game);
        // A js-call:payment URL is taken as a payment call with the query as its parameters. The
        // view closes, and the unknown channel answers "non support" on 20.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "js-call:payment?channel_id=NOPE&iap=gold_499&payload=p1");
        Game.settle();
        assertNull(Game.webView(game));
        assertEquals("{\"action\":\"payfinish\",\"code\":2,\"message\":\"non support\"}", Game.lastTo(20));

        SuperpowerHelper.showWebView(page, 42);
        Game.settle();
        // A newly built activity; showing page 43 afterwards releases 42 and loads the URL into
        // the new activity's view.
        GameClient2 recreated = Robolectric.buildActivity(GameClient2.class).setup().get();
        SuperpowerHelper.showWebView(page, 43);
        Game.settle();
        assertTrue(Game.lua().contains("42 released"));
        assertEquals("http://127.0.0.1:1/pay", shadowOf(Game.webView(recreated)).getLastLoadedUrl());
    }

    @Test
    public void trackActionReachesAdjustFacebookAndMat() throws Exception {
        call("trackAction", "{\"action\":\"login\",\"params\":\"{\\\"userId\\\":\\\"1001\\\",\\\"userName\\\":\\\"ann\\\"}\"}");
        call("trackAction", "{\"action\":\"purchase\",\"params\":\"{\\\"quantity\\\":2,\\\"USDNotCentPrice\\\":1.5}\"}");
        // quantity 2 times USDNotCentPrice 1.5 is 3.00 USD, which Adjust receives as 300.0 cents.
        assertEquals("[event adj_login, revenue 300.0 adj_purchase]", Adjust.getTrackedEvents().toString());
        assertEquals("[login 0.0 {}, purchase 3.00 USD]", AppEventsLogger.LOGGED_EVENTS.toString());
        MobileAppTracker.Measurement login = MobileAppTracker.getInstance().getMeasurements().get(0);
        assertEquals("1001", login.userId);
        assertEquals("ann", login.userName);
        MobileAppTracker.Measurement purchase = MobileAppTracker.getInstance().getMeasurements().get(1);
        // The purchase measurement keeps the userId from the earlier login event.
        assertEquals("1001", purchase.userId);
        assertEquals(3.0, purchase.event.getRevenue(), 1e-9);
    }

    @Test
    public void pushSchedulesSwitchesCancelsAndReportsServerId() throws Exception {
        SuperpowerHelper.CallJava("registerCallBackLua", "", 20);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        call("pushMessage", "{\"type\":\"energy\",\"title\":\"t\",\"message\":\"Energy full\",\"time\":60,\"utc\":false,\"cate\":\"energy\"}");
        // One alarm for a local message 60 seconds ahead.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        call("switchPushType", "{\"type\":\"gold\",\"value\":false}");
        // Category gold is switched off, so this message schedules nothing.
        call("pushMessage", "{\"type\":\"chest\",\"message\":\"Chest open\",\"time\":60,\"utc\":false,\"cate\":\"gold\"}");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        call("getAllSwitchType", "");
        // Only switches that have been set are listed, as a JSON string inside message.
        assertEquals("{\"action\":\"getAllSwitchType\",\"code\":1,\"message\":\"{\\\"gold\\\":false}\"}", Game.lastTo(20));

        call("cancelAllPush", "");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // Once a server id is known, getPushID reports its type and id.
        PushManager.setServerPushID("gcm", "reg-9");
        call("getPushID", "");
        JSONObject push = new JSONObject(Game.lastTo(20));
        assertEquals("setPushData", push.getString("action"));
        assertEquals("gcm", push.getString("pushType"));
        assertEquals("reg-9", push.getString("pushID"));
    }

    @Test
    public void facebookCallsReachLuaByCallbackName() throws Exception {
        SuperpowerHelper.CallJava("registerCallBackLua", "", 20);
        call("getLoginInfo", "{\"name\":\"facebook\",\"callback\":\"info\"}");
        // The reply's action is the callback name from the request; without a login the param is
        // "no session".
        assertEquals("{\"action\":\"info\",\"param\":\"no session\"}", Game.lastTo(20));

        shadowOf(game).clearNextStartedActivities();
        call("login", "{\"name\":\"facebook\",\"callback\":\"loggedIn\"}");
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // The result extras play the part of the Facebook login screen's answer.
        shadowOf(game).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok-abc").putExtra("user_id", "1001").putExtra("permissions", "public_profile,user_friends"));
        Game.settle();
        String user = "{\\\"userAccessToken\\\":\\\"tok-abc\\\",\\\"userId\\\":\\\"1001\\\"}";
        // param is a JSON string holding the token and user id.
        assertEquals("{\"action\":\"loggedIn\",\"param\":\"" + user + "\"}", Game.lastTo(20));

        call("syncLoginData", "");
        assertEquals("{\"action\":\"setFacebookUserId\",\"param\":\"" + user + "\"}", Game.lastTo(20));
        call("hasFacebook", "");
        assertEquals("{\"action\":\"hasFacebook\",\"param\":\"{\\\"hasFacebook\\\":true}\"}", Game.lastTo(20));

        // inviteFriends and inviteFacebookFriends both start the app-invite activity.
        call("inviteFriends", "{\"name\":\"facebook\",\"callback\":\"inv\"}");
        assertEquals(AppInviteDialog.APP_INVITE_ACTION, shadowOf(game).getNextStartedActivity().getAction());
        call("inviteFacebookFriends", "");
        assertEquals(AppInviteDialog.APP_INVITE_ACTION, shadowOf(game).getNextStartedActivity().getAction());

        call("login", "{\"name\":\"twitter\",\"callback\":\"loggedIn\"}");
        // Any name other than facebook gets "non support" under the given callback name.
        assertEquals("{\"action\":\"loggedIn\",\"param\":\"non support\"}", Game.lastTo(20));
    }
}
