/*
 * Stand-in for Firebase Cloud Messaging's client (not served here): tokens are made on this device,
 * kept until deleted; a topic subscription succeeds and is not kept. A newly made token, and each
 * message given to deliver(), go to the app's messaging service: the FirebaseMessagingService
 * subclass that the manifest declares for com.google.firebase.MESSAGING_EVENT, created for the call
 * and called on the calling thread. Only the members the project calls, and deliver() for tests and
 * runs.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String current;
        boolean made = false;
        synchronized (this) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                made = true;
            }
            current = token;
        }
        if (made) {
            FirebaseMessagingService service = findService(FirebaseApp.getInstance().getApplicationContext());
            if (service != null) {
                service.onNewToken(current);
            }
        }
        // Already complete; Firebase's task finishes only after its server answers.
        return Tasks.forResult(current);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }

    /**
     * Hands a message to the app's messaging service, as the FCM server does with a message sent to
     * this device. False when the app declares no messaging service.
     */
    public boolean deliver(Context context, RemoteMessage message) {
        FirebaseMessagingService service = findService(context);
        if (service == null) {
            return false;
        }
        service.onMessageReceived(message);
        return true;
    }

    private static FirebaseMessagingService findService(Context context) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return null;
        }
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name)
                    .getDeclaredConstructor().newInstance();
            service.attach(context.getApplicationContext());
            // Never destroyed: onDestroy is not called, unlike a system-run service.
            service.onCreate();
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
