/*
 * Base for the Robolectric tests of the shop app, run against a fresh ShopServer whose base URL is
 * published as the system property shop.api. Before each test it clears both token holders and
 * resets the static caches of SPUtils, FileProvider and EventBus. After each test it stops the
 * server and waits up to 3 s for OkHttp calls still running. Subclasses call login and post to
 * reach the server directly through the app's own OkHttpClient. They use waitUntil, answered and
 * settle to advance the main looper so network callbacks land, and text to flatten a view tree
 * into lines for assertions.
 */
package com.example.shopcode;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.utils.RequestUtilByOk;

import org.junit.After;
import org.junit.Before;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import shopbackend.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets a fresh backend stand-in, in-process on a free port, that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13800138000";
    /**
     * Assigned in startServer and stopped in stopServer, so no server state carries from one test
     * to the next.
     */
    protected ShopServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // Port 0 lets the server take a free port; baseUrl() then carries the port it chose.
        server = ShopServer.start(0);
        System.setProperty("shop.api", server.baseUrl());
        // Both token holders are emptied so every test starts logged out until login sets them
        // again.
        RequestUtilByOk.token = null;
        ConfigValue.token = "";
        // utilcodex, FileProvider and EventBus keep statics across the tests of one sandbox: SPUtils bound to the
        // first test's application, file roots in its folders, and the subscribers of earlier tests. Start each test with this test's application,
        // empty stores and no subscribers.
        Utils.init(RuntimeEnvironment.getApplication());
        // Dropping the cached SPUtils instances makes the getInstance calls below build new ones
        // on this test's application, not an earlier one.
        clearStatic(SPUtils.class, "SP_UTILS_MAP");
        // Emptying the path cache makes FileProvider read its roots again from this test's
        // application folders.
        clearStatic(FileProvider.class, "sCache");
        SPUtils.getInstance("app_table").clear();
        SPUtils.getInstance("user_table").clear();
        // With defaultInstance null, EventBus.getDefault() builds a new bus, so subscribers of
        // earlier tests receive nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Empties a private static Map in place. It throws if the field is missing, and
     * ClassCastException if the field is not a Map.
     */
    private static void clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    @After
    public void stopServer() throws InterruptedException {
        // The server is stopped first. The loop then ends when no call is running or 3 s have
        // passed, whichever comes first.
        server.stop();
        // Answers still on their way land in this test's main looper, not in the next test's.
        long end = System.currentTimeMillis() + 3000;
        while (RequestUtilByOk.okHttpClient.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    /** Logs in as the app's login screen would leave it: the token stored and set where the app reads it. */
    protected String login(String phone) throws IOException {
        // The first request makes the server issue a code, and lastSmsCode reads it back so that
        // verifyCode accepts it.
        post("login/loginTel", "phone", phone);
        String body = post("login/verifyCode", "phone", phone, "code", server.lastSmsCode(phone));
        // The greedy leading .* picks the last "token" value in the body; for
        // {"data":{"token":"abc"}} it yields abc. With no match, the whole body is returned
        // unchanged.
        String token = body.replaceAll("(?s).*\"token\":\"([^\"]+)\".*", "$1");
        SPUtils.getInstance("user_table").put("token", token);
        RequestUtilByOk.token = token;
        ConfigValue.token = token;
        return token;
    }

    /**
     * keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException. The
     * call runs synchronously, and the body is returned whatever the HTTP status.
     */
    protected String post(String path, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        // For path "login/loginTel" the URL is baseUrl + "/index.php//login/loginTel".
        Request request = new Request.Builder().url(server.baseUrl() + "/index.php//" + path).post(form.build()).build();
        try (Response response = RequestUtilByOk.okHttpClient.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Runs the main looper, with real time for the network, until the condition holds (at most 10 s). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Each round advances looper time by 100 ms and then sleeps 20 ms of real time so OkHttp
        // threads can finish. Over 500 rounds that is about 10 s of real sleep; an interrupt ends
        // the loop early.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Submits once the address check has answered, and returns where the pay result sends the app. */
    protected static Intent submit(Activity confirm) {
        // Pending answers, such as the address check, land before the click, so the pay button
        // acts on a filled screen.
        answered();
        confirm.findViewById(R.id.btn_gopay).performClick();
        waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertTrue(confirm.isFinishing());
        // getNextStartedActivity removes the intent from the queue, unlike the peek used while
        // waiting.
        return shadowOf(confirm).getNextStartedActivity();
    }

    /** Each part is in the shown text. */
    protected static void assertShows(String shown, String... parts) {
        for (String s : parts) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
    }

    /** Waits until no request is on its way, then lets the answers land. */
    protected static void answered() {
        // The dispatcher counts both enqueued and executing synchronous calls. settle then
        // delivers callbacks those calls posted to the main looper.
        waitUntil(() -> RequestUtilByOk.okHttpClient.dispatcher().runningCallsCount() == 0);
        settle();
    }

    /** A finger pull on a refresh layout from y: down by dy > 0, up by dy < 0. */
    protected static void pull(View layout, float y, float dy) {
        // Seven events 10 ms apart: DOWN at y, MOVEs stepping 2*dy/5, and UP at y + 2*dy. For
        // y=100, dy=350 the moves go to 240, 380, 520, 660 and 800, and UP is also at 800.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, y + 2 * dy * Math.min(i, 5) / 5, 0));
        }
    }

    /** Runs the main looper a little, for work with nothing to wait on. */
    protected static void settle() {
        StartApp.run(1);
    }

    /** All visible non-empty text of the view tree, one line each. */
    protected static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    protected static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE hides its whole subtree, including children that are
        // themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button extend TextView, so their text is included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
