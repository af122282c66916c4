/*
 * Singleton holding the booted channel, its profile schemas and the languages to choose from.
 * ChannelIO fills all three after the startup fetch.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.Language;
import com.dordavel.channel.plugin.android.store.state.State;

import io.channel.plugin.android.model.api.ProfileSchema;

import java.util.Collections;
import java.util.List;

/**
 * The booted channel, its profile schemas and the languages to choose from.
 */
public class ChannelStore {

    private static final ChannelStore INSTANCE = new ChannelStore();

    /**
     * null until that fetch; ProfileSelector falls back to it when no person is given.
     */
    public final State<Channel> channelState = new State<>(null);
    /**
     * Both lists start empty rather than null.
     */
    public final State<List<ProfileSchema>> profileSchemas = new State<>(Collections.emptyList());
    public final State<List<Language>> languages = new State<>(Collections.emptyList());

    private ChannelStore() {
    }

    public static ChannelStore get() {
        return INSTANCE;
    }
}
