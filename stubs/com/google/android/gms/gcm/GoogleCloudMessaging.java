// Stand-in for Google Cloud Messaging of Google Play Services (not served by any registry): it hands
// out a registration id made on this device and reads a message's type from its intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) {
        return "regid-" + UUID.randomUUID();
    }

    /**
     * The type an intent carries in its message_type extra; a regular message when none is given.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
