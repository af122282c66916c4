/*
 * Three looks of the chat start button; ChannelIO uses ENABLED.
 */
package com.dordavel.channel.plugin.android.enumerate;

public enum StartButtonState {
    ENABLED,
    DIMMED,
    DISABLED
}
