package com.cynovio.android.push.listener;

/**
 * A listener kept by PushListenerManager, one per type.
 */
public interface PushListener {
    enum Type {
        RECEIVE_MESSAGE,
        RECEIVE_ACTION,
        CLICK_NOTIFICATION,
        DEPRECATED_RECEIVE_ACTION
    }
}
