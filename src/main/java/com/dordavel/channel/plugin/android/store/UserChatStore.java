/*
 * Singleton holding the user's chats, sessions and last messages, each map keyed by chat id.
 * ChannelIO replaces all three at startup.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.store.state.EntityMapState;

/**
 * The user's chats, their sessions and last messages, by chat id.
 */
public class UserChatStore {

    private static final UserChatStore INSTANCE = new UserChatStore();

    public final EntityMapState<String, UserChat> userChats = new EntityMapState<>();
    public final EntityMapState<String, Session> sessions = new EntityMapState<>();
    public final EntityMapState<String, Message> messages = new EntityMapState<>();

    private UserChatStore() {
    }

    public static UserChatStore get() {
        return INSTANCE;
    }
}
