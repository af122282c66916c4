package io.channel.plugin.android.model.entity

import org.json.JSONObject

/**
 * Someone who can speak in a chat: a manager, a bot, or the channel itself.
 */
open class PersonEntity(json: JSONObject) {
    /**
     * A missing "id" throws JSONException.
     */
    val id: String = json.getString("id")
}
