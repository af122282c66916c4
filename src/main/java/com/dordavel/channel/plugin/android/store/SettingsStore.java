/*
 * Singleton holding two device settings. Both are true until ChannelIO.initialize copies the saved
 * preferences in.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.store.state.State;

/**
 * The user's settings on this device.
 */
public class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();

    public final State<Boolean> showTranslation = new State<>(true);
    public final State<Boolean> raiseSoundVibrate = new State<>(true);

    private SettingsStore() {
    }

    public static SettingsStore get() {
        return INSTANCE;
    }
}
