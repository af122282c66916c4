package com.dordavel.channel.plugin.android.activity.common.userchat.model;

/**
 * A row of the chat list.
 */
public interface ChatItem {

    Long getUpdatedAt();

    /**
     * The number a row shows as its alert.
     */
    int getAlert();
}
