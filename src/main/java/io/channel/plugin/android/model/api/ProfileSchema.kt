package io.channel.plugin.android.model.api

import org.json.JSONObject

/**
 * A user profile field the channel asks for: its key and its label.
 */
class ProfileSchema(json: JSONObject) {
    /**
     * A missing "key" throws JSONException; name is null when absent.
     */
    val key: String = json.getString("key")
    val name: String? = json.optString("name", null)
}
