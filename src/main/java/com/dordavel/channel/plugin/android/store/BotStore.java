package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.store.state.EntityMapState;
import com.dordavel.channel.plugin.android.store.state.State;

import io.channel.plugin.android.model.entity.PersonEntity;

/**
 * The channel's bots by id, and the one that speaks when no other does.
 */
public class BotStore {

    private static final BotStore INSTANCE = new BotStore();

    /**
     * Keyed by bot id, filled all at once by the fetch in ChannelIO.
     */
    public final EntityMapState<String, PersonEntity> bots = new EntityMapState<>();
    /**
     * Null until the fetch sets it, or when the answer has no defaultBotId.
     */
    public final State<String> defaultBotId = new State<>(null);

    private BotStore() {
    }

    public static BotStore get() {
        return INSTANCE;
    }
}
