/*
 * Contract between the settings screen and its presenter. The presenter's init starts the work,
 * and the view receives the user's language with the channel's languages, the two unsubscribe
 * flags, the follow-up profile schemas and the load state.
 */
package io.channel.plugin.android.feature.settings

import com.dordavel.channel.plugin.android.enumerate.LoadState
import com.dordavel.channel.plugin.android.model.rest.Language
import io.channel.plugin.android.model.api.ProfileSchema

interface SettingsContract {

    interface View {
        var presenter: Presenter?

        fun setFollowUpSchemas(schemas: List<ProfileSchema>)

        fun onBindLanguageChange(userLanguage: String?, languages: List<Language>)

        fun onUnsubscribeTextingChanged(unsubscribeTexting: Boolean)

        fun onUnsubscribeEmailChanged(unsubscribeEmail: Boolean)

        fun onChangedLoadState(loadState: LoadState)
    }

    interface Presenter {
        fun init(channelId: String)
    }
}
