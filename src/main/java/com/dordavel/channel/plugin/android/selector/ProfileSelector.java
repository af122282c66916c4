package com.dordavel.channel.plugin.android.selector;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.store.ChannelStore;

import io.channel.plugin.android.model.entity.PersonEntity;

public class ProfileSelector {

    /**
     * With no manager or bot to show, the channel itself stands as the profile.
     */
    @Nullable
    public static PersonEntity getProfile(@Nullable PersonEntity personEntity) {
        // Null only when no person is given and the channel has not been fetched yet.
        return personEntity != null ? personEntity : ChannelStore.get().channelState.get();
    }
}
