/*
 * Supplies Firebase Cloud Messaging tokens to the SDK: requestToken asks FirebaseMessaging for the
 * current token and reports the outcome through the callback once the task completes.
 */
package com.cynovio.android.push.fcm;

import android.content.Context;

import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushService;
import com.cynovio.android.push.RequestTokenCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase Cloud Messaging: the token comes from FirebaseMessaging.
 */
public class FcmPushService implements PushService {

    @Override
    public String getPushType() {
        // The same type key that the messaging service uses to look up a stored FCM token.
        return "FCM";
    }

    @Override
    public void requestToken(Context context, final RequestTokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    callback.onReceive(PushResult.newSuccess(), task.getResult());
                } else {
                    // A failed task reports code 101 with the task's exception and a null token.
                    callback.onReceive(new PushResult(101, "Failed to get a FCM token.", task.getException()), null);
                }
            }
        });
    }
}
