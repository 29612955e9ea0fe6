/*
 * Boots the game activity under Robolectric with a default billing stub, then replays a script
 * file one line at a time. A line starting with "@" is a host event applied to the activity
 * controller, the application or the game's views. Any other line is a reflective static call
 * whose non-null result is printed. After every line the game is settled and report prints side
 * effects not seen by Lua. The state field records the lifecycle step reached, so hostEvent issues
 * controller transitions only in an order the activity accepts.
 */
package com.game.gameclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.InAppBillingService;
import com.solteto.lib.Cocos2dxEditBoxView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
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
 * Starts the game as the host would and plays a file of Lua-side calls and host events against it:
 * mvn -q test -Dtest=GameClientLauncher -Dlua=examples/calls.txt (see README.md for the format).
 */
@RunWith(RobolectricTestRunner.class)
public class GameClientLauncher {
    /**
     * Prefixes tried in this order when resolving the class part of a call; the trailing empty
     * prefix lets a fully qualified name resolve as written.
     */
    private static final String[] PACKAGES = {"com.game.gameclient.", "com.solteto.lib.", ""};

    private Application app;
    private ActivityController<GameClient2> controller;
    /**
     * One of "resumed", "paused", "stopped" or "started"; the run assumes the activity starts out
     * resumed, and every lifecycle event in hostEvent checks this value first.
     */
    private String state = "resumed";
    /**
     * Identity-based, so a Notification object is printed once across all reports, and two equal
     * but distinct objects are each printed.
     */
    private final Set<Notification> seen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    /**
     * Toasts already reported; when several appear in one step only the text of the latest is
     * printed.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("lua", "");
        // A missing or empty property, or a value beginning with "$", falls back to the example
        // script.
        if (file.isEmpty() || file.startsWith("$")) {
            file = "examples/calls.txt";
        }
        app = RuntimeEnvironment.getApplication();
        controller = Game.start(new InAppBillingService());
        // Reports once before the script runs, so output from startup itself is shown.
        report();
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("@")) {
                hostEvent(line.substring(1));
            } else {
                Object result = luaCall(line);
                if (result != null) {
                    System.out.println("  returned: " + result);
                }
            }
            // Settles after every line so queued work has run before report looks at its effects.
            Game.settle();
            report();
        }
    }

    /** Class.method(args): the args are JSON values; an object is handed on as its JSON text. */
    private Object luaCall(String line) throws Exception {
        // For "LuaBridge.call(\"X.y\", {}, 2)" the target is "LuaBridge.call", with class part
        // "LuaBridge" and method "call". The argument text is wrapped in brackets and parsed as
        // the JSON array ["X.y", {}, 2]. lastIndexOf keeps any parentheses inside the arguments. A
        // line without "(" or "." makes substring throw.
        int open = line.indexOf('(');
        String target = line.substring(0, open).trim();
        int dot = target.lastIndexOf('.');
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.lastIndexOf(')')) + "]");
        Class<?> type = null;
        // The first prefix under which the class loads wins; if none loads, type stays null and
        // getMethods throws a NullPointerException.
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + target.substring(0, dot));
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Picks the first public static method matching name and argument count; with same-arity
        // overloads, the choice follows getMethods order.
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(target.substring(dot + 1)) && params.length == args.length()
                    && Modifier.isStatic(method.getModifiers())) {
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    // An int parameter takes the JSON integer. Every other parameter takes
                    // toString of the value, so a string passes unchanged, {} becomes "{}", and 2
                    // becomes "2".
                    values[i] = params[i] == int.class ? args.getInt(i) : args.get(i).toString();
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(line);
    }

    private void hostEvent(String event) throws Exception {
        // At most four words, so the extras JSON of "result" may contain spaces.
        String[] words = event.split("\\s+", 4);
        switch (words[0]) {
            case "pause":
                if (state.equals("resumed")) {
                    controller.pause();
                    state = "paused";
                }
                break;
            // Pauses first when still resumed, so stop always follows a pause, and it is skipped
            // when already stopped.
            case "stop":
                Game.foreground(false);
                if (state.equals("resumed")) {
                    controller.pause();
                }
                if (!state.equals("stopped")) {
                    controller.stop();
                }
                state = "stopped";
                break;
            // "start" only restarts a stopped activity; "resume" also resumes it. From "paused",
            // "start" does nothing but mark the game foreground.
            case "start":
            case "resume":
                Game.foreground(true);
                if (state.equals("stopped")) {
                    controller.restart();
                    state = "started";
                }
                if (words[0].equals("resume") && !state.equals("resumed")) {
                    controller.resume();
                    state = "resumed";
                }
                break;
            case "back":
                controller.get().onBackPressed();
                break;
            case "screenoff":
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                break;
            case "alarms":
                AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    // Each alarm already due is cancelled and its PendingIntent sent, as if the
                    // system had delivered it; future alarms stay scheduled.
                    if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                        alarms.cancel(alarm.operation);
                        alarm.operation.send();
                    }
                }
                break;
            // "@result 10001 -1 {\"RESPONSE_CODE\":0}" answers request 10001 with result code -1.
            // Every extra is put as a string, and missing extras mean an empty Intent.
            case "result":
                Intent data = new Intent();
                JSONObject extras = new JSONObject(words.length > 3 ? words[3] : "{}");
                for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
                    String key = keys.next();
                    data.putExtra(key, extras.get(key).toString());
                }
                Game.answer(controller.get(), Integer.parseInt(words[1]), Integer.parseInt(words[2]), data);
                break;
            case "page":
            case "pagefail":
            case "link":
                // Drives the client of the web view the game currently shows; "pagefail" reports a
                // host-lookup error for the given URL.
                WebView web = Game.webView(controller.get());
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (words[0].equals("page")) {
                    client.onPageFinished(web, words[1]);
                } else if (words[0].equals("pagefail")) {
                    client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", words[1]);
                } else {
                    client.shouldOverrideUrlLoading(web, words[1]);
                }
                break;
            case "referrer":
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", words[1]));
                break;
            case "type":
                // Uses the raw event text rather than the split words, so spaces survive; a
                // literal "\n" in the script becomes a newline.
                Cocos2dxEditBoxView.getInstance().getEditText().append(
                        event.substring(event.indexOf(' ') + 1).replace("\\n", "\n"));
                break;
            case "tap":
                // The game view is the first child of the first child of the content frame; only
                // an ACTION_DOWN is dispatched at the given x and y.
                View game = ((ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
                long now = SystemClock.uptimeMillis();
                game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                        Float.parseFloat(words[1]), Float.parseFloat(words[2]), 0));
                break;
            default:
                throw new IllegalArgumentException("unknown host event @" + words[0]);
        }
    }

    /** What reached Lua is printed by the engine's bridge as it happens; the rest is shown here. */
    private void report() {
        // Drains the queue of activities started for a result, so each one is printed once.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(controller.get()).getNextStartedActivityForResult()) != null;) {
            System.out.println("  activity started: " + started.intent.getAction() + " " + started.intent.getData()
                    + " request " + started.requestCode + " " + (started.intent.getExtras() == null ? "" : started.intent.getExtras()));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : shown) {
            // add returns false for objects already printed, so only notifications posted since
            // the last report appear.
            if (seen.add(n)) {
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
