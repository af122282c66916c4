package com.dordavel.channel.plugin.android.bind;

/**
 * The slot a binder takes on its screen.
 */
public enum BindAction {
    /**
     * A screen holds one binder per action, and a new one unbinds the old.
     */
    BIND_USER,
    BIND_SETTINGS
}
