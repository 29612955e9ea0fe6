/*
 * Robolectric tests for PluginManager and GameConfig. Plugins are loaded from PluginInfo entries,
 * and calls named "plugin.method" are routed to them. A payment call is passed to a payment plugin
 * chosen by channel and tag. Replies go to a CallbackContext2, and the Lua callback delivers its
 * reply once. GameConfig.loadConfig reads typed entries. config(entries) builds a Context whose
 * XML resources hold the given entries, and GameCenterRulesTest uses it too.
 */
package com.game.gamecenter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.android.vending.billing.InAppBillingService;
import com.game.gameclient.Game;
import com.game.gameclient.LuaCallbackContext;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {
    /**
     * A test payment plugin. pay answers with its own entry's name, so each reply shows which
     * plugin served the call. boom throws, to show how a failing method is answered.
     */
    public static class Pay extends Plugin implements PaymentPlugin {
        public void pay(JSONObject params, CallbackContext2 callback) {
            callback.success(getInfo().get("name"));
        }

        public void boom(JSONObject params, CallbackContext2 callback) {
            throw new IllegalStateException("boom");
        }
    }

    private final List<String> got = new ArrayList<>();
    /**
     * Overriding asyncCall captures every reply as "code object". Clearing isCalled after each
     * reply lets this one context take a reply for every call.
     */
    private final CallbackContext2 record = new CallbackContext2() {
        protected void asyncCall(int code, Object object) {
            got.add(code + " " + object);
            isCalled = false;
        }
    };

    /**
     * The "pay" and "boom" method names map to the same-named Java methods. An empty tag argument
     * still adds an empty tag.
     */
    private static PluginInfo info(String name, String type, String channel, String tag) {
        PluginInfo info = new PluginInfo();
        info.set("name", name);
        info.set("class", type);
        info.set("channel", channel);
        info.addTag(tag);
        info.setMethodName("pay", "pay");
        info.setMethodName("boom", "boom");
        return info;
    }

    @Test
    public void managerSkipsBadEntriesLoadsOnceAndPaymentsGoByChannelToTaggedPaymentPlugins() throws Exception {
        // The manager singleton is cleared through reflection, so initialize runs on a new
        // instance.
        Field manager = PluginManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManager m = PluginManager.getInstance();
        String pay = Pay.class.getName();
        // Seven entries are given. "gone" names no class and "text" is not a plugin, and both are
        // skipped. The five loaded are pm, a, b, t and u.
        m.initialize(Arrays.asList(info("gone", "no.such.Plugin", "", ""), info("text", "java.lang.String", "", ""),
                info("pm", PaymentManager.class.getName(), "", ""), info("a", pay, "A", "payment"),
                info("b", pay, "B", "payment"), info("t", TrackManager.class.getName(), "T", "payment"),
                info("u", pay, "U", "other")), activity, null);
        // A second initialize is ignored: the count stays 5 and "late" cannot be found.
        m.initialize(Arrays.asList(info("late", pay, "L", "payment")), activity, null);
        assertEquals(5, m.getAll().size());
        assertNull(m.loadByName("late"));
        // B and A reach plugins b and a. T is tagged payment but TrackManager is not a
        // PaymentPlugin. U is a PaymentPlugin but tagged "other". L was never loaded, and ""
        // matches nothing. Each of the last four gets code 1.
        for (String channel : new String[] {"B", "A", "T", "U", "L", ""}) {
            m.call("pm.pay", "{\"channel_id\":\"" + channel + "\"}", record);
        }
        // The exception from the plugin method does not escape call. The caller gets a code-1
        // "internal error" reply instead.
        m.call("a.boom", "{}", record);
        assertEquals(Arrays.asList("0 b", "0 a", "1 not a valid payment plugin", "1 not a valid payment plugin",
                "1 not a valid payment plugin", "1 not a valid payment plugin", "1 internal error : null"), got);
    }

    @Test
    public void aLuaReplyIsDeliveredOnceAndNoGlobalMeansNoReply() throws Exception {
        // The global callback is named, but no Lua id is registered for it, so its success sends
        // nothing.
        Game.start(new InAppBillingService());
        ((GlobalCallbackContext) CallbackContext2.getGlobalCallbackContext()).setCallbackName("payfinish");
        CallbackContext2.getGlobalCallbackContext().success();
        CallbackContext2 once = new LuaCallbackContext(5);
        // Id 5 gets one reply, and its function is then released. The fail after that is not
        // delivered.
        once.success("a");
        once.fail("b");
        // Id 0 sends no reply and no release.
        new LuaCallbackContext(0).success("c");
        assertEquals(Arrays.asList("5 <- {\"code\":0,\"result\":\"a\"}", "5 released"), Game.lua());
    }

    /** The app with its XML resources holding these entries; null: the app has none. */
    public static Context config(String entries) {
        Context app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        Resources fake = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            public int getIdentifier(String name, String type, String pkg) {
                // Every name resolves to id 1 while entries are present. Without entries it
                // resolves to 0, the same as a resource that does not exist.
                return entries == null ? 0 : 1;
            }

            public XmlResourceParser getXml(int id) {
                // Id 0 throws, as a lookup of a missing resource would.
                if (id == 0) {
                    throw new NotFoundException("resource 0");
                }
                XmlPullParser xml = Xml.newPullParser();
                try {
                    // The entries are wrapped in one <config> root, so they parse as a single
                    // document.
                    xml.setInput(new StringReader("<config>" + entries + "</config>"));
                } catch (XmlPullParserException e) {
                    throw new IllegalStateException(e);
                }
                // The proxy implements XmlResourceParser by forwarding each method to the pull
                // parser, by name and parameter types. close is answered with null, because
                // XmlPullParser has no such method.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
                        (proxy, method, args) -> method.getName().equals("close") ? null
                                : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(xml, args));
            }
        };
        // Only the resources are replaced. Everything else comes from the real application.
        return new ContextWrapper(app) {
            public Resources getResources() {
                return fake;
            }
        };
    }

    @Test
    public void loadConfigSetsStringsAndBooleansFollowsTheDeviceLanguageAndFailsOnUnknownEntries() {
        Locale device = Locale.getDefault();
        // The default locale is set to French, so the LANGUAGE value "multi" can be seen to
        // resolve to the device language "fr".
        Locale.setDefault(Locale.FRENCH);
        try {
            assertTrue(GameConfig.loadConfig(config("<string name='PRODUCT' value='p2'/><boolean name='DEBUG' value='true'/>"
                    + "<string name='LANGUAGE' value='multi'/>")));
            assertEquals("p2 true fr", GameConfig.PRODUCT + " " + GameConfig.DEBUG + " " + GameConfig.LANGUAGE);
            // A boolean that is not "true", such as "yes", is read as false. An explicit LANGUAGE
            // such as "de" is kept as given.
            assertTrue(GameConfig.loadConfig(config("<boolean name='DEBUG' value='yes'/><string name='LANGUAGE' value='de'/>")));
            assertEquals("false de", GameConfig.DEBUG + " " + GameConfig.LANGUAGE);
            // The bad entries are an int, a long, an int named after the boolean DEBUG, and an
            // unknown name. Each makes loadConfig return false, but the PRODUCT entry before it
            // has already been applied.
            for (String bad : new String[] {"<int name='LEVEL' value='3'/>", "<long name='SEED' value='4'/>",
                    "<int name='DEBUG' value='x'/>", "<string name='NOPE' value='v'/>"}) {
                assertFalse(bad, GameConfig.loadConfig(config("<string name='PRODUCT' value='kept'/>" + bad)));
                assertEquals("kept", GameConfig.PRODUCT);
                // PRODUCT is cleared so the next bad entry must set "kept" again on its own.
                GameConfig.PRODUCT = "";
            }
        } finally {
            Locale.setDefault(device);
            // The device locale and the app's real config are restored, so later tests see the
            // normal values.
            GameConfig.loadConfig(RuntimeEnvironment.getApplication());
        }
    }
}
