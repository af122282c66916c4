/*
 * Singleton map of the channel's managers by id, filled by ChannelIO from the user chats answer.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.store.state.EntityMapState;

import io.channel.plugin.android.model.entity.PersonEntity;

/**
 * The channel's managers by id.
 */
public class ManagerStore {

    private static final ManagerStore INSTANCE = new ManagerStore();

    public final EntityMapState<String, PersonEntity> managers = new EntityMapState<>();

    private ManagerStore() {
    }

    public static ManagerStore get() {
        return INSTANCE;
    }
}
