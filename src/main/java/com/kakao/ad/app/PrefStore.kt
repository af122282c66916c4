/*
 * Wraps the default `SharedPreferences` with typed getters and setters. Each put opens its own
 * editor and applies it.
 */
package com.kakao.ad.app

import android.content.SharedPreferences
import android.preference.PreferenceManager

object PrefStore {

    val instance get() = this

    /**
     * Created when `PrefStore` is first touched, which requires `AppContext.context` to be
     * assigned already.
     */
    private val preferences =
        PreferenceManager.getDefaultSharedPreferences(AppContext.context)

    fun getBoolean(key: String, defaultValue: Boolean) =
        preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        // `apply` updates the in-memory values at once and writes to disk asynchronously.
        editor.apply()
    }

    fun getLong(key: String, defaultValue: Long) =
        preferences.getLong(key, defaultValue)

    fun getString(key: String, defaultValue: String?) =
        preferences.getString(key, defaultValue)

    fun putLong(key: String, value: Long) {
        val editor = preferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    /**
     * Passing null as the value removes the key.
     */
    fun putString(key: String, value: String?) {
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
