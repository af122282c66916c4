package com.cynovio.android.push.fcm;

import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushMessageHandler;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.RegisterTokenCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages and tokens: each message is posted to the SDK, and a new token replaces a
 * registered one through the SDK's registration.
 */
public class CynoVioFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "CynoVioFcmService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every message is handed on, whatever its sender. getFrom is passed along as the sender
        // id.
        CynoVioPushMessageHandler.post(this, new CynoVioPushMessage(remoteMessage.getData()), remoteMessage.getFrom());
    }

    @Override
    public void onNewToken(String token) {
        // Only a token that was registered before is replaced; a first registration is the app's call.
        if (!CynoVioPush.isInitialized() || PushPreferences.getPreferences(this).getToken(this, "FCM") == null) {
            return;
        }
        // The new token is not passed here. Only the outcome of the registration is logged.
        CynoVioPush.registerToken(this, new RegisterTokenCallback() {
            @Override
            public void onRegister(PushResult result, TokenInfo tokenInfo) {
                PushLog.i(TAG, "New token registered: " + result);
            }
        });
    }
}
