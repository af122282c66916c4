/*
 * Builds its form in code: one EditText per profile schema in the channel store, prefilled from
 * the current user's profile, plus a save button. Saving merges the edited texts into the existing
 * profile map and passes it to UserAction.updateField under "profile". The screen then closes
 * right after that call.
 */
package io.channel.plugin.android.feature.follow_up_contact_settings

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.dordavel.channel.plugin.android.action.UserAction
import com.dordavel.channel.plugin.android.store.ChannelStore
import com.dordavel.channel.plugin.android.store.UserStore
import com.dordavel.channel.plugin.android.util.ResUtils

/**
 * Edits the user's profile fields that the channel asks for, and saves them on the chat service.
 */
class FollowUpContactSettingsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no user loaded, the profile is an empty map, so every field starts blank.
        val profile = UserStore.get().user.get()?.profile.orEmpty()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // For a repeated key, associate keeps only the last EditText, yet every EditText is still
        // added to the layout, so edits in an earlier duplicate are not saved.
        val fields = ChannelStore.get().profileSchemas.get().associate { schema ->
            schema.key to EditText(this).also {
                it.hint = schema.name
                // A missing value gives null text, which TextView shows as empty.
                it.setText(profile[schema.key]?.toString())
                layout.addView(it)
            }
        }
        layout.addView(Button(this).also {
            it.text = ResUtils.getString("ch.common.save")
            it.setOnClickListener {
                // Map plus puts the edited values over existing ones, and keys without a schema
                // keep their old values. Every schema key is saved as a string, so an empty field
                // is saved as "".
                UserAction.updateField("profile", profile + fields.mapValues { field -> field.value.text.toString() })
                // finish runs right after updateField returns, without waiting for any result it
                // may produce.
                finish()
            }
        })
        setContentView(layout)
    }
}
