/*
 * Stand-in for Firebase Cloud Messaging's service base class: the push service calls
 * onMessageReceived with each message and onNewToken with each new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, unlike Firebase's messaging service, which hands back its own binder.
        return null;
    }
}
