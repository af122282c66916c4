package com.cynovio.android.push.listener;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Called on the UI thread when a user taps a notification.
 */
public interface OnClickListener extends PushListener {
    void onClick(CynoVioPushMessage message);
}
