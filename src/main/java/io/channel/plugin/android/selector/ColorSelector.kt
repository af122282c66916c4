/*
 * Reads color strings from the channel state and turns them into color ints. getSafeColor falls
 * back to a navy resource color, and getGradientColor falls back to getSafeColor. parse maps a
 * null or unparsable string to null.
 */
package io.channel.plugin.android.selector

import android.graphics.Color
import com.dordavel.channel.plugin.android.R
import com.dordavel.channel.plugin.android.store.ChannelStore
import com.dordavel.channel.plugin.android.util.ResUtils

/**
 * The channel's colors, with a default where the channel has none or a bad one.
 */
object ColorSelector {

    @JvmStatic
    fun getSafeColor() = parse(ChannelStore.get().channelState.get()?.color)
        ?: ResUtils.getColor(R.color.ch_bgtxt_navy_normal)

    @JvmStatic
    fun getGradientColor() = parse(ChannelStore.get().channelState.get()?.gradientColor) ?: getSafeColor()

    @JvmStatic
    fun getTextColor() =
        if (ChannelStore.get().channelState.get()?.textColor == "black") Color.BLACK else Color.WHITE

    /**
     * runCatching absorbs the IllegalArgumentException that parseColor throws, so "#12345" (five
     * hex digits) becomes null instead of crashing.
     */
    private fun parse(color: String?) = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
}
