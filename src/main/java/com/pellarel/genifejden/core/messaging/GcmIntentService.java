/*
 * Handles Google Cloud Messaging pushes on the IntentService worker thread. onHandleIntent accepts
 * only regular messages, parses the JSON stored under the extra key default and passes it to
 * sendNotification. sendNotification posts a notification that opens the game score board when a
 * gameId is present and the dashboard otherwise. It then sets MainApplication.scoreIsOutdated and
 * clears the injected game repository. The wake lock held by GcmBroadcastReceiver is released at
 * the end of each call that returns normally.
 */
package com.pellarel.genifejden.core.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pellarel.genifejden.Dashboard;
import com.pellarel.genifejden.GameScoreBoard;
import com.pellarel.genifejden.R;
import com.pellarel.genifejden.core.MainApplication;
import com.pellarel.genifejden.core.repositories.GameRepository;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class GcmIntentService extends RoboIntentService {
    @Inject
    GameRepository gameRepository;

    public GcmIntentService() {
        // The name is passed to IntentService to label its worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Only regular GCM messages are handled; any other message type
             * is ignored.
             */
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                try {
                    // Text under default that is not valid JSON, or that lacks title or body,
                    // throws JSONException, which is caught below; no notification is posted and
                    // the games cache stays as it is.
                    JSONObject pushObj = new JSONObject(extras.getString("default"));
                    sendNotification(pushObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(JSONObject pushObj) throws JSONException {
        Log.d("Push#####",pushObj.toString());
        String title = pushObj.getString("title");
        String body = pushObj.getString("body");
        // gameId is optional, and whether it is present decides which screen the notification
        // opens.
        String gameId = pushObj.has("gameId") ? pushObj.getString("gameId") : null;
        NotificationManager mNotificationManager;
        NotificationCompat.Builder mBuilder;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent myIntent;

        if(gameId == null) {
            myIntent = new Intent(this, Dashboard.class);
        } else {
            myIntent = new Intent(this, GameScoreBoard.class);
            myIntent.putExtra("GAME_ID",gameId);
        }
        Random rand = new Random();
        // n, from 0 to 999, is both the PendingIntent request code and the notification id, so
        // pushes that draw different numbers get separate notifications instead of replacing each
        // other.
        int n = rand.nextInt(1000);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK drops any
        // existing task so the chosen screen becomes its root.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT makes the pending intent usable only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, n, myIntent, PendingIntent.FLAG_ONE_SHOT);
        int color = getResources().getColor(R.color.genifejden_yellow);
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.genifejden_appicon_transparent)
                .setColor(color)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(body))
                .setContentText(body);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setLights(getResources().getColor(R.color.genifejden_yellow), 500, 500);
        Notification notification = mBuilder.build();
        // Plain assignment replaces every default behaviour with just the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(n,notification);
        // The stale-data flag and the cache clear happen only after the notification has been
        // posted.
        MainApplication.scoreIsOutdated = true;
        gameRepository.clearGames();
    }


}
