/*
 * Drives the account screens through the shared helpers: fields are filled and buttons tapped,
 * then the test waits for a toast or the next screen. Each flow is checked against the QuizUser
 * preferences, MainApplication's current-user fields and direct server calls. Each test makes new
 * users with uniqueName, so runs that share one server do not meet each other's accounts.
 */
package com.pellarel.genifejden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.engine.BusProvider;
import com.pellarel.genifejden.core.models.User;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.pellarel.genifejden.events.SignInEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** Sign up, sign in, forgot password, sign out, GCM registration, settings. */
public class AccountTest extends AppTestCase {

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    /**
     * The server's JSON and the stored session use different keys: userId is stored as userid,
     * authKey as authkey and created as usercreated.
     */
    private void assertSession(JsonObject user) {
        SharedPreferences s = prefs("QuizUser");
        assertEquals(user.get("username").getAsString(), s.getString("username", null));
        assertEquals(user.get("userId").getAsString(), s.getString("userid", null));
        assertEquals(user.get("authKey").getAsString(), s.getString("authkey", null));
        assertEquals(user.get("created").getAsString(), s.getString("usercreated", null));
    }

    private void waitForToast(String text) {
        // The toast must match exactly. waitFor idles the main looper between checks, because the
        // screen shows the toast from a callback on that thread.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUp() {
        // The same screen is used for two rejected attempts, a name already taken and then an
        // empty name, before the accepted one.
        String taken = createUser(uniqueName("taken")).get("username").getAsString();
        Register register = open(Register.class);
        type(register, R.id.register_username, taken);
        tap(register, R.id.register_button);
        waitForToast("Användarnamnet är upptaget");
        type(register, R.id.register_username, "");
        tap(register, R.id.register_button);
        waitForToast("Du måste ange ett användarnamn");

        String name = uniqueName("cecilia");
        type(register, R.id.register_username, name);
        type(register, R.id.register_email, name + "@example.com");
        type(register, R.id.register_password, "pw1");
        tap(register, R.id.register_button);
        follow(register, Dashboard.class);
        // The server knows the typed password and e-mail; the stored key is the user's own.
        JsonObject me = call("POST", "api/users/signin", null, "{\"username\":\"" + name + "\",\"password\":\"pw1\"}");
        assertEquals(name + "@example.com", me.get("email").getAsString());
        assertSession(me);
        // call throws on any status of 400 or above, so this fails the test if the server rejects
        // the stored key.
        call("GET", "api/games", me.get("authKey").getAsString(), null, JsonArray.class);
        assertEquals(name, MainApplication.currentUsername);
    }

    @Test
    public void signIn() {
        JsonObject me = createUser(uniqueName("david"));
        Authenticate login = open(Authenticate.class);
        type(login, R.id.username, me.get("username").getAsString());
        type(login, R.id.passwordEditor, "fel");
        tap(login, R.id.login_button);
        waitForToast("Fel användarnamn eller lösenord");
        assertNotNull(ShadowToast.getLatestToast().getView());
        // After the wrong password ("fel"), no session may have been written.
        assertNull(prefs("QuizUser").getString("authkey", null));

        // "hemligt" is the password createUser gives every user.
        type(login, R.id.passwordEditor, "hemligt");
        tap(login, R.id.login_button);
        follow(login, Dashboard.class);
        assertSession(me);
        assertEquals(me.get("userId").getAsString(), MainApplication.currentUserId);
    }

    @Test
    public void forgotPassword() {
        String email = createUser(uniqueName("eva")).get("email").getAsString();
        Authenticate login = open(Authenticate.class);
        // One pass uses an e-mail that exists and one uses an unknown address. Only the start of
        // each toast is compared, and String.valueOf keeps a missing toast from throwing.
        for (String[] c : new String[][] {{email, "Ett mail har skickats"}, {"ingen@example.com", "Det finns ingen användaren"}}) {
            tap(login, R.id.forgot_password_button);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(c[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("toast " + c[1], () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(c[1]));
        }
    }

    @Test
    public void signOutFromLogin() {
        signIn(createUser(uniqueName("frida")));
        Authenticate login = open(Authenticate.class);
        tap(login, R.id.signout_button);
        // The sign-out button must remove every key from QuizUser, not just the auth key.
        assertTrue(prefs("QuizUser").getAll().isEmpty());
    }

    @Test
    public void gcmRegistrationIsStoredAndSentWithSignIn() {
        JsonObject me = createUser(uniqueName("gustav"));
        // A one-element array lets the anonymous subscriber hand the posted user back to the test.
        User[] sent = new User[1];
        Object listener = new Object() {
            @Subscribe public void on(SignInEvent event) { sent[0] = event.getUser(); }
        };
        BusProvider.getInstance().register(listener);
        Authenticate login = open(Authenticate.class);
        // The login screen stores REGID in the "Dashboard" preferences. The test waits for it
        // before signing in, so the sign-in event can carry it as the push token.
        waitFor("REGID", () -> !prefs("Dashboard").getString("REGID", "").isEmpty());
        type(login, R.id.username, me.get("username").getAsString());
        type(login, R.id.passwordEditor, "hemligt");
        tap(login, R.id.login_button);
        follow(login, Dashboard.class);
        assertEquals(prefs("Dashboard").getString("REGID", null), sent[0].getDevicePushToken());
    }

    @Test
    public void settingsShowsUserAndSignsOut() {
        JsonObject me = createUser(uniqueName("helga"));
        JsonObject other = createUser(uniqueName("ivar"));
        // An invitation gives the user a game, and the dashboard's GameRepository must hold it
        // before sign-out. That makes the emptied repository a real check.
        call("POST", "api/games/invite_v2/" + other.get("userId").getAsString(), me.get("authKey").getAsString(), null);
        signIn(me);
        GameRepository games = RoboGuice.getInjector(app).getInstance(GameRepository.class);
        Dashboard dashboard = open(Dashboard.class);
        waitFor("cached games", () -> !games.getAll().isEmpty());
        tap(dashboard, R.id.settings_button);
        Settings settings = follow(dashboard, Settings.class);
        assertEquals(me.get("username").getAsString(), text(settings, R.id.settings_current_user));

        tap(settings, R.id.settings_signout_button);
        assertTrue(prefs("QuizUser").getAll().isEmpty());
        assertNull(MainApplication.currentUserId);
        assertTrue(games.getAll().isEmpty());
        follow(settings, Authenticate.class);
    }
}
