/*
 * Delivers a push message as a GCM broadcast to the app's own package and checks that the
 * manifest's receiver starts GcmIntentService. It then runs that service with Robolectric until
 * the service stops itself, and inspects the posted notifications and the wake lock. A message
 * with a game id opens that game's score board and empties the game repository; one without a game
 * id opens the Dashboard; text that is not JSON, or JSON without a title, posts nothing.
 */
package com.pellarel.genifejden;

import static com.pellarel.genifejden.DashboardTest.id;
import static com.pellarel.genifejden.DashboardTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pellarel.genifejden.core.messaging.GcmIntentService;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import roboguice.RoboGuice;

/** A GCM message through the manifest's receiver and GcmIntentService to a notification. */
public class PushTest extends AppTestCase {

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Broadcasts the message as GCM does and runs the service the receiver starts until it stops itself. */
    void push(String message) {
        // The message goes in the "default" extra; the category and the package limit the
        // broadcast to this app.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("default", message).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast, so the receiver gets to start the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built from the recorded
        // intent and given one start command.
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started)
                .create().startCommand(0, 1);
        // The wait ends when the service has stopped itself, after which its notification and
        // wake-lock work is done.
        waitFor("the message handled", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    static Intent opens(Notification notification) {
        // The notification's PendingIntent is unwrapped to the Intent it would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messageWithGameOpensItsScoreBoardAndClearsCachedGames() {
        JsonObject me = createUser(uniqueName("anna")), bo = createUser(uniqueName("bo"));
        String gameId = call("POST", "api/games/invite_v2/" + id(me), key(bo), null).get("gameId").getAsString();
        signIn(me);
        open(Dashboard.class);
        GameRepository games = RoboGuice.getInjector(app).getInstance(GameRepository.class);
        // The Dashboard fills the repository first, so the emptying asserted below comes from the
        // push.
        waitFor("games cached", () -> !games.getAll().isEmpty());

        push("{\"title\":\"Din tur!\",\"body\":\"Bo har spelat\",\"gameId\":\"" + gameId + "\"}");
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Din tur!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bo har spelat", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GameScoreBoard.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals(gameId, opens(notification).getStringExtra("GAME_ID"));
        assertTrue(games.getAll().isEmpty());
        // The latest wake lock is no longer held once the message has been handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messageWithoutGameOpensDashboardAndMalformedOnesPostNothing() {
        push("{\"title\":\"Hej\",\"body\":\"Kom och spela\"}");
        assertEquals(1, notifications().size());
        Intent opens = opens(notifications().getAllNotifications().get(0));
        assertEquals(Dashboard.class.getName(), opens.getComponent().getClassName());
        assertNull(opens.getStringExtra("GAME_ID"));

        push("inte json");
        push("{\"body\":\"utan rubrik\"}");
        // Neither malformed message added a notification, so the count stays at 1.
        assertEquals(1, notifications().size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
