package com.dordavel.channel.plugin.android.action

import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.network.ChannelApi
import com.dordavel.channel.plugin.android.store.UserStore
import org.json.JSONObject

object UserAction {

    /** Sets one field of the user on the chat service, then keeps the answer in UserStore. */
    @JvmStatic
    fun updateField(field: String, value: Any?) {
        // JSONObject.wrap turns maps, collections and arrays into JSON; a null value is sent as
        // JSON null.
        val body = JSONObject().put(field, JSONObject.wrap(value))
        // On failure the error is only logged, and UserStore keeps the user it had.
        ChannelApi.async({
            User(ChannelApi.request("PUT", "/app/users/me", body).getJSONObject("user"))
        }) { UserStore.get().user.set(it) }
    }
}
