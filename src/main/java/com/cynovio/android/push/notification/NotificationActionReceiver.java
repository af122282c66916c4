/*
 * Handles taps on reply and dismiss buttons: onReceive unpacks the message and action data that
 * NotificationTask.createAction put into the broadcast and reads any reply text. It forwards all
 * of this to NotificationLaunchTracker.dispatchAction and, for a reply, also builds a
 * ReplyActionResult for the listener manager.
 */
package com.cynovio.android.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.cynovio.android.push.fcm.NotificationLaunchTracker;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.listener.ReplyActionListener;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Takes the notification buttons that open nothing (reply, dismiss): removes the notification and
 * hands the action, with a reply's text, to the action listener, and a reply to the deprecated
 * reply listener too.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * Must match the RemoteInput key that NotificationTask gives the reply button, or the reply
     * text reads as null.
     */
    static final String KEY_REPLY_TEXT = "cynovio.push.action.reply.text";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getBundleExtra("cynovio.push.analytics.data");
        CynoVioPushMessage message = data != null ? data.getParcelable("cynovio.push.message") : null;
        Bundle actionData = data != null ? data.getBundle("cynovio.push.action.data") : null;
        // A broadcast lacking the message or the action data is dropped before any listener runs.
        if (message == null || actionData == null) {
            return;
        }

        // Null when the intent carries no remote input, as for dismiss, so userText is then null.
        Bundle input = RemoteInput.getResultsFromIntent(intent);
        CharSequence userText = input != null ? input.getCharSequence(KEY_REPLY_TEXT) : null;

        NotificationLaunchTracker.dispatchAction(context, actionData, message, userText);
        if (PushAction.ActionType.from(actionData.getString("cynovio.push.action.type")) == PushAction.ActionType.REPLY) {
            PushListenerManager.getInstance().onReceiveReplyAction(context, new ReplyActionListener.ReplyActionResult(intent, userText,
                    actionData.getInt("cynovio.push.action.notification.id"),
                    actionData.getString("cynovio.push.action.notification.channel"), message.getExtras()));
        }
    }
}
