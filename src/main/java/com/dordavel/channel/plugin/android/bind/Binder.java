package com.dordavel.channel.plugin.android.bind;

import io.channel.plugin.android.base.view.BaseActivity;

/**
 * Something that follows stores until unbound.
 */
public abstract class Binder {

    /**
     * Must stop every observation the binder made; the owning screen calls it.
     */
    public abstract void unbind();

    /**
     * Hands this binder to the screen, which unbinds it when it is destroyed or when another
     * binder comes for the same action.
     */
    public void bind(BaseActivity<?> owner, BindAction action) {
        owner.bind(action, this);
    }
}
