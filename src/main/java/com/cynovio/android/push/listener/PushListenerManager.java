/*
 * Routes push events to app-registered listeners, keeping at most one listener per
 * PushListener.Type. Registration and lookup are synchronized on the singleton. Each on* method
 * looks up its listener on the caller's thread and, if one is set, posts the call through
 * UiThreadHelper, casting the listener to the interface that matches its type.
 */
package com.cynovio.android.push.listener;

import android.content.Context;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

public class PushListenerManager {

    /**
     * Guarded by this object's monitor through the two synchronized accessors.
     */
    private Map<PushListener.Type, PushListener> listeners = new HashMap<>();

    private PushListenerManager() {
    }

    public static PushListenerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Passing null unregisters the type; a new listener replaces any earlier one for the same
     * type.
     */
    public synchronized void setListener(PushListener.Type type, PushListener listener) {
        if (listener != null) {
            listeners.put(type, listener);
        } else {
            listeners.remove(type);
        }
    }

    public synchronized PushListener getListener(PushListener.Type type) {
        return listeners.get(type);
    }

    public void onReceiveMessage(final CynoVioPushMessage message, final boolean isInForeground) {
        // The listener is captured here, so one replaced or removed afterwards is still called for
        // this message. The cast requires the listener registered under RECEIVE_MESSAGE to
        // implement OnReceiveMessageListener, or a ClassCastException is thrown inside the posted
        // runnable.
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnReceiveMessageListener) listener).onReceive(message, isInForeground);
                }
            });
        }
    }

    public void onReceiveAction(PushAction action) {
        final PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnActionListener) listener).onAction(action);
                }
            });
        }
    }

    public void onClickNotification(CynoVioPushMessage message) {
        final PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnClickListener) listener).onClick(message);
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    public void onReceiveReplyAction(final Context context, final ReplyActionListener.ReplyActionResult result) {
        final PushListener listener = getListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReplyActionListener) listener).onReceiveReplyAction(context, result);
                }
            });
        }
    }

    /**
     * The instance is built when getInstance first touches this holder, and JVM class
     * initialization ensures it is built once.
     */
    private static class InstanceHolder {
        static final PushListenerManager INSTANCE = new PushListenerManager();
    }
}
