package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Called on the UI thread for every received message.
 */
public interface OnReceiveMessageListener extends PushListener {
    void onReceive(CynoVioPushMessage message, boolean isForeground);
}
