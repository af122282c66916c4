/*
 * Singleton holding the current user, null until fetched or updated.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.state.State;

/**
 * The current user.
 */
public class UserStore {

    private static final UserStore INSTANCE = new UserStore();

    public final State<User> user = new State<>(null);

    private UserStore() {
    }

    public static UserStore get() {
        return INSTANCE;
    }
}
