/*
 * Stand-in for Firebase Cloud Messaging's message: built from the message's bundle, where the
 * notification form carries gcm.notification.title / gcm.notification.body and every other key
 * is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        String title = null;
        String body = null;
        boolean notice = false;
        for (String key : bundle.keySet()) {
            String value = String.valueOf(bundle.get(key));
            if (key.equals("gcm.notification.title")) {
                title = value;
                notice = true;
            } else if (key.equals("gcm.notification.body")) {
                body = value;
                notice = true;
            } else {
                // Keeps every other key, including gcm. and google. ones, unlike Firebase, whose
                // getData leaves those keys and "from" out.
                data.put(key, value);
            }
        }
        notification = notice ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
