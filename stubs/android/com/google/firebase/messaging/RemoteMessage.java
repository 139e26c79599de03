/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the served firebase-messaging needs
 * AndroidX and Google Play services): the message's data keys and its notification body, read
 * from the delivered intent's extras ("gcm.notification.body" holds the body).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (KEY_NOTIFICATION_BODY.equals(key)) body = extras.getString(key);
                else if (extras.get(key) != null) data.put(key, String.valueOf(extras.get(key)));
            }
        }
        notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
