/*
 * Starts the app through the launch intent that the package manager resolves from the manifest,
 * and checks where the Dashboard sends the user. A signed-out launch finishes at once and starts
 * Register; a signed-in launch stays and lists the user's games.
 */
package com.pellarel.genifejden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The app started from its manifest, signed out and signed in. */
public class LaunchTest extends AppTestCase {

    private Activity launch() throws Exception {
        // The class to open is read from the launch intent, so the test follows whatever activity
        // the manifest declares as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    @Test
    public void signedOutUserIsSentToRegister() throws Exception {
        Activity dashboard = launch();
        assertTrue(dashboard instanceof Dashboard);
        assertTrue(dashboard.isFinishing());
        follow(dashboard, Register.class);
    }

    @Test
    public void signedInUserSeesTheirGames() throws Exception {
        JsonObject me = createUser(uniqueName("anna"));
        JsonObject other = createUser(uniqueName("bo"));
        // me invites other, so me has exactly one game, which is expected in the ready list.
        call("POST", "api/games/invite_v2/" + other.get("userId").getAsString(), me.get("authKey").getAsString(), null);
        signIn(me);

        Activity dashboard = launch();
        assertFalse(dashboard.isFinishing());
        ListView myTurn = dashboard.findViewById(R.id.game_list_ready);
        waitFor("the game list", () -> myTurn.getAdapter() != null);
        assertEquals(1, myTurn.getAdapter().getCount());
        assertEquals(View.GONE, dashboard.findViewById(R.id.text_no_active_games).getVisibility());
        assertTrue(text(dashboard, R.id.user).startsWith(me.get("username").getAsString()));
    }
}
