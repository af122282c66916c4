/*
 * Whether something is still loading or has completed.
 */
package com.dordavel.channel.plugin.android.enumerate;

public enum LoadState {
    LOADING,
    COMPLETE
}
