/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase:firebase-messaging), whose
 * client needs Google Play services and Google's servers. A subclass overrides the two callbacks;
 * whoever delivers a push (a test, here) calls onMessageReceived or onNewToken on it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
