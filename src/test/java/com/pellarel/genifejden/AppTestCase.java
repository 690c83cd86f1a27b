package com.pellarel.genifejden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.otto.Bus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Runs the app as the manifest joins it (MainApplication, RoboGuice, the bus and GameService) against
 * the stand-in game server on a free localhost port. One server serves the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static GameServer server;
    static String serverUrl;

    protected Application app;
    protected ActivityController<? extends Activity> current;
    /** Every screen the test opened, in order. */
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = GameServer.start(0);
            serverUrl = "http://localhost:" + server.getPort() + "/";
        }
        // MainApplication reads the address when Robolectric creates it for each test.
        System.setProperty("genifejden.server", serverUrl);
    }

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // A device grants the manifest's permissions at install; Robolectric does not.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WAKE_LOCK);
    }

    @After
    public void closeScreensAndFreshBus() throws Exception {
        // As the system would, the test's screens are paused, stopped and destroyed, each only as far as it has not
        // gone yet, so that none stays registered for a reply that arrives during the next test.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        // The bus outlives the application between tests of one sandbox: start the next on a new one.
        Field bus = BusProvider.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(null, new Bus());
    }

    /** Loops the main thread until the condition holds, as the app's callbacks arrive there. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts a screen as the system would, pausing the one in front of it. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        if (current != null && !current.get().isFinishing()) {
            current.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // As on a device, a screen that finishes in onCreate is not resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        current = controller;
        screens.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /** Waits until the screen asks for the given next screen, then opens it with that intent. */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            next[0] = intent;
            return intent != null;
        });
        return open(screen, next[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to tap", view);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String uniqueName(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs a user up straight on the server, as another player's device would. */
    protected static JsonObject createUser(String username) {
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("password", "hemligt");
        user.addProperty("email", username + "@example.com");
        return call("POST", "api/users", null, user.toString());
    }

    /** Stores the session the way the sign-in screen does, so a test can start signed in. */
    protected void signIn(JsonObject user) {
        SharedPreferences.Editor editor = app.getSharedPreferences("QuizUser", Context.MODE_PRIVATE).edit();
        editor.putString("username", user.get("username").getAsString());
        editor.putString("userid", user.get("userId").getAsString());
        editor.putString("authkey", user.get("authKey").getAsString());
        editor.putString("usercreated", user.get("created").getAsString());
        editor.commit();
        ((MainApplication) app).setStoredLogin();
    }

    /** One request to the stand-in server as the user with that key; the reply's JSON. */
    protected static <T> T call(String method, String path, String authKey, String body, Class<T> type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setRequestMethod(method);
            if (authKey != null) {
                connection.setRequestProperty("AuthKey", authKey);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400) {
                    throw new IllegalStateException(status + " " + reply);
                }
                return new Gson().fromJson(reply, type);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected static JsonObject call(String method, String path, String authKey, String body) {
        return call(method, path, authKey, body, JsonObject.class);
    }
}
