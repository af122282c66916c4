/*
 * Bundles a user chat with its session, an optional last message and an optional profile into one
 * chat list row. Both ChatItem answers come straight from the chat and the session.
 */
package com.dordavel.channel.plugin.android.activity.common.userchat.model;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;

import io.channel.plugin.android.model.entity.PersonEntity;

/**
 * A user chat with its last message, its session and the profile shown for it.
 */
public class UserChatItem implements ChatItem {

    private final UserChat userChat;
    @Nullable
    private final Message message;
    /**
     * Not nullable like the others: getAlert reads it directly, so a null session throws
     * NullPointerException there.
     */
    private final Session session;
    @Nullable
    private final PersonEntity profile;

    public UserChatItem(UserChat userChat, @Nullable Message message, Session session,
                        @Nullable PersonEntity profile) {
        this.userChat = userChat;
        this.message = message;
        this.session = session;
        this.profile = profile;
    }

    @Override
    public Long getUpdatedAt() {
        // Boxes UserChat's updatedAt, which is 0 when the JSON had no updatedAt.
        return userChat.getUpdatedAt();
    }

    @Override
    public int getAlert() {
        return session.getAlert();
    }
}
