package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.bind.StoreBinder;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.store.state.State;
import com.dordavel.rx.functions.Action1;

public class UserSelector {

    /**
     * Calls the action with the user now and on every update, while there is a user.
     */
    public static Binder bindUser(Action1<User> action) {
        State<User> user = UserStore.get().user;
        // Runs once at bind if a user is already there. While the user is null, as before the
        // first fetch, the action is skipped.
        return new StoreBinder(() -> {
            if (user.get() != null) {
                action.call(user.get());
            }
        }, user);
    }
}
