/*
 * Models for the chat service's resources, each filled from a JSONObject in its constructor.
 * Required keys are read with get and throw JSONException when missing. Optional keys fall back to
 * null, 0, false or an empty list.
 */
package com.dordavel.channel.plugin.android.model.rest

import io.channel.plugin.android.model.entity.PersonEntity
import org.json.JSONObject

// The chat service's resources, read from its JSON answers.

class Channel(json: JSONObject) : PersonEntity(json) {
    /**
     * optString with a null default gives null for a missing key; the same holds for the other
     * String? fields.
     */
    val color: String? = json.optString("color", null)
    val gradientColor: String? = json.optString("gradientColor", null)
    val textColor: String? = json.optString("textColor", null)
}

class User(json: JSONObject) {
    /**
     * Missing alert gives 0; the two unsubscribe flags give false.
     */
    val alert: Int = json.optInt("alert")
    val language: String? = json.optString("language", null)
    val unsubscribeTexting: Boolean = json.optBoolean("unsubscribeTexting")
    val unsubscribeEmail: Boolean = json.optBoolean("unsubscribeEmail")
    /**
     * Copies each key of the profile object to its raw value; JSON null stays as JSONObject.NULL,
     * not Kotlin null.
     */
    val profile: Map<String, Any>? = json.optJSONObject("profile")
        ?.let { profile -> profile.keys().asSequence().associateWith { profile.get(it) } }
    /**
     * A missing array gives an empty list, so isQualified is then false for every key.
     */
    private val qualifiedFields = json.optJSONArray("qualifiedFields")
        ?.let { fields -> List(fields.length()) { fields.getString(it) } } ?: emptyList()

    fun isQualified(key: String) = key in qualifiedFields
}

class Language(json: JSONObject) {
    /**
     * getString throws for a missing code, which fails the whole Language and so the whole list
     * map.
     */
    val code: String = json.getString("code")
    val localizedName: String? = json.optString("localizedName", null)
}

class UserChat(json: JSONObject) {
    val id: String = json.getString("id")
    val assigneeId: String? = json.optString("assigneeId", null)
    val updatedAt: Long = json.optLong("updatedAt")
}

class Session(json: JSONObject) {
    val chatId: String = json.getString("chatId")
    val alert: Int = json.optInt("alert")
}

class Message(json: JSONObject) {
    val chatId: String = json.getString("chatId")
    val personType: String? = json.optString("personType", null)
    val personId: String? = json.optString("personId", null)
}
