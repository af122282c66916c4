package com.cynovio.android.push.listener;

/**
 * Called on the UI thread when a user taps a notification's action button.
 */
public interface OnActionListener extends PushListener {
    void onAction(PushAction action);
}
