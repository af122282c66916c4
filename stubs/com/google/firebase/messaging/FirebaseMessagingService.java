/*
 * Stand-in for Firebase Cloud Messaging's messaging service (not served here): the app's subclass,
 * declared in the manifest with the action com.google.firebase.MESSAGING_EVENT, gets the messages
 * and new tokens that FirebaseMessaging (the stand-in) delivers.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attach(Context base) {
        attachBaseContext(base);
    }
}
